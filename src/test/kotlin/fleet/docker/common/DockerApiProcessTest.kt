/*
 * Checks how toResult turns a finished DockerApiProcess into an RpcResult. Each process is built
 * already complete: every output channel holds at most one blob and is closed, and the exit status
 * is set.
 */
package fleet.docker.common

import fleet.api.ExitStatus
import fleet.api.RpcResult
import fleet.docker.protocol.DockerError
import fleet.rpc.core.Blob
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DockerApiProcessTest {
  /**
   * Stdout and stderr each get one blob and are then closed, so reading them ends at once. The
   * first and fourth channels stay empty.
   */
  private fun exited(code: Int, stdout: String = "", stderr: String = ""): DockerApiProcess {
    fun output(text: String) = Channel<Blob>(Channel.UNLIMITED).apply {
      trySend(Blob(text.encodeToByteArray()))
      close()
    }
    return DockerApiProcess(Channel(Channel.UNLIMITED), output(stdout), output(stderr), Channel(Channel.UNLIMITED),
                            CompletableDeferred(ExitStatus.ExitCode(code)))
  }

  @Test
  fun `each exit status gives its result`() = runBlocking {
    // Exit 0 maps stdout through the block and ignores stderr. Exits 127 and 137 give their fixed
    // errors. Other codes give GenericError with stderr, or with stdout when stderr is empty, as
    // exit 2 shows.
    assertEquals(RpcResult.success("OUT"), exited(0, stdout = "out", stderr = "warning").toResult { it.uppercase() })
    assertEquals(RpcResult.failure(DockerError.DockerNotFound), exited(127).toResult { it })
    assertEquals(RpcResult.failure(DockerError.RamError), exited(137).toResult { it })
    assertEquals(RpcResult.failure(DockerError.GenericError("err")), exited(1, stdout = "out", stderr = "err").toResult { it })
    assertEquals(RpcResult.failure(DockerError.GenericError("out")), exited(2, stdout = "out").toResult { it })
  }
}
