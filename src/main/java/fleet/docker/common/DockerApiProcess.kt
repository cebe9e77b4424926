/*
 * Represents a remote process as serializable channels for stdin, stdout, stderr and control
 * commands, plus a deferred exit status. toResult waits for the exit, maps it to an RpcResult with
 * DockerError failures, and then closes the process through destroy, which stops it and releases
 * every channel.
 */
package fleet.docker.common

import fleet.api.ExitStatus
import fleet.api.ProcessCommand
import fleet.api.RpcResult
import fleet.api.readAllBytes
import fleet.docker.protocol.DockerError
import fleet.rpc.core.Blob
import fleet.rpc.core.DeferredSerializer
import fleet.rpc.core.ReceiveChannelSerializer
import fleet.rpc.core.SendChannelSerializer
import fleet.util.trySendSuspending

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.serialization.Serializable

@Serializable
class DockerApiProcess(
  @Serializable(SendChannelSerializer::class)
  val stdin: SendChannel<Blob>,
  @Serializable(ReceiveChannelSerializer::class)
  val stdout: ReceiveChannel<Blob>,
  @Serializable(ReceiveChannelSerializer::class)
  val stderr: ReceiveChannel<Blob>,
  @Serializable(SendChannelSerializer::class)
  val control: SendChannel<ProcessCommand>,
  @Serializable(DeferredSerializer::class)
  val exitStatus: Deferred<ExitStatus>
) : AutoCloseable {
  /**
   * Blocks the calling thread until destroy(true) returns, which includes waiting for the exit
   * status after the kill.
   */
  override fun close(): Unit = runBlocking {
    destroy(true)
  }

  suspend inline fun <T> toResult(map: (String) -> T): RpcResult<T, DockerError> {
    // use closes the process when the block ends or throws, so the channels are cancelled after
    // the result is built.
    return use { process ->
      val exitStatus = process.exitStatus.await()
      when {
        exitStatus == ExitStatus.ExitCode(0) -> {
          RpcResult.success(map(process.stdout.readAllBytes().decodeToString()))
        }
        exitStatus == ExitStatus.ExitCode(127) -> RpcResult.failure(DockerError.DockerNotFound)
        exitStatus == ExitStatus.ExitCode(137) -> RpcResult.failure(DockerError.RamError)
        else -> {
          val awaitedStderr = process.stderr.readAllBytes().decodeToString()
          // Stderr is preferred as the message; stdout is read only when stderr is empty, as for
          // exit 1 with no stderr output.
          val msg = if (awaitedStderr.isNotEmpty()) {
            awaitedStderr
          } else {
            process.stdout.readAllBytes().decodeToString()
          }
          RpcResult.failure(DockerError.GenericError(msg))
        }
      }
    }
  }

  // Asks the process to terminate, waits up to two seconds for it, then sends a kill.
  suspend fun destroy(wait: Boolean = true) {
    // When Terminate is not accepted, waiting and killing are skipped and only the channels are
    // released.
    if (control.trySendSuspending(ProcessCommand.Terminate)) {
      withTimeoutOrNull(2_000) { exitStatus.await() }
      control.trySendSuspending(ProcessCommand.Kill)
      if (wait) {
        exitStatus.await()
      }
    }
    control.close()
    stdin.close()
    stdout.cancel()
    stderr.cancel()
  }
}
