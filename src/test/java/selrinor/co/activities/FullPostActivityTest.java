/*
 * Opens posts from the home page's recent list and checks FullPostActivity against the site named
 * by the selrinor.site property: header fields, the HTML body handed to the WebView, the share
 * chooser, the screen after the full post fails to load, and the comments sheet. Every tap builds
 * a fresh HomeActivity, waits for ten recent rows, clicks one and returns the started intent; open
 * builds the post screen from it. openComments waits until the see-comments control is visible and
 * returns the newest showing dialog. open and openComments are public static so
 * FullPostCommentBottomSheetTest can reuse them.
 */
package selrinor.co.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selrinor.co.Screens.count;
import static selrinor.co.Screens.nextStarted;
import static selrinor.co.Screens.text;
import static selrinor.co.Screens.texts;
import static selrinor.co.Screens.waitFor;
import static selrinor.co.Screens.withSiteDown;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selrinor.co.R;

/**
 * A post opened from the home page's recent list: its header, body, share and comments sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class FullPostActivityTest {

    /** What the home page's recent list starts for the post at this position. */
    private static Intent tap(int position) {
        // Only the started intent leaves this method, so a caller can get it while the site is up
        // and build the post screen later under withSiteDown.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView recent = home.findViewById(R.id.main_recent_recycler);
        // Waiting for ten rows means getChildAt(position) finds a row for positions 0 to 9.
        waitFor("the recent list", () -> count(home, R.id.main_recent_recycler) == 10);
        recent.getChildAt(position).findViewById(R.id.post_box).performClick();
        return nextStarted(home);
    }

    public static FullPostActivity open(int position) {
        return Robolectric.buildActivity(FullPostActivity.class, tap(position)).setup().get();
    }

    /** Waits for the post and opens its comments sheet. */
    public static Dialog openComments(FullPostActivity post) {
        View seeComments = post.findViewById(R.id.full_post_see_comments);
        // The control stays hidden until the full post arrives (the site-down test finds it GONE
        // after a failure), so the click has to wait.
        waitFor("the comments", () -> seeComments.getVisibility() == View.VISIBLE);
        seeComments.performClick();
        // The click may not show the dialog at once, so both a non-null latest dialog and
        // isShowing are awaited before returning it.
        waitFor("the sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheHeaderTheBodyAndSharesTheLink() {
        FullPostActivity post = open(0);
        assertEquals("Morning Coffee Rituals", text(post, R.id.full_post_title));
        assertEquals("Coffee", text(post, R.id.full_post_category));
        assertEquals("March 13, 2024", text(post, R.id.full_post_date));
        assertEquals("admin", text(post, R.id.full_post_author));

        WebView body = post.findViewById(R.id.full_post_webview);
        // The body is set asynchronously; the shadow's last loadDataWithBaseURL call stays null
        // until the screen has loaded the post.
        waitFor("the body", () -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        // Passing html as the message prints the whole page on failure; the check wants the post's
        // paragraphs plus a viewport meta tag around them.
        assertTrue(html, html.contains("<p>") && html.contains("name=\"viewport\""));
        waitFor("the image", () -> ((ImageView) post.findViewById(R.id.full_post_img)).getDrawable() != null);

        post.findViewById(R.id.full_post_fab).performClick();
        Intent chooser = nextStarted(post);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected link is built from the same selrinor.site property, so it holds for
        // whatever site address the build passes in.
        assertEquals(System.getProperty("selrinor.site") + "morning-coffee-rituals/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutTheFullPostSharingShowsAToast() {
        // The intent is taken before the site goes down, since the recent list itself needs the
        // site; inside the block only the post screen's own request fails.
        Intent intent = tap(0);
        withSiteDown(() -> {
            FullPostActivity post = Robolectric.buildActivity(FullPostActivity.class, intent).setup().get();
            // The progress bar going GONE marks the end of the failed request.
            waitFor("the failure", () -> post.findViewById(R.id.full_post_progress_bar).getVisibility() == View.GONE);
            // The title still shows, coming from what the intent carried rather than from the
            // failed request.
            assertEquals("Morning Coffee Rituals", text(post, R.id.full_post_title));
            post.findViewById(R.id.full_post_fab).performClick();
            // Without a full post, the share button toasts error_post instead of starting a
            // chooser.
            assertEquals(post.getString(R.string.error_post), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, post.findViewById(R.id.full_post_see_comments).getVisibility());
        });
    }

    @Test
    public void theSheetListsCommentsWithTheirRepliesCollapsed() {
        Dialog sheet = openComments(open(0));
        assertEquals("Comments", ((TextView) sheet.findViewById(R.id.comments_sheet_toolbar_title)).getText().toString());
        RecyclerView comments = sheet.findViewById(R.id.comments_sheet_recycler);
        // Two rows, one per top-level comment; replies are not rows of their own.
        waitFor("the rows", () -> comments.getChildCount() == 2);
        // Rows are found by name, not position, so the order of Ana and Ben does not matter.
        View ana = comments.getChildAt(texts(comments, R.id.single_comment_name).indexOf("Ana"));
        View ben = comments.getChildAt(texts(comments, R.id.single_comment_name).indexOf("Ben"));

        TextView replies = ana.findViewById(R.id.single_comment_view_replies);
        // The count in brackets is Ana's two replies, Carl and Dana.
        assertEquals("View replies (2)", replies.getText().toString());
        View replyList = ana.findViewById(R.id.single_comment_reply_list);
        assertEquals(View.GONE, replyList.getVisibility());
        replies.performClick();
        assertEquals(View.VISIBLE, replyList.getVisibility());
        // Reply names go into a set because their order is not checked.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < ((ViewGroup) replyList).getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) replyList).getChildAt(i).findViewById(R.id.comment_reply_name)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Carl", "Dana")), names);
        // Ben has no replies, so his view-replies link is hidden.
        assertEquals(View.GONE, ben.findViewById(R.id.single_comment_view_replies).getVisibility());
    }

    @Test
    public void aPostWithoutCommentsOrImageSaysSoAndShowsTheBrandImage() {
        // Position 8 is a post with no comments and no image of its own; the image view still gets
        // a drawable.
        FullPostActivity post = open(8);
        waitFor("the brand image", () -> ((ImageView) post.findViewById(R.id.full_post_img)).getDrawable() != null);
        Dialog sheet = openComments(post);
        assertEquals("No comments yet", ((TextView) sheet.findViewById(R.id.comments_sheet_toolbar_title)).getText().toString());
        // With no comments the sheet opens with the input box showing and the list hidden.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.comments_sheet_input_box).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.comments_sheet_recycler).getVisibility());
    }
}
