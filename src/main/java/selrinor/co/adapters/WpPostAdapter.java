/*
 * Binds a list of WpPost objects to item_post rows in a RecyclerView. Each row shows the post's
 * title and its first featured image, loaded with Glide, or a solid color when there is no image.
 * Taps go to a PostSelectedListener: tapping a row reports the post and its position. The last row
 * also shows a load-more box that asks the listener for more posts from the category.
 */
package selrinor.co.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import selrinor.co.R;
import selrinor.co.wpmodels.WpPost;
import selrinor.co.wpmodels.WpTerm;

public class WpPostAdapter extends RecyclerView.Adapter<WpPostAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in
     * getItemCount and in the last-row test once the adapter is notified.
     */
    private ArrayList<WpPost> wpPostList;
    private Context context;
    private PostSelectedListener postSelectedListener;

    public WpPostAdapter(Context context, ArrayList<WpPost> wpPostList,
                         PostSelectedListener postSelectedListener) {
        this.context = context;
        this.wpPostList = wpPostList;
        this.postSelectedListener = postSelectedListener;
    }

    /**
     * The click handlers read this field when they are tapped rather than capturing it at bind
     * time, so a listener set here also applies to rows already on screen.
     */
    public void setPostSelectedListener(PostSelectedListener postSelectedListener) {
        this.postSelectedListener = postSelectedListener;
    }

    @Override
    public WpPostAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post, parent, false);
        return new WpPostAdapter.ViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return wpPostList != null ? wpPostList.size() : 0;
    }

    @Override
    public void onBindViewHolder(WpPostAdapter.ViewHolder holder, int position){
        final WpPost theWpPost = wpPostList.get(position);
        // The rendered title is passed through Html.fromHtml, so its tags and entities become
        // styled text instead of showing as raw markup.
        String  theTitle = theWpPost.getTitle().getRendered();

       holder.tvPostTitle.setText(Html.fromHtml(theTitle));



        String thumbnailStringUrl = null;

        // Only the first featured media entry is used, and only its full-size source URL. With no
        // media or no media details the URL stays null.
        if (theWpPost.getEmbedded().getWpFeaturedMedias().size() > 0 &&  theWpPost.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null && theWpPost.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null)
                thumbnailStringUrl = theWpPost.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();


        if  (thumbnailStringUrl != null) {
            // The placeholder color shows until the image arrives, and DiskCacheStrategy.ALL keeps
            // both the original and the resized image on disk for later binds.
            Glide.with(context).load(thumbnailStringUrl)
                    .placeholder(R.color.almost_white).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imgPost);
        } else {
            // Without a URL the image view is filled with a solid color through Glide, which also
            // replaces any image that a recycled holder still showed.
            Glide.with(context).load(R.color.colorPrimaryDark).into(holder.imgPost);
        }

        String catName = "";
        if (theWpPost.getEmbedded().getWpTerms().size() >= 1) {
            List<WpTerm> terms = theWpPost.getEmbedded().getWpTerms().get(0);
            catName = terms.get(0).getName();

        }

        // load more category
        holder.loadMoreBox.setVisibility(View.GONE);
        // Rows are recycled, so the box is hidden first and shown again only here. Otherwise a
        // holder that once showed the last row would keep its load-more box after scrolling. With
        // 10 posts, only position 9 shows it.
        if (position == (wpPostList.size() - 1)) {
            holder.loadMoreBox.setVisibility(View.VISIBLE);
            // load more categories post
            holder.loadMoreBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "Load more clicked", Toast.LENGTH_SHORT).show();
                    // The adapter never adds posts itself, so new items have to arrive through the
                    // list the caller owns.
                    WpPostAdapter.this.postSelectedListener.loadMoreFromCategory();
                }
            });
        }

        // a post is selected
        holder.postBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when the row was bound, not read again at click
                // time.
                WpPostAdapter.this.postSelectedListener.onPostSelected(theWpPost, position);
            }
        });
    }


    /**
     * Looks up the four views of item_post once per inflated row, so binding does not search the
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imgPost;
        private AppCompatTextView tvPostTitle;
        private LinearLayout postBox;
        private RelativeLayout loadMoreBox;

        public ViewHolder(View view, int viewType) {

            super(view);
            imgPost = view.findViewById(R.id.post_img);
            tvPostTitle = view.findViewById(R.id.post_title);
            postBox = view.findViewById(R.id.post_box);
            loadMoreBox = view.findViewById(R.id.post_load_more_box);
        }
    }

    /**
     * Implemented by the owner of the adapter: onPostSelected handles a tapped row, and
     * loadMoreFromCategory handles the last row's load-more box.
     */
    public interface PostSelectedListener {
        void onPostSelected(WpPost post, int position);
        void loadMoreFromCategory();
    }
}
