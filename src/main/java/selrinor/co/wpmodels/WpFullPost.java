/*
 * Gson model of one post, filled by field name, with link mapped to pageUrl and _links to links.
 * getLinks().getRepliesList() supplies the href that getCommentsAndRepliesObservable takes as its
 * url.
 */
package selrinor.co.wpmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One post as posts/{id} gives it: its body, its page and the link to its comments.
 */
public class WpFullPost {

    private Integer id;
    private WpRendered title;
    private WpRendered content;
    @SerializedName("link")
    private String pageUrl;
    @SerializedName("_links")
    private Links links;

    public Integer getID() {
        return id;
    }

    public WpRendered getTitle() {
        return title;
    }

    public WpRendered getContent() {
        return content;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public Links getLinks() {
        return links;
    }

    public static class Links {
        /**
         * A list, because _links gives each relation as an array; any field absent from the JSON
         * stays null.
         */
        @SerializedName("replies")
        private List<Link> repliesList;

        public List<Link> getRepliesList() {
            return repliesList;
        }
    }

    public static class Link {
        private String href;

        public String getHref() {
            return href;
        }
    }
}
