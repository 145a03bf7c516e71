/*
 * Fetches categories through RetrofitUtil on an IO thread and shows them in an ExpandableListView,
 * one group per top-level category (parent 0) with its direct children under it. loadCategories
 * runs when the view is created and again on each swipe-to-refresh. Its result goes to
 * showExpandableListView, which rebuilds every lookup map from scratch and installs a new
 * ExpandableListAdapter. The click listeners depend on group positions matching the order of
 * parentCategories and groupList, both filled in input order, to open CategoryPostActivity for a
 * childless group or for a tapped child.
 */
package selrinor.co.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import selrinor.co.R;
import selrinor.co.activities.CategoryPostActivity;
import selrinor.co.adapters.ExpandableListAdapter;
import selrinor.co.rest.RetrofitUtil;
import selrinor.co.utils.TextUtilities;
import selrinor.co.wpmodels.WpCategory;

public class CategoriesFragment extends Fragment {

    /**
     * Display names of the top-level categories, first letter upper-cased, in the order the server
     * returned them.
     */
    private ArrayList<String> groupList;
    private ArrayList<String> childList;
    /**
     * Maps a group's display name to the names listed under it: the parent's own name, then its
     * children's names, or an empty list for a childless group.
     */
    private HashMap<String, List<String>> childNames;
    private ExpandableListView expListView;
    /**
     * Maps a group index to category IDs: the parent ID followed by its children's IDs, or an
     * empty list when there are no children. Example: parent 5 with children 8 and 9 gives [5, 8,
     * 9].
     */
    private HashMap<Integer, List<Integer>> categoryIdList;
    private ArrayList<Integer> catList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Maps a parent ID to a list holding the parent itself at index 0, followed by its direct
     * children, so a child position can be turned back into a WpCategory.
     */
    private HashMap<Integer, List<WpCategory>> groupCategories;

    /**
     * Position of the group expanded most recently; -1 until the first expansion.
     */
    private int lastExpandedPosition = -1;
    /**
     * Changes from 0 to 99 on the first expansion; any non-zero value only keeps the
     * first-expansion branch from running again.
     */
    private int firstExpandedPosition = 0;

    private List<WpCategory> categories = new ArrayList<>();
    /**
     * Top-level categories in the same order as groupList, so a group position indexes straight
     * into this list.
     */
    private List<WpCategory> parentCategories = new ArrayList<>();
    /**
     * Collects the Disposable of each request from onSubscribe.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        expListView = rootView.findViewById(R.id.categories_expandable_list_view);

        swipeRefreshLayout = rootView.findViewById(R.id.categories_swipe_refresh_layout);
        // Each pull repeats the full request and rebuilds the list from the new result.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimaryDark,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        loadCategories();

        return rootView;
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

    public void showExpandableListView(List<WpCategory> infoCategories) {
        // build the parent groups and their children
        groupList = new ArrayList<>();
        HashMap<Integer, String> groupIdName = new HashMap<>();
        childNames = new LinkedHashMap<String, List<String>>();
        categoryIdList = new LinkedHashMap<Integer, List<Integer>>();
        // Copies the input, so later changes to the caller's list do not affect the lookups done
        // at click time.
        categories = new ArrayList<>(infoCategories);
        parentCategories = new ArrayList<>();
        groupCategories = new LinkedHashMap<>();
        // One pass picks out the top-level categories (parent 0). For each one, a second pass
        // collects its direct children in input order, so the build is quadratic in the number of
        // categories.
        for (int i = 0; i < categories.size(); i++) {

            // condition for parent
            if (categories.get(i).getParent() == 0) {
                groupIdName.put(categories.get(i).getID(), categories.get(i).getName());
                groupList.add(TextUtilities.toUpperCaseFirst(categories.get(i).getName()));
                parentCategories.add(categories.get(i));

                List<WpCategory> categoryGroup = new ArrayList<>();
                categoryGroup.add(categories.get(i));
                for (WpCategory infoCat: categories) {
                    if (infoCat.getParent() == categories.get(i).getID()) {
                        categoryGroup.add(infoCat);
                    }
                }
                groupCategories.put(categories.get(i).getID(), categoryGroup);
            }
        }

        // groupIdName is a HashMap, so this walks every top-level category in no fixed order. Each
        // one gets a name entry, keyed by its name with the first letter upper-cased.
        for (Map.Entry<Integer, String> group : groupIdName.entrySet()) {

            int parentId = group.getKey();

            ArrayList<String> names = new ArrayList<>();
            boolean isChild = false;

            for (int i = 0; i < categories.size(); i++)
                if (categories.get(i).getParent() == parentId) {
                    if (!isChild) {
                        // The parent's own name goes first, and only when it has children. This
                        // keeps item 0 aligned with the parent at index 0 in groupCategories. A
                        // category without children gets an empty list.
                        names.add(group.getValue());
                        isChild = true;
                    }
                    names.add(categories.get(i).getName());
                }

            // copy the names into the child list
            childList = new ArrayList<>();
            for (String name : names) {
                childList.add(name);
            }

            // adding each child list under its group's name
            childNames.put(TextUtilities.toUpperCaseFirst(group.getValue()), childList);
        }

        // index counts groups in groupList order, so the keys of categoryIdList line up with group
        // positions.
        int index = 0;

        /* making comparision with given sorted list to maintain original order of expandable list*/
        for (String s : groupList) {

            /* initialize map iteration */
            for (Map.Entry<Integer, String> group : groupIdName.entrySet()) {

                int parentId = group.getKey();
                // Both sides are lower-cased so that the upper-cased name in groupList still
                // matches the raw name. If two top-level categories share a name, each name
                // matches both entries, index advances twice per name, and the keys stop lining up
                // one to one with groups.
                if (group.getValue().toLowerCase().equals(s.toLowerCase())) {

                    catList = new ArrayList<>();
                    boolean isChild = false;

                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).getParent().intValue() == parentId) {
                            if (!isChild) {
                                catList.add(categories.get(i).getParent().intValue());
                                isChild = true;
                            }
                            catList.add(categories.get(i).getID());
                        }
                    }
                    categoryIdList.put(index, catList);
                    index++;
                }
            }
        }

        // A new adapter is built on every load and replaces any previous one.
        ExpandableListAdapter expListAdapter = new ExpandableListAdapter(getActivity(), groupList, childNames, categoryIdList);
        expListView.setAdapter(expListAdapter);
        expListView.setFocusable(false);
        expListView.setGroupIndicator(null);
        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                Log.d("CategoriesFragment", categoryIdList.get(groupPosition).toString());
                Log.d("CategoriesFragment", "group: " + groupCategories.get(parentCategories.get(groupPosition).getID()).toString());
                // parentCategories shares groupList's order, so groupPosition finds the tapped
                // parent and, through its ID, its list in groupCategories.
                List<WpCategory> categoryGroup = groupCategories.get(parentCategories.get(groupPosition).getID());

                if (categoryGroup == null) {
                    return false;
                }
                // A list longer than one means the parent has children, so returning false lets
                // the list expand the group. A group of size 1 instead opens its posts at once
                // with no child category and returns true, so the group does not expand.
                if (categoryGroup.size() > 1) { // depend on children size
                    return false;
                }

                CategoryPostActivity.createCategoryPostsActivity(CategoriesFragment.this.getActivity(), parentCategories.get(groupPosition), null);
                return true;
            }
        });

        /* event listener for the child items*/
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //  track when a child element is clicked in the expandable view

                WpCategory childCategory = groupCategories.get(parentCategories.get(groupPosition).getID()).get(childPosition);

                // When childPosition is 0, childCategory is the parent category itself.
                CategoryPostActivity.createCategoryPostsActivity(CategoriesFragment.this.getActivity(), parentCategories.get(groupPosition), childCategory);

                return true;
            }
        });

        /* collapsing all other group except the selected one*/
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {


            @Override
            public void onGroupExpand(int groupPosition) {
                // On the first expansion lastExpandedPosition becomes 0. So expanding group 3
                // first also collapses group 0 before 3 is recorded, and later expansions collapse
                // only the group recorded before. showExpandableListView does not reset these
                // fields, so the record carries over to the next refresh.
                if (firstExpandedPosition == 0) {
                    lastExpandedPosition = firstExpandedPosition;
                    firstExpandedPosition = 99;
                }
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    // Collapsing the previous group leaves only the newly expanded one open.
                    expListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        Log.d("CategoriesFragment", "infoCategoriesSize: " + infoCategories.size());
        Log.d("CategoriesFragment", "GroupListSize: " + groupList.size());
        Log.d("CategoriesFragment", "ChildListSize: " + childList.size());
        Log.d("CategoriesFragment", "childNames: " + childNames.size());
        Log.d("CategoriesFragment", "categoryIdsList: " + categoryIdList.size());
    }

    private void loadCategories() {
        // The spinner starts before the request and stops in onNext or onError, whichever arrives.
        swipeRefreshLayout.setRefreshing(true);

        // subscribeOn runs the request on an IO thread, and observeOn delivers the callbacks on
        // the main thread, which they need because they touch views.
        RetrofitUtil.getApiInterface().getCategoriesObservable(100)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<WpCategory>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the Disposable here lets onDestroyView cancel this request.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<WpCategory> theWpCategories) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The refresh layout is hidden once data arrives and shown again for an
                        // empty result or an error, so the pull gesture is available for a retry.
                        swipeRefreshLayout.setVisibility(View.GONE);

                        Log.d("MainActivity", "Gotten WpCategory: " + theWpCategories.toString());

                        if (theWpCategories.size() > 0) {
                            showExpandableListView(theWpCategories);
                        } else {
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), getString(R.string.no_category_found), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
