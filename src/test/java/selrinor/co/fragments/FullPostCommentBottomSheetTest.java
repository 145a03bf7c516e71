/*
 * Posts comments and replies through the comments sheet of the second recent post against the
 * site, then reads the result back through RetrofitUtil, and separately checks how setAllComments
 * splits a flat comment list. fill types name, email and comment into the sheet and presses
 * submit; it serves the validation cases, the new comment, the reply and a second comment. Texts
 * end in System.nanoTime() so each run's comment is unique on a site that keeps earlier ones,
 * which the search query at the end relies on. The grouping test reads the sheet's private
 * parentComments and childrenComments fields by reflection.
 */
package selrinor.co.fragments;

import static org.junit.Assert.assertEquals;
import static selrinor.co.Screens.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import selrinor.co.R;
import selrinor.co.activities.FullPostActivityTest;
import selrinor.co.rest.RetrofitUtil;
import selrinor.co.wpmodels.WpComment;

/**
 * Writing comments and replies in the sheet, and how it groups what the site lists.
 */
@RunWith(RobolectricTestRunner.class)
public class FullPostCommentBottomSheetTest {

    private static void fill(Dialog sheet, String name, String email, String comment) {
        ((TextView) sheet.findViewById(R.id.comments_sheet_input_name)).setText(name);
        ((TextView) sheet.findViewById(R.id.comments_sheet_input_email)).setText(email);
        ((TextView) sheet.findViewById(R.id.comments_sheet_input_comment)).setText(comment);
        sheet.findViewById(R.id.comments_sheet_input_submit).performClick();
    }

    @Test
    public void aCommentAndAReplyArePostedAndListed() {
        Dialog sheet = FullPostActivityTest.openComments(FullPostActivityTest.open(1));
        // A name of one space counts as blank and yields valid_name.
        fill(sheet, " ", "eve@example.com", "Hello");
        assertEquals(sheet.getContext().getString(R.string.valid_name), ShadowToast.getTextOfLatestToast());
        // "eve@example" has no dot after the @ and is rejected with vaild_email.
        fill(sheet, "Eve", "eve@example", "Hello");
        assertEquals(sheet.getContext().getString(R.string.vaild_email), ShadowToast.getTextOfLatestToast());
        // A whitespace-only comment counts as blank and yields valid_comment.
        fill(sheet, "Eve", "eve@example.com", "  ");
        assertEquals(sheet.getContext().getString(R.string.valid_comment), ShadowToast.getTextOfLatestToast());

        String comment = "Hello from a test " + System.nanoTime();
        fill(sheet, "Eve", "eve@example.com", comment);
        RecyclerView comments = sheet.findViewById(R.id.comments_sheet_recycler);
        // The new comment is expected in row 0, at the top of the list, compared after trimming.
        waitFor("the comment", () -> comments.getChildCount() > 0 && comment.equals(((TextView) comments.getChildAt(0)
                .findViewById(R.id.single_comment_comment)).getText().toString().trim()));
        assertEquals(sheet.getContext().getString(R.string.comment_successful), ShadowToast.getTextOfLatestToast());

        // Reply on a row switches the input box to reply mode, shown by the post_reply
        // description.
        comments.getChildAt(0).findViewById(R.id.single_comment_reply).performClick();
        assertEquals(sheet.getContext().getString(R.string.post_reply),
                ((TextView) sheet.findViewById(R.id.comments_sheet_input_desc)).getText().toString());
        fill(sheet, "Finn", "finn@example.com", "A reply " + System.nanoTime());
        // "(1)" on that row shows the reply went under the comment; the next line shows the
        // comment itself was kept.
        waitFor("the reply", () -> ((TextView) comments.getChildAt(0).findViewById(R.id.single_comment_view_replies))
                .getText().toString().endsWith("(1)"));
        assertEquals(comment, ((TextView) comments.getChildAt(0).findViewById(R.id.single_comment_comment)).getText().toString().trim());

        // Closing the box and opening it from the toolbar returns to top-level mode, shown by
        // post_comment.
        sheet.findViewById(R.id.comments_sheet_input_box_close).performClick();
        sheet.findViewById(R.id.comments_sheet_toolbar_write_comment).performClick();
        assertEquals(sheet.getContext().getString(R.string.post_comment),
                ((TextView) sheet.findViewById(R.id.comments_sheet_input_desc)).getText().toString());
        String second = "Second comment " + System.nanoTime();
        fill(sheet, "Gus", "gus@example.com", second);
        // The submit button becoming visible again is taken as the end of the request.
        waitFor("the second comment", () -> sheet.findViewById(R.id.comments_sheet_input_submit).getVisibility() == View.VISIBLE);
        // Searches the site's comments API directly, spaces sent as '+', and blockingFirst waits
        // for the first emission.
        List<WpComment> stored = RetrofitUtil.getApiInterface().getCommentsAndRepliesObservable(
                System.getProperty("selrinor.site") + "wp-json/wp/v2/comments?search=" + second.replace(' ', '+'), 10).blockingFirst();
        // Parent 0 shows the second comment was stored as top level, so reply mode did not carry
        // over after closing the box.
        assertEquals(Integer.valueOf(0), stored.get(0).getParent());
    }

    @Test
    public void repliesGoUnderTheirTopLevelCommentOnly() {
        FullPostCommentBottomSheet sheet = new FullPostCommentBottomSheet();
        // Ids 3 and 2 reply to 1, while 5 replies to 3, a reply to a reply.
        sheet.setAllComments(Arrays.asList(new Gson().fromJson("[{id:5,parent:3},{id:4,parent:0},{id:3,parent:1},"
                + "{id:2,parent:1},{id:1,parent:0}]", WpComment[].class)));
        List<WpComment> parents = ReflectionHelpers.getField(sheet, "parentComments");
        Map<Integer, List<WpComment>> children = ReflectionHelpers.getField(sheet, "childrenComments");

        // Top-level comments 4 and 1 keep their input order.
        assertEquals(Arrays.asList(4, 1), Arrays.asList(parents.get(0).getID(), parents.get(1).getID()));
        // Every top-level comment has a key, iterated in the same order as parentComments.
        assertEquals(Arrays.asList(4, 1), Arrays.asList(children.keySet().toArray()));
        // A comment without replies maps to an empty list, not to null.
        assertEquals(Collections.emptyList(), children.get(4));
        // Comment 1's list starts with its direct replies 3 and 2 in input order; only these first
        // two entries are checked.
        assertEquals(Arrays.asList(3, 2), Arrays.asList(children.get(1).get(0).getID(), children.get(1).get(1).getID()));
    }
}
