package selrinor.co.wpmodels;

import com.google.gson.annotations.SerializedName;

/**
 * A comment of a post. The site lists comments and their replies flat; a reply names its
 * comment in parent.
 */
public class WpComment {

    private Integer id;
    /**
     * 0 for a top-level comment.
     */
    private Integer parent;
    @SerializedName("author_name")
    private String authorName;
    private String date;
    private WpRendered content;
    @SerializedName("author_avatar_urls")
    private Avatar avatar;

    public Integer getID() {
        return id;
    }

    public Integer getParent() {
        return parent;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getFormattedDate() {
        return WpPost.formatDate(date, "MMM d, yyyy HH:mm");
    }

    public WpRendered getContent() {
        return content;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public static class Avatar {
        /**
         * The largest of the sizes the site offers.
         */
        @SerializedName("96")
        private String sourceUrl;

        public String getSourceUrl() {
            return sourceUrl;
        }
    }
}
