/*
 * Checks the whole service path. A provider registers the descriptor together with
 * DockerBuildProgressApiImpl, and a service entity names the API and that provider. Calling
 * createBuildProgressEntity on the service inside a Kernel context then reaches the
 * implementation, which stores each line in a new entity.
 */
package fleet.docker.common.progress

import com.jetbrains.rhizomedb.Db
import fleet.common.topology.ServiceProviderEntity
import fleet.kernel.Kernel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test

class DockerBuildProgressTest {
  @Test
  fun `a service's build progress reaches the implementation that its provider registered`() = runBlocking {
    val db = Db()
    // Both registrars run before db.new, so the service and output entity types can be made.
    db.register(DockerBuildProgressServiceGeneratedRegistrar)
    db.register(DockerEntityWithOutputGeneratedRegistrar)
    val provider = ServiceProviderEntity()
    provider.register(DockerBuildProgressApiRemoteApiDescriptorImpl, DockerBuildProgressApiImpl())
    val service = db.new(DockerBuildProgressService::class) {
      api = "fleet.docker.common.progress.DockerBuildProgressApi"
      this.provider = provider
    }
    // The channel is filled and closed before the call, so the implementation's loop ends after
    // three lines instead of waiting.
    val output = Channel<String>(Channel.UNLIMITED)
    listOf("step 1", "step 2", "done").forEach { output.send(it) }
    output.close()

    withContext(Kernel()) { service.createBuildProgressEntity(output, "build") }

    // single fails if no entity or several entities carry the title build.
    val entity = db.all(DockerBuildProgressApi.DockerEntityWithOutput::class).single { it.title == "build" }
    assertEquals(listOf("step 1", "step 2", "done"), entity.output)
    assertNotNull(entity.id)
  }
}
