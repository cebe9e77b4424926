// Stand-in for the host platform's fleet.common.settings package: a host's setting is read from the
// JVM system property named after its key.
package fleet.common.settings

import fleet.api.HostId

class SettingKey<T>(val key: String, val defaultValue: T)

/** The host's value of [key]; blank when it is not set. */
fun querySettingKeyOnHost(hostId: HostId, key: SettingKey<String>): String = System.getProperty(key.key, "")
