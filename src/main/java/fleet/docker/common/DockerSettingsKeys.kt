package fleet.docker.common

import fleet.common.settings.SettingKey

object DockerSettingsKeys {
  /** The docker executable that commands run; blank means the default. */
  val dockerExecutable: SettingKey<String> = SettingKey("docker.executable", "docker")
}
