/*
 * Factory that builds DockerImageGeneratedImpl entities, each reading its uid, id and name through
 * these attribute ids.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class DockerImageGeneratedSchema(val uidAttr: Long, val idAttr: Long, val nameAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return DockerImageGeneratedImpl(eid, initialized, this)
  }
}
