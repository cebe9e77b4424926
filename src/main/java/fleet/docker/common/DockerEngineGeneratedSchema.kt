package fleet.docker.common

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

/**
 * Holds resolved attribute ids; entities it creates read and write their properties through them.
 */
class DockerEngineGeneratedSchema(uidAttr: Long, containersAttr: Long, execServiceAttr: Long, imagesAttr: Long) : EntityFactory {
  /**
   * Each created entity keeps a reference to this schema.
   */
  override fun create(eid: Int, initialized: Boolean): Entity = DockerEngineGeneratedImpl(eid, initialized, this)
  val uidAttr: Long = uidAttr
  val containersAttr: Long = containersAttr
  val execServiceAttr: Long = execServiceAttr
  val imagesAttr: Long = imagesAttr
}
