// Stand-in for the host platform's fleet.api.exec package: runs the process on this machine.
package fleet.api.exec

import fleet.api.ExitStatus
import fleet.api.ProcessCommand
import fleet.api.Pty
import fleet.common.ExecService
import fleet.rpc.core.Blob
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

class ExecApiProcess(
  val stdin: SendChannel<Blob>,
  val stdout: ReceiveChannel<Blob>,
  val stderr: ReceiveChannel<Blob>,
  val control: SendChannel<ProcessCommand>,
  val termination: Deferred<ExitStatus>,
)

class ProcessOptions {
  /** No terminal is emulated: the process always gets pipes. */
  var pty: Pty? = null
}

/** Starts [exe] with [args] on this machine, whichever host [execService] stands for. */
suspend fun process(execService: ExecService, exe: String, vararg args: String, configure: ProcessOptions.() -> Unit = {}): ExecApiProcess {
  ProcessOptions().configure()
  val stdin = Channel<Blob>(Channel.UNLIMITED)
  val stdout = Channel<Blob>(Channel.UNLIMITED)
  val stderr = Channel<Blob>(Channel.UNLIMITED)
  val control = Channel<ProcessCommand>(Channel.UNLIMITED)
  val process = try {
    ProcessBuilder(exe, *args).start()
  }
  catch (e: IOException) {
    // As in a shell, a command that can't be started exits with 127.
    stdout.close()
    stderr.close()
    return ExecApiProcess(stdin, stdout, stderr, control, CompletableDeferred(ExitStatus.ExitCode(127)))
  }
  val scope = CoroutineScope(Dispatchers.IO)
  scope.pump(process.inputStream, stdout)
  scope.pump(process.errorStream, stderr)
  scope.launch {
    process.outputStream.use { input ->
      for (blob in stdin) runCatching { input.write(blob.bytes); input.flush() }
    }
  }
  scope.launch {
    for (command in control) when (command) {
      ProcessCommand.Terminate -> process.destroy()
      ProcessCommand.Kill -> process.destroyForcibly()
    }
  }
  val termination = scope.async { ExitStatus.ExitCode(process.waitFor()) }
  return ExecApiProcess(stdin, stdout, stderr, control, termination)
}

private fun CoroutineScope.pump(stream: InputStream, channel: SendChannel<Blob>) = launch {
  stream.use {
    val buffer = ByteArray(8192)
    while (true) {
      val read = it.read(buffer)
      if (read < 0) break
      channel.send(Blob(buffer.copyOf(read)))
    }
  }
  channel.close()
}
