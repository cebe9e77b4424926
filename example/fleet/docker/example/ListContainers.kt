// The start: does the host's part, then lists this machine's docker containers and images through
// the library: the entity database and its registrars, a local exec service and a docker engine.
package fleet.docker.example

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.add
import fleet.api.HostId
import fleet.api.Os
import fleet.common.ExecService
import fleet.docker.common.DockerContainer
import fleet.docker.common.DockerContainerGeneratedRegistrar
import fleet.docker.common.DockerContainerStatus
import fleet.docker.common.DockerEngine
import fleet.docker.common.DockerEngineGeneratedRegistrar
import fleet.docker.common.DockerEntityWithNameGeneratedRegistrar
import fleet.docker.common.DockerImage
import fleet.docker.common.DockerImageGeneratedRegistrar
import fleet.docker.common.RawContainer
import fleet.docker.common.containerPorts
import fleet.docker.common.dockerExecutor
import fleet.docker.common.dockerRawContainersList
import fleet.docker.common.dockerRawImagesList
import fleet.docker.common.engine
import fleet.docker.common.isRunning
import fleet.docker.protocol.DockerError
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking

/**
 * Registers the four entity types, makes one engine bound to a local Linux exec service, fills it
 * with one entity per listed container and image, then prints what the engine holds. Each entity
 * is added to the engine as soon as it is made, so the printing loops show only what this run put
 * in.
 */
fun main(): Unit = runBlocking {
  val db = Db()
  listOf(DockerEntityWithNameGeneratedRegistrar, DockerImageGeneratedRegistrar, DockerContainerGeneratedRegistrar,
         DockerEngineGeneratedRegistrar).forEach(db::register)
  val engine = db.new(DockerEngine::class) { execService = ExecService(HostId("local"), Os.Linux) }
  val docker = engine.dockerExecutor

  // onFailure with fail, which never returns, yields the plain list on success. Any DockerError
  // goes to stderr and the process exits with status 1 before anything is printed.
  for (raw in docker.dockerRawContainersList().onFailure(::fail)) {
    // This makes one more docker call per container. It gives an empty list when docker fails, so
    // one bad container does not stop the run.
    val ports = docker.containerPorts(raw.id)
    engine.add(DockerEngine::containers, db.new(DockerContainer::class) {
      id = raw.id
      name = raw.names
      image = raw.image
      status = statusOf(raw)
      this.ports = ports
    })
  }
  for (raw in docker.dockerRawImagesList().onFailure(::fail)) {
    engine.add(DockerEngine::images, db.new(DockerImage::class) {
      id = raw.id
      // Repository app with tag 1.0 gives the name app:1.0.
      name = "${raw.repository}:${raw.tag}"
    })
  }

  for (container in engine.containers) {
    // engine found compares by identity, so it shows whether the container's back-reference
    // resolves to this very engine.
    println("container ${container.name}: image ${container.image}, ${container.status}, running ${container.isRunning}, " +
            "engine found ${container.engine === engine}, ports ${container.ports}")
  }
  for (image in engine.images) {
    println("image ${image.name}")
  }
}

/**
 * Maps docker's State, and for running containers also its Status text. State running with status
 * "Up 5 minutes (unhealthy)" gives UP_UNHEALTHY, and gives UP without that marker. Any other
 * state, such as exited, created or dead, falls to STOPPED.
 */
private fun statusOf(raw: RawContainer): DockerContainerStatus = when (raw.state) {
  "running" -> if ("(unhealthy)" in raw.status) DockerContainerStatus.UP_UNHEALTHY else DockerContainerStatus.UP
  "paused" -> DockerContainerStatus.PAUSED
  "restarting", "removing" -> DockerContainerStatus.PROGRESS
  else -> DockerContainerStatus.STOPPED
}

private fun fail(error: DockerError): Nothing {
  System.err.println(error)
  exitProcess(1)
}
