/*
 * Builds the rhizomedb schema entry for DockerEntityWithName. It records the supertypes, attaches
 * this interface's id, name and uid properties to attributes that already exist, and declares the
 * id and name attributes. It then returns a DockerEntityWithNameGeneratedSchema carrying the three
 * attribute ids. The lookups run before the declarations, so an attribute not yet present is
 * skipped there, while the closing lookups require all three to exist.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.kernel.DurableEntity
import fleet.kernel.SharedEntity

object DockerEntityWithNameGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(DurableEntity::class)
    RTsuperclass(SharedEntity::class)
    RTsuperclass(DockerEntityWithName::class)
    // Each of these lookups attaches the property only when the attribute is already found;
    // otherwise the block does nothing.
    run {
      // `String`
      RTfindAttribute(DockerEntityWithName::id)?.let { attr -> RTaddPropertyToAttribute(attr, DockerEntityWithName::id) }
    }
    run {
      // `String`
      RTfindAttribute(DockerEntityWithName::name)?.let { attr -> RTaddPropertyToAttribute(attr, DockerEntityWithName::name) }
    }
    run {
      // `UID`
      RTfindAttribute(DurableEntity::uid)?.let { attr -> RTaddPropertyToAttribute(attr, DockerEntityWithName::uid) }
    }
    // Flags id as both identity and mandatory; the name declaration below differs only in having
    // identity set to false.
    run {
      // `String`
      RTdeclareAttribute(
        property = DockerEntityWithName::id,
        fullName = "fleet.docker.common.DockerEntityWithName/id",
        otherFlags = RTSchemaConstructor(
          indexed = false,
          unique = false,
          identity = true,
          cascadeDelete = false,
          briefName = false,
          sealedKt = false,
          mandatory = true,
          structurallyComposable = false,
        ),
      )
    }
    run {
      // `String`
      RTdeclareAttribute(
        property = DockerEntityWithName::name,
        fullName = "fleet.docker.common.DockerEntityWithName/name",
        otherFlags = RTSchemaConstructor(
          indexed = false,
          unique = false,
          identity = false,
          cascadeDelete = false,
          briefName = false,
          sealedKt = false,
          mandatory = true,
          structurallyComposable = false,
        ),
      )
    }
    // uid is never declared in this method, so its attribute must come from another registration;
    // any attribute still missing makes !! throw here.
    return DockerEntityWithNameGeneratedSchema(
      uidAttr = RTfindAttribute(DurableEntity::uid)!!.toLong(),
      idAttr = RTfindAttribute(DockerEntityWithName::id)!!.toLong(),
      nameAttr = RTfindAttribute(DockerEntityWithName::name)!!.toLong(),
    )
  }
}
