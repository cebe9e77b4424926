#!/usr/bin/env bash
# Brings up what the tests and the example need, as root: Debian's Docker engine, a docker-registry
# on 127.0.0.1:5000 only, and the test image made from busybox-static. Does nothing that is already up.
set -euo pipefail

image=127.0.0.1:5000/docker-common-test:latest
work=${TMPDIR:-/tmp}/docker-common-up
mkdir -p "$work"

wait_for() { for _ in $(seq 60); do "$@" >/dev/null 2>&1 && return 0; sleep 1; done; "$@"; }

missing=()
for package in docker.io busybox-static docker-registry curl; do
  dpkg -s "$package" >/dev/null 2>&1 || missing+=("$package")
done
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends "${missing[@]}"
fi

if ! docker info >/dev/null 2>&1; then
  nohup dockerd >"$work/dockerd.log" 2>&1 &
  wait_for docker info
fi

if ! curl -fs http://127.0.0.1:5000/v2/ >/dev/null; then
  mkdir -p "$work/registry"
  cat >"$work/registry.yml" <<YML
version: 0.1
storage:
  filesystem:
    rootdirectory: $work/registry
  delete:
    enabled: true
http:
  addr: 127.0.0.1:5000
YML
  nohup docker-registry serve "$work/registry.yml" >"$work/registry.log" 2>&1 &
  wait_for curl -fs http://127.0.0.1:5000/v2/
fi

if ! docker image inspect "$image" >/dev/null 2>&1; then
  root=$work/rootfs
  rm -rf "$root"
  mkdir -p "$root"/{bin,etc,tmp,root,home/app}
  cp /bin/busybox "$root/bin/busybox"
  for command in sh echo uname mkdir whoami chown stat sleep cat id ls kill true test printf chmod hostname; do
    ln -s busybox "$root/bin/$command"
  done
  printf 'root:x:0:0:root:/root:/bin/sh\napp:x:1000:1000:app:/home/app:/bin/sh\n' >"$root/etc/passwd"
  printf 'root:x:0:\napp:x:1000:\n' >"$root/etc/group"
  chown 1000:1000 "$root/home/app"
  chmod 1777 "$root/tmp"
  tar -C "$root" -c . | docker import - "$image"
fi
