/*
 * Entity object for a Docker image: each property reads or writes its value in the database
 * through RTget and RTset. It uses the attribute ids kept in the schema passed to the constructor.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.util.UID

class DockerImageGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: DockerImageGeneratedSchema) : BaseEntity(eid, DockerImage::class, initialized), DockerImage {
  override var uid: UID
    get() = RTget(entitySchema.uidAttr) as UID
    set(`value`) = RTset(entitySchema.uidAttr, `value`)

  override var id: String
    get() = RTget(entitySchema.idAttr) as String
    set(`value`) = RTset(entitySchema.idAttr, `value`)

  override var name: String
    get() = RTget(entitySchema.nameAttr) as String
    set(`value`) = RTset(entitySchema.nameAttr, `value`)

}
