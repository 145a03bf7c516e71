/*
 * Pages through featured posts in a ViewPager, one inflated card per post showing its decoded
 * title and featured image. instantiateItem builds and attaches the page and returns the view
 * itself as the page key. isViewFromObject matches that key by identity, and destroyItem removes
 * the view again. Tapping a page reports the post and its position to the shared
 * PostSelectedListener.
 */
package selrinor.co.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import selrinor.co.R;
import selrinor.co.utils.Corner_Image;
import selrinor.co.wpmodels.WpPost;

public class FeaturedPostAdapter extends PagerAdapter {

    private List<WpPost> featuredWpPost;
    private WpPostAdapter.PostSelectedListener postSelectedListener;

    public FeaturedPostAdapter(List<WpPost> featuredWpPost, WpPostAdapter.PostSelectedListener postSelectedListener) {
        this.featuredWpPost = featuredWpPost;
        this.postSelectedListener = postSelectedListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View postView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_post_viewpager, container, false);
        bindView(postView, position);
        container.addView(postView);
        return postView;
    }

    @Override
    public int getCount() {
        return featuredWpPost.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @SuppressWarnings({"unused", "CodeBlock2Expr"})
    private void bindView(View inflatedView, final int position) {
        Context context = inflatedView.getContext();
        Corner_Image postImageView = inflatedView.findViewById(R.id.post_img_viewpager);
        AppCompatTextView postTitleView = inflatedView.findViewById(R.id.post_title_viewpager);

        WpPost wpPost = featuredWpPost.get(position);
        postTitleView.setText(Html.fromHtml(wpPost.getTitle().getRendered()));
        // Uses the full-size source URL of the first featured media when the post has one with
        // media details; otherwise image stays null.
        String image = wpPost.getEmbedded().getWpFeaturedMedias().size() > 0 &&
                wpPost.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null ? wpPost.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() : null;
        if (image != null){
            // DiskCacheStrategy.ALL keeps both the downloaded original and the resized result on
            // disk, so returning to a page can be served from the cache.
            Glide.with(context).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).into(postImageView);
        }else{
            // A post without an image still loads a plain white drawable, which replaces anything
            // already in the view.
            Glide.with(context).load(R.drawable.white_img).into(postImageView);
        }
        inflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post is looked up again at click time, in the same list, by the captured
                // position.
                postSelectedListener.onPostSelected(featuredWpPost.get(position), position);
            }
        });

    }
}
