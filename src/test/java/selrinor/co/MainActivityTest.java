/*
 * One test of MainActivity, which shows the home on a single screen. It waits until the site's
 * data fills the recent list, the category row and the featured pager, checks the chips and the
 * category title, then checks that both load-more controls open CategoryPostActivity.
 */
package selrinor.co;

import static org.junit.Assert.assertEquals;
import static selrinor.co.Screens.count;
import static selrinor.co.Screens.nextStarted;
import static selrinor.co.Screens.text;
import static selrinor.co.Screens.waitFor;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selrinor.co.activities.CategoryPostActivity;
import selrinor.co.wpmodels.WpCategory;

/**
 * The single-screen home.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void fillsFromTheSiteAndLoadMoreOpensTheCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Here the featured pager holds 10 pages, against 6 on HomeActivity's home page.
        waitFor("the screen", () -> count(main, R.id.main_recent_recycler) == 10 && count(main, R.id.main_category_list_recycler) == 2
                && ((ViewPager) main.findViewById(R.id.main_featured_viewpager)).getAdapter().getCount() == 10);
        assertEquals(8, count(main, R.id.main_category_recycler));
        assertEquals("Asia", text(main, R.id.main_category_title));

        main.findViewById(R.id.main_category_load_more).performClick();
        assertEquals(CategoryPostActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        RecyclerView row = main.findViewById(R.id.main_category_list_recycler);
        row.getChildAt(1).findViewById(R.id.post_load_more_box).performClick();
        // The Parcel round trip in nextStarted rebuilds the WpCategory, so reading its name shows
        // that it survived being parcelled as JSON.
        assertEquals("Asia", nextStarted(main).<WpCategory>getParcelableExtra("parent").getName());
    }
}
