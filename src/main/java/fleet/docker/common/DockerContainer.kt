/*
 * Declares a container entity's stored attributes; logs is a nullable reference to a run node and
 * is marked @CascadeDelete.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.CascadeDelete
import fleet.api.HostId
import fleet.common.run.api.RunNodeEntity

interface DockerContainer : DockerEntityWithName {
    var image: String

    var status: DockerContainerStatus

    var ports: List<Int>

    var fsdRequested: Boolean

    var fsdHostId: HostId?

    @CascadeDelete
    var logs: RunNodeEntity?
}
