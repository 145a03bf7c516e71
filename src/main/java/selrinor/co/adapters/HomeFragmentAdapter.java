/*
 * Supplies the three pages of the home screen pager: the home, news-feed and categories fragments
 * at positions 0, 1 and 2.
 */
package selrinor.co.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import selrinor.co.fragments.CategoriesFragment;
import selrinor.co.fragments.HomeFragment;
import selrinor.co.fragments.NewsFeedFragment;
import selrinor.co.interfaces.HomeActivityInterface;

public class HomeFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Created on the first getItem(0) and returned on every later call, so getHomeFragment stays
     * null until the pager has asked for page 0.
     */
    HomeFragment homeFragment;
    NewsFeedFragment newsFeedFragment;
    HomeActivityInterface homeActivityInterface;

    public HomeFragmentAdapter(FragmentManager fm, HomeActivityInterface homeActivityInterface) {
        super(fm);
        this.homeActivityInterface = homeActivityInterface;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:{
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    // The interface is attached only when the fragment is created, so it is wired
                    // exactly once.
                    homeFragment.addHomeActivityInterface(homeActivityInterface);
                }
                return homeFragment;
            }
            case 1:
                // Pages 1 and 2 get a new instance each time the pager asks for one.
                return new NewsFeedFragment();
            case 2:
                return new CategoriesFragment();
            default:
                return null;
        }
    }

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
