// Stand-in for the host platform's fleet.util.logging package: logs through java.util.logging.
package fleet.util.logging

import java.util.logging.Level
import java.util.logging.Logger

class KLogger(private val logger: Logger) {
  fun trace(message: () -> String) = logger.log(Level.FINEST, message)
  fun info(message: () -> String) = logger.log(Level.INFO, message)
  fun error(throwable: Throwable, message: String) = logger.log(Level.SEVERE, message, throwable)
}

object KLoggers {
  /** A logger named after the class that declares [owner]. */
  fun logger(owner: () -> Unit): KLogger = KLogger(Logger.getLogger(owner.javaClass.name.substringBefore('$')))
}
