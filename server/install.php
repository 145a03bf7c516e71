<?php // Installs WordPress into the local database unless it is installed already (run by start.sh).
$_SERVER['HTTP_HOST'] = '127.0.0.1:' . (getenv('SITE_PORT') ?: 8089);
define('WP_INSTALLING', true);
require '/usr/share/wordpress/wp-load.php';
require ABSPATH . 'wp-admin/includes/upgrade.php';
function wp_new_blog_notification() {} // no mail on this machine
if (!is_blog_installed()) wp_install('Test Blog', 'admin', 'admin@example.com', true, '', 'admin');
