package fleet.docker.common

import fleet.api.RpcResult
import fleet.docker.protocol.DockerError

fun <T> T.rpcSuccess(): RpcResult<T, Nothing> = RpcResult.success(this)

fun <E> E.rpcFail(): RpcResult<Nothing, E> = RpcResult.failure(this)

/** The process's result, without its output. */
suspend fun DockerApiProcess.await(): RpcResult<Unit, DockerError> = toResult { }

/** The non-blank lines of the process's stdout. */
suspend fun DockerApiProcess.toLinesResult(): RpcResult<List<String>, DockerError> = toResult { output -> output.lines().filter { it.isNotBlank() } }
