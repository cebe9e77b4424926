/*
 * Bridges DockerBuildProgressApi and the RPC layer. clientStub wraps the invocation handler for
 * callers, and call dispatches an incoming method name and argument array to a local
 * implementation.
 */
package fleet.docker.common.progress

import fleet.rpc.RemoteApiDescriptor

import kotlin.coroutines.Continuation

import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Makes the client stub of [DockerBuildProgressApi] and runs the calls that reach an implementation.
 */
object DockerBuildProgressApiRemoteApiDescriptorImpl : RemoteApiDescriptor<DockerBuildProgressApi> {
  override fun clientStub(invocationHandler: (methodName: String, args: Array<out Any?>, cont: Continuation<Any?>) -> Any?): DockerBuildProgressApi {
    return DockerBuildProgressServiceClientStub(invocationHandler)
  }

  override suspend fun call(implementation: DockerBuildProgressApi, methodName: String, args: Array<out Any?>): Any? {
    // Arguments arrive untyped, so args[0] must be the output channel and args[1] the title. Any
    // other method name throws IllegalStateException.
    return when (methodName) {
      "createBuildProgressEntity" -> {
        @Suppress("UNCHECKED_CAST")
        implementation.createBuildProgressEntity(args[0] as ReceiveChannel<String>, args[1] as String)
      }
      else -> error("DockerBuildProgressApi has no method $methodName")
    }
  }
}
