package selrinor.co.wpmodels;

import com.google.gson.annotations.SerializedName;

/**
 * A post's featured image as embedded under "wp:featuredmedia". An embedded error (a media the
 * site will not show) has no media details.
 */
public class WpFeaturedMedia {

    @SerializedName("media_details")
    private MediaDetails mediaDetails;

    public MediaDetails getMediaDetails() {
        return mediaDetails;
    }

    public static class MediaDetails {
        private Sizes sizes;

        public Sizes getSizes() {
            return sizes;
        }
    }

    public static class Sizes {
        @SerializedName("full")
        private Size fullSize;

        public Size getFullSize() {
            return fullSize;
        }
    }

    public static class Size {
        @SerializedName("source_url")
        private String sourceUrl;

        public String getSourceUrl() {
            return sourceUrl;
        }
    }
}
