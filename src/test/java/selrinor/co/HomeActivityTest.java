/*
 * Robolectric tests that launch HomeActivity against the local site and check what its home page
 * shows and where its links lead. launch waits until the recent list, the category row and the
 * featured pager hold their expected counts, so each test starts from a filled screen. waitFor
 * drives the main looper, and nextStarted reads started Intents back through a Parcel.
 */
package selrinor.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selrinor.co.Screens.count;
import static selrinor.co.Screens.nextStarted;
import static selrinor.co.Screens.text;
import static selrinor.co.Screens.texts;
import static selrinor.co.Screens.waitFor;
import static selrinor.co.Screens.withSiteDown;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import selrinor.co.activities.CategoryPostActivity;
import selrinor.co.activities.FullPostActivity;
import selrinor.co.activities.HomeActivity;
import selrinor.co.activities.SearchActivity;
import selrinor.co.wpmodels.WpCategory;
import selrinor.co.wpmodels.WpPost;

/**
 * The launcher and its home page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Kept so that a test can destroy the activity while loads are still running.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private RecyclerView chips;
    private RecyclerView categoryRow;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        chips = home.findViewById(R.id.main_category_recycler);
        categoryRow = home.findViewById(R.id.main_category_list_recycler);
        // The counts 10, 2 and 6 mirror the local site's data; if that data changes, they must
        // change with it.
        waitFor("the home page", () -> count(home, R.id.main_recent_recycler) == 10 && categoryRow.getAdapter().getItemCount() == 2
                && ((ViewPager) home.findViewById(R.id.main_featured_viewpager)).getAdapter().getCount() == 6);
    }

    private int chipBackground(int position) {
        TextView chip = chips.getChildAt(position).findViewById(R.id.main_category_item_name);
        // Reads which drawable the chip's background came from: clickbutton marks the selected
        // chip, disablebutton the others.
        return shadowOf(chip.getBackground()).getCreatedFromResId();
    }

    @Test
    public void launchFillsTheHomePage() {
        // Eight chips; the first, Asia, starts selected and fills the category row.
        assertEquals(8, chips.getAdapter().getItemCount());
        assertEquals("Asia", text(home, R.id.main_category_title));
        assertEquals(R.drawable.clickbutton, chipBackground(0));
        assertEquals(R.drawable.disablebutton, chipBackground(1));
        assertEquals(Arrays.asList("Street Food in Bangkok", "Tea & Temples in Kyoto"), texts(categoryRow, R.id.post_title));
        assertEquals("Morning Coffee Rituals", texts(home.findViewById(R.id.main_recent_recycler), R.id.post_title).get(0));
    }

    @Test
    public void aChipLoadsItsPostsAndPullToRefreshReloadsAll() {
        // Clicking the chip that is already selected still reloads it; the wait ends once the row
        // is on show.
        chips.getChildAt(0).performClick();
        waitFor("Asia's posts again", () -> categoryRow.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.clickbutton, chipBackground(0));

        chips.getChildAt(1).performClick();
        waitFor("Beans' posts", () -> texts(categoryRow, R.id.post_title).equals(Arrays.asList("Espresso Beans Compared")));
        assertEquals("Beans", text(home, R.id.main_category_title));
        assertEquals(R.drawable.disablebutton, chipBackground(0));
        assertEquals(R.drawable.clickbutton, chipBackground(1));

        SwipeRefreshLayout refresh = home.findViewById(R.id.main_recent_swipe_refresh_layout);
        // A refresh must return the selection to the first chip and reload both the row and the
        // recent list.
        pullToRefresh(R.id.main_recent_swipe_refresh_layout);
        // The spinner is on right after onRefresh, before any answer arrives.
        assertTrue(refresh.isRefreshing());
        waitFor("the reload", () -> !refresh.isRefreshing() && "Asia".equals(text(home, R.id.main_category_title))
                && categoryRow.getAdapter().getItemCount() == 2);
        assertEquals(10, count(home, R.id.main_recent_recycler));
    }

    private void pullToRefresh(int id) {
        // Calls the listener that SwipeRefreshLayout keeps in its private mListener field, as a
        // pull gesture would, without faking touches.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(home.findViewById(id), "mListener").onRefresh();
    }

    @Test
    public void loadsThatFailAfterTheScreenClosesAreDropped() {
        // As on a device, an error that escapes to the main thread crashes the app.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            // Rethrowing as AssertionError makes such a crash fail the test.
            throw new AssertionError("the app crashed", e);
        });
        ((ViewPager) home.findViewById(R.id.home_viewpager)).setCurrentItem(1);
        SwipeRefreshLayout categories = home.findViewById(R.id.categories_swipe_refresh_layout);
        waitFor("the feed and the categories", () -> count(home, R.id.news_feed_recycler) > 1 && categories.getVisibility() == View.GONE);
        // Starts three loads with no site answering, then destroys the activity before their
        // failures can arrive.
        withSiteDown(() -> {
            chips.getChildAt(1).performClick();
            pullToRefresh(R.id.news_feed_swipe_refresh_layout);
            pullToRefresh(R.id.categories_swipe_refresh_layout);
            controller.destroy();
            // Lets 2.5 s of real time pass with the looper running, so the failures are delivered
            // after destroy.
            long end = System.currentTimeMillis() + 2500;
            waitFor("the failures", () -> System.currentTimeMillis() > end);
        });
        // A failure delivered after destroy must leave the views unchanged.
        assertEquals(View.GONE, categories.getVisibility());
    }

    @Test
    public void linksLeadToTheFeedTheCategoryThePostAndSearch() {
        // The featured and recent see-all buttons both switch the pager to the feed.
        ViewPager pages = home.findViewById(R.id.home_viewpager);
        home.findViewById(R.id.main_featured_see_all).performClick();
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        home.findViewById(R.id.main_recent_see_all).performClick();
        assertEquals(1, pages.getCurrentItem());

        home.findViewById(R.id.main_category_see_all).performClick();
        // nextStarted rebuilds the Intent from a Parcel, so the WpCategory extra arrives through
        // its JSON.
        Intent category = nextStarted(home);
        assertEquals(CategoryPostActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Asia", category.<WpCategory>getParcelableExtra("parent").getName());
        // The row's last post also carries the load-more box, which opens the same category.
        categoryRow.getChildAt(1).findViewById(R.id.post_load_more_box).performClick();
        assertEquals("Asia", nextStarted(home).<WpCategory>getParcelableExtra("parent").getName());

        categoryRow.getChildAt(0).findViewById(R.id.post_box).performClick();
        Intent post = nextStarted(home);
        assertEquals(FullPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("Street Food in Bangkok", post.<WpPost>getParcelableExtra("post").getTitle().getRendered());

        home.findViewById(R.id.main_search_input).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // The recent list's error box stays hidden while the site answers.
        assertEquals(View.GONE, home.findViewById(R.id.main_recent_error_box).getVisibility());
    }
}
