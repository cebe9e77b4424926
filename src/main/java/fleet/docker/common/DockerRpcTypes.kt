/*
 * Callback type that receives DockerProgress updates and returns nothing.
 */
package fleet.docker.common

typealias DockerProgressCallback = Function1<DockerProgress, Unit>
