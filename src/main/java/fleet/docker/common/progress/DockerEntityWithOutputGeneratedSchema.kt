package fleet.docker.common.progress

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

/**
 * Holds the attribute ids that DockerEntityWithOutputGeneratedImpl reads and writes through.
 */
class DockerEntityWithOutputGeneratedSchema(val uidAttr: Long, val outputAttr: Long, val idAttr: Long, val titleAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = DockerEntityWithOutputGeneratedImpl(eid, initialized, this)
}
