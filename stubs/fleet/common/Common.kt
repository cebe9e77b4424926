// Stand-in for the host platform's fleet.common package: only what this library calls.
package fleet.common

import fleet.api.HostId
import fleet.api.Os
import fleet.common.topology.HostServiceEntity

/** The exec service of a host: where its processes run. */
class ExecService(override val hostId: HostId, override val os: Os) : HostServiceEntity<ExecService>

data class SimpleProgress(val phase: String? = null)

class SimpleProgressProvider {
  var progress: SimpleProgress = SimpleProgress()
    private set

  fun update(transform: (SimpleProgress) -> SimpleProgress) {
    progress = transform(progress)
  }
}
