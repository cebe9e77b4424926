// Stand-in for the host platform's fleet.common.topology package: services resolve to the
// implementation that their provider registered in this process.
package fleet.common.topology

import com.jetbrains.rhizomedb.Entity
import fleet.api.HostId
import fleet.api.Os
import fleet.kernel.Kernel
import fleet.kernel.SharedEntity
import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

interface HostServiceEntity<T> {
  val hostId: HostId
  val os: Os
}

val HostServiceEntity<*>.servingHostId: HostId get() = hostId

class ServiceProviderEntity : Entity {
  private val implementations = HashMap<RemoteApiDescriptor<*>, RemoteApi<*>>()

  fun <T : RemoteApi<*>> register(descriptor: RemoteApiDescriptor<T>, implementation: T) {
    implementations[descriptor] = implementation
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : RemoteApi<*>> implementation(descriptor: RemoteApiDescriptor<T>): T = implementations.getValue(descriptor) as T
}

interface ServiceEntity2 : SharedEntity {
  var api: String
  var provider: ServiceProviderEntity
  var sourceOfTruth: ServiceEntity2?
}

interface ServiceEntity<T : RemoteApi<*>> : ServiceEntity2 {
  fun resolve(kernel: Kernel, remoteApiDescriptor: RemoteApiDescriptor<T>): T {
    val implementation = provider.implementation(remoteApiDescriptor)
    return remoteApiDescriptor.clientStub { method, args, continuation ->
      suspend { remoteApiDescriptor.call(implementation, method, args) }.startCoroutineUninterceptedOrReturn(continuation)
    }
  }
}
