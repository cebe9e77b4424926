package fleet.docker.common

import fleet.docker.protocol.DockerError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DockerErrorUtilsTest {
  @Test
  fun `a unix socket message is a daemon problem whose socket is read from it`() {
    val message = "Cannot connect to the Docker daemon at unix:///var/run/docker.sock. Is the docker daemon running?"
    assertTrue(isDockerDaemonProblem(message))
    val socket = extractDockerDaemonSocket(message)
    assertEquals("unix:///var/run/docker.sock", socket)
    assertEquals("/var/run/docker.sock", DockerError.ConnectionToDaemonError(message, socket).socketFile)
  }

  @Test
  fun `a windows named pipe message is a daemon problem whose pipe is read from it`() {
    val message = "error during connect: this error may indicate that the docker daemon is not running: " +
                  "open //./pipe/docker_engine: The system cannot find the file specified."
    assertTrue(isDockerDaemonProblem(message))
    assertEquals("//./pipe/docker_engine", extractDockerDaemonSocket(message))
  }

  @Test
  fun `an unrelated message is no daemon problem and names no socket`() {
    // This message mentions the daemon but is not a connection failure, so both checks must reject
    // it.
    val message = "Error response from daemon: No such container: abc"
    assertFalse(isDockerDaemonProblem(message))
    assertNull(extractDockerDaemonSocket(message))
  }
}
