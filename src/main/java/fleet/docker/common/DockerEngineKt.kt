/*
 * Helpers for running the docker CLI and reading engine and container state. Executors resolve the
 * docker executable for each host from its settings, then launch it through the exec API with the
 * given arguments and an optional pty.
 */
@file:JvmName("DockerEngineKt")

package fleet.docker.common

import com.jetbrains.rhizomedb.lookupInCollection

import fleet.api.HostId
import fleet.api.Os
import fleet.api.Pty
import fleet.api.exec.ExecApiProcess
import fleet.api.exec.process
import fleet.api.isWindows
import fleet.common.ExecService
import fleet.common.settings.querySettingKeyOnHost
import fleet.common.topology.HostServiceEntity
import fleet.common.topology.servingHostId

/**
 * Each access creates a new executor object, which captures this ExecService as the process
 * target.
 */
val ExecService.dockerExecutor: DockerProcessExecutor
  get() = object : DockerProcessExecutor {
    override suspend fun process(args: Array<out String>, pty: Pty?): ExecApiProcess {
      // surrounding double and single quotes are stripped from every argument
      return process(this@dockerExecutor, dockerExe(), *args.map { it.removeSurrounding("\"").removeSurrounding("'") }.toTypedArray()) {
        this.pty = pty
      }
    }
  }


val DockerEngine.dockerExecutor: DockerProcessExecutor
  get() = execService.dockerExecutor


/**
 * Reverse lookup that finds the engine whose containers set holds this container. It throws if no
 * engine holds it.
 */
val DockerContainer.engine: DockerEngine
  get() = lookupInCollection(DockerEngine::containers, this)!!

val DockerContainer.isRunning: Boolean
  get() = when (status) {
    DockerContainerStatus.UP, DockerContainerStatus.UP_UNHEALTHY -> true
    else -> false
  }

val Os.dockerComposeExe: String
  get() = if (isWindows) "docker-compose.exe" else "docker-compose"

fun <T : HostServiceEntity<*>> T.dockerExe(): String = dockerExe(servingHostId, os)

fun dockerExe(hostId: HostId, hostOs: Os): String {
  val key = DockerSettingsKeys.dockerExecutable
  val exe = querySettingKeyOnHost(hostId, key)
  // a blank setting falls back to the key's default executable
  val name = exe.ifBlank { key.defaultValue }
  // For example, the name "docker" on Windows becomes "docker.exe", while "docker.exe" is returned
  // unchanged.
  if (hostOs.isWindows && !name.endsWith(".exe")) {
    return "${name}.exe"
  }
  return name
}
