package selrinor.co.wpmodels;

/**
 * A category or tag embedded in a post under "wp:term".
 */
public class WpTerm {

    private String name;

    public String getName() {
        return name;
    }
}
