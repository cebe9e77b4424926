/*
 * Lists the five states a container's status attribute can hold.
 */
package fleet.docker.common

enum class DockerContainerStatus {
    UP,
    UP_UNHEALTHY,
    PAUSED,
    STOPPED,
    PROGRESS
}
