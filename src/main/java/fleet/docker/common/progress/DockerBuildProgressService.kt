/*
 * Makes the progress API a service entity, identified in the database by the API's qualified name.
 */
package fleet.docker.common.progress

import com.jetbrains.rhizomedb.Ident

import fleet.common.topology.ServiceEntity
import fleet.rpc.Rpc

@Rpc
@Ident("fleet.docker.common.progress.DockerBuildProgressApi")
interface DockerBuildProgressService : ServiceEntity<DockerBuildProgressApi>, DockerBuildProgressApi
