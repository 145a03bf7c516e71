/*
 * Hosts the three-page pager. onCreate inflates the layout, then hands the pager an adapter built
 * with this activity, so a page can call goToAllPosts back.
 */
package selrinor.co.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import selrinor.co.R;
import selrinor.co.adapters.HomeFragmentAdapter;
import selrinor.co.interfaces.HomeActivityInterface;

/**
 * The launcher: a pager of the home page, the news feed and the categories.
 */
public class HomeActivity extends AppCompatActivity implements HomeActivityInterface {

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // viewPager stays null until onCreate runs, so goToAllPosts works only after it.
        viewPager = findViewById(R.id.home_viewpager);
        viewPager.setAdapter(new HomeFragmentAdapter(getSupportFragmentManager(), this));
    }

    @Override
    public void goToAllPosts() {
        // Index 1 is the news feed, where the home page's see-all links land.
        viewPager.setCurrentItem(1);
    }
}
