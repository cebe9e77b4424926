/*
 * Client side of the progress API: each call is packed into a method name and an argument array
 * and passed, with the caller's continuation, to the invocation handler given at construction.
 */
package fleet.docker.common.progress

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import kotlinx.coroutines.channels.ReceiveChannel

class DockerBuildProgressServiceClientStub(val invocationHandler: (methodName: String, args: Array<out Any?>, cont: Continuation<Any?>) -> Any?) : DockerBuildProgressApi {
  /**
   * The handler's return value is either the call's result or the suspension marker, which tells
   * suspendCoroutineUninterceptedOrReturn to suspend.
   */
  override suspend fun createBuildProgressEntity(output: ReceiveChannel<String>, title: String) {
    // Hands the call and the caller's continuation to the invocation handler, which may suspend
    return suspendCoroutineUninterceptedOrReturn { cont ->
      @Suppress("UNCHECKED_CAST")
      invocationHandler("createBuildProgressEntity", arrayOf<Any?>(output, title), cont as Continuation<Any?>)
    }
  }
}
