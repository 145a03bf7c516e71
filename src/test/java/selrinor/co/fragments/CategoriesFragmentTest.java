/*
 * Tests CategoriesFragment on the third page of HomeActivity's pager, where categories from the
 * site fill an ExpandableListView. click performs an item click at a flat position, counting group
 * rows and the visible child rows of expanded groups together, and returns the intent the fragment
 * started, or null when the click only expanded a group. The first test walks the site's tree:
 * childless groups open their feed, groups with children expand, and child rows open with parent
 * and child. The second feeds showExpandableListView a hand-made list to check grouping,
 * capitalisation and order.
 */
package selrinor.co.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static selrinor.co.Screens.nextStarted;
import static selrinor.co.Screens.text;
import static selrinor.co.Screens.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selrinor.co.R;
import selrinor.co.activities.CategoryPostActivity;
import selrinor.co.activities.HomeActivity;
import selrinor.co.wpmodels.WpCategory;

/**
 * The category tree, page 3 of the launcher's pager.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesFragmentTest {

    private HomeActivity home;
    private ExpandableListView tree;

    @Before
    public void openTheCategoriesPage() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_viewpager)).setCurrentItem(2);
        tree = home.findViewById(R.id.categories_expandable_list_view);
        // Both the adapter and at least one laid-out row must exist before flat-position clicks
        // can find their views.
        waitFor("the tree", () -> tree.getExpandableListAdapter() != null && tree.getChildCount() > 0);
    }

    private Intent click(int flatPosition) {
        // The flat position is also passed as the row id.
        tree.performItemClick(tree.getChildAt(flatPosition), flatPosition, flatPosition);
        return nextStarted(home);
    }

    @Test
    public void groupsOpenTheirPostsOrExpandAndChildrenOpenParentAndChild() {
        assertEquals(View.GONE, home.findViewById(R.id.categories_swipe_refresh_layout).getVisibility());
        ExpandableListAdapter groups = tree.getExpandableListAdapter();
        // Group labels keep the site's HTML entity "&amp;" as returned.
        assertEquals(Arrays.asList("Coffee", "News", "Tips &amp; Tricks", "Travel"), Arrays.asList(
                groups.getGroup(0), groups.getGroup(1), groups.getGroup(2), groups.getGroup(3)));

        // News has no children, so its group click starts its feed with a parent and no child.
        Intent news = click(1);
        assertEquals("News", news.<WpCategory>getParcelableExtra("parent").getName());
        assertNull(news.getParcelableExtra("child"));

        // Coffee has children, so its click expands the group and starts nothing.
        assertNull(click(0));
        assertTrue(tree.isGroupExpanded(0));
        // Coffee is listed as its own first child, ahead of Beans and Brewing, so its own posts
        // stay reachable once expanded.
        assertEquals(Arrays.asList("Coffee", "Beans", "Brewing"), Arrays.asList(
                groups.getChild(0, 0), groups.getChild(0, 1), groups.getChild(0, 2)));
        // With group 0 expanded the flat positions are 0 Coffee group, 1 Coffee child, 2 Beans, 3
        // Brewing, then the other groups, so 2 is Beans.
        Intent beans = click(2);
        assertEquals("Coffee", beans.<WpCategory>getParcelableExtra("parent").getName());
        assertEquals("Beans", beans.<WpCategory>getParcelableExtra("child").getName());
        CategoryPostActivity screen = Robolectric.buildActivity(CategoryPostActivity.class, beans).setup().get();
        // Parent and child names are joined with two spaces either side of ">".
        assertEquals("Coffee  >  Beans", text(screen, R.id.category_posts_title));

        // Flat 1 is the Coffee child row; its intent carries Coffee under "child" and the screen
        // titles it Coffee alone.
        Intent coffee = click(1);
        assertEquals("Coffee", coffee.<WpCategory>getParcelableExtra("child").getName());
        screen = Robolectric.buildActivity(CategoryPostActivity.class, coffee).setup().get();
        assertEquals("Coffee", text(screen, R.id.category_posts_title));
    }

    @Test
    public void childrenGoUnderTheirTopLevelParentInOrder() {
        CategoriesFragment page = (CategoriesFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof CategoriesFragment).findFirst().get();
        // kettles (10) and Gear (12) are top level; Stoves and Tents have parent 12, and lowercase
        // gear has parent 13, making it a grandchild under Tents.
        page.showExpandableListView(Arrays.asList(new Gson().fromJson("[{id:10,name:'kettles',parent:0},"
                + "{id:11,name:'Stoves',parent:12},{id:12,name:'Gear',parent:0},{id:13,name:'Tents',parent:12},"
                + "{id:14,name:'gear',parent:13}]", WpCategory[].class)));
        ExpandableListAdapter groups = tree.getExpandableListAdapter();

        assertEquals(2, groups.getGroupCount());
        // The label is capitalised, while the intent at click(0) still carries the site's
        // "kettles".
        assertEquals("Kettles", groups.getGroup(0));
        // kettles has no children, so it gets no self-entry and its click opens its feed directly.
        assertEquals(0, groups.getChildrenCount(0));
        // Three rows in the order Gear, Stoves, Tents, although the input lists Stoves before
        // Gear.
        assertEquals(Arrays.asList("Gear", "Stoves", "Tents"), Arrays.asList(
                groups.getChild(1, 0), groups.getChild(1, 1), groups.getChild(1, 2)));
        assertEquals(3, groups.getChildrenCount(1));

        assertEquals("kettles", click(0).<WpCategory>getParcelableExtra("parent").getName());
        // Clicking kettles did not expand the Gear group.
        assertFalse(tree.isGroupExpanded(1));
        // Flat 1 is the Gear group, which has children, so it only expands.
        assertNull(click(1));
        // Expanded, Gear's rows sit at flat 2 Gear, 3 Stoves, 4 Tents.
        assertEquals("Tents", click(4).<WpCategory>getParcelableExtra("child").getName());
    }
}
