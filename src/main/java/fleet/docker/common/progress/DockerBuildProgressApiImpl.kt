package fleet.docker.common.progress

import com.jetbrains.rhizomedb.Db

import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Keeps each build's output in a new [DockerBuildProgressApi.DockerEntityWithOutput].
 */
class DockerBuildProgressApiImpl : DockerBuildProgressApi {
  override suspend fun createBuildProgressEntity(output: ReceiveChannel<String>, title: String) {
    val entity = Db.current.new(DockerBuildProgressApi.DockerEntityWithOutput::class) {
      id = DockerBuildProgressId.new()
      this.title = title
      this.output = emptyList()
    }
    // Lines are kept in the order they arrive, until the channel closes.
    for (line in output) {
      entity.output += line
    }
  }
}
