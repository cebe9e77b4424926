// Stand-in for the host platform's fleet.util package: only what this library calls.
package fleet.util

import java.util.UUID
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel

data class UID(val id: String) {
  companion object {
    fun random(): UID = UID(UUID.randomUUID().toString())
  }
}

/** Sends [element]; false when the channel is already closed. */
suspend fun <E> SendChannel<E>.trySendSuspending(element: E): Boolean =
  try {
    send(element)
    true
  }
  catch (e: ClosedSendChannelException) {
    false
  }

fun String.normalizeLineEndings(): String = replace("\r\n", "\n").replace('\r', '\n')
