package selrinor.co.wpmodels;

/**
 * A category of the site.
 */
public class WpCategory extends JsonParcelable {

    private int id;
    private String name;
    /**
     * 0 for a top-level category.
     */
    private Integer parent;
    /**
     * The chip's state on the home strip, not part of the JSON.
     */
    private transient boolean categorySelected;

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getParent() {
        return parent;
    }

    public boolean isCategorySelected() {
        return categorySelected;
    }

    public void setCategorySelected(boolean categorySelected) {
        this.categorySelected = categorySelected;
    }

    @Override
    public String toString() {
        return id + ":" + name;
    }

    public static final Creator<WpCategory> CREATOR = creator(WpCategory.class);
}
