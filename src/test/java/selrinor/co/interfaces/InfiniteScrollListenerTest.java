/*
 * Drives InfiniteScrollListener directly, with a layout manager made to report ten items and a
 * settable last visible position, a threshold of three, and a callback that records each requested
 * page in asked. scrollTo sets the position and calls onScrolled with a downward dy of 10 and a
 * null RecyclerView. The listener's loading and all-loaded state, changed by setLoaded,
 * setAllPostLoaded and resetLastLoadPage, decides whether a scroll asks for a page.
 */
package selrinor.co.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The paging rule under the news feed, with ten rows and a threshold of three.
 */
@RunWith(RobolectricTestRunner.class)
public class InfiniteScrollListenerTest {

    private int lastVisible;
    private final List<Integer> asked = new ArrayList<>();
    private final InfiniteScrollListener listener = new InfiniteScrollListener(
            new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
                @Override
                public int getItemCount() {
                    return 10;
                }

                @Override
                public int findLastVisibleItemPosition() {
                    return lastVisible;
                }
            }, 3, asked::add);

    private void scrollTo(int row) {
        lastVisible = row;
        listener.onScrolled(null, 0, 10);
    }

    @Test
    public void asksForTheNextPageOnceNearTheEnd() {
        // 6 + 3 = 9 is below the ten items, so nothing is asked.
        scrollTo(6);
        assertEquals(Arrays.asList(), asked);
        // 7 + 3 = 10 reaches the item count, so page 2 is asked.
        scrollTo(7);
        assertEquals(Arrays.asList(2), asked);
        assertTrue(listener.loading);
        // While loading, further scrolls ask for nothing.
        scrollTo(9);
        assertEquals(Arrays.asList(2), asked);
        // Marking page 2 loaded clears loading, so the next ask is page 3.
        listener.setLoaded(false, 2);
        scrollTo(9);
        assertEquals(Arrays.asList(2, 3), asked);
    }

    @Test
    public void aRollbackAsksTheSamePageTheEndStopsAndARefreshStartsOver() {
        scrollTo(9);
        // Setting the last page back to 1 after a failure makes the next ask page 2 again.
        listener.setLoaded(false, 1);
        scrollTo(9);
        assertEquals(Arrays.asList(2, 2), asked);

        listener.setLoaded(false, 2);
        listener.setAllPostLoaded(true);
        // Once all posts are loaded, scrolling asks for nothing more.
        scrollTo(9);
        assertEquals(Arrays.asList(2, 2), asked);

        listener.setLoaded(false, 1);
        listener.setAllPostLoaded(false);
        // After the reset, asking starts over at page 2.
        listener.resetLastLoadPage();
        scrollTo(9);
        assertEquals(Arrays.asList(2, 2, 2), asked);
    }
}
