package selrinor.co.wpmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A category of the site. It travels between screens as its JSON.
 */
public class WpCategory implements Parcelable {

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

    public int getId() {
        return id;
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<WpCategory> CREATOR = new Creator<WpCategory>() {
        @Override
        public WpCategory createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), WpCategory.class);
        }

        @Override
        public WpCategory[] newArray(int size) {
            return new WpCategory[size];
        }
    };
}
