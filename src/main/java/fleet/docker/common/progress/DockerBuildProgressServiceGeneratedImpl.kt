/*
 * Entity class for the progress service. Each property reads and writes its attribute, taken from
 * entitySchema, through RTget and RTset. The API call itself is not handled here. It is forwarded
 * to whatever implementation resolve returns for the current kernel.
 */
package fleet.docker.common.progress

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.common.topology.ServiceEntity2
import fleet.common.topology.ServiceProviderEntity
import fleet.kernel.Kernel
import fleet.kernel.getKernel
import fleet.rpc.RemoteApiDescriptor
import fleet.util.UID

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.channels.ReceiveChannel

class DockerBuildProgressServiceGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: DockerBuildProgressServiceGeneratedSchema) : BaseEntity(eid, DockerBuildProgressService::class, initialized), DockerBuildProgressService {
  override var uid: UID
    get() {
      return RTget(this, entitySchema.uidAttr) as fleet.util.UID
    }
    set(value) {
      RTset(this, entitySchema.uidAttr, value)
    }
  
  override var api: String
    get() {
      return RTget(this, entitySchema.apiAttr) as kotlin.String
    }
    set(value) {
      RTset(this, entitySchema.apiAttr, value)
    }
  
  override var provider: ServiceProviderEntity
    get() {
      return RTget(this, entitySchema.providerAttr) as fleet.common.topology.ServiceProviderEntity
    }
    set(value) {
      RTset(this, entitySchema.providerAttr, value)
    }
  
  /**
   * The nullable cast lets this attribute be absent, while uid, api and provider are cast to
   * non-null types.
   */
  override var sourceOfTruth: ServiceEntity2?
    get() {
      return RTget(this, entitySchema.sourceOfTruthAttr) as fleet.common.topology.ServiceEntity2?
    }
    set(value) {
      RTset(this, entitySchema.sourceOfTruthAttr, value)
    }
  
  /**
   * Resolves the API anew on each call, using the kernel from the caller's coroutine context and
   * the progress API descriptor, then forwards both arguments unchanged.
   */
  override suspend fun createBuildProgressEntity(output: ReceiveChannel<String>, title: String) {
    return resolve(coroutineContext.getKernel(), DockerBuildProgressApiRemoteApiDescriptorImpl).createBuildProgressEntity(output, title)
  }
  
  /**
   * Names DockerBuildProgressService's resolve explicitly, so that supertype's version is the one
   * used.
   */
  override fun resolve(kernel: Kernel, remoteApiDescriptor: RemoteApiDescriptor<DockerBuildProgressApi>): DockerBuildProgressApi {
    return super<DockerBuildProgressService>.resolve(kernel, remoteApiDescriptor)
  }
}
