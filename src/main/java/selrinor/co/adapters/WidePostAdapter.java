/*
 * Lists posts as wide cards with an image, a decoded title and an excerpt, and puts a load-more
 * area under the last card. The public wpPostList is read on every bind, so code that changes it
 * must notify the adapter itself. When an InfiniteScrollListener is attached, its loading and
 * allPostLoaded flags decide whether the last card shows a progress box or a load-more button.
 * That button asks PostSelectedListener to load more from the category.
 */
package selrinor.co.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import selrinor.co.R;
import selrinor.co.interfaces.InfiniteScrollListener;
import selrinor.co.wpmodels.WpPost;

public class WidePostAdapter extends RecyclerView.Adapter<WidePostAdapter.ViewHolder> {

    public ArrayList<WpPost> wpPostList;
    private Context context;
    private InfiniteScrollListener infiniteScrollListener;
    private WpPostAdapter.PostSelectedListener postSelectedListener;

    public WidePostAdapter(Context context, ArrayList<WpPost> wpPostList, WpPostAdapter.PostSelectedListener postSelectedListener) {
        this.context = context;
        this.wpPostList = wpPostList;
        this.postSelectedListener = postSelectedListener;
    }

    public void setInfiniteScrollListener(InfiniteScrollListener infiniteScrollListener) {
        this.infiniteScrollListener = infiniteScrollListener;
    }

    public void setPostSelectedListener(WpPostAdapter.PostSelectedListener postSelectedListener) {
        this.postSelectedListener = postSelectedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_wide, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return wpPostList != null ? wpPostList.size() : 0;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Marks the holder as not recyclable, so a card that showed the load-more area is not
        // handed to another position.
        holder.setIsRecyclable(false);
        final WpPost theWpPost = wpPostList.get(position);
        String title = theWpPost.getTitle().getRendered();
        holder.tvPostTitle.setText(Html.fromHtml(title));
        // Same image rule as the featured pager: the first featured media's full-size URL when it
        // has media details, else null.
        String image = theWpPost.getEmbedded().getWpFeaturedMedias().size() > 0 &&
                theWpPost.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null ? theWpPost.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() : null;

        if (image != null) {
            // The almost-white color shows while the image loads; a missing image loads that color
            // alone, which also replaces anything left in the view.
            Glide.with(context).load(image).placeholder(R.color.almost_white).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imgPost);
        }else{
            Glide.with(context).load(R.color.almost_white).into(holder.imgPost);
        }

        String category = theWpPost.getEmbedded().getWpTerms().size() >= 1 ? theWpPost.getEmbedded().getWpTerms().get(0).get(0).getName() : null;
        String excerpt = theWpPost.getExcerpt() != null ? theWpPost.getExcerpt().getRendered() : null;
        // A missing excerpt shows as empty text instead of passing null to fromHtml.
        if (excerpt == null) {
            excerpt = "";
        }
        holder.tvPostExcerpt.setText(Html.fromHtml(excerpt));
        // Both are hidden on every bind; only the last row can turn them back on below.
        holder.loadMoreBox.setVisibility(View.GONE);
        holder.loadMoreButton.setVisibility(View.GONE);
        holder.postBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postSelectedListener.onPostSelected(theWpPost, position);
            }
        });
        // Applies only to the last position, e.g. with 10 posts only position 9, and only when a
        // scroll listener has been set.
        if (infiniteScrollListener != null && position == wpPostList.size() - 1) {
            if (infiniteScrollListener.loading) {
                holder.loadMoreBox.setVisibility(View.VISIBLE);
            } else {
                holder.loadMoreBox.setVisibility(View.GONE);
            }
            // The button appears only when no load is running and more posts remain; while
            // loading, only the box shows, and once everything is loaded neither appears.
            if (!infiniteScrollListener.loading && !infiniteScrollListener.allPostLoaded) {
                holder.loadMoreButton.setVisibility(View.VISIBLE);
                holder.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Loading more goes through PostSelectedListener rather than the scroll
                        // listener, so the screen that handles taps also handles manual paging.
                        postSelectedListener.loadMoreFromCategory();
                    }
                });
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imgPost;

        private AppCompatTextView tvPostTitle;
        private AppCompatTextView tvPostExcerpt;
        private LinearLayout postBox;
        private RelativeLayout loadMoreBox;
        private AppCompatButton loadMoreButton;


        public ViewHolder(View itemView, int cardType) {
            super(itemView);

            imgPost = itemView.findViewById(R.id.post_img);
            tvPostTitle = itemView.findViewById(R.id.post_title);
            tvPostExcerpt = itemView.findViewById(R.id.post_excerpt);
            postBox = itemView.findViewById(R.id.post_box);
            loadMoreBox = itemView.findViewById(R.id.post_load_more_box);
            loadMoreButton = itemView.findViewById(R.id.post_load_more_button);
            // Starts hidden; onBindViewHolder decides on each bind whether the last card shows it.
            loadMoreButton.setVisibility(View.GONE);
        }
    }
}
