package selrinor.co.interfaces;

/**
 * What the home page asks of the activity that hosts the pager.
 */
public interface HomeActivityInterface {
    void goToAllPosts();
}
