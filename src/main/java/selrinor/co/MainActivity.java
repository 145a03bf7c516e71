/*
 * Runs the home screen, which holds four views: a horizontal category strip, a horizontal row of
 * posts for one category, a featured-post pager and a vertical recent-post list. onCreate gives
 * each adapter its list field and a shared listener, then starts the category and featured-post
 * requests. Each response clears and refills its list in place, then notifies the adapter. The
 * first category received starts loadItemByCategory, which fills the category row. Every
 * subscription joins one CompositeDisposable, which onDestroy disposes.
 */
package selrinor.co;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import selrinor.co.activities.CategoryPostActivity;
import selrinor.co.adapters.FeaturedPostAdapter;
import selrinor.co.adapters.MainHorizontalCategoryAdapter;
import selrinor.co.adapters.WidePostAdapter;
import selrinor.co.adapters.WpPostAdapter;
import selrinor.co.rest.RetrofitUtil;
import selrinor.co.wpmodels.WpCategory;
import selrinor.co.wpmodels.WpPost;

public class MainActivity extends AppCompatActivity {
    /**
     * These four lists are given to adapters in onCreate, and the callbacks only clear and refill
     * them, never reassign them.
     */
    ArrayList<WpPost> recentWpPostList = new ArrayList<>();
    List<WpPost> featuredWpPostList = new ArrayList<>();
    List<WpCategory> wpCategoryList = new ArrayList<>();
    ArrayList<WpPost> categoryWpPostList = new ArrayList<>();

    RecyclerView horizontalCategory;
    RecyclerView recentRecycler;
    RecyclerView categoryListRecycler;
    AppCompatTextView categoryTitle;

    AppCompatTextView categoryLoadMore;

    ViewPager featuredPost;

    /**
     * A single listener is shared by the category-row, featured and recent adapters and by the
     * load-more label, so post taps and load-more requests all go through it.
     */
    WpPostAdapter.PostSelectedListener postSelectedListener;

    WidePostAdapter widePostAdapter;
    MainHorizontalCategoryAdapter mainHorizontalCategoryAdapter;
    FeaturedPostAdapter featuredPostAdapter;
    MainHorizontalCategoryAdapter.OnCategorySelectedListener onCategorySelectedListener;
    WpPostAdapter wpPostAdapter;

    /**
     * Set only when a post response arrives in loadItemByCategory, so it stays null until the
     * first category's posts come back.
     */
    WpCategory currentSelectedWpCategory;

    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        categoryListRecycler = findViewById(R.id.main_category_list_recycler);

        // init postSelectedListener
        postSelectedListener = new WpPostAdapter.PostSelectedListener() {
            @Override
            public void onPostSelected(WpPost wpPost, int pos) {
                // Selecting a post only shows a toast with its rendered title; no screen is
                // opened.
                Toast.makeText(MainActivity.this, "Post selected: " + wpPost.getTitle().getRendered(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void loadMoreFromCategory() {
                // Before any category response the field is null, so tapping load more does
                // nothing.
                if (currentSelectedWpCategory != null) {
                    // The subcategory is passed as null, so CategoryPostActivity uses this
                    // category alone for its title and feed.
                    CategoryPostActivity.createCategoryPostsActivity(MainActivity.this, currentSelectedWpCategory, null);
                }
            }
        };

        // init wpPostAdapter
        wpPostAdapter = new WpPostAdapter(MainActivity.this, categoryWpPostList, postSelectedListener);

        categoryListRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this, RecyclerView.HORIZONTAL, false));
        categoryListRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryListRecycler.setAdapter(wpPostAdapter);

        // The lists are still empty here, so these notify calls draw nothing until the requests
        // below fill them.
        wpPostAdapter.notifyDataSetChanged();


        //init featuredPosts
        featuredPost = findViewById(R.id.main_featured_viewpager);
        featuredPostAdapter = new FeaturedPostAdapter(featuredWpPostList, postSelectedListener);
        featuredPost.setAdapter(featuredPostAdapter);

        featuredPostAdapter.notifyDataSetChanged();


        // init category selected listener
        onCategorySelectedListener = new MainHorizontalCategoryAdapter.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(WpCategory wpCategory, int position) {
                // The strip is redrawn at once, while the posts for wpCategory arrive later
                // through loadItemByCategory.
                mainHorizontalCategoryAdapter.notifyDataSetChanged();
                loadItemByCategory(wpCategory);
            }
        };

        //init category adapter and recycler
        horizontalCategory = findViewById(R.id.main_category_recycler);
        categoryTitle = findViewById(R.id.main_category_title);
        categoryLoadMore = findViewById(R.id.main_category_load_more);
        // The label reuses the adapter listener, so it behaves the same as a load-more request
        // coming from the row.
        categoryLoadMore.setOnClickListener(view -> postSelectedListener.loadMoreFromCategory());
        mainHorizontalCategoryAdapter = new MainHorizontalCategoryAdapter(wpCategoryList, onCategorySelectedListener);
        horizontalCategory.setAdapter(mainHorizontalCategoryAdapter);
        horizontalCategory.setLayoutManager(new LinearLayoutManager(MainActivity.this, RecyclerView.HORIZONTAL, false));

        mainHorizontalCategoryAdapter.notifyDataSetChanged();


        //init Recent Recycler
        recentRecycler = findViewById(R.id.main_recent_recycler);
        widePostAdapter = new WidePostAdapter(MainActivity.this, recentWpPostList, postSelectedListener);
        recentRecycler.setAdapter(widePostAdapter);
        recentRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        recentRecycler.setItemAnimator(new DefaultItemAnimator());

        widePostAdapter.notifyDataSetChanged();


        // load categories
        RetrofitUtil.getApiInterface().getCategoriesObservable(100)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<List<WpCategory>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(List<WpCategory> wpCategories) {
                Log.d("MainActivity", "Gotten WpCategory: " + wpCategories.toString());
                // An empty response leaves the previous categories in place and starts no post
                // load.
                if (wpCategories.size() > 0) {
                    wpCategoryList.clear();
                    wpCategoryList.addAll(wpCategories);

                    // The static flag is set before the notify, so it is already true when the
                    // rebind that this notify triggers takes place.
                    MainHorizontalCategoryAdapter.adapterFirstCreated = true;
                    mainHorizontalCategoryAdapter.notifyDataSetChanged();
                    // The first category is selected automatically: for categories A, B and C, the
                    // row fills with A's posts and the title shows A.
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

        // initialize api call for featured post
        RetrofitUtil.getApiInterface().getFeaturedPostsObservable(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<WpPost>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<WpPost> wpPosts) {
                        // A null or empty response leaves both the featured and the recent views
                        // unchanged.
                        if (wpPosts != null) {
                            Log.d("MainActivity", "Gotten featured wpPosts, size: " + wpPosts.size());
                            if (wpPosts.size() > 0) {
                                Log.d("MainActivity", "First post WpTitle: " + wpPosts.get(0).getTitle().getRendered());
                                Log.d("MainActivity", wpPosts.toString());
                                //update featured WpPost List
                                featuredWpPostList.clear();
                                featuredWpPostList.addAll(wpPosts);
                                featuredPostAdapter.notifyDataSetChanged();

                                //update recent WpPost list
                                recentWpPostList.clear();
                                // The same response fills both lists, so the recent list shows the
                                // featured posts. Each list is separate, so clearing one does not
                                // empty the other.
                                recentWpPostList.addAll(wpPosts);
                                widePostAdapter.notifyDataSetChanged();
                            }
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
     * Cancels the requests still running, so no callback reaches the closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once disposed, the CompositeDisposable also disposes any subscription added later, so a
        // category load started afterward is cancelled at once.
        disposables.dispose();
    }

    /**
     * Sets the title at once, then requests the category's posts and replaces the row when they
     * arrive. Because each call starts its own request, quick selections can finish in any order,
     * and the last response to arrive sets both the row and currentSelectedWpCategory.
     * Concatenating "" turns a null name into the text "null" instead of passing null.
     */
    public void loadItemByCategory(WpCategory wpCategory) {
        categoryTitle.setText(Html.fromHtml(wpCategory.getName() + ""));

        // load data from wpcategory
        RetrofitUtil.getApiInterface().getPostsByCategoryObservable(1, wpCategory.getID())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<WpPost>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<WpPost> wpPosts) {
                        // The field is set even when the list is empty. If B returns no posts, the
                        // row keeps showing A's posts, but load more opens B.
                        currentSelectedWpCategory = wpCategory;
                        if (wpPosts.size() > 0) {
                            categoryWpPostList.clear();
                            categoryWpPostList.addAll(wpPosts);
                            wpPostAdapter.notifyDataSetChanged();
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
}
