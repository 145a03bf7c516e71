/*
 * Shows an endlessly scrolling list of posts: all posts, or, when the arguments carry a "category"
 * parcelable, only that category's posts. An InfiniteScrollListener calls loadRecentPosts for the
 * next page as the user nears the end. The adapter's load-more callback requests the page after
 * the listener's current one, and swipe-to-refresh reloads page 1. Each response updates
 * newsFeedPostList and tells the scroll listener which page finished and whether the end was
 * reached. Subscriptions stay in disposables until onDestroyView clears them.
 */
package selrinor.co.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import selrinor.co.R;
import selrinor.co.activities.FullPostActivity;
import selrinor.co.adapters.WidePostAdapter;
import selrinor.co.adapters.WpPostAdapter;
import selrinor.co.interfaces.InfiniteScrollListener;
import selrinor.co.rest.RetrofitUtil;
import selrinor.co.wpmodels.WpCategory;
import selrinor.co.wpmodels.WpPost;

public class NewsFeedFragment extends Fragment {

    /**
     * Backing list for newsFeedPostAdapter. Loads clear it on page 1 and append to it otherwise,
     * then notify the adapter.
     */
    private ArrayList<WpPost> newsFeedPostList = new ArrayList<>();

    private RecyclerView newsFeedRecycler;
    private RelativeLayout errorBox;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set from the "category" argument in onCreateView. While it is null, loads use the unfiltered
     * feed.
     */
    private WpCategory selectedWpCategory;
    private WidePostAdapter newsFeedPostAdapter;
    private LinearLayoutManager linearLayoutManager;
    private InfiniteScrollListener infiniteScrollListener;
    /**
     * Passed to the InfiniteScrollListener constructor as its threshold.
     */
    private int visibleThreshold = 3;
    private CompositeDisposable disposables = new CompositeDisposable();

    private WpPostAdapter.PostSelectedListener postSelectedListener = new WpPostAdapter.PostSelectedListener() {
        @Override
        public void onPostSelected(WpPost wpPost, int position) {
            FullPostActivity.showFullPost(getActivity(), wpPost);
        }

        @Override
        public void loadMoreFromCategory() {
            // Marks the scroll listener as loading and redraws before the request. It then asks
            // for the page after infiniteScrollListener.page, e.g. page 3 when page is 2.
            infiniteScrollListener.loading = true;
            newsFeedPostAdapter.notifyDataSetChanged();
            loadRecentPosts(infiniteScrollListener.page + 1);
        }
    };

    private InfiniteScrollListener.ScrollLoadMoreListener scrollLoadMoreListener = new InfiniteScrollListener.ScrollLoadMoreListener() {
        @Override
        public void onLoadMore(int page) {
            loadRecentPosts(page);
            newsFeedPostAdapter.notifyDataSetChanged();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read before the first load, because loadRecentPosts picks its request by
        // selectedWpCategory.
        if (getArguments() != null) {
            selectedWpCategory = getArguments().getParcelable("category");
        }
        View view = inflater.inflate(R.layout.fragment_news_feed, container, false);

        newsFeedRecycler = view.findViewById(R.id.news_feed_recycler);
        linearLayoutManager = new LinearLayoutManager(getContext());
        newsFeedRecycler.setLayoutManager(linearLayoutManager);
        newsFeedRecycler.setItemAnimator(new DefaultItemAnimator());
        // The listener is created before the adapter so the adapter can be handed it. The list's
        // scrolling and the adapter then share one listener.
        infiniteScrollListener = new InfiniteScrollListener(linearLayoutManager, visibleThreshold, scrollLoadMoreListener);
        newsFeedRecycler.addOnScrollListener(infiniteScrollListener);
        newsFeedPostAdapter = new WidePostAdapter(getContext(), newsFeedPostList, postSelectedListener);
        newsFeedPostAdapter.setInfiniteScrollListener(infiniteScrollListener);
        newsFeedRecycler.setAdapter(newsFeedPostAdapter);
        newsFeedPostAdapter.notifyDataSetChanged();

        errorBox = view.findViewById(R.id.news_feed_error_box);
        swipeRefreshLayout = view.findViewById(R.id.news_feed_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> loadRecentPosts(1));
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);

        loadRecentPosts(1);

        return view;
    }

    /**
     * Cancels the requests still running, so no callback reaches a view that is gone. The next
     * view loads again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    /**
     * Loads page pageCount of the feed. The refresh spinner is shown only for page 1 or below, so
     * pages triggered by scrolling load without it.
     */
    private void loadRecentPosts(int pageCount) {
        if (pageCount <= 1) {
            swipeRefreshLayout.setRefreshing(true);
        }
        if (newsFeedPostList.size() > 0)
            errorBox.setVisibility(View.GONE);
        // The unfiltered request is built first and replaced by the category request when a
        // category was passed in.
        Observable<List<WpPost>> observable = RetrofitUtil.getApiInterface().getFeaturedPostsObservable(pageCount);
        if (selectedWpCategory != null) {
            observable = RetrofitUtil.getApiInterface().getPostsByCategoryObservable(pageCount, selectedWpCategory.getID());
        }
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<WpPost>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<WpPost> wpPosts) {
                        // Reported first, even when the list is null, so the listener learns that
                        // this page's request has finished.
                        infiniteScrollListener.setLoaded(false, pageCount);
                        if (wpPosts != null) {
                            Log.d("MainActivity", "Gotten featured wpPosts, size: " + wpPosts.size());
                            if (wpPosts.size() > 0) {
                                Log.d("MainActivity", "First post WpTitle: " + wpPosts.get(0).getTitle().getRendered());
                                Log.d("MainActivity", wpPosts.toString());
                                // Page 1 starts over: old posts are dropped, the list scrolls to
                                // the top, and the listener's end-of-feed and last-page state are
                                // reset.
                                if (pageCount == 1) {
                                    newsFeedPostList.clear();
                                    newsFeedRecycler.scrollToPosition(0);
                                    infiniteScrollListener.setAllPostLoaded(false);
                                    infiniteScrollListener.resetLastLoadPage();
                                }
                                newsFeedPostList.addAll(wpPosts);
                                // A page with fewer than ten posts is treated as the last. For
                                // example, 7 posts are appended, the "all loaded" toast shows and
                                // no more pages are loaded; exactly 10 posts leave more pages
                                // possible. An empty page is treated the same way without adding
                                // anything.
                                if (wpPosts.size() < 10) {
                                    Toast.makeText(getContext(), getString(R.string.all_post_loaded), Toast.LENGTH_LONG).show();
                                    infiniteScrollListener.setAllPostLoaded(true);
                                }
                            } else {
                                Toast.makeText(getContext(), getString(R.string.all_post_loaded), Toast.LENGTH_LONG).show();
                                infiniteScrollListener.setAllPostLoaded(true);
                            }
                            errorBox.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Runs even for a null list, so the adapter is redrawn after every
                        // response.
                        newsFeedPostAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the error box when no posts are shown yet; otherwise a snackbar
                        // appears over the existing posts.
                        if (newsFeedPostList.size() <= 0)
                            errorBox.setVisibility(View.VISIBLE);
                        else
                            Snackbar.make(getView(), "Error network connection", Snackbar.LENGTH_LONG).show();
                        swipeRefreshLayout.setRefreshing(false);
                        // After two seconds on the main thread's looper (observeOn delivers
                        // onError there), tells the listener that pageCount - 1 was the last page
                        // loaded and redraws the adapter. For example, it reports 2 after page 3
                        // fails.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                infiniteScrollListener.setLoaded(false, pageCount - 1);
                                newsFeedPostAdapter.notifyDataSetChanged();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
