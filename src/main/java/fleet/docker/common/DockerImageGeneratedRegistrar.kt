/*
 * Registers the schema for DockerImage by listing its supertypes, including DockerEntityWithName.
 * It attaches DockerImage's id, name and uid properties to the attributes already declared for
 * DockerEntityWithName and DurableEntity. It declares no attribute of its own, so it relies on
 * those being present: the closing lookups throw through !! if any is missing.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.kernel.DurableEntity
import fleet.kernel.SharedEntity

object DockerImageGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(DurableEntity::class)
    RTsuperclass(SharedEntity::class)
    RTsuperclass(DockerEntityWithName::class)
    RTsuperclass(DockerImage::class)
    run {
      // `String`
      RTfindAttribute(DockerEntityWithName::id)?.let { attr -> RTaddPropertyToAttribute(attr, DockerImage::id) }
    }
    run {
      // `String`
      RTfindAttribute(DockerEntityWithName::name)?.let { attr -> RTaddPropertyToAttribute(attr, DockerImage::name) }
    }
    run {
      // `UID`
      RTfindAttribute(DurableEntity::uid)?.let { attr -> RTaddPropertyToAttribute(attr, DockerImage::uid) }
    }
    // The ids stored here are the same attributes DockerEntityWithName uses, not new ones.
    return DockerImageGeneratedSchema(
      uidAttr = RTfindAttribute(DurableEntity::uid)!!.toLong(),
      idAttr = RTfindAttribute(DockerEntityWithName::id)!!.toLong(),
      nameAttr = RTfindAttribute(DockerEntityWithName::name)!!.toLong(),
    )
  }
}
