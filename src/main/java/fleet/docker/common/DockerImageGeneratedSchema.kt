package fleet.docker.common

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

/**
 * Holds the same three attribute ids as DockerEntityWithNameGeneratedSchema, but creates
 * DockerImageGeneratedImpl instances.
 */
class DockerImageGeneratedSchema : EntityFactory {
  val uidAttr: Long
  val idAttr: Long
  val nameAttr: Long
  constructor(uidAttr: Long, idAttr: Long, nameAttr: Long) {
    this.uidAttr = uidAttr
    this.idAttr = idAttr
    this.nameAttr = nameAttr
  }

  override fun create(eid: Int, initialized: Boolean): Entity {
    return DockerImageGeneratedImpl(eid, initialized, this@DockerImageGeneratedSchema)
  }
}
