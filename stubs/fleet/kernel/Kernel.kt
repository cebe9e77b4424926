// Stand-in for the host platform's fleet.kernel package: the kernel is a coroutine context element.
package fleet.kernel

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.util.UID
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

interface DurableEntity : LegacyEntity {
  val uid: UID
}

interface SharedEntity : DurableEntity

class Kernel : AbstractCoroutineContextElement(Kernel) {
  companion object Key : CoroutineContext.Key<Kernel>
}

fun CoroutineContext.getKernel(): Kernel = this[Kernel] ?: error("No kernel in the coroutine context")
