/*
 * Extension functions on DockerProcessExecutor inspect and prepare a Linux container: they detect
 * its platform, resolve Fleet's cache directory, create directories, copy files and change file
 * ownership. Commands run through exec, or through execSh when a shell must expand variables or
 * tildes. Failed results are turned into exceptions with error(). getEchoOutput underlies the
 * cache path lookup: it wraps echoed text in markers and extracts what lies between them.
 */
package fleet.docker.common

import fleet.api.Os
import fleet.api.Platform
import fleet.api.ProtocolPath
import fleet.api.RpcResult
import fleet.api.isLinux
import fleet.common.SimpleProgressProvider
import fleet.util.normalizeLineEndings

suspend fun DockerProcessExecutor.computePlatformFor(containerId: String): Platform {
  return exec(containerId, arrayOf("uname", "-sm"))
    .toResult { it }
    .map { Platform.fromUnameOutput(it.normalizeLineEndings()) }
    .onFailure {
      error(it)
    }.also {
      // Checked after the uname output is parsed, so a non-Linux OS throws
      // IllegalArgumentException.
      require(it.os.isLinux) {
        "Only linux docker containers are supported"
      }
    }
}

suspend fun DockerProcessExecutor.computeCachePathFor(containerId: String): ProtocolPath {
  // A blank echo, such as from an unset XDG_CACHE_HOME, falls back to ~/.cache, giving
  // ~/.cache/JetBrains/Fleet.
  val xdgCacheHome = getEchoOutput("\$XDG_CACHE_HOME", containerId).ifBlank { "~/.cache" }
  val cachePath = "$xdgCacheHome/JetBrains/Fleet"

  // Echoes again while any ~ or $ remains, since one expansion can yield text that still contains
  // them.
  tailrec suspend fun substituteVarsOrTildes(containsVarsOrTildes: String): String {
    return if (containsVarsOrTildes.contains("~") || containsVarsOrTildes.contains("$")) {
      substituteVarsOrTildes(getEchoOutput(containsVarsOrTildes, containerId))
    } else {
      containsVarsOrTildes
    }
  }
  return ProtocolPath.of(substituteVarsOrTildes(cachePath), Os.Linux)
}

/**
 * Utility for interpolating terminal variables/tildes
 * Echoing these variables works not by exec, but via a shell, which requires
 * specific argument syntax and a bit of parsing.
 */
suspend fun DockerProcessExecutor.getEchoOutput(echoInput: String, containerId: String): String {
  val internalEchoStart = "FLEET_ECHO_START"
  val internalEchoEnd = "FLEET_ECHO_END"
  return execSh(containerId, arrayOf("echo", internalEchoStart, echoInput, internalEchoEnd)).toResult {
    // Keeps text after the last start marker and before the first end marker, then trims
    // whitespace and trailing slashes, e.g. " /home/u/.cache/ " becomes "/home/u/.cache".
    it.split(internalEchoStart).last().split(internalEchoEnd).first().trim().trimEnd('/', '\\')
  }.onFailure {
    error(it)
  }
}

suspend fun DockerProcessExecutor.mkdir(containerId: String, path: ProtocolPath) {
  // With -p, an existing directory is not an error and missing parents are created.
  val result = exec(containerId, arrayOf("mkdir", "-p", path.joinToString())).await()
  return when (result) {
    is RpcResult.Failure -> error(result.error.toString())
    is RpcResult.Success -> result.value
  }
}

suspend fun DockerProcessExecutor.copyToContainer(
  containerId: String,
  from: ProtocolPath,
  to: String,
  progressProvider: SimpleProgressProvider? = null,
): Unit {
  // Shows the source file name as the progress phase before copying begins.
  progressProvider?.update { it.copy(phase = from.name) }
  return when (val result = copyFileToContainer(containerId, from, to)) {
    is RpcResult.Failure -> error(result.error.toString())
    is RpcResult.Success -> result.value
  }
}

/**
 * Runs chown as root on the given files, giving them to the container's current user
 * as reported by `whoami`.
 */
suspend fun DockerProcessExecutor.execChownAsRoot(
  containerId: String,
  vararg files: String,
) {
  // whoami runs without a user argument, so ownership goes to the user commands run as by default,
  // while chown itself runs as root.
  val currentUser = execSh(containerId, arrayOf("whoami")).toResult { it.trim() }.onFailure {
    error(it)
  }
  val result = execSh(containerId, arrayOf("chown", currentUser, *files), "root").await()
  when (result) {
    is RpcResult.Failure -> error(result.error.toString())
    is RpcResult.Success -> result.value
  }
}
