<?php // Router for php -S: wp-content from /var/lib/wordpress, real files as they are, everything else through WordPress.
$path = urldecode(parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH));
if (str_starts_with($path, '/wp-content/') && !str_contains($path, '..')) {
    $f = '/var/lib/wordpress' . $path;
    if (!is_file($f) || str_ends_with($f, '.php')) { http_response_code(404); return true; }
    $types = ['png' => 'image/png', 'jpg' => 'image/jpeg', 'jpeg' => 'image/jpeg', 'gif' => 'image/gif', 'webp' => 'image/webp',
        'svg' => 'image/svg+xml', 'css' => 'text/css', 'js' => 'text/javascript'];
    header('Content-Type: ' . ($types[strtolower(pathinfo($f, PATHINFO_EXTENSION))] ?? 'application/octet-stream'));
    header('Content-Length: ' . filesize($f));
    readfile($f);
    return true;
}
if (file_exists($_SERVER['DOCUMENT_ROOT'] . $path)) return false;
require $_SERVER['DOCUMENT_ROOT'] . '/index.php';
