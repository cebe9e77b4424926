/*
 * Backs DockerEntityWithName with schema attributes. uid, id and name are each read and written
 * through the attribute ids held by DockerEntityWithNameGeneratedSchema, and the object itself
 * keeps none of these values.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.util.UID

class DockerEntityWithNameGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: DockerEntityWithNameGeneratedSchema) : BaseEntity(eid, DockerEntityWithName::class, initialized),
                                                                                 DockerEntityWithName {
  /**
   * uid is not declared by DockerEntityWithName but inherited from DurableEntity; the
   * implementation overrides it through the schema's uid attribute.
   */
  override var uid: UID
    get() = RTget(this, entitySchema.uidAttr) as UID
    set(value) {
      RTset(this, entitySchema.uidAttr, value)
    }
  override var id: String
    get() = RTget(this, entitySchema.idAttr) as String
    set(value) {
      RTset(this, entitySchema.idAttr, value)
    }
  override var name: String
    get() = RTget(this, entitySchema.nameAttr) as String
    set(value) {
      RTset(this, entitySchema.nameAttr, value)
    }
}
