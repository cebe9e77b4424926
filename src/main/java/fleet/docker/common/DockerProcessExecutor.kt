package fleet.docker.common

import fleet.api.Pty
import fleet.api.exec.ExecApiProcess

interface DockerProcessExecutor {

  /**
   * Suspends until a process handle is returned. args goes in as a whole array, and pty may be
   * null.
   */
  suspend fun process(args: Array<String>, pty: Pty?): ExecApiProcess
}
