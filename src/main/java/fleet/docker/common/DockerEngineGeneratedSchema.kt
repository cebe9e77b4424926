/*
 * Holds the four attribute ids and acts as the factory that wraps an entity id in a
 * DockerEngineGeneratedImpl bound to this schema.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class DockerEngineGeneratedSchema(val uidAttr: Long, val containersAttr: Long, val execServiceAttr: Long, val imagesAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = DockerEngineGeneratedImpl(eid, initialized, this)
}
