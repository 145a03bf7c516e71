package selrinor.co.interfaces;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list scrolls within visibleThreshold rows of its end. The
 * owner reports each answer with setLoaded and the end of the feed with setAllPostLoaded.
 */
public class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    public boolean loading = false;
    public boolean allPostLoaded = false;
    /**
     * The last page loaded.
     */
    public int page = 1;

    private LinearLayoutManager linearLayoutManager;
    private int visibleThreshold;
    private ScrollLoadMoreListener scrollLoadMoreListener;

    public InfiniteScrollListener(LinearLayoutManager linearLayoutManager, int visibleThreshold, ScrollLoadMoreListener scrollLoadMoreListener) {
        this.linearLayoutManager = linearLayoutManager;
        this.visibleThreshold = visibleThreshold;
        this.scrollLoadMoreListener = scrollLoadMoreListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = linearLayoutManager.getItemCount();
        if (loading || allPostLoaded || totalItemCount == 0) {
            return;
        }
        if (linearLayoutManager.findLastVisibleItemPosition() + visibleThreshold >= totalItemCount) {
            loading = true;
            scrollLoadMoreListener.onLoadMore(page + 1);
        }
    }

    public void setLoaded(boolean loading, int page) {
        this.loading = loading;
        this.page = page;
    }

    public void setAllPostLoaded(boolean allPostLoaded) {
        this.allPostLoaded = allPostLoaded;
    }

    public void resetLastLoadPage() {
        page = 1;
    }

    public interface ScrollLoadMoreListener {
        void onLoadMore(int page);
    }
}
