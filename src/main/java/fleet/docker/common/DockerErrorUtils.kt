package fleet.docker.common

import fleet.docker.protocol.DockerError

private const val SOCKET_START = "unix://"
private const val SOCKET_END = ".sock"
private const val PIPE_START_SLASHES = "//."
private const val PIPE_START_BACKSLASHES = "\\\\."

/**
 * Heuristically checks whether an error message says that the docker daemon could not be reached
 * through its unix socket or windows named pipe.
 *
 * for example
 * ```java.io.IOException: Cannot connect to the Docker daemon at unix:///foo/bar.sock. Is the docker daemon running?```
 */
fun isDockerDaemonProblem(errorMessage: String): Boolean {
  val lowerCaseError = errorMessage.lowercase()
  return lowerCaseError.contains("docker daemon") &&
         (lowerCaseError.contains("cannot connect") || lowerCaseError.contains("can't connect") || lowerCaseError.contains("cannot find")) &&
         (lowerCaseError.contains(SOCKET_END) || lowerCaseError.contains("npipe://") || (lowerCaseError.contains("./pipe") || lowerCaseError.contains(".\\pipe")) && lowerCaseError.contains(
           "docker_engine"))
}

val DockerError.ConnectionToDaemonError.socketFile: String?
  get() = socket?.substring(SOCKET_START.length)

fun extractDockerDaemonSocket(errorMessage: String): String? {
  val lowerCaseError = errorMessage.lowercase()

  val socketStart = lowerCaseError.indexOf(SOCKET_START)
  if (socketStart != -1) {
    val socketEnd = lowerCaseError.indexOf(SOCKET_END, socketStart)
    if (socketEnd != -1) {
      return lowerCaseError.substring(socketStart, socketEnd + SOCKET_END.length)
    }
  }
  else {
    // "//." is tried before "\\."; the path ends at the first character that is not a letter,
    // digit, slash, backslash, dot or underscore.
    val pipeStart = lowerCaseError.indexOf(PIPE_START_SLASHES, 0).takeIf { it != -1 }
                    ?: lowerCaseError.indexOf(PIPE_START_BACKSLASHES, 0).takeIf { it != -1 }
    if (pipeStart == null) return null
    return lowerCaseError
      .asSequence()
      .drop(pipeStart)
      .takeWhile { it.isLetterOrDigit() || it == '/' || it == '\\' || it == '.' || it == '_' }
      .joinToString("")
  }
  return null
}
