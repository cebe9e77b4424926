/*
 * Runs the docker helpers against a live engine on this machine. Each test starts containers from
 * one test image, drives an operation through dockerExecutor, and checks the effect by listing or
 * inspecting through docker itself. Containers made through container are recorded and removed
 * after each test. Some tests point the docker.executable system property at a wrapper script or a
 * missing path to provoke parse failures, daemon errors and DockerNotFound, and clear it
 * afterwards.
 */
package fleet.docker.common

import fleet.api.HostId
import fleet.api.Os
import fleet.api.ProtocolPath
import fleet.api.RpcResult
import fleet.common.ExecService
import fleet.common.SimpleProgressProvider
import fleet.docker.protocol.DockerError
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/** Jobs 1 to 12 on this machine's Docker engine, brought up by scripts/docker-up.sh. */
class DockerJobsTest {
  /**
   * The registry named in this tag must be running and must already hold this image. The image
   * test also pushes to it and pulls from it.
   */
  private val image = "127.0.0.1:5000/docker-common-test:latest"
  /**
   * Treats the local host as Linux, so commands run plain docker unless docker.executable
   * overrides it.
   */
  private val docker = ExecService(HostId("local"), Os.Linux).dockerExecutor
  private val mapper = defaultObjectMapper()
  /**
   * Holds the ids of every container this class started. removeContainers deletes them after each
   * test without checking results, so ids a test already removed are harmless.
   */
  private val containers = mutableListOf<String>()

  /**
   * Unwraps a result, failing the test with the DockerError text on failure.
   */
  private fun <T> RpcResult<T, DockerError>.value(): T = onFailure { error("docker failed: $it") }

  /**
   * With -d, docker prints the new container's full id, and trim drops the newline. --stop-timeout
   * 1 keeps stop and restart quick, and sleep 300 keeps the container running for the whole test.
   */
  private suspend fun container(vararg options: String, command: List<String> = listOf("sleep", "300")): String =
    docker.runImage(image, listOf("-d", "--stop-timeout", "1", *options), command).value().trim().also { containers += it }

  /**
   * The container list shows a shortened id, so the full id is matched by prefix. single fails the
   * test if no row or several rows match.
   */
  private suspend fun state(id: String): String = docker.dockerRawContainersList().value().single { id.startsWith(it.id) }.state

  private suspend fun inspect(id: String) = mapper.readTree(docker.inspectContainer(id).value())

  private suspend fun output(id: String, vararg command: String, user: String? = null): String =
    docker.exec(id, arrayOf(*command), user).toResult { it }.value()

  /** Runs [block] with the docker executable setting at a script that ends in the real docker. */
  private fun withDockerScript(script: String, block: suspend () -> Unit) = runBlocking {
    // The script gets a shebang before the given lines and is made executable, and the JVM deletes
    // it on exit.
    val file = File.createTempFile("docker", ".sh").apply { writeText("#!/bin/sh\n$script\n"); setExecutable(true); deleteOnExit() }
    // dockerExe reads this property, as the last test shows, so every docker call made inside
    // block runs the script.
    System.setProperty("docker.executable", file.path)
    try {
      block()
    }
    finally {
      // Cleared in finally so that a failing block does not leave later tests running the script.
      System.clearProperty("docker.executable")
    }
  }

  @AfterEach
  fun removeContainers() = runBlocking {
    containers.forEach { docker.removeContainer(it) }
  }

  @Test
  fun `container lifecycle changes its state, and an unknown id gives docker's message`() = runBlocking {
    val id = container()
    assertEquals("running", state(id))
    docker.pauseContainer(id).value()
    assertEquals("paused", state(id))
    docker.unpauseContainer(id).value()
    assertEquals("running", state(id))
    docker.stopContainer(id).value()
    assertEquals("exited", state(id))
    // Passing --detach-keys checks that extra start options reach docker.
    docker.startContainer(id, arrayOf("--detach-keys", "ctrl-x")).value()
    assertEquals("running", state(id))
    // StartedAt changes on restart, and that change is how the test knows a restart happened.
    val started = inspect(id)["State"]["StartedAt"].asText()
    docker.restartContainer(id).value()
    assertNotEquals(started, inspect(id)["State"]["StartedAt"].asText())
    docker.killContainer(id).value()
    assertEquals("exited", state(id))
    docker.removeContainer(id).value()
    assertTrue(docker.dockerRawContainersList().value().none { id.startsWith(it.id) })

    // An unknown id fails with GenericError carrying docker's own error text.
    val unknown = docker.stopContainer("no-such-container") as RpcResult.Failure
    assertTrue("No such container: no-such-container" in (unknown.error as DockerError.GenericError).message)
  }

  @Test
  fun `lists running and stopped containers and images, skipping lines that don't parse`() = runBlocking {
    val running = container()
    val stopped = container()
    // Killing leaves the container exited, so the listing must include stopped containers too.
    docker.killContainer(stopped).value()
    val listed = docker.dockerRawContainersList().value()
    assertEquals("running", listed.single { running.startsWith(it.id) }.state)
    assertEquals("exited", listed.single { stopped.startsWith(it.id) }.state)
    assertEquals(image, listed.single { running.startsWith(it.id) }.image)

    // The script prints a non-JSON line before real docker output. The image list must skip that
    // line rather than fail.
    withDockerScript("echo 'not json'\nexec docker \"\$@\"") {
      assertTrue(docker.dockerRawImagesList().value().any { "${it.repository}:${it.tag}" == image })
    }
  }

  @Test
  fun `runs, tags, pushes, pulls and deletes images`() = runBlocking {
    // The escaped $WHO reaches sh inside the container and expands to app. runImage returns the
    // container's stdout.
    assertEquals("hello app\n", docker.runImage(image, listOf("--rm", "-e", "WHO=app"), listOf("sh", "-c", "echo hello \$WHO")).value())
    // nanoTime gives a tag that no earlier run could have left behind.
    val tag = "127.0.0.1:5000/docker-common-test:pushed${System.nanoTime()}"
    docker.tagImage(image, tag).value()
    docker.pushImage(tag).value()
    // Deleting the local tag and then pulling it back proves the push reached the registry. The
    // inspect call in between must fail.
    docker.deleteImage(tag).value()
    assertTrue(docker.inspectImage(tag) is RpcResult.Failure)
    docker.pullImage(tag).value()
    assertTrue(tag in mapper.readTree(docker.inspectImage(tag).value())["RepoTags"].map { it.asText() })
    docker.deleteImage(tag).value()
  }

  @Test
  fun `inspects a container and an image`() = runBlocking {
    val id = container()
    assertEquals(id, inspect(id)["Id"].asText())
    assertTrue(image in mapper.readTree(docker.inspectImage(image).value())["RepoTags"].map { it.asText() })
  }

  @Test
  fun `reads a container's published ports, none when docker fails`() = runBlocking {
    // With no host port given, docker picks one, and the expected value is read back from inspect.
    val id = container("-p", "127.0.0.1::8080")
    val published = inspect(id)["NetworkSettings"]["Ports"]["8080/tcp"][0]["HostPort"].asInt()
    assertEquals(listOf(published), docker.containerPorts(id))
    // containerPorts does not fail when docker errors; it reports an empty list instead.
    assertEquals(emptyList<Int>(), docker.containerPorts("no-such-container"))
  }

  @Test
  fun `checks the daemon, and reads the socket of one it can't reach`() {
    // A reachable daemon's ps output begins with the header row.
    runBlocking { assertTrue(docker.dockerPs().value().startsWith("CONTAINER ID")) }
    // DOCKER_HOST sends the real docker to a socket that nothing listens on, so the daemon error's
    // socketFile must show that path without its scheme.
    withDockerScript("DOCKER_HOST=unix:///tmp/no-docker.sock exec docker \"\$@\"") {
      val error = (docker.dockerPs() as RpcResult.Failure).error as DockerError.ConnectionToDaemonError
      assertEquals("/tmp/no-docker.sock", error.socketFile)
    }
  }

  @Test
  fun `connects a container to a network and disconnects it`() = runBlocking {
    // nanoTime keeps the network name unique across runs.
    val network = "dockercommon${System.nanoTime()}"
    docker.createNetwork(network).value()
    val id = container()
    // The returned text is the container's address on the new network, checked against inspect
    // below.
    val address = docker.connectContainerToNetwork(id, network).value().trim()
    assertTrue(Regex("""\d+\.\d+\.\d+\.\d+""").matches(address), address)
    assertEquals(address, inspect(id)["NetworkSettings"]["Networks"][network]["IPAddress"].asText())
    docker.disconnectContainerFromNetwork(id, network).value()
    assertFalse(inspect(id)["NetworkSettings"]["Networks"].has(network))
    docker.deleteNetwork(network).value()
    // A second delete fails, since the network is already gone.
    assertTrue(docker.deleteNetwork(network) is RpcResult.Failure)
  }

  @Test
  fun `runs commands in a container and attaches to it`() = runBlocking {
    val id = container()
    // Without a user, exec runs as root.
    assertEquals("root\n", output(id, "whoami"))
    // execSh runs the words through a shell, so $HOME expands for user app. The image must have
    // that user, with home /home/app.
    assertEquals("/home/app\n", docker.execSh(id, arrayOf("echo", "\$HOME"), "app").toResult { it }.value())
    // Killing the shell with signal 9 gives exit 128+9=137. That code maps to RamError even though
    // no memory ran out.
    assertEquals(RpcResult.failure(DockerError.RamError), docker.execSh(id, arrayOf("kill", "-9", "\$\$")).toResult { it })

    val talking = container(command = listOf("sh", "-c", "sleep 2; echo attached"))
    // The two-second sleep leaves time to attach before the echo. The attach returns the
    // container's output from then on.
    assertEquals("attached\n", docker.attachToContainer(talking).value())
  }

  @Test
  fun `copies files into a container, makes directories and gives files to its user`() = runBlocking {
    // --user app makes app the container's default user, yet the copied file arrives owned by root
    // until execChownAsRoot hands it over.
    val id = container("--user", "app")
    val file = File.createTempFile("payload", ".txt").apply { writeText("payload"); deleteOnExit() }
    val progress = SimpleProgressProvider()
    docker.copyToContainer(id, ProtocolPath.of(file.path, Os.Linux), "/tmp/", progress)
    // copyToContainer reports the copied file's name as the progress phase.
    assertEquals(file.name, progress.progress.phase)
    assertEquals("payload", output(id, "cat", "/tmp/${file.name}"))
    assertEquals("root\n", output(id, "stat", "-c", "%U", "/tmp/${file.name}"))
    docker.execChownAsRoot(id, "/tmp/${file.name}")
    assertEquals("app\n", output(id, "stat", "-c", "%U", "/tmp/${file.name}"))

    docker.mkdir(id, ProtocolPath.of("/tmp/a/b/c", Os.Linux))
    // test -d prints nothing and exits 0, so an empty success means the whole nested path was
    // made.
    assertEquals("", output(id, "test", "-d", "/tmp/a/b/c"))
  }

  @Test
  fun `watches docker's events until destroyed`() = runBlocking {
    // The event stream is started before the container, so the container's own events are caught.
    val events = docker.dockerEvents()
    val id = container()
    val text = StringBuilder()
    val event = withTimeout(10_000) {
      var found: String? = null
      while (found == null) {
        text.append(events.stdout.receive().bytes.decodeToString())
        // A blob can end partway through a line, so only complete lines (all but the last piece)
        // are parsed as JSON events. withTimeout fails the test after 10 seconds without a match.
        found = text.lines().dropLast(1).firstOrNull { mapper.readTree(it)["id"]?.asText() == id }
      }
      found
    }
    assertEquals("container", mapper.readTree(event)["Type"].asText())
    events.destroy()
    assertTrue(events.exitStatus.isCompleted)
  }

  @Test
  fun `reads a container's platform and cache path`() = runBlocking<Unit> {
    val id = container()
    assertEquals(Os.Linux, docker.computePlatformFor(id).os)
    assertTrue(docker.computeCachePathFor(id).joinToString().startsWith("/root/.cache/"))
    // The ~ in XDG_CACHE_HOME is expanded to root's home, so the cache path starts at /root/xdg/.
    val withXdg = container("-e", "XDG_CACHE_HOME=~/xdg")
    assertTrue(docker.computeCachePathFor(withXdg).joinToString().startsWith("/root/xdg/"))

    docker.execSh(id, arrayOf("mkdir -p /usr/local/bin && printf \"#!/bin/sh\\necho Darwin arm64\\n\" > /usr/local/bin/uname && chmod +x /usr/local/bin/uname")).await().value()
    // The uname script placed at /usr/local/bin answers Darwin arm64, and computePlatformFor then
    // throws IllegalArgumentException.
    assertThrows<IllegalArgumentException> { runBlocking { docker.computePlatformFor(id) } }
  }

  @Test
  fun `runs the docker that the setting names, without one pair of quotes around each argument`() {
    val local = HostId("local")
    assertEquals("docker", dockerExe(local, Os.Linux))
    assertEquals("docker.exe", dockerExe(local, Os.Windows))
    assertEquals("docker-compose", Os.Linux.dockerComposeExe)
    assertEquals("docker-compose.exe", Os.Windows.dockerComposeExe)
    runBlocking {
      // Each argument loses one surrounding pair of quotes. "a" becomes a and 'b' becomes b, while
      // ""c"" keeps its inner pair and becomes "c".
      val echoed = docker.runImage(image, listOf("--rm"), listOf("echo", "\"a\"", "'b'", "\"\"c\"\"")).value()
      assertEquals("a b \"c\"\n", echoed)
    }
    System.setProperty("docker.executable", "/opt/docker.exe")
    try {
      // The property overrides the platform default even on Windows, and no .exe is added to it.
      assertEquals("/opt/docker.exe", dockerExe(local, Os.Windows))
      System.setProperty("docker.executable", "/no/such/docker")
      // A missing executable maps to DockerNotFound, the same error as exit 127.
      assertEquals(RpcResult.failure(DockerError.DockerNotFound), runBlocking { docker.dockerPs() })
    }
    finally {
      System.clearProperty("docker.executable")
    }
  }
}
