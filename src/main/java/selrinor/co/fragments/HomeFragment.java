/*
 * Builds a home screen with three parts: a pager of featured posts, a category chooser above a
 * horizontal row of that category's posts, and a vertical list of recent posts. Each part is
 * fetched through RetrofitUtil as an RxJava Observable. onCreateView binds each view to an adapter
 * over one of the fragment's lists, then starts the category, recent and featured loads;
 * swipe-to-refresh repeats them. Every load runs on the io scheduler, delivers on the main thread,
 * refills its lists in place and notifies the matching adapter. The category load chains into
 * loadItemByCategory, and the category last loaded decides where "see all" and load-more lead.
 */
package selrinor.co.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import selrinor.co.R;
import selrinor.co.activities.CategoryPostActivity;
import selrinor.co.activities.FullPostActivity;
import selrinor.co.activities.SearchActivity;
import selrinor.co.adapters.FeaturedPostAdapter;
import selrinor.co.adapters.MainHorizontalCategoryAdapter;
import selrinor.co.adapters.WidePostAdapter;
import selrinor.co.adapters.WpPostAdapter;
import selrinor.co.interfaces.HomeActivityInterface;
import selrinor.co.rest.RetrofitUtil;
import selrinor.co.wpmodels.WpCategory;
import selrinor.co.wpmodels.WpPost;

public class HomeFragment extends Fragment {

    /**
     * Backing lists handed to the adapters in onCreateView. The loaders clear and refill them in
     * place rather than replacing them, then call notifyDataSetChanged on the adapter built from
     * each. recentWpPostList feeds the vertical list, featuredWpPostList the pager, wpCategoryList
     * the chooser and categoryWpPostList the category row.
     */
    private ArrayList<WpPost> recentWpPostList = new ArrayList<>();
    private List<WpPost> featuredWpPostList = new ArrayList<>();
    private List<WpCategory> wpCategoryList = new ArrayList<>();
    private ArrayList<WpPost> categoryWpPostList = new ArrayList<>();

    private ViewPager featuredPost;
    private RecyclerView recentRecycler;
    private RecyclerView horizontalCategory;
    private RecyclerView categoryListRecycler;
    private RelativeLayout errorBox;
    private AppCompatTextView featuredSeeAll;
    private AppCompatTextView categorySeeAll;
    private AppCompatTextView recentSeeAll;
    private AppCompatTextView categoryTitle;
    private LinearLayoutCompat searchInput;
    private ProgressBar categoryListProgress;
    private SwipeRefreshLayout swipeRefreshLayout;

    private FeaturedPostAdapter featuredPostAdapter;
    private WidePostAdapter widePostAdapter;
    private MainHorizontalCategoryAdapter mainHorizontalCategoryAdapter;
    private WpPostAdapter wpPostAdapter;

    private HomeActivityInterface homeActivityInterface;
    private WpPostAdapter.PostSelectedListener postSelectedListener;
    private MainHorizontalCategoryAdapter.OnCategorySelectedListener onCategorySelectedListener;

    /**
     * Category whose posts loadItemByCategory last delivered. It stays null until the first such
     * response, and while it is null the category "see all" link and load-more do nothing.
     */
    private WpCategory currentSelectedWpCategory = null;

    /**
     * Holds the subscription of every request the loaders start. clear() in onDestroyView disposes
     * them but leaves the container usable, so loads started by a recreated view can still be
     * added.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Receives the host that handles the featured and recent "see all" taps. It must be set before
     * those links are tapped, because their listener calls it directly.
     */
    public void addHomeActivityInterface(HomeActivityInterface homeActivityInterface) {
        this.homeActivityInterface = homeActivityInterface;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        categoryListRecycler = view.findViewById(R.id.main_category_list_recycler);
        categoryListProgress = view.findViewById(R.id.main_category_progress);
        // One listener is shared by the category row, the featured pager and the recent list, so
        // tapping a post in any of them opens it in FullPostActivity.
        postSelectedListener = new WpPostAdapter.PostSelectedListener() {
            @Override
            public void onPostSelected(WpPost wpPost, int position) {
                FullPostActivity.showFullPost(getActivity(), wpPost);
            }

            // Opens the full post list of the category last loaded. It does nothing before any
            // category's posts have arrived.
            @Override
            public void loadMoreFromCategory() {
                if (currentSelectedWpCategory != null) {
                    CategoryPostActivity.createCategoryPostsActivity(getActivity(), currentSelectedWpCategory, null);
                }
            }
        };
        wpPostAdapter = new WpPostAdapter(getContext(), categoryWpPostList, postSelectedListener);
        categoryListRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        categoryListRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryListRecycler.setAdapter(wpPostAdapter);
        wpPostAdapter.notifyDataSetChanged();


        featuredPost = view.findViewById(R.id.main_featured_viewpager);
        featuredPostAdapter = new FeaturedPostAdapter(featuredWpPostList, postSelectedListener);
        featuredPost.setAdapter(featuredPostAdapter);
        featuredPostAdapter.notifyDataSetChanged();
        // Keeps up to ten pages on each side of the current one built. The featured list never
        // holds more than six posts, so every featured page stays alive.
        featuredPost.setOffscreenPageLimit(10);

        onCategorySelectedListener = new MainHorizontalCategoryAdapter.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(WpCategory wpCategory, int position) {
                // Redraws the chooser before starting the load; the row and the title then change
                // through loadItemByCategory.
                mainHorizontalCategoryAdapter.notifyDataSetChanged();
                loadItemByCategory(wpCategory);
            }
        };
        horizontalCategory = view.findViewById(R.id.main_category_recycler);
        categoryTitle = view.findViewById(R.id.main_category_title);
        mainHorizontalCategoryAdapter = new MainHorizontalCategoryAdapter(wpCategoryList, onCategorySelectedListener);
        horizontalCategory.setAdapter(mainHorizontalCategoryAdapter);
        horizontalCategory.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mainHorizontalCategoryAdapter.notifyDataSetChanged();


        recentRecycler = view.findViewById(R.id.main_recent_recycler);
        widePostAdapter = new WidePostAdapter(getContext(), recentWpPostList, postSelectedListener);
        recentRecycler.setAdapter(widePostAdapter);
        recentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recentRecycler.setItemAnimator(new DefaultItemAnimator());
        widePostAdapter.notifyDataSetChanged();

        featuredSeeAll = view.findViewById(R.id.main_featured_see_all);
        categorySeeAll = view.findViewById(R.id.main_category_see_all);
        recentSeeAll = view.findViewById(R.id.main_recent_see_all);
        // The featured and recent "see all" links share one handler, which defers to the host
        // interface instead of starting an activity here.
        View.OnClickListener seeAllListener = view1 -> homeActivityInterface.goToAllPosts();
        featuredSeeAll.setOnClickListener(seeAllListener);
        recentSeeAll.setOnClickListener(seeAllListener);
        // Uses currentSelectedWpCategory, which changes only when a category's posts arrive.
        // During a slow load this link still opens the previous category.
        categorySeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSelectedWpCategory != null) {
                    CategoryPostActivity.createCategoryPostsActivity(getActivity(), currentSelectedWpCategory, null);
                }
            }
        });

        searchInput = view.findViewById(R.id.main_search_input);
        searchInput.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), SearchActivity.class)));

        errorBox = view.findViewById(R.id.main_recent_error_box);
        swipeRefreshLayout = view.findViewById(R.id.main_recent_swipe_refresh_layout);
        // Refresh repeats the three startup loads from page 1. The spinner is stopped by the two
        // post loads, not by loadCategories, which never touches it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadCategories();
            loadRecentPosts(1);
            loadAllPosts(1);
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);

        // Requests start only after every view and adapter field above is set, because their
        // callbacks write to those fields.
        loadCategories();
        loadRecentPosts(1);
        loadAllPosts(1);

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
     * Requests page pageNumber of getFeaturedPostsObservable and shows the result in the vertical
     * recent list. Page 1 replaces that list; any other page appends to it.
     */
    private void loadAllPosts(int pageNumber) {
        swipeRefreshLayout.setRefreshing(true);
        // The error box is hidden early only when the featured pager already holds posts.
        // Otherwise it keeps its state until a response arrives.
        if (featuredWpPostList.size() > 0)
            errorBox.setVisibility(View.GONE);
        // subscribeOn puts the network call on the io scheduler even though it comes after
        // observeOn. observeOn delivers the callbacks on the main thread, where views may be
        // touched.
        RetrofitUtil.getApiInterface().getFeaturedPostsObservable(pageNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<WpPost>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<WpPost> wpPosts) {
                        // A null list is skipped, leaving onComplete to stop the spinner. An empty
                        // list still hides the error box and stops the spinner, but leaves the
                        // posts unchanged.
                        if (wpPosts != null) {
                            Log.d("MainActivity", "Gotten featured wpPosts, size: " + wpPosts.size());
                            if (wpPosts.size() > 0) {
                                Log.d("MainActivity", "First post WpTitle: " + wpPosts.get(0).getTitle().getRendered());
                                Log.d("MainActivity", wpPosts.toString());
                                // This method and loadRecentPosts both clear recentWpPostList on
                                // page 1. After a refresh, the recent list holds the posts of
                                // whichever page-1 response is delivered last.
                                if (pageNumber == 1) {
                                    recentWpPostList.clear();
                                    recentRecycler.scrollToPosition(0);
                                }
                                recentWpPostList.addAll(wpPosts);
                                widePostAdapter.notifyDataSetChanged();
                            }
                            errorBox.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // With nothing in the recent list, the error box shows in its place. With
                        // posts already shown, they stay and only a snackbar reports the failure.
                        if (recentWpPostList.size() <= 0)
                            errorBox.setVisibility(View.VISIBLE);
                        else
                            Snackbar.make(getView(), "Error network connection", Snackbar.LENGTH_LONG).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Requests page pageNumber of getRecentPostsObservable. On page 1 it refills both the featured
     * pager and the recent list from the same response; on later pages it only appends to the
     * recent list.
     */
    private void loadRecentPosts(int pageNumber) {
        swipeRefreshLayout.setRefreshing(true);
        if (featuredWpPostList.size() > 0)
            errorBox.setVisibility(View.GONE);
        RetrofitUtil.getApiInterface().getRecentPostsObservable(pageNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<WpPost>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<WpPost> wpPosts) {
                        if (wpPosts != null) {
                            Log.d("MainActivity", "Gotten featured wpPosts, size: " + wpPosts.size());
                            if (wpPosts.size() > 0) {
                                Log.d("MainActivity", "First post WpTitle: " + wpPosts.get(0).getTitle().getRendered());
                                Log.d("MainActivity", wpPosts.toString());
                                // Page 1 resets both lists before adding, so a refresh does not
                                // stack new posts onto old ones. Example: a page of ten posts puts
                                // posts 0 to 5 in the pager and all ten in the recent list.
                                if (pageNumber == 1) {
                                    featuredWpPostList.clear();
                                    recentWpPostList.clear();
                                    recentRecycler.scrollToPosition(0);
                                    // the first (up to six) posts fill the featured pager
                                    featuredWpPostList.addAll(wpPosts.subList(0, Math.min(6, wpPosts.size())));
                                    featuredPostAdapter.notifyDataSetChanged();
                                    featuredPost.setCurrentItem(6);
                                }
                                recentWpPostList.addAll(wpPosts);
                                widePostAdapter.notifyDataSetChanged();
                            }

                            errorBox.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Here the choice between the error box and a snackbar depends on the
                        // featured list, whereas loadAllPosts checks the recent list.
                        if (featuredWpPostList.size() <= 0)
                            errorBox.setVisibility(View.VISIBLE);
                        else
                            Snackbar.make(getView(), "Error network connection", Snackbar.LENGTH_LONG).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * When the fetched category list is not empty, it replaces the chooser's contents and the
     * first category's posts are loaded. An empty list or an error leaves the chooser as it was,
     * and failures are not reported.
     */
    private void loadCategories() {
        RetrofitUtil.getApiInterface().getCategoriesObservable(100)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<WpCategory>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<WpCategory> wpCategories) {
                        Log.d("MainActivity", "Gotten WpCategory: " + wpCategories.toString());
                        if (wpCategories.size() > 0) {
                            wpCategoryList.clear();
                            wpCategoryList.addAll(wpCategories);
                            // Sets the adapter's static adapterFirstCreated flag before notifying,
                            // so the redraw that follows sees it set.
                            MainHorizontalCategoryAdapter.adapterFirstCreated = true;
                            mainHorizontalCategoryAdapter.notifyDataSetChanged();
                            horizontalCategory.scrollToPosition(0);
                            // Every category refresh reloads the row for the first category,
                            // whatever category was selected before.
                            loadItemByCategory(wpCategoryList.get(0));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Shows one category in the row. The title changes at once and the request fetches page 1 of
     * that category's posts. Only on success is the category recorded as
     * currentSelectedWpCategory.
     */
    private void loadItemByCategory(WpCategory wpCategory) {
        // Saved so the title can be restored if the request fails. On failure the row and
        // currentSelectedWpCategory are left alone, so the title and the row match again.
        final String prevText = categoryTitle.getText().toString();
        // Html.fromHtml turns HTML markup and entities in the category name into displayable text.
        categoryTitle.setText(Html.fromHtml(String.valueOf(wpCategory.getName())));
        RetrofitUtil.getApiInterface().getPostsByCategoryObservable(1, wpCategory.getID())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<WpPost>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        // The progress bar appears and the row hides as soon as the request is
                        // subscribed, before any response.
                        categoryListProgress.setVisibility(View.VISIBLE);
                        categoryListRecycler.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(List<WpPost> wpPosts) {
                        // An empty result keeps the previous category's posts in the row, yet
                        // currentSelectedWpCategory still switches to the new category, matching
                        // the title already shown.
                        if (wpPosts.size() > 0) {
                            categoryWpPostList.clear();
                            categoryWpPostList.addAll(wpPosts);
                            wpPostAdapter.notifyDataSetChanged();
                            categoryListRecycler.scrollToPosition(0);
                        }
                        categoryListProgress.setVisibility(View.GONE);
                        categoryListRecycler.setVisibility(View.VISIBLE);
                        currentSelectedWpCategory = wpCategory;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Restores the title from before the request and brings the row back, so
                        // the previous category's title and posts show together again.
                        categoryTitle.setText(prevText);
                        categoryListProgress.setVisibility(View.GONE);
                        categoryListRecycler.setVisibility(View.VISIBLE);
                        Snackbar.make(getView(), "Error network connection", Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Hides the soft keyboard only when view or one of its descendants has focus, using that
     * view's window token. The fragment must be attached, since the service is looked up through
     * getActivity().
     */
    public void hideKeyboard(View view) {
        if (view.findFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
