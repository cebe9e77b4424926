/*
 * Registers the DockerBuildProgressService entity type. It names the type's supertypes, ties each
 * of the service's four properties to an attribute that already exists, and returns a schema
 * holding those four attribute ids. DockerBuildProgressServiceGeneratedSchema then passes those
 * ids to every entity it creates. The registrar only looks attributes up and never declares one,
 * so it depends entirely on what the Db already holds.
 */
package fleet.docker.common.progress

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.common.topology.ServiceEntity
import fleet.common.topology.ServiceEntity2
import fleet.kernel.DurableEntity
import fleet.kernel.SharedEntity

/**
 * Declares no attributes of its own. It binds the service's properties to the attributes that it
 * inherits: uid, api, provider and sourceOfTruth.
 */
object DockerBuildProgressServiceGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // Supertypes are listed from the root down and end with DockerBuildProgressService, the type
    // being registered.
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(DurableEntity::class)
    RTsuperclass(SharedEntity::class)
    RTsuperclass(ServiceEntity::class)
    RTsuperclass(DockerBuildProgressService::class)
    // If an attribute is absent, ?.let quietly skips binding it, so the failure shows up later, at
    // the matching !! in the return.
    RTfindAttribute(DurableEntity::uid)?.let { attr -> RTaddPropertyToAttribute(attr, DockerBuildProgressService::uid) }
    RTfindAttribute(ServiceEntity2::api)?.let { attr -> RTaddPropertyToAttribute(attr, DockerBuildProgressService::api) }
    RTfindAttribute(ServiceEntity2::provider)?.let { attr -> RTaddPropertyToAttribute(attr, DockerBuildProgressService::provider) }
    RTfindAttribute(ServiceEntity2::sourceOfTruth)?.let { attr -> RTaddPropertyToAttribute(attr, DockerBuildProgressService::sourceOfTruth) }
    // The !! requires the inherited attributes to be registered before this runs.
    return DockerBuildProgressServiceGeneratedSchema(
      uidAttr = RTfindAttribute(DurableEntity::uid)!!.toLong(),
      apiAttr = RTfindAttribute(ServiceEntity2::api)!!.toLong(),
      providerAttr = RTfindAttribute(ServiceEntity2::provider)!!.toLong(),
      sourceOfTruthAttr = RTfindAttribute(ServiceEntity2::sourceOfTruth)!!.toLong(),
    )
  }
}
