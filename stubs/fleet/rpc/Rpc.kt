// Stand-in for the host platform's fleet.rpc package: calls stay in this process.
package fleet.rpc

import kotlin.coroutines.Continuation

annotation class Rpc

interface RemoteApi<T>

interface RemoteApiDescriptor<T : RemoteApi<*>> {
  /** A client whose every call goes to [invocationHandler]. */
  fun clientStub(invocationHandler: (methodName: String, args: Array<out Any?>, cont: Continuation<Any?>) -> Any?): T

  /** Runs the call named [methodName] with [args] on [implementation]. */
  suspend fun call(implementation: T, methodName: String, args: Array<out Any?>): Any?
}
