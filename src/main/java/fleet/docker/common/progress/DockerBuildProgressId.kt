package fleet.docker.common.progress

import fleet.util.UID

/**
 * Identifies one build's progress entity.
 */
data class DockerBuildProgressId(val uid: UID) {
  companion object {
    fun new(): DockerBuildProgressId = DockerBuildProgressId(UID.random())
  }
}
