/*
 * Holds the nine attribute ids as Longs and serves as the entity factory, building each container
 * implementation around these shared ids.
 */
package fleet.docker.common

import com.jetbrains.rhizomedb.impl.EntityFactory

class DockerContainerGeneratedSchema(val uidAttr: Long,val idAttr: Long,val nameAttr: Long,val fsdHostIdAttr: Long,val fsdRequestedAttr: Long,val imageAttr: Long,val logsAttr: Long,val portsAttr: Long,val statusAttr: Long) : EntityFactory {
    override fun create(eid: Int, initialized: Boolean): com.jetbrains.rhizomedb.Entity {
        return DockerContainerGeneratedImpl(eid, initialized, this)
    }
}
