package fleet.docker.common

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One line of `docker image ls --format {{json .}}`.
 */
data class RawImage(
  @JsonProperty("ID") val id: String,
  @JsonProperty("Repository") val repository: String,
  @JsonProperty("Tag") val tag: String,
)

/**
 * One line of `docker container ls --format {{json .}}`.
 */
data class RawContainer(
  @JsonProperty("ID") val id: String,
  @JsonProperty("Names") val names: String,
  @JsonProperty("Image") val image: String,
  @JsonProperty("State") val state: String,
  @JsonProperty("Status") val status: String,
)
