/*
 * Implements DockerEngine as a database entity that keeps no field values of its own: each getter
 * reads, and each setter writes, the attribute whose id DockerEngineGeneratedSchema supplies. The
 * schema therefore has to be built by the registrar before any instance is created.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.common.ExecService
import fleet.util.UID

class DockerEngineGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: DockerEngineGeneratedSchema) : BaseEntity(eid, DockerEngine::class, initialized), DockerEngine {
  override var uid: UID
    get() = RTget(this, entitySchema.uidAttr) as UID
    set(value) {
      RTset(this, entitySchema.uidAttr, value)
    }
  /**
   * The cast to Set<DockerContainer> is unchecked, so the set's elements are not verified.
   */
  override val containers: Set<DockerContainer>
    get() = RTget(this, entitySchema.containersAttr) as Set<DockerContainer>
  override var execService: ExecService
    get() = RTget(this, entitySchema.execServiceAttr) as ExecService
    set(value) {
      RTset(this, entitySchema.execServiceAttr, value)
    }
  override val images: Set<DockerImage>
    get() = RTget(this, entitySchema.imagesAttr) as Set<DockerImage>
}
