package selrinor.co.wpmodels;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A post of a list fetched with _embed. It travels to the full post screen.
 */
public class WpPost extends JsonParcelable {

    private Integer id;
    /**
     * The site's local time, as "2024-03-28T09:15:00".
     */
    private String date;
    private WpRendered title;
    private WpRendered excerpt;
    @SerializedName("_embedded")
    private Embedded embedded;

    public Integer getID() {
        return id;
    }

    public WpRendered getTitle() {
        return title;
    }

    public WpRendered getExcerpt() {
        return excerpt;
    }

    public Embedded getEmbedded() {
        return embedded;
    }

    public String getFormattedDate() {
        return formatDate(date, "MMMM d, yyyy");
    }

    /**
     * The REST date in the given pattern, or as it came when it does not parse.
     */
    static String formatDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static class Embedded {
        /**
         * Absent from the JSON when the post has no featured image.
         */
        @SerializedName("wp:featuredmedia")
        private List<WpFeaturedMedia> wpFeaturedMedias;
        /**
         * The post's categories, then its tags.
         */
        @SerializedName("wp:term")
        private List<List<WpTerm>> wpTerms;
        @SerializedName("author")
        private List<WpTerm> authors;

        public List<WpFeaturedMedia> getWpFeaturedMedias() {
            return wpFeaturedMedias != null ? wpFeaturedMedias : new ArrayList<WpFeaturedMedia>();
        }

        public List<List<WpTerm>> getWpTerms() {
            return wpTerms;
        }

        public List<WpTerm> getAuthors() {
            return authors;
        }
    }

    public static final Creator<WpPost> CREATOR = creator(WpPost.class);
}
