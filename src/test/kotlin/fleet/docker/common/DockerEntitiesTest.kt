/*
 * Builds an in-memory engine holding two containers and one image. It checks that the engine's
 * collections, each entity's fields, the back-reference from container to engine and isRunning all
 * read back as set. It never lists anything from docker, but the last assertion does call the
 * docker daemon.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.add
import fleet.api.HostId
import fleet.api.Os
import fleet.api.RpcResult
import fleet.common.ExecService
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DockerEntitiesTest {
  @Test
  fun `an engine keeps its containers and images, and each container finds its engine`() {
    val db = Db()
    listOf(DockerEntityWithNameGeneratedRegistrar, DockerImageGeneratedRegistrar, DockerContainerGeneratedRegistrar,
           DockerEngineGeneratedRegistrar).forEach(db::register)
    val engine = db.new(DockerEngine::class) { execService = ExecService(HostId("local"), Os.Linux) }
    // A new engine's containers read as an empty set before anything is added.
    assertEquals(emptySet<DockerContainer>(), engine.containers)
    fun container(id: String, status: DockerContainerStatus, ports: List<Int>) = db.new(DockerContainer::class) {
      this.id = id
      name = "/$id"
      image = "image-of-$id"
      this.status = status
      this.ports = ports
    }
    val unhealthy = container("c1", DockerContainerStatus.UP_UNHEALTHY, listOf(8080))
    val paused = container("c2", DockerContainerStatus.PAUSED, emptyList())
    val image = db.new(DockerImage::class) {
      id = "i1"
      name = "image:latest"
    }
    engine.add(DockerEngine::containers, unhealthy)
    engine.add(DockerEngine::containers, paused)
    engine.add(DockerEngine::images, image)

    // containers is a set, so this check ignores the order of adding.
    assertEquals(setOf(unhealthy, paused), engine.containers)
    assertEquals(listOf("image:latest"), engine.images.map { it.name })
    assertEquals(listOf("image-of-c1", "image-of-c2"), listOf(unhealthy.image, paused.image))
    assertEquals(listOf(DockerContainerStatus.UP_UNHEALTHY, DockerContainerStatus.PAUSED), listOf(unhealthy.status, paused.status))
    assertEquals(listOf(listOf(8080), emptyList()), listOf(unhealthy.ports, paused.ports))
    assertSame(engine, unhealthy.engine)
    assertSame(engine, paused.engine)
    // UP_UNHEALTHY still counts as running, while PAUSED does not.
    assertTrue(unhealthy.isRunning)
    assertFalse(paused.isRunning)
    // dockerPs runs through the engine's local exec service, so this line passes only when a
    // docker daemon can be reached on this machine. A daemon that cannot be reached gives a
    // failure.
    assertTrue(runBlocking { engine.dockerExecutor.dockerPs() } is RpcResult.Success)
  }
}
