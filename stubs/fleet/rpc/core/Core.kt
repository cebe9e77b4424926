// Stand-in for the host platform's fleet.rpc.core package. Channels and deferred values cross a
// process boundary only through the host's rpc transport, which is not here.
package fleet.rpc.core

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable
class Blob(val bytes: ByteArray)

abstract class TransportSerializer<T>(private val name: String) : KSerializer<T> {
  override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("fleet.rpc.core.$name", PrimitiveKind.STRING)
  override fun serialize(encoder: Encoder, value: T): Unit = throw SerializationException("$name needs the host's rpc transport")
  override fun deserialize(decoder: Decoder): T = throw SerializationException("$name needs the host's rpc transport")
}

class SendChannelSerializer<T>(element: KSerializer<T>) : TransportSerializer<SendChannel<T>>("SendChannel")
class ReceiveChannelSerializer<T>(element: KSerializer<T>) : TransportSerializer<ReceiveChannel<T>>("ReceiveChannel")
class DeferredSerializer<T>(element: KSerializer<T>) : TransportSerializer<Deferred<T>>("Deferred")
