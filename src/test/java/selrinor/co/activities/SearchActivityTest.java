/*
 * Exercises SearchActivity through its package-visible fields: setting text on searchView starts a
 * search, and the tests read recyclerView rows, loadingBox, emptyDataBox,
 * contentLoadingProgressBar and searchObservable. The @Before method builds a fresh activity for
 * each test. emptyBoxShows names the idle state in which the empty box and loading box are visible
 * while the progress bar is hidden; it is expected after a search with no hits, after a failed
 * search, and when no search was sent.
 */
package selrinor.co.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selrinor.co.Screens.count;
import static selrinor.co.Screens.nextStarted;
import static selrinor.co.Screens.texts;
import static selrinor.co.Screens.waitFor;
import static selrinor.co.Screens.withSiteDown;

import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import selrinor.co.R;
import selrinor.co.wpmodels.WpPost;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity search;

    @Before
    public void open() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private boolean emptyBoxShows() {
        return search.emptyDataBox.getVisibility() == View.VISIBLE && search.loadingBox.getVisibility() == View.VISIBLE
                && search.contentLoadingProgressBar.getVisibility() == View.GONE;
    }

    @Test
    public void typingListsResultsThatOpenAndNothingFoundShowsTheEmptyBox() {
        // false means the query is not submitted; results come from the text change alone.
        search.searchView.setQuery("coff", false);
        waitFor("the results", () -> count(search, R.id.search_activity_recycler) > 0);
        // Five hits for "coff"; the title check also accepts titles without "coff", such as ones
        // naming Espresso or Latte.
        assertEquals(5, count(search, R.id.search_activity_recycler));
        for (String title : texts(search.recyclerView, R.id.post_title)) {
            assertTrue(title, title.contains("Coffee") || title.contains("Espresso") || title.contains("Latte") || title.contains("Cold Brew"));
        }
        assertEquals(View.GONE, search.loadingBox.getVisibility());
        assertEquals(View.GONE, search.emptyDataBox.getVisibility());
        search.recyclerView.getChildAt(0).findViewById(R.id.post_box).performClick();
        // The row click starts an intent carrying the post parcelable under "post"; the first row
        // is Morning Coffee Rituals.
        assertEquals("Morning Coffee Rituals", nextStarted(search).<WpPost>getParcelableExtra("post").getTitle().getRendered());

        // The same screen is reused, so the empty state has to replace the earlier five rows.
        search.searchView.setQuery("zzqx", false);
        waitFor("nothing found", this::emptyBoxShows);
        assertEquals(0, count(search, R.id.search_activity_recycler));
    }

    @Test
    public void aClearedOrBlankFieldSendsNoSearch() {
        search.searchView.setQuery("coff", false);
        search.searchView.setQuery("", false);
        // Advances the main looper two seconds so any delayed search for the text would have run
        // by now.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        search.searchView.setQuery("coff", false);
        // Whitespace-only text counts as blank, like the empty string above.
        search.searchView.setQuery("   ", false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // searchObservable is still null: each "coff" was replaced before the wait, and neither
        // empty nor blank text created a request.
        assertNull(search.searchObservable);
        assertTrue(emptyBoxShows());
    }

    @Test
    public void aFailedSearchShowsTheErrorToast() {
        withSiteDown(() -> {
            search.searchView.setQuery("coff", false);
            // The toast is awaited because the failure arrives asynchronously.
            waitFor("the error", () -> search.getString(R.string.error_occured).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(emptyBoxShows());
        });
    }
}
