/*
 * Checks the paged news feed on the home page against the site: a first page of ten rows, a
 * load-more footer that fetches the next page, the end of the feed when the second page brings
 * only three, a retry after a failed page, and the error boxes when the first page fails. lastRow
 * creates and binds a new holder for the last adapter position instead of reading an on-screen
 * child, so the footer's current state can be read whether or not it is laid out.
 */
package selrinor.co.fragments;

import static org.junit.Assert.assertEquals;
import static selrinor.co.Screens.count;
import static selrinor.co.Screens.waitFor;
import static selrinor.co.Screens.withSiteDown;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import selrinor.co.R;
import selrinor.co.activities.HomeActivity;

/**
 * The news feed, page 2 of the launcher's pager.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {

    /** The last row as the feed binds it now. */
    private static View lastRow(RecyclerView feed) {
        // View type 0 is passed for the holder; binding decides what the last position shows.
        RecyclerView.ViewHolder holder = feed.getAdapter().createViewHolder(feed, 0);
        feed.getAdapter().bindViewHolder(holder, feed.getAdapter().getItemCount() - 1);
        return holder.itemView;
    }

    @Test
    public void pagesLoadUntilAShortPageEndsTheFeed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.news_feed_recycler);
        waitFor("page 1", () -> count(home, R.id.news_feed_recycler) == 10);

        View footer = lastRow(feed);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.post_load_more_button).getVisibility());
        footer.findViewById(R.id.post_load_more_button).performClick();
        // Right after the click, before page 2 arrives, the footer shows its loading box.
        assertEquals(View.VISIBLE, lastRow(feed).findViewById(R.id.post_load_more_box).getVisibility());
        // Thirteen rows are page 1's ten plus page 2's three.
        waitFor("page 2", () -> count(home, R.id.news_feed_recycler) == 13);

        // A second page of three, fewer than ten, ends the feed with the all-loaded toast and
        // hides both footer controls.
        assertEquals(home.getString(R.string.all_post_loaded), ShadowToast.getTextOfLatestToast());
        footer = lastRow(feed);
        assertEquals(View.GONE, footer.findViewById(R.id.post_load_more_button).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.post_load_more_box).getVisibility());
    }

    @Test
    public void aFailedPageIsAskedAgain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.news_feed_recycler);
        waitFor("page 1", () -> count(home, R.id.news_feed_recycler) == 10);
        withSiteDown(() -> {
            lastRow(feed).findViewById(R.id.post_load_more_button).performClick();
            // After the failure the button returns, so the same page can be asked again.
            waitFor("the rollback", () -> lastRow(feed).findViewById(R.id.post_load_more_button).getVisibility() == View.VISIBLE);
        });
        // A failure after the first page leaves the feed's error box hidden.
        assertEquals(View.GONE, home.findViewById(R.id.news_feed_error_box).getVisibility());
        lastRow(feed).findViewById(R.id.post_load_more_button).performClick();
        // The retry adds the same three rows a first success would.
        waitFor("page 2", () -> count(home, R.id.news_feed_recycler) == 13);
    }

    @Test
    public void aFailedFirstPageShowsTheErrorBox() {
        withSiteDown(() -> {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitFor("the error box", () -> home.findViewById(R.id.news_feed_error_box).getVisibility() == View.VISIBLE);
            // With the site down the recent section shows its own error box as well.
            assertEquals(View.VISIBLE, home.findViewById(R.id.main_recent_error_box).getVisibility());
        });
    }
}
