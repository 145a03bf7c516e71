/*
 * Searches posts as the user types, waiting for a pause in typing before each request. Each text
 * change stores the trimmed text in lastSearchQuery and reschedules a runnable 800 ms later; only
 * the last scheduled runnable runs, and it searches with whatever lastSearchQuery then holds.
 * Responses and errors whose query no longer matches lastSearchQuery are dropped, so late answers
 * to older queries never replace newer results. One loading box holds both the spinner and the
 * empty message, and every state shows one of them or hides the box to reveal the results list.
 * Tapping a result opens FullPostActivity.
 */
package selrinor.co.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import selrinor.co.R;
import selrinor.co.adapters.WidePostAdapter;
import selrinor.co.adapters.WpPostAdapter;
import selrinor.co.rest.RetrofitUtil;
import selrinor.co.wpmodels.WpPost;

public class SearchActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * List shared with the adapter; it is cleared and refilled in place, so the adapter only needs
     * notifyDataSetChanged.
     */
    ArrayList<WpPost> searchResults = new ArrayList<>();
    WidePostAdapter widePostAdapter;
    SearchView searchView;
    RelativeLayout loadingBox;
    RelativeLayout emptyDataBox;
    ProgressBar contentLoadingProgressBar;
    AppCompatImageView backToolbarButton;

    /**
     * The search scheduled most recently; it is kept so the next keystroke or onDestroy can cancel
     * it.
     */
    Runnable searchRunnable;
    Handler searchHandler = new Handler();
    /**
     * Trimmed latest text, read by the runnable when it fires and by the result callbacks to spot
     * outdated responses.
     */
    String lastSearchQuery = "";
    /**
     * Reassigned on every search; earlier requests keep running and are filtered by query in their
     * callbacks.
     */
    Observable<List<WpPost>> searchObservable;
    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        recyclerView = findViewById(R.id.search_activity_recycler);
        searchView = findViewById(R.id.search_activity_search_view);
        loadingBox = findViewById(R.id.search_activity_loading_box);
        emptyDataBox = findViewById(R.id.search_activity_empty_box);
        contentLoadingProgressBar = findViewById(R.id.search_activity_progress);
        backToolbarButton = findViewById(R.id.search_posts_back);
        backToolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the search view's default handling;
                // searching is driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {

                // Trimming makes " news " and "news" the same query and turns whitespace-only
                // input into the empty case below.
                lastSearchQuery = newText.trim();


                if (!lastSearchQuery.isEmpty()) {

                    // Cancels the previous pending search, so only a pause of 800 ms starts a
                    // request. Typing "a", "ab", "abc" 200 ms apart cancels the first two and
                    // searches "abc" 800 ms after the last key.
                    if (searchRunnable != null) {

                        searchHandler.removeCallbacks(searchRunnable);

                    }

                    searchRunnable = new Runnable() {
                        @Override
                        public void run() {

                            // Reads the field when it fires rather than the captured text, so it
                            // always searches the latest query.
                            loadPostsBySearch(lastSearchQuery);
                        }
                    };

                    // Debounce typing before searching
                    searchHandler.postDelayed(searchRunnable, 800);

                    return true;

                } else {

                    // A cleared or blank field cancels the pending search and shows the empty box.
                    // The old results stay in the list, hidden behind it.
                    searchHandler.removeCallbacks(searchRunnable);
                    loadingBox.setVisibility(View.VISIBLE);
                    contentLoadingProgressBar.setVisibility(View.GONE);
                    emptyDataBox.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });


        // The adapter shows the shared result list and opens the chosen post through
        // postSelectedListener.
        widePostAdapter = new WidePostAdapter(this, searchResults, postSelectedListener);
        recyclerView.setAdapter(widePostAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        widePostAdapter.notifyDataSetChanged();

        // Before the first search only the empty box shows, with the spinner hidden.
        loadingBox.setVisibility(View.VISIBLE);
        contentLoadingProgressBar.setVisibility(View.GONE);
        emptyDataBox.setVisibility(View.VISIBLE);

        // Opens the search view expanded and focused so the user can type straight away.
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();

    }

    /**
     * Cancels the pending search and the request still running, so neither reaches the closed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchHandler.removeCallbacks(searchRunnable);
        disposables.dispose();
    }

    /**
     * Opens the tapped result in FullPostActivity; loadMoreFromCategory has nothing to load on
     * this screen.
     */
    WpPostAdapter.PostSelectedListener postSelectedListener = new WpPostAdapter.PostSelectedListener() {
        @Override
        public void onPostSelected(WpPost wpPost, int position) {
            FullPostActivity.showFullPost(SearchActivity.this, wpPost);
        }

        @Override
        public void loadMoreFromCategory() {

        }
    };

    /**
     * Shows the spinner over the list and requests matching posts, passing 1 along with the query.
     */
    public void loadPostsBySearch(final String searchQuery) {

        Log.d("searchActivity", "Query: " + searchQuery);

        loadingBox.setVisibility(View.VISIBLE);
        emptyDataBox.setVisibility(View.GONE);
        contentLoadingProgressBar.setVisibility(View.VISIBLE);

        searchObservable = RetrofitUtil.getApiInterface().getSearchedPostsObservable(1, searchQuery);

        searchObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<WpPost>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    // A response for "ab" that arrives after the user has typed "abc" is dropped
                    // below, since lastSearchQuery is then "abc".
                    @Override
                    public void onNext(List<WpPost> wpPosts) {

                        Log.d("SearchActivity", searchQuery + " results: " + wpPosts.toString());


                        // Ignore results of outdated queries
                        if (!searchQuery.equals(lastSearchQuery)) {

                            return;
                        }

                        loadingBox.setVisibility(View.GONE);
                        emptyDataBox.setVisibility(View.GONE);
                        // The list contents are replaced rather than appended, so each query shows
                        // only its own results.
                        searchResults.clear();
                        searchResults.addAll(wpPosts);
                        widePostAdapter.notifyDataSetChanged();
                        Log.d("searchActivity", "showed results for: " + searchQuery);

                        // No matches brings back the empty box, with the spinner hidden.
                        if (searchResults.size() <= 0) {

                            loadingBox.setVisibility(View.VISIBLE);
                            contentLoadingProgressBar.setVisibility(View.GONE);
                            emptyDataBox.setVisibility(View.VISIBLE);

                        } else {

                            // Jumps back to the top so new results start at their first item, not
                            // at the old scroll position.
                            recyclerView.scrollToPosition(0);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Ignore errors of outdated queries
                        if (!searchQuery.equals(lastSearchQuery)) {

                            return;
                        }

                        // An error for the current query shows the empty box and a toast; the
                        // previous results stay in the list, hidden behind it.
                        loadingBox.setVisibility(View.VISIBLE);
                        contentLoadingProgressBar.setVisibility(View.GONE);
                        emptyDataBox.setVisibility(View.VISIBLE);
                        Toast.makeText(SearchActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
