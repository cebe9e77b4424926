/*
 * Implements the container entity on top of attribute storage. No property has a backing field:
 * each one reads or writes through RTget and RTset, using an attribute id held by the schema
 * object. Instances come from DockerContainerGeneratedSchema.create, so every entity built by one
 * schema shares the same ids.
 */
package fleet.docker.common

/**
 * eid and initialized go straight to BaseEntity along with DockerContainer::class, and
 * entitySchema supplies every attribute id used below.
 */
class DockerContainerGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: DockerContainerGeneratedSchema) :
    com.jetbrains.rhizomedb.impl.BaseEntity(eid, DockerContainer::class, initialized), DockerContainer {

    override var uid: fleet.util.UID
        get() = com.jetbrains.rhizomedb.impl.RTget(this, entitySchema.uidAttr) as fleet.util.UID

        set(value) {
            com.jetbrains.rhizomedb.impl.RTset(this, entitySchema.uidAttr, value)}

    override var id: String
        get() = com.jetbrains.rhizomedb.impl.RTget(this, entitySchema.idAttr) as String
        set(value) {com.jetbrains.rhizomedb.impl.RTset(this, entitySchema.idAttr, value)}

    override var name: String
        get() = com.jetbrains.rhizomedb.impl.RTget(this, entitySchema.nameAttr) as String
        set(value) {com.jetbrains.rhizomedb.impl.RTset(this, entitySchema.nameAttr, value)}

    override var fsdHostId: fleet.api.HostId?
        get() = com.jetbrains.rhizomedb.impl.RTget(this, entitySchema.fsdHostIdAttr) as fleet.api.HostId?
        set(id) {com.jetbrains.rhizomedb.impl.RTset(this, entitySchema.fsdHostIdAttr, id)}

    override var fsdRequested: Boolean
        get() = com.jetbrains.rhizomedb.impl.RTget(this, entitySchema.fsdRequestedAttr) as Boolean
        set(requested) {com.jetbrains.rhizomedb.impl.RTset(this, entitySchema.fsdRequestedAttr, requested)}

    override var image: String
        get() = com.jetbrains.rhizomedb.impl.RTget(this, entitySchema.imageAttr) as String
        set(value) {com.jetbrains.rhizomedb.impl.RTset(this, entitySchema.imageAttr, value)}

    override var logs: fleet.common.run.api.RunNodeEntity?
        get() = com.jetbrains.rhizomedb.impl.RTget(this, entitySchema.logsAttr) as fleet.common.run.api.RunNodeEntity?
        set(entity) {com.jetbrains.rhizomedb.impl.RTset(this, entitySchema.logsAttr, entity)}

    override var ports: List<Int>
        get() = com.jetbrains.rhizomedb.impl.RTget(this, entitySchema.portsAttr) as List<Int>
        set(list) {com.jetbrains.rhizomedb.impl.RTset(this, entitySchema.portsAttr, list)}

    override var status: DockerContainerStatus
        get() = com.jetbrains.rhizomedb.impl.RTget(this, entitySchema.statusAttr) as DockerContainerStatus
        set(status) {com.jetbrains.rhizomedb.impl.RTset(this, entitySchema.statusAttr, status)}

}
