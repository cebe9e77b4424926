/*
 * Wraps individual docker CLI subcommands as suspend extension functions on DockerProcessExecutor.
 * Each public call builds an argument array, optionally prefixed with a group word such as
 * container, image or network, and passes it to dockerProcess. dockerProcess logs the command at
 * trace level, asks the executor for a process without a pty, and rewraps the result as a
 * DockerApiProcess. Callers then turn that process into an RpcResult. await gives a Unit result,
 * toResult gives the text output, and toLinesResult gives the output split into lines, which the
 * list functions decode as JSON one row at a time.
 */
package fleet.docker.common

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import fleet.api.ProtocolPath
import fleet.api.Pty
import fleet.api.RpcResult
import fleet.api.exec.ExecApiProcess
import fleet.docker.protocol.DockerError
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

/**
 * Created lazily, so the logger is only built when one of these functions first logs.
 */
private val logger: KLogger by lazy { KLoggers.logger {} }

/**
 *  Default object mapper that ignores unknown properties.
 */
fun defaultObjectMapper(): ObjectMapper {
  // Returns a new mapper on every call. Turning off FAIL_ON_UNKNOWN_PROPERTIES lets JSON rows
  // carry fields that RawImage or RawContainer do not declare without failing the parse.
  return ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
}

/**
 * Copies the five streams and handles one for one, so the caller receives the same running process
 * under the docker-specific type.
 */
private fun ExecApiProcess.toDockerApiProcess(): DockerApiProcess = DockerApiProcess(stdin, stdout, stderr, control, termination)

/**
 * Shared entry point for nearly every command here. args holds everything after the executable
 * name, for example ["container", "kill", "abc"].
 */
private suspend fun DockerProcessExecutor.dockerProcess(args: Array<String>, ): DockerApiProcess {
  logger.trace { "docker ${args.joinToString(" ")}" }
  return process(*args, pty = null).toDockerApiProcess()
}

private suspend fun DockerProcessExecutor.dockerProcessWithPty(args: Array<String>): DockerApiProcess {
  logger.trace { "docker ${args.joinToString(" ")}" }
  // Same as dockerProcess, but the process is given a Pty, which the interactive -it exec needs.
  return process(*args, pty = Pty(100, 40, true)).toDockerApiProcess()
}

/**
 * Prepends the group word, so ["kill", id] runs as "container kill id".
 */
private suspend fun DockerProcessExecutor.dockerContainer(args: Array<String>): DockerApiProcess {
  return dockerProcess(arrayOf("container") + args)
}

private suspend fun DockerProcessExecutor.dockerImage(args: Array<String>): DockerApiProcess {
  return dockerProcess(arrayOf("image") + args)
}

private suspend fun DockerProcessExecutor.dockerNetwork(args: Array<String>): DockerApiProcess {
  return dockerProcess(arrayOf("network") + args)
}

private suspend fun DockerProcessExecutor.dockerInspect(what: String, id: String): RpcResult<String, DockerError> {
  // Works for any object kind passed as what, and returns the raw inspect output as text.
  return dockerProcess(arrayOf(what, "inspect", id, "--format", "\"{{json .}}\"")).toResult { it }
}

suspend fun DockerProcessExecutor.killContainer(id: String): RpcResult<Unit, DockerError> {
  return dockerContainer(arrayOf("kill", id)).await()
}

suspend fun DockerProcessExecutor.stopContainer(id: String): RpcResult<Unit, DockerError> {
  return dockerContainer(arrayOf("stop", id)).await()
}

suspend fun DockerProcessExecutor.pauseContainer(id: String): RpcResult<Unit, DockerError> {
  return dockerProcess(arrayOf("pause", id)).await()
}

suspend fun DockerProcessExecutor.unpauseContainer(id: String): RpcResult<Unit, DockerError> {
  return dockerProcess(arrayOf("unpause", id)).await()
}

suspend fun DockerProcessExecutor.dockerPs(): RpcResult<String, DockerError> {
  return dockerProcess(arrayOf("ps")).toResult { it }.fold(
    success = { it.rpcSuccess() },
    failure = { err ->
      val dockerError = when {
        // Only a GenericError can be reclassified; any other error type keeps its original type.
        err !is DockerError.GenericError -> err
        // When the message matches a daemon problem, the error becomes ConnectionToDaemonError,
        // carrying the original message and the socket extracted from that message.
        isDockerDaemonProblem(err.message) -> DockerError.ConnectionToDaemonError(
          err.message,
          extractDockerDaemonSocket(err.message)
        )
        else -> err
      }

      dockerError.rpcFail()
    }
  )
}

suspend fun DockerProcessExecutor.containerPorts(containerID: String): List<Int> {
  return dockerProcess(arrayOf("port", containerID))
    .toLinesResult().fold(
      { bindings -> bindings.map { it.split(" -> ").zipWithNext().first() }.mapNotNull { it.second.split(":").last().toIntOrNull() } },
      { emptyList<Int>() }
    )
}

suspend fun DockerProcessExecutor.inspectContainer(id: String): RpcResult<String, DockerError> {
  return dockerInspect("container", id)
}

suspend fun DockerProcessExecutor.startContainer(id: String, args: Array<String>): RpcResult<Unit, DockerError> {
  // Extra options are placed before the id because the CLI parses flags ahead of the container
  // argument.
  return dockerContainer(arrayOf("start", *args, id)).await()
}

suspend fun DockerProcessExecutor.attachToContainer(id: String): RpcResult<String, DockerError> {
  return dockerContainer(arrayOf("attach", id)).toResult { it }
}

suspend fun DockerProcessExecutor.deleteImage(idOrName: String): RpcResult<Unit, DockerError> {
  return dockerImage(arrayOf("rm", "-f", idOrName)).await()
}

suspend fun DockerProcessExecutor.inspectImage(id: String): RpcResult<String, DockerError> {
  return dockerInspect("image", id)
}

suspend fun DockerProcessExecutor.removeContainer(id: String): RpcResult<Unit, DockerError> {
  return dockerProcess(arrayOf("rm", id, "-f")).await()
}

suspend fun DockerProcessExecutor.restartContainer(id: String): RpcResult<Unit, DockerError> {
  return dockerContainer(arrayOf("restart", id)).await()
}

suspend fun DockerProcessExecutor.runImage(id: String, args: List<String>, runCmd: List<String> = emptyList()
): RpcResult<String, DockerError> {
  // Order is run options, then the image, then the command for the container, e.g. run -d img sh.
  return dockerProcess(arrayOf("run", *args.toTypedArray(), id, *runCmd.toTypedArray())).toResult { it }
}

suspend fun DockerProcessExecutor.tagImage(id: String, tag: String): RpcResult<Unit, DockerError> {
  return dockerProcess(arrayOf("tag", id, tag)).await()
}

suspend fun DockerProcessExecutor.pullImage(name: String): RpcResult<Unit, DockerError> {
  return dockerProcess(arrayOf("pull", name)).await()
}

suspend fun DockerProcessExecutor.pushImage(name: String): RpcResult<Unit, DockerError> {
  return dockerProcess(arrayOf("push", name)).await()
}

suspend fun DockerProcessExecutor.createNetwork(id: String): RpcResult<Unit, DockerError> {
  return dockerNetwork(arrayOf("create", id)).await()
}

suspend fun DockerProcessExecutor.deleteNetwork(id: String): RpcResult<Unit, DockerError> {
  return dockerNetwork(arrayOf("rm", id)).await()
}

suspend fun DockerProcessExecutor.connectContainerToNetwork(
  containerId: String,
  networkId: String
): RpcResult<String, DockerError> {
  // The inspect step runs only after connect succeeds. The Go template reads the IP address stored
  // under this network's key, and the inspect output becomes the returned string.
  return dockerNetwork(arrayOf("connect", networkId, containerId)).await().flatMap {
    val formatFilter = """{{.NetworkSettings.Networks.$networkId.IPAddress}}"""
    dockerProcess(arrayOf("inspect", "--format", formatFilter, containerId)).toResult { it }
  }
}


suspend fun DockerProcessExecutor.disconnectContainerFromNetwork(
  containerId: String,
  networkId: String
): RpcResult<Unit, DockerError> {
  return dockerNetwork(arrayOf("disconnect", networkId, containerId)).await()
}

suspend fun DockerProcessExecutor.execSh(id: String, args: Array<String>, user: String? = null): DockerApiProcess {
  // The args are joined and quoted into one word, so sh -c receives the entire command line as a
  // single script.
  return exec(id, arrayOf("sh", "-c", singleQuoted(args.joinToString(" "))), user)
}

private fun singleQuoted(value: String): String {
  // Each ' is replaced by '\'' (close the quote, add an escaped quote, reopen). For example, it's
  // becomes 'it'\''s', which a POSIX shell reads back as it's.
  return "'" + value.replace("'", "'\\''") + "'"
}

suspend fun DockerProcessExecutor.exec(id: String,
                                       args: Array<String>,
                                       user: String? = null): DockerApiProcess {
  // With user "root", id "c1" and args ["ls"], this builds exec --user root c1 ls; the user option
  // must come before the id.
  val command = buildList {
    add("exec")
    if (user != null) {
      add("--user")
      add(user)
    }
    add(id)
    addAll(args)
  }
  logger.info { "Running \"${command.joinToString(" ")}\"" }
  return dockerProcess(command.toTypedArray())
}

private suspend fun DockerProcessExecutor.dockerExecInteractive(id: String, args: Array<String>): DockerApiProcess {
  // -it keeps stdin open and requests a terminal, which pairs with the pty created by
  // dockerProcessWithPty.
  return dockerProcessWithPty(arrayOf("exec", "-it", id, *args))
}

suspend fun DockerProcessExecutor.copyFileToContainer(id: String, from: ProtocolPath, to: String): RpcResult<Unit, DockerError> {
  // The destination uses the id:path syntax that docker cp uses for paths inside a container.
  return dockerProcess(arrayOf("cp", from.joinToString(), "$id:$to")).await()
}

private suspend fun DockerProcessExecutor.copyFileFromContainer(id: String, from: String, to: ProtocolPath): RpcResult<Unit, DockerError> {
  return dockerProcess(arrayOf("cp", "${id}:$from", to.joinToString())).await()
}

suspend fun DockerProcessExecutor.dockerEvents(): DockerApiProcess {
  // Returns the live process rather than a result, so the caller reads the events stream as it
  // arrives.
  return dockerProcess(arrayOf("events", "--format", "\"{{json .}}\""))
}

suspend fun DockerProcessExecutor.dockerRawImagesList(): RpcResult<List<RawImage>, DockerError> {
  val mapper = defaultObjectMapper()
  // Each output line is decoded on its own. A line that fails to parse is logged and skipped, so
  // one bad row does not fail the whole list; map changes only the success value.
  return dockerImage(arrayOf("ls", "--format", "\"{{json .}}\"")).toLinesResult().map { lines ->
    lines.mapNotNull { line ->
      runCatching { mapper.readValue(line, RawImage::class.java) }.onFailure {
        logger.error(it, "Can't parse docker image $line")
      }.getOrNull()
    }
  }
}

suspend fun DockerProcessExecutor.dockerRawContainersList(): RpcResult<List<RawContainer>, DockerError> {
  val mapper = defaultObjectMapper()
  // -a includes stopped containers. Parsing follows the same rules as dockerRawImagesList.
  return dockerContainer(arrayOf("ls", "-a", "--format", "\"{{json .}}\"")).toLinesResult().map { lines ->
    lines.mapNotNull { line ->
      runCatching { mapper.readValue(line, RawContainer::class.java) }.onFailure {
        logger.error(it, "Can't parse docker container $line")
      }.getOrNull()
    }
  }
}
