/*
 * Registers the container entity with the schema builder. It names every supertype and ties
 * inherited and own attributes to DockerContainer's properties. It then declares the six own
 * attributes under qualified string names and packs the resolved attribute ids into a
 * DockerContainerGeneratedSchema, which acts as the entity factory. The order of steps matters,
 * because the final lookups use !! and need every attribute to be registered by then.
 */
package fleet.docker.common

import fleet.kernel.DurableEntity
import fleet.kernel.SharedEntity

object DockerContainerGeneratedRegistrar : com.jetbrains.rhizomedb.impl.SchemaRegistrar {
    // Binds inherited attributes to this entity's properties, declares its own attributes and builds the schema.
    override fun com.jetbrains.rhizomedb.impl.SchemaBuilder.registerSchema(): com.jetbrains.rhizomedb.impl.EntityFactory {
        // Supertypes are listed first so that the attributes found through their properties, such
        // as id, name and uid, can be located by the lookups further down.
        com.jetbrains.rhizomedb.impl.RTsuperclass(this, com.jetbrains.rhizomedb.LegacyEntity::class)
        com.jetbrains.rhizomedb.impl.RTsuperclass(this, DurableEntity::class)
        com.jetbrains.rhizomedb.impl.RTsuperclass(this, SharedEntity::class)
        com.jetbrains.rhizomedb.impl.RTsuperclass(this, DockerEntityWithName::class)
        com.jetbrains.rhizomedb.impl.RTsuperclass(this, DockerContainer::class)
        // These lookups for the six own properties run before their declarations below. When a
        // lookup returns null, ?.let skips the binding and nothing fails.
        com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::image)?.let{com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, it, DockerContainer::image)}
        com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::status)?.let{com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, it, DockerContainer::status)}
        com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::ports)?.let{com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, it, DockerContainer::ports)}
        com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::fsdRequested)?.let{com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, it, DockerContainer::fsdRequested)}
        com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::fsdHostId)?.let{com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, it, DockerContainer::fsdHostId)}
        com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::logs)?.let{com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, it, DockerContainer::logs)}
        // Inherited attributes are looked up by the supertype's property and attached to
        // DockerContainer's override, so both property references point at the same attribute.
        com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerEntityWithName::id)?.let{com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, it, DockerContainer::id)}
        com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerEntityWithName::name)?.let{com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, it, DockerContainer::name)}
        com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DurableEntity::uid)?.let{com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, it, DockerContainer::uid)}
        // Each string name is the package-qualified interface name, then a slash, then the
        // property name. The seventh flag is true only for the four non-nullable properties, and
        // logs alone sets the second and fifth flags.
        com.jetbrains.rhizomedb.impl.RTdeclareAttribute(this, DockerContainer::fsdHostId,"fleet.docker.common.DockerContainer/fsdHostId",com.jetbrains.rhizomedb.impl.RTSchemaConstructor(false, false, false, false, false, false, false, false))
        com.jetbrains.rhizomedb.impl.RTdeclareAttribute(this, DockerContainer::fsdRequested,"fleet.docker.common.DockerContainer/fsdRequested",com.jetbrains.rhizomedb.impl.RTSchemaConstructor(false, false, false, false, false, false, true, false))
        com.jetbrains.rhizomedb.impl.RTdeclareAttribute(this, DockerContainer::image,"fleet.docker.common.DockerContainer/image",com.jetbrains.rhizomedb.impl.RTSchemaConstructor(false, false, false, false, false, false, true, false))
        com.jetbrains.rhizomedb.impl.RTdeclareAttribute(this, DockerContainer::logs,"fleet.docker.common.DockerContainer/logs",com.jetbrains.rhizomedb.impl.RTSchemaConstructor(false, true, false, false, true, false, false, false))
        com.jetbrains.rhizomedb.impl.RTdeclareAttribute(this, DockerContainer::ports,"fleet.docker.common.DockerContainer/ports",com.jetbrains.rhizomedb.impl.RTSchemaConstructor(false, false, false, false, false, false, true, false))
        com.jetbrains.rhizomedb.impl.RTdeclareAttribute(this, DockerContainer::status,"fleet.docker.common.DockerContainer/status",com.jetbrains.rhizomedb.impl.RTSchemaConstructor(false, false, false, false, false, false, true, false))
        // Arguments must follow the schema constructor's parameter order exactly. All of them are
        // Long, so swapping two still compiles but makes properties read each other's attributes.
        // Each !! throws NullPointerException if that attribute was never registered.
        return DockerContainerGeneratedSchema(com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DurableEntity::uid)!!.toLong(),com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerEntityWithName::id)!!.toLong(),com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerEntityWithName::name)!!.toLong(),com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::fsdHostId)!!.toLong(),com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::fsdRequested)!!.toLong(),com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::image)!!.toLong(),com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::logs)!!.toLong(),com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::ports)!!.toLong(),com.jetbrains.rhizomedb.impl.RTfindAttribute(this, DockerContainer::status)!!.toLong())
    }
}
