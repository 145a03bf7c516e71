#!/bin/bash
# Starts the local WordPress test site (idempotent): packages, MariaDB, config, install, seed, php -S on 127.0.0.1.
set -e
cd "$(dirname "$0")"
export SITE_PORT=${SITE_PORT:-8089}
URL=http://127.0.0.1:$SITE_PORT
PIDF=/tmp/wp-site.pid LOG=/tmp/wp-site.log
alive() { local st; st=$(ps -o stat= -p "${1:-0}" 2>/dev/null) && [[ $st != Z* ]]; }  # zombies count as dead
up() { php -r '$h = @get_headers($argv[1]); exit($h && strpos($h[0], " 200") ? 0 : 1);' "$URL/wp-json/wp/v2/posts"; }

missing=$(for p in wordpress mariadb-server php-cli php-mysql php-gd; do
  dpkg-query -W -f='${Status}' $p 2>/dev/null | grep -q 'ok installed' || echo $p; done)
if [ -n "$missing" ]; then
  [ -e /usr/sbin/policy-rc.d ] || { printf '#!/bin/sh\nexit 101\n' >/usr/sbin/policy-rc.d; chmod +x /usr/sbin/policy-rc.d; }
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends $missing
fi

if ! alive "$(cat /run/mysqld/mysqld.pid 2>/dev/null)"; then
  rm -f /run/mysqld/mysqld.pid
  service mariadb start >/dev/null
fi
mysql -e "CREATE DATABASE IF NOT EXISTS wordpress; CREATE USER IF NOT EXISTS 'wordpress'@'localhost' IDENTIFIED BY 'wordpress';
  GRANT ALL ON wordpress.* TO 'wordpress'@'localhost';"

KEY=$(head -c 24 /dev/urandom | md5sum | cut -c1-32)
cat >/etc/wordpress/config-default.php <<CONF
<?php // Local test site config, written by server/start.sh.
define('DB_NAME', 'wordpress'); define('DB_USER', 'wordpress'); define('DB_PASSWORD', 'wordpress'); define('DB_HOST', 'localhost');
foreach (['AUTH_KEY', 'SECURE_AUTH_KEY', 'LOGGED_IN_KEY', 'NONCE_KEY', 'AUTH_SALT', 'SECURE_AUTH_SALT', 'LOGGED_IN_SALT', 'NONCE_SALT'] as \$k) define(\$k, "$KEY-\$k");
define('WP_HOME', '$URL'); define('WP_SITEURL', '$URL');
define('WP_CONTENT_DIR', '/var/lib/wordpress/wp-content');
define('DISABLE_WP_CRON', true); define('WP_HTTP_BLOCK_EXTERNAL', true); define('AUTOMATIC_UPDATER_DISABLED', true);
define('WP_POST_REVISIONS', false);
CONF
mkdir -p /var/lib/wordpress/wp-content/mu-plugins
cat >/var/lib/wordpress/wp-content/mu-plugins/local-test-site.php <<'PHP'
<?php // Local test site: anonymous REST comments, no flood check, avatars served by the site itself.
add_filter('rest_allow_anonymous_comments', '__return_true');
add_filter('wp_is_comment_flood', '__return_false', 100);
add_filter('get_avatar_url', function () { return wp_upload_dir(null, false)['baseurl'] . '/seed/avatar.png'; });
PHP

if alive "$(cat $PIDF 2>/dev/null)"; then
  if up; then php seed.php; echo "site: $URL/"; exit 0; fi
  ./stop.sh
fi
php install.php
php seed.php
setsid php -S 127.0.0.1:$SITE_PORT -t /usr/share/wordpress "$PWD/router.php" >$LOG 2>&1 </dev/null &
echo $! >$PIDF
for i in $(seq 60); do
  if up; then echo "site: $URL/"; exit 0; fi
  sleep 0.5
done
echo "site did not answer on $URL, see $LOG" >&2; exit 1
