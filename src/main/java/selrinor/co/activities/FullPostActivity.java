/*
 * Shows one post in full: the header is filled at once from the post summary passed in the intent,
 * then the full post is fetched and its HTML is shown in a WebView. onCreate wires the views and
 * the comment bottom sheet, then runs setWebView, bindPost and loadFullPost in that order. A
 * successful full-post load stores selectedWpFullPost, which loadComments, sharing and comment
 * posting rely on, and then fills the bottom sheet with comments. Replies typed in the sheet come
 * back through commentReplyListener to postReply, which reloads the comments on success. The
 * colours of the header image's palette are pushed to the toolbar scrim, the comments button, the
 * status bar and the sheet.
 */
package selrinor.co.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import selrinor.co.R;
import selrinor.co.adapters.CommentsAdapter;
import selrinor.co.fragments.FullPostCommentBottomSheet;
import selrinor.co.rest.RetrofitUtil;
import selrinor.co.utils.ColorUtils;
import selrinor.co.utils.PaletteBitmap;
import selrinor.co.utils.PaletteBitmapTranscoder;
import selrinor.co.utils.WebHelper;
import selrinor.co.wpmodels.WpComment;
import selrinor.co.wpmodels.WpFullPost;
import selrinor.co.wpmodels.WpPost;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FullPostActivity extends AppCompatActivity {

    /**
     * Summary post read from the launching intent; its ID drives every request here and its
     * embedded data fills the header. It stays null if the extra is missing.
     */
    WpPost selectedPost;
    AppCompatImageView postImageView;
    AppCompatTextView postTitle;
    AppCompatTextView postAuthor;
    AppCompatTextView postCategory;
    AppCompatTextView postDate;
    ProgressBar progressBar;
    WebView webView;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * Theme colour, used as the palette fallback and as the bottom sheet's starting colour until
     * an image palette replaces it.
     */
    int defaultColor;
    int paletteColor;

    AppBarLayout appBarLayout;
    FloatingActionButton floatingActionButton;

    LinearLayoutCompat seeComments;
    LinearLayoutCompat loadingPostComment;

    FullPostCommentBottomSheet fullPostCommentBottomSheet;

    AppCompatImageView postToolbarBack;
    /**
     * Set only in the success callback of loadFullPost and null until then; loadComments and the
     * share button both check it.
     */
    WpFullPost selectedWpFullPost;

    /**
     * Collects the subscriptions of the full-post and comment loads so onDestroy can cancel them
     * together.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Passes the post as a parcelable extra under "post", the same key onCreate reads back.
     */
    public static void showFullPost(Activity activity, WpPost wpPost) {
        Intent intent = new Intent(activity, FullPostActivity.class);
        intent.putExtra("post", wpPost);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_post);

        if (getIntent() != null) {
            selectedPost = getIntent().getParcelableExtra("post");
        }

        defaultColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        postImageView = findViewById(R.id.full_post_img);
        postToolbarBack = findViewById(R.id.full_post_back);
        postTitle = findViewById(R.id.full_post_title);
        postAuthor = findViewById(R.id.full_post_author);
        postCategory = findViewById(R.id.full_post_category);
        postDate = findViewById(R.id.full_post_date);
        progressBar = findViewById(R.id.full_post_progress_bar);
        webView = findViewById(R.id.full_post_webview);
        toolbar = findViewById(R.id.full_post_toolbar);
        collapsingToolbarLayout = findViewById(R.id.full_post_collapse_toolbar);
        appBarLayout = findViewById(R.id.full_post_app_bar);
        floatingActionButton = findViewById(R.id.full_post_fab);
        seeComments = findViewById(R.id.full_post_see_comments);
        loadingPostComment = findViewById(R.id.full_post_loading_comments);

        // One sheet instance is created and reused for every opening; it receives the reply
        // listener, the post and the starting colour before it is ever shown.
        fullPostCommentBottomSheet = new FullPostCommentBottomSheet();
        fullPostCommentBottomSheet.setCommentReplyListener(commentReplyListener);
        fullPostCommentBottomSheet.setSelectedPost(selectedPost);
        fullPostCommentBottomSheet.setDefaultColor(defaultColor);

        postToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        seeComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fullPostCommentBottomSheet != null) {
                    fullPostCommentBottomSheet.show(getSupportFragmentManager(), "comments");
                }

            }
        });


        // The comments button stays hidden until the full post has loaded; loadFullPost reveals it
        // after a delay.
        seeComments.setVisibility(View.GONE);


        // The WebView must be configured before loadFullPost can load HTML into it, while bindPost
        // fills the header from data already at hand during the request.
        setWebView();
        bindPost();
        loadFullPost();

        // Sharing needs the page URL of the full post, so until that request has succeeded the
        // button only shows an error toast.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedWpFullPost != null) {
                    sharePost();
                } else {
                    Toast.makeText(FullPostActivity.this, getString(R.string.error_post), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Cancels the requests still running, so no callback reaches the closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Sends the post's page URL as plain text through the system chooser; callers must ensure
     * selectedWpFullPost is set, as the button listener does.
     */
    public void sharePost() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, selectedWpFullPost.getPageUrl());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.menu_share)));
    }


    /**
     * Enables JavaScript and DOM storage for scripts inside the post HTML, fits content to the
     * screen width with overview mode and a single-column layout, and makes the background
     * transparent so the layout behind shows through.
     */
    public void setWebView() {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultFontSize(16);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    }

    /**
     * Forwards the sheet's reply form to postReply; onPerformReply needs no action here.
     */
    CommentsAdapter.CommentReplyListener commentReplyListener = new CommentsAdapter.CommentReplyListener() {
        @Override
        public void sendReply(WpComment commentReplyTo, String author, String email, String replyText) {

            postReply(commentReplyTo, author, email, replyText);
        }

        @Override
        public void onPerformReply(WpComment replyPerformAt) {

        }
    };

    /**
     * Sends a top-level comment, or a reply when commentReplyTo is not null, then reloads the
     * comments so the sheet shows the new entry.
     */
    public void postReply(WpComment commentReplyTo, String author, String email, String content) {


        Observable<WpComment> wpCommentObservable = RetrofitUtil.getApiInterface().postACommentObservable(author, email, content, selectedPost.getID());

        // A parent comment switches to the reply endpoint, which also takes the parent's ID.
        if (commentReplyTo != null) {
            wpCommentObservable = RetrofitUtil.getApiInterface().postACommentReplyObservable(author, email, content, selectedPost.getID(), commentReplyTo.getID());
        }

        // While sending, the comments button is swapped for a loading row and the sheet is closed;
        // both callbacks swap them back.
        seeComments.setVisibility(View.GONE);
        loadingPostComment.setVisibility(View.VISIBLE);
        fullPostCommentBottomSheet.dismiss();

        // The request runs on the IO scheduler and its callbacks on the main thread, so they can
        // touch views.
        wpCommentObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<WpComment>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WpComment wpComment) {

                        Toast.makeText(FullPostActivity.this, getString(R.string.comment_successful), Toast.LENGTH_SHORT).show();
                        loadingPostComment.setVisibility(View.GONE);
                        seeComments.setVisibility(View.VISIBLE);
                        loadComments();
                    }

                    // On failure the comments button returns so the user can open the sheet and
                    // try again; the error message is logged.
                    @Override
                    public void onError(Throwable e) {

                        Toast.makeText(FullPostActivity.this, getString(R.string.comment_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        Log.d("commentError", String.valueOf(e.getMessage()));
                        loadingPostComment.setVisibility(View.GONE);
                        seeComments.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Fetches the full post by the summary post's ID, shows its processed HTML, then starts the
     * comment load.
     */
    public void loadFullPost() {

        progressBar.setVisibility(View.VISIBLE);

        RetrofitUtil.getApiInterface().getPostDetailsObservable(selectedPost.getID())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<WpFullPost>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(WpFullPost wpFullPost) {

                        // Stored before loadComments runs at the end of this callback, because
                        // loadComments returns early while it is null.
                        selectedWpFullPost = wpFullPost;
                        progressBar.setVisibility(View.GONE);
                        // The rendered HTML is parsed with Jsoup and rewritten by WebHelper before
                        // display.
                        Document source = Jsoup.parse(wpFullPost.getContent().getRendered());

                        String modifyHtml = WebHelper.docToBetterHTML(source, FullPostActivity.this);
                        // Relative links in the post HTML resolve against this base, the post's own
                        // page.
                        String baseUrl = wpFullPost.getPageUrl();

                        // Loads the HTML as UTF-8 text with the post page as base and an empty
                        // history URL.
                        webView.loadDataWithBaseURL(baseUrl, modifyHtml, "text/html", "utf-8", "");
                        // The comments button appears 1000 ms after the HTML is handed to the
                        // WebView, not when loading finishes.
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                seeComments.setVisibility(View.VISIBLE);

                            }
                        }, 1000);

                        //Load the comments

                        loadComments();
                    }

                    // On failure the comments button stays hidden and selectedWpFullPost stays
                    // null, so the share button keeps showing its error toast.
                    @Override
                    public void onError(Throwable e) {

                        progressBar.setVisibility(View.GONE);
                        Snackbar.make(webView, getString(R.string.error_post), Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads the post's comments and replies and hands the list to the bottom sheet; it does
     * nothing until the full post is known.
     */
    public void loadComments() {


        if (selectedWpFullPost == null) {

            return;
        }

        // The request URL is the href of the first replies link of the full post, so that list
        // must have at least one entry.
        String pageUrl = selectedWpFullPost.getLinks().getRepliesList().get(0).getHref();

        RetrofitUtil.getApiInterface().getCommentsAndRepliesObservable(pageUrl, 100)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<WpComment>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    // Replaces the sheet's comment list with the response each time, including
                    // after a posted reply.
                    @Override
                    public void onNext(List<WpComment> wpComments) {

                        Log.d("FullPOst", wpComments.toString());
                        fullPostCommentBottomSheet.setAllComments(wpComments);
                    }

                    // Failure is only logged; the sheet keeps whatever comments it already had.
                    @Override
                    public void onError(Throwable e) {

                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Fills the header from the summary post; with no post it leaves the header as laid out.
     */
    public void bindPost() {

        if (selectedPost == null) {

            //Failed to load post
        } else {

            // Html.fromHtml renders HTML entities in the title; the same text goes to the
            // collapsing toolbar for its collapsed state.
            String title = selectedPost.getTitle().getRendered();

            postTitle.setText(Html.fromHtml(title));
            collapsingToolbarLayout.setTitle(Html.fromHtml(title));

            String imgUrl = null;

            // A URL is taken only when the first featured media has media details and a non-null
            // full-size source URL; otherwise the brand image is shown and the colours are left
            // unchanged.
            if (selectedPost.getEmbedded().getWpFeaturedMedias().size() > 0) {

                if (selectedPost.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null
                        && selectedPost.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null) {

                    imgUrl = selectedPost.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
                }
            }

            if (imgUrl != null) {

                // The transcoder turns the bitmap into a PaletteBitmap carrying both the bitmap
                // and its palette, so setResource can show the image and recolour the screen in
                // one step; a white image shows while loading and on error.
                Glide.with(this)
                        .load(imgUrl)
                        .asBitmap()
                        .transcode(new PaletteBitmapTranscoder(FullPostActivity.this), PaletteBitmap.class)
                        .fitCenter()
                        .placeholder(R.drawable.white_img)
                        .error(R.drawable.white_img)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new ImageViewTarget<PaletteBitmap>(postImageView) {
                            @Override
                            protected void setResource(PaletteBitmap resource) {

                                view.setImageBitmap(resource.bitmap);
                                changeColorScheme(resource.palette);
                            }
                        });

            } else

            {

                Glide.with(this)
                        .load(R.drawable.brand_image)
                        .into(postImageView);
            }


            // Category is the name of the first term in the first terms group, or "default" when
            // there are no groups or the name is null.
            String categoryName = null;

            if (selectedPost.getEmbedded().getWpTerms().size() >= 1) {

                categoryName = selectedPost.getEmbedded().getWpTerms().get(0).get(0).getName();
            }

            if (categoryName == null) {

                categoryName = "default";
            }

            postCategory.setText(Html.fromHtml(categoryName));

            postDate.setText(selectedPost.getFormattedDate());

            // Author is the first embedded author's name, or an empty string when there is none or
            // it is null.
            String authorName = null;

            if (selectedPost.getEmbedded().getAuthors().size() >= 1) {

                authorName = selectedPost.getEmbedded().getAuthors().get(0).getName();
            }

            if (authorName == null) {

                authorName = "";
            }

            postAuthor.setText(Html.fromHtml(authorName));


        }
    }

    /**
     * Picks the palette's dark muted colour, which falls back to defaultColor when the palette has
     * no such swatch, and applies it to the toolbar scrim, the comments button, the status bar and
     * the bottom sheet.
     */
    private void changeColorScheme(Palette palette) {

        paletteColor = palette.getDarkMutedColor(defaultColor);

        collapsingToolbarLayout.setContentScrimColor(paletteColor);
        seeComments.setBackgroundColor(paletteColor);

        // Status bar colour can only be set on Lollipop and up. It is left at the theme colour when
        // no palette colour was found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && paletteColor != defaultColor) {

            getWindow().setStatusBarColor(ColorUtils.manipulateColor(paletteColor, 0.32f));
        }

        //Change bottomsheet color

        if (fullPostCommentBottomSheet != null) {

            // The sheet is recoloured after the change, which also replaces the theme colour it
            // received in onCreate.
            fullPostCommentBottomSheet.setDefaultColor(paletteColor);
        }

    }


}
