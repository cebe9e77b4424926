// Stand-in for the host platform's fleet.common.run.api package.
package fleet.common.run.api

import com.jetbrains.rhizomedb.Entity

interface RunNodeEntity : Entity
