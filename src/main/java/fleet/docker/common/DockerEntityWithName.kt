/*
 * Shared entity shape with an indexed id and a mutable name.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.Indexed

import fleet.kernel.SharedEntity

interface DockerEntityWithName : SharedEntity {
  @Indexed
  var id: String
  var name: String
}
