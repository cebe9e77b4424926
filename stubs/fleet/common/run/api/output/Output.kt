// Stand-in for the host platform's fleet.common.run.api.output package: the entity keeps the lines
// written to it in its output attribute.
package fleet.common.run.api.output

import com.jetbrains.rhizomedb.Entity

interface EntityWithOutput : Entity {
  var output: List<String>
}
