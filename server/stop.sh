#!/bin/bash
# Stops the local WordPress test site's php server; with --all also stops MariaDB.
PIDF=/tmp/wp-site.pid
pid=$(cat $PIDF 2>/dev/null)
if [ -n "$pid" ]; then
  kill -- -"$pid" 2>/dev/null
  for i in $(seq 20); do  # a killed server may linger as a zombie here
    st=$(ps -o stat= -p "$pid") && [[ $st != Z* ]] || break
    sleep 0.25
  done
  rm -f $PIDF
fi
[ "$1" = --all ] && service mariadb stop
exit 0
