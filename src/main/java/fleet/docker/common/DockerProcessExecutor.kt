package fleet.docker.common

import fleet.api.Pty
import fleet.api.exec.ExecApiProcess

interface DockerProcessExecutor {

  /**
   * Suspends until a process handle is returned. args are passed as varargs, and pty may be
   * null.
   */
  suspend fun process(vararg args: String, pty: Pty?): ExecApiProcess
}
