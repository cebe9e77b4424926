/*
 * Declares a remote API with a single call that takes a channel of output strings and a title, and
 * a shared entity type that holds a unique id and title alongside output.
 */
package fleet.docker.common.progress

import com.jetbrains.rhizomedb.Unique

import fleet.common.run.api.output.EntityWithOutput
import fleet.kernel.SharedEntity
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc

import kotlinx.coroutines.channels.ReceiveChannel

@Rpc
interface DockerBuildProgressApi : RemoteApi<Unit> {
  suspend fun createBuildProgressEntity(output: ReceiveChannel<String>, title: String)

  interface DockerEntityWithOutput : EntityWithOutput, SharedEntity {
    @Unique
    var id: DockerBuildProgressId
    var title: String
  }
}
