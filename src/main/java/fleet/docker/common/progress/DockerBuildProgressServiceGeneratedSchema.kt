package fleet.docker.common.progress

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

/**
 * Holds the attribute ids that DockerBuildProgressServiceGeneratedImpl reads and writes through.
 */
class DockerBuildProgressServiceGeneratedSchema(val uidAttr: Long, val apiAttr: Long, val providerAttr: Long, val sourceOfTruthAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = DockerBuildProgressServiceGeneratedImpl(eid, initialized, this)
}
