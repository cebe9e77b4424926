/*
 * Factory that creates DockerEntityWithNameGeneratedImpl instances for an entity id, sharing these
 * attribute ids with each one.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class DockerEntityWithNameGeneratedSchema(val uidAttr: Long, val idAttr: Long, val nameAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return DockerEntityWithNameGeneratedImpl(eid, initialized, this)
  }
}
