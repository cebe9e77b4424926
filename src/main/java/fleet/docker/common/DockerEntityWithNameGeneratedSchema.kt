package fleet.docker.common

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

/**
 * Holds the attribute ids resolved at registration and builds entities that read and write through
 * them.
 */
class DockerEntityWithNameGeneratedSchema : EntityFactory {
  val uidAttr: Long
  val idAttr: Long
  val nameAttr: Long
  constructor(uidAttr: Long, idAttr: Long, nameAttr: Long) {
    this.uidAttr = uidAttr
    this.idAttr = idAttr
    this.nameAttr = nameAttr
  }

  /**
   * Every created entity shares this one schema instance.
   */
  override fun create(eid: Int, initialized: Boolean): Entity {
    return DockerEntityWithNameGeneratedImpl(eid, initialized, this@DockerEntityWithNameGeneratedSchema)
  }
}
