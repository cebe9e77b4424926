/*
 * Declares a shared engine entity that links to an exec service and owns sets of containers and
 * images, both marked @CascadeDelete.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.Many
import fleet.common.ExecService
import fleet.kernel.SharedEntity

interface DockerEngine : SharedEntity {
    @CascadeDeleteBy
    var execService: ExecService

    @Many
    @CascadeDelete
    val containers: Set<DockerContainer>

    @Many
    @CascadeDelete
    val images: Set<DockerImage>
}
