/*
 * Registers the DockerEntityWithOutput type that DockerBuildProgressApiImpl creates once per
 * build. The two inherited attributes are found by lookup, the two new ones are declared under
 * fully qualified names, and the returned schema carries all four ids to
 * DockerEntityWithOutputGeneratedImpl.
 */
package fleet.docker.common.progress

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.common.run.api.output.EntityWithOutput
import fleet.kernel.DurableEntity
import fleet.kernel.SharedEntity

/**
 * Binds the inherited uid and output to DockerEntityWithOutput's properties, then declares its own
 * id and title.
 */
object DockerEntityWithOutputGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(DurableEntity::class)
    RTsuperclass(SharedEntity::class)
    RTsuperclass(EntityWithOutput::class)
    RTsuperclass(DockerBuildProgressApi.DockerEntityWithOutput::class)
    // As in the service registrar, ?.let skips a missing inherited attribute. The !! in the return
    // is where that absence actually fails.
    RTfindAttribute(DurableEntity::uid)?.let { attr -> RTaddPropertyToAttribute(attr, DockerBuildProgressApi.DockerEntityWithOutput::uid) }
    RTfindAttribute(EntityWithOutput::output)?.let { attr -> RTaddPropertyToAttribute(attr, DockerBuildProgressApi.DockerEntityWithOutput::output) }
    // id is @Unique: no two entities share one.
    RTdeclareAttribute(
      property = DockerBuildProgressApi.DockerEntityWithOutput::id,
      fullName = "fleet.docker.common.progress.DockerBuildProgressApi.DockerEntityWithOutput/id",
      otherFlags = RTSchemaConstructor(
        indexed = false,
        unique = true,
        identity = false,
        cascadeDelete = false,
        briefName = false,
        sealedKt = false,
        mandatory = true,
        structurallyComposable = false,
      ),
    )
    // title is mandatory but not unique, so several builds may share one title.
    // DockerBuildProgressApiImpl sets both mandatory attributes, id and title, in its init block.
    RTdeclareAttribute(
      property = DockerBuildProgressApi.DockerEntityWithOutput::title,
      fullName = "fleet.docker.common.progress.DockerBuildProgressApi.DockerEntityWithOutput/title",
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
    // id and title are declared just above, so their lookups resolve. uid and output still depend
    // on attributes the Db held before this registrar ran.
    return DockerEntityWithOutputGeneratedSchema(
      uidAttr = RTfindAttribute(DurableEntity::uid)!!.toLong(),
      outputAttr = RTfindAttribute(EntityWithOutput::output)!!.toLong(),
      idAttr = RTfindAttribute(DockerBuildProgressApi.DockerEntityWithOutput::id)!!.toLong(),
      titleAttr = RTfindAttribute(DockerBuildProgressApi.DockerEntityWithOutput::title)!!.toLong(),
    )
  }
}
