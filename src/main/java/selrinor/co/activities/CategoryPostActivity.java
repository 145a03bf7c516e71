/*
 * Shows the posts of one category under a toolbar title. Callers start it through
 * createCategoryPostsActivity, which puts a parent and an optional child category into the intent.
 * onCreate builds the title from them, picks the child when present and otherwise the parent, and
 * adds a NewsFeedFragment whose "category" argument holds that choice. When both extras are null,
 * the title is left unset and no fragment is added.
 */
package selrinor.co.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;

import selrinor.co.R;
import selrinor.co.fragments.NewsFeedFragment;
import selrinor.co.wpmodels.WpCategory;

public class CategoryPostActivity extends AppCompatActivity {

    /**
     * Either category may be null. The keys "parent" and "child" must match the ones read in
     * onCreate.
     */
    public static void createCategoryPostsActivity(Activity activity, WpCategory parentCategory, WpCategory subCategory) {

        Intent intent = new Intent(activity, CategoryPostActivity.class);
        intent.putExtra("parent", parentCategory);
        intent.putExtra("child", subCategory);
        activity.startActivity(intent);
    }

    FragmentTransaction fragmentTransaction;
    NewsFeedFragment newsFeedFragment;
    WpCategory parentWpCategory, childWpCategory, selectedWpCategory;

    AppCompatTextView titleToolbar;
    AppCompatImageView backToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_post);

        if (getIntent() != null) {
            parentWpCategory = getIntent().getParcelableExtra("parent");
            childWpCategory = getIntent().getParcelableExtra("child");
        }

        titleToolbar = findViewById(R.id.category_posts_title);
        backToolbar = findViewById(R.id.category_posts_back);

        backToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The parent is applied first so that a non-null child can replace it as the selected
        // category.
        if (parentWpCategory != null) {
            titleToolbar.setText(Html.fromHtml(parentWpCategory.getName()));
            selectedWpCategory = parentWpCategory;
        }
        if (childWpCategory != null) {
            // A child with the parent's id is not repeated in the title, and a child without a
            // parent is the whole title.
            if (parentWpCategory == null) {
                titleToolbar.setText(Html.fromHtml(childWpCategory.getName()));
            } else if (childWpCategory.getID() != parentWpCategory.getID()) {
                // The text is appended to the parent name set above. Joining the Spanned with a
                // String turns it into plain text, so a parent "News" and child "Sports" show
                // "News  >  Sports".
                titleToolbar.append("  >  " + Html.fromHtml(childWpCategory.getName()));
            }
            selectedWpCategory = childWpCategory;
        }

        // Null only when both extras are missing, in which case the screen shows just the back
        // button.
        if (selectedWpCategory != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            newsFeedFragment = new NewsFeedFragment();

            Bundle bundle = new Bundle();
            bundle.putParcelable("category", selectedWpCategory);
            newsFeedFragment.setArguments(bundle);

            fragmentTransaction.add(R.id.category_posts_fragment, newsFeedFragment);
            fragmentTransaction.commit();
        }
    }
}
