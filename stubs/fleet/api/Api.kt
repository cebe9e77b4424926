// Stand-in for the host platform's fleet.api package: only what this library calls.
package fleet.api

import fleet.rpc.core.Blob
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.serialization.Serializable

data class HostId(val id: String)

enum class Os { Linux, Windows, MacOs }

val Os.isWindows: Boolean get() = this == Os.Windows
val Os.isLinux: Boolean get() = this == Os.Linux

data class Platform(val os: Os) {
  companion object {
    /** Reads the system from `uname -sm` output such as "Linux x86_64". */
    fun fromUnameOutput(output: String): Platform = when (val system = output.trim().substringBefore(' ')) {
      "Linux" -> Platform(Os.Linux)
      "Darwin" -> Platform(Os.MacOs)
      else -> throw IllegalArgumentException("Unknown system: $system")
    }
  }
}

class ProtocolPath private constructor(private val path: String, private val os: Os) {
  val name: String get() = path.trimEnd('/', '\\').substringAfterLast(if (os.isWindows) '\\' else '/')

  fun joinToString(): String = path

  companion object {
    fun of(path: String, os: Os): ProtocolPath = ProtocolPath(path, os)
  }
}

class Pty(columns: Int, rows: Int, echo: Boolean)

@Serializable
sealed interface ExitStatus {
  @Serializable
  data class ExitCode(val code: Int) : ExitStatus
}

@Serializable
enum class ProcessCommand { Terminate, Kill }

sealed class RpcResult<out T, out E> {
  data class Success<out T>(val value: T) : RpcResult<T, Nothing>()
  data class Failure<out E>(val error: E) : RpcResult<Nothing, E>()

  inline fun <R> fold(success: (T) -> R, failure: (E) -> R): R = when (this) {
    is Success -> success(value)
    is Failure -> failure(error)
  }

  inline fun <R> map(transform: (T) -> R): RpcResult<R, E> = fold({ Success(transform(it)) }, { Failure(it) })

  inline fun <R> flatMap(transform: (T) -> RpcResult<R, @UnsafeVariance E>): RpcResult<R, E> = fold(transform, { Failure(it) })

  /** The value, or what [handle] does with the error: it can only throw. */
  inline fun onFailure(handle: (E) -> Nothing): T = fold({ it }, handle)

  companion object {
    fun <T> success(value: T): RpcResult<T, Nothing> = Success(value)
    fun <E> failure(error: E): RpcResult<Nothing, E> = Failure(error)
  }
}

/** Reads the channel to its end. */
suspend fun ReceiveChannel<Blob>.readAllBytes(): ByteArray {
  val bytes = ByteArrayOutputStream()
  for (blob in this) bytes.write(blob.bytes)
  return bytes.toByteArray()
}
