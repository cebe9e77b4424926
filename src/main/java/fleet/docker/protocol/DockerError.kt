package fleet.docker.protocol

/**
 * Why a docker command failed.
 */
sealed class DockerError {
  /** The docker executable could not be run (exit code 127). */
  data object DockerNotFound : DockerError()

  /** Docker's process was killed (exit code 137), as the kernel does when memory runs out. */
  data object RamError : DockerError()

  data class GenericError(val message: String) : DockerError()

  /** The daemon could not be reached at [socket], as read from [message]. */
  data class ConnectionToDaemonError(val message: String, val socket: String?) : DockerError()
}
