package fleet.docker.common

/**
 * An update that a long docker operation reports to its [DockerProgressCallback].
 */
class DockerProgress
