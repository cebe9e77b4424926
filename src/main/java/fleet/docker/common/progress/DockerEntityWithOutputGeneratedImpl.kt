/*
 * Backs a DockerEntityWithOutput with attribute storage.
 * DockerEntityWithOutputGeneratedSchema.create builds one per entity id and passes itself in. Each
 * getter casts what RTget returns for the schema's attribute id, and each setter hands the value
 * to RTset.
 */
package fleet.docker.common.progress

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.util.UID

/**
 * Each property reads and writes the attribute id resolved by the schema.
 */
class DockerEntityWithOutputGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: DockerEntityWithOutputGeneratedSchema) :
  BaseEntity(eid, DockerBuildProgressApi.DockerEntityWithOutput::class, initialized), DockerBuildProgressApi.DockerEntityWithOutput {
  override var uid: UID
    get() = RTget(entitySchema.uidAttr) as UID
    set(`value`) = RTset(entitySchema.uidAttr, `value`)

  /**
   * The List cast is unchecked, so a stored list with the wrong element type fails only when an
   * element is read.
   */
  @Suppress("UNCHECKED_CAST")
  override var output: List<String>
    get() = RTget(entitySchema.outputAttr) as List<String>
    set(`value`) = RTset(entitySchema.outputAttr, `value`)

  override var id: DockerBuildProgressId
    get() = RTget(entitySchema.idAttr) as DockerBuildProgressId
    set(`value`) = RTset(entitySchema.idAttr, `value`)

  override var title: String
    get() = RTget(entitySchema.titleAttr) as String
    set(`value`) = RTset(entitySchema.titleAttr, `value`)
}
