#!/usr/bin/env bash
# The start command: starts the local site (server/start.sh), then opens an activity of the app
# under Robolectric against it and prints what its screen shows.
# Usage: ./run.sh [activity class]   (default: selrinor.co.activities.HomeActivity)
set -e
cd "$(dirname "$0")"
bash server/start.sh
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false \
    -Dsite.url="http://127.0.0.1:${SITE_PORT:-8089}/" ${1:+-Dactivity="$1"}
