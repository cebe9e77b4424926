/*
 * Builds the DockerEngine schema in three phases. It first names the entity's supertypes, then
 * links properties to attributes that already exist, and finally declares the engine's own three
 * attributes. It returns a DockerEngineGeneratedSchema holding the four attribute ids. The uid
 * attribute is only looked up here, never declared, so it must already exist from DurableEntity's
 * registration or the final !! throws.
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

object DockerEngineGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    run {
      RTsuperclass(this, LegacyEntity::class)
    }
    run {
      RTsuperclass(this, DurableEntity::class)
    }
    run {
      RTsuperclass(this, SharedEntity::class)
    }
    run {
      RTsuperclass(this, DockerEngine::class)
    }
    run {
      // If an attribute for this property is already known, the property is attached to it. A null
      // result skips this step and leaves the declarations below to create the attribute.
      val attributeId = RTfindAttribute(this, DockerEngine::execService)
      if (attributeId != null) {
        RTaddPropertyToAttribute(this, attributeId, DockerEngine::execService)
      }
    }
    run {
      val attributeId = RTfindAttribute(this, DockerEngine::containers)
      if (attributeId != null) {
        RTaddPropertyToAttribute(this, attributeId, DockerEngine::containers)
      }
    }
    run {
      val attributeId = RTfindAttribute(this, DockerEngine::images)
      if (attributeId != null) {
        RTaddPropertyToAttribute(this, attributeId, DockerEngine::images)
      }
    }
    run {
      // The attribute found for DurableEntity::uid is reused for DockerEngine::uid, so both
      // properties map to one attribute id.
      val attributeId = RTfindAttribute(this, DurableEntity::uid)
      if (attributeId != null) {
        RTaddPropertyToAttribute(this, attributeId, DockerEngine::uid)
      }
    }
    // The string is the attribute's identifier. Containers and images use the same constructor
    // flags, while execService uses a different set.
    RTdeclareAttribute(
      this,
      DockerEngine::containers,
      "fleet.docker.common.DockerEngine/containers",
      RTSchemaConstructor(true, true, false, false, true, false, false, false))
    RTdeclareAttribute(
      this,
      DockerEngine::execService,
      "fleet.docker.common.DockerEngine/execService",
      RTSchemaConstructor(false, true, false, false, false, true, true, false))
    RTdeclareAttribute(
      this,
      DockerEngine::images,
      "fleet.docker.common.DockerEngine/images",
      RTSchemaConstructor(true, true, false, false, true, false, false, false))
    // Every lookup must succeed at this point. The ids are passed in the order the schema
    // constructor takes them: uid, containers, execService, images.
    return DockerEngineGeneratedSchema(
      RTfindAttribute(this, DurableEntity::uid)!!.toLong(),
      RTfindAttribute(this, DockerEngine::containers)!!.toLong(),
      RTfindAttribute(this, DockerEngine::execService)!!.toLong(),
      RTfindAttribute(this, DockerEngine::images)!!.toLong())
  }
}
