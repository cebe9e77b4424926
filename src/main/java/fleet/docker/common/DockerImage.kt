/*
 * Marks an entity as a Docker image, adding no members beyond DockerEntityWithName.
 */
package fleet.docker.common

interface DockerImage : DockerEntityWithName
