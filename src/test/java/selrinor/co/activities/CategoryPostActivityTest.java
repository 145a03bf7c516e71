/*
 * Drives the category feed screen starting from HomeActivity. The first test clicks the home
 * page's category "see all", builds CategoryPostActivity from the intent the home page started,
 * and checks the title, the two post titles, the all-loaded toast and that back finishes the
 * screen. The second test takes the "parent" category from that same intent and resends it under
 * the "child" key alone, so a child with no parent still titles the screen with its own name and
 * loads its posts. Both tests wait for the home category section to hold two rows before clicking.
 */
package selrinor.co.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static selrinor.co.Screens.count;
import static selrinor.co.Screens.nextStarted;
import static selrinor.co.Screens.text;
import static selrinor.co.Screens.texts;
import static selrinor.co.Screens.waitFor;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import selrinor.co.R;
import selrinor.co.wpmodels.WpCategory;

/**
 * A category's own feed, opened from the home page's category "see all".
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryPostActivityTest {

    @Test
    public void showsTheCategorysFeedAndBackCloses() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("Asia's posts", () -> count(home, R.id.main_category_list_recycler) == 2);
        home.findViewById(R.id.main_category_see_all).performClick();

        // Robolectric records the started intent instead of launching it, so the test builds the
        // next activity itself from the intent nextStarted returns.
        CategoryPostActivity screen = Robolectric.buildActivity(CategoryPostActivity.class, nextStarted(home)).setup().get();
        assertEquals("Asia", text(screen, R.id.category_posts_title));
        RecyclerView feed = screen.findViewById(R.id.news_feed_recycler);
        waitFor("the feed", () -> feed.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Street Food in Bangkok", "Tea & Temples in Kyoto"), texts(feed, R.id.post_title));
        // The all-loaded toast already follows the first load here, with only two posts in the
        // category.
        assertEquals(screen.getString(R.string.all_post_loaded), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.category_posts_back).performClick();
        // isFinishing being true shows that the back control finished the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChildAloneTitlesAndLoadsTheChild() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("Asia's posts", () -> count(home, R.id.main_category_list_recycler) == 2);
        home.findViewById(R.id.main_category_see_all).performClick();
        // The same category object the see-all click sends as "parent" is reused below as "child",
        // so both keys are exercised with one category.
        WpCategory asia = nextStarted(home).getParcelableExtra("parent");

        CategoryPostActivity screen = Robolectric.buildActivity(CategoryPostActivity.class,
                new Intent(home, CategoryPostActivity.class).putExtra("child", asia)).setup().get();
        assertEquals("Asia", text(screen, R.id.category_posts_title));
        // Two rows, the same two posts the first test lists for this category.
        waitFor("the feed", () -> count(screen, R.id.news_feed_recycler) == 2);
    }
}
