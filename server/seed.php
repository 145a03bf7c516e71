<?php // Seeds the local test site with fixed categories, posts, images and comments (idempotent; run by start.sh).
$_SERVER['HTTP_HOST'] = '127.0.0.1:' . (getenv('SITE_PORT') ?: 8089);
require '/usr/share/wordpress/wp-load.php';
require_once ABSPATH . 'wp-admin/includes/image.php';
wp_set_current_user(1); // admin: titles and bodies are stored unfiltered
global $wpdb, $wp_rewrite;

// Everything seeded carries meta _seed; anything else (e.g. comments posted by tests) is removed.
function seed_id($key) {
    global $wpdb;
    return (int) $wpdb->get_var($wpdb->prepare("SELECT post_id FROM $wpdb->postmeta WHERE meta_key = '_seed' AND meta_value = %s", $key));
}
foreach ($wpdb->get_col("SELECT ID FROM $wpdb->posts p LEFT JOIN $wpdb->postmeta m ON m.post_id = p.ID AND m.meta_key = '_seed'
    WHERE m.meta_id IS NULL AND p.post_type IN ('post', 'page', 'attachment')") as $id) wp_delete_post($id, true);
foreach ($wpdb->get_col("SELECT c.comment_ID FROM $wpdb->comments c LEFT JOIN $wpdb->commentmeta m ON m.comment_id = c.comment_ID
    AND m.meta_key = '_seed' WHERE m.meta_id IS NULL") as $id) wp_delete_comment($id, true);

update_option('comment_moderation', 0);
update_option('comment_previously_approved', 0);
$wp_rewrite->set_permalink_structure('/%postname%/');
flush_rewrite_rules(false);

wp_update_term((int) get_option('default_category'), 'category', ['name' => 'News', 'slug' => 'news', 'parent' => 0]);
$cats = ['news' => ['News', ''], 'coffee' => ['Coffee', ''], 'beans' => ['Beans', 'coffee'], 'brewing' => ['Brewing', 'coffee'],
    'travel' => ['Travel', ''], 'asia' => ['Asia', 'travel'], 'europe' => ['Europe', 'travel'], 'tips-tricks' => ['Tips & Tricks', '']];
$cat = [];
foreach ($cats as $slug => [$name, $parent]) {
    $args = ['name' => $name, 'slug' => $slug, 'parent' => $parent ? $cat[$parent] : 0];
    $t = get_term_by('slug', $slug, 'category');
    $cat[$slug] = ($t ? wp_update_term($t->term_id, 'category', $args) : wp_insert_term($name, 'category', $args))['term_id'];
}
foreach (get_terms(['taxonomy' => 'category', 'hide_empty' => false]) as $t) if (!isset($cats[$t->slug])) wp_delete_term($t->term_id, 'category');

// A PNG of one colour with a white circle, as an attachment in uploads/seed/.
function seed_image($key, $w, $h, $rgb) {
    $id = seed_id($key);
    $file = wp_upload_dir(null, false)['basedir'] . "/seed/$key.png";
    if ($id && file_exists($file)) return $id;
    wp_mkdir_p(dirname($file));
    $im = imagecreatetruecolor($w, $h);
    imagefill($im, 0, 0, imagecolorallocate($im, ...$rgb));
    imagefilledellipse($im, $w / 2, $h / 2, $h / 2, $h / 2, imagecolorallocate($im, 255, 255, 255));
    imagepng($im, $file);
    $id = $id ?: wp_insert_attachment(['post_title' => $key, 'post_mime_type' => 'image/png', 'post_status' => 'inherit',
        'meta_input' => ['_seed' => $key]], $file);
    wp_update_attachment_metadata($id, wp_generate_attachment_metadata($id, $file));
    return $id;
}
$avatar = wp_upload_dir(null, false)['basedir'] . '/seed/avatar.png';
if (!file_exists($avatar)) { wp_mkdir_p(dirname($avatar)); $im = imagecreatetruecolor(96, 96);
    imagefill($im, 0, 0, imagecolorallocate($im, 120, 140, 160)); imagepng($im, $avatar); }
$market = wp_get_attachment_url(seed_image('img-bangkok-market', 1200, 600, [200, 90, 40]));

// One post a day from 2024-03-01; [title, category, excerpt, body, featured image colour or null].
$posts = [
    ['Site News for March', 'news', 'What is new on the blog this month.', '<p>This month we tidied up the archive and added a few new categories.</p><p>Thanks for reading along.</p>', null],
    ['Packing Light', 'travel', 'One bag, two weeks, no regrets.', '<p>A single carry-on is enough for most trips.</p><p>Roll your clothes and leave the spare shoes at home.</p>', null],
    ['Espresso Beans Compared', 'beans', 'Three roasts for coffee at home, side by side.', '<p>We pulled shots from three espresso roasts to compare their coffee character.</p><p>The medium roast was the most forgiving.</p>', [90, 60, 40]],
    ['A Week in Lisbon', 'europe', 'Trams, tiles and custard tarts.', '<p>Lisbon rewards slow walking up its steep hills.</p><p>Ride tram 28 early, before the crowds.</p>', [40, 110, 170]],
    ['Ten Kitchen Tricks', 'tips-tricks', 'Small habits that save time when cooking.', '<p>A few habits make any kitchen calmer.</p><h2>The list</h2><ul><li>Sharpen your knife weekly.</li><li>Keep a bowl for scraps.</li><li>Salt pasta water well.</li></ul><p>Try one a week.</p>', null],
    ['Tea & Temples in Kyoto', 'asia', 'Quiet mornings among the shrines.', '<p>Kyoto is best seen at dawn, before the tour buses arrive.</p><p>End the day with a bowl of matcha.</p>', [60, 130, 70]],
    ['Coffee Cupping Notes', 'coffee', 'How we taste and score coffee.', '<p>Cupping is the standard way to taste coffee side by side.</p><p>Slurp loudly; it helps.</p>', null],
    ['Street Food in Bangkok', 'asia', 'Where to eat after dark.', '<p>The night markets are the heart of the city.</p><p><img src="{IMG}" alt="Night market stalls" width="1200" height="600"></p><p>Go hungry.</p>', null],
    ['Night Trains of Europe', 'europe', 'Sleeping your way across the continent.', '<p>Sleeper trains are back on many routes.</p><p>Book a couchette and wake up in another country.</p>', null],
    ['Latte Art Basics', 'coffee', 'Pouring a heart on your coffee.', '<p>Good latte art starts with silky milk and fresh coffee.</p><p>Pour high, then low and close.</p>', null],
    ['Cold Brew at Home', 'brewing', 'Smooth coffee with no heat at all.', '<p>Steep coarse coffee in cold water for 16 hours.</p><p>Filter it and keep it in the fridge.</p>', [30, 30, 30]],
    ['Comments Welcome', 'news', 'Tell us what you think.', '<p>We read every comment.</p><p>Leave yours below.</p>', null],
    ['Morning Coffee Rituals', 'coffee', 'How we start the day with coffee.', '<p>Grinding beans by hand is the calmest part of the morning.</p><p>A good coffee needs no hurry.</p>', [150, 100, 60]],
];
foreach ($posts as $i => [$title, $c, $excerpt, $body, $rgb]) {
    $slug = sanitize_title($title);
    $id = wp_insert_post(['ID' => seed_id($slug), 'post_title' => $title, 'post_name' => $slug, 'post_excerpt' => $excerpt,
        'post_content' => str_replace('{IMG}', $market, $body), 'post_status' => 'publish', 'post_category' => [$cat[$c]],
        'post_date' => sprintf('2024-03-%02d 09:15:00', $i + 1), 'comment_status' => 'open', 'meta_input' => ['_seed' => $slug]], true);
    if (is_wp_error($id)) exit($id->get_error_message() . "\n");
    $rgb ? set_post_thumbnail($id, seed_image("img-$slug", 800, 500, $rgb)) : delete_post_thumbnail($id);
}

// Comments on the newest post: A and B top level, C and D replies to A.
$c = [];
foreach ([['A', 'Ana', 'Lovely ritual.', ''], ['B', 'Ben', 'I use a moka pot.', ''], ['C', 'Carl', 'Same here!', 'A'],
    ['D', 'Dana', 'Trying this tomorrow.', 'A']] as $i => [$k, $who, $text, $parent]) {
    $found = get_comments(['meta_key' => '_seed', 'meta_value' => "comment-$k", 'status' => 'all', 'fields' => 'ids']);
    $date = "2024-03-13 1$i:00:00";
    $c[$k] = $found ? $found[0] : wp_insert_comment(['comment_post_ID' => seed_id('morning-coffee-rituals'), 'comment_author' => $who,
        'comment_author_email' => strtolower($who) . '@example.com', 'comment_content' => $text, 'comment_date' => $date,
        'comment_date_gmt' => $date, 'comment_approved' => 1, 'comment_parent' => $parent ? $c[$parent] : 0,
        'comment_meta' => ['_seed' => "comment-$k"]]);
}
// Stored guids and the user's url keep the address of the run that created them: point them at this port.
wp_update_user(['ID' => 1, 'user_url' => home_url()]);
$wpdb->query($wpdb->prepare("UPDATE $wpdb->posts SET guid = REGEXP_REPLACE(guid, '^https?://[^/]+', %s)", home_url()));
