#!/usr/bin/env bash
# Run by build/resources.sh before aapt. WebLinkStock answers a page's requests for jquery.min.js and
# echarts.3.72.min.js with the copies in the app's assets ("jquery-1.9.1.min.js", "echarts.3.72.min.js").
# These third-party files are not committed: this step takes them from their npm packages (jquery 1.9.1,
# echarts 3.7.2) through `npm pack` into TARGET/npm and copies them into src/main/assets (ignored by git).
# Without npm, or offline, it warns and the build goes on without them: WebLinkStock then lets the page
# load its own copies.
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
assets="$root/src/main/assets"
work="$target/npm"

take() { # package version file-in-package asset-name
  [ -s "$assets/$4" ] && return 0
  if ! command -v npm >/dev/null; then
    echo "npm-assets: npm not found, $4 left out of the assets" >&2
    return 0
  fi
  mkdir -p "$work" "$assets"
  local tgz
  tgz=$(cd "$work" && npm pack --silent "$1@$2" 2>/dev/null | tail -1)
  if [ -z "$tgz" ] || ! tar -xzf "$work/$tgz" -C "$work" "package/$3" 2>/dev/null; then
    echo "npm-assets: could not get $1@$2, $4 left out of the assets" >&2
    return 0
  fi
  cp "$work/package/$3" "$assets/$4"
}

take jquery 1.9.1 jquery.min.js jquery-1.9.1.min.js
take echarts 3.7.2 dist/echarts.min.js echarts.3.72.min.js
exit 0
