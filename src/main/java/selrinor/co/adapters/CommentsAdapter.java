/*
 * Shows top-level comments in a RecyclerView, with each comment's replies drawn inside its own
 * row. The caller supplies the parent list and a map from a parent's ID to its replies.
 * onBindViewHolder reads that map for each parent, inflates one reply row per entry into the
 * holder's repliesList, and keeps the list hidden until the row's view-replies label is tapped.
 * Tapping a row's reply icon passes the comment to the CommentReplyListener, which handles the
 * reply itself.
 */
package selrinor.co.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import selrinor.co.R;
import selrinor.co.wpmodels.WpComment;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentsViewHolder> {

    /**
     * Circle drawables picked at random for the colored dot beside each comment; purple is listed
     * twice, so it comes up twice as often as each other color (2 in 6).
     */
    private int[] badgeBackgrounds = {
            R.drawable.circle_red,
            R.drawable.circle_blue,
            R.drawable.circle_green,
            R.drawable.circle_purple,
            R.drawable.circle_purple,
            R.drawable.circle_grey
    };
    private List<WpComment> parentComments;
    /**
     * Replies keyed by the parent comment's ID; onBindViewHolder reads the entry for every parent
     * in parentComments and iterates it directly, so a parent with no replies is given an empty
     * list here.
     */
    private HashMap<Integer, List<WpComment>> childrenComments;
    private Context context;

    private CommentReplyListener commentReplyListener;

    public CommentsAdapter(Context context, List<WpComment> parentComments, HashMap<Integer, List<WpComment>> childrenComments, CommentReplyListener commentReplyListener) {
        this.parentComments = parentComments;
        this.childrenComments = childrenComments;
        this.context = context;
        this.commentReplyListener = commentReplyListener;
    }

    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_comment, parent, false);
        return new CommentsViewHolder(v);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(final CommentsViewHolder holder, final int position) {
        // A fresh random index is drawn on every bind, so a comment's dot color can change when
        // the row is bound again; the same index colors the dots of all its replies, which ties
        // them visually to the parent.
        Random random = new Random();
        int badgeIndex = random.nextInt(badgeBackgrounds.length);
        final WpComment wpComment = parentComments.get(position);
        holder.dotImageView.setImageResource(badgeBackgrounds[badgeIndex]);
        // Only the avatar URL is checked; when it is null, no image is loaded and the view keeps
        // whatever it already shows.
        final String avatar = wpComment.getAvatar().getSourceUrl();
        if (avatar != null) {
            Glide.with(context).load(avatar).into(holder.commentImg);
        }
        // Author names and content arrive as HTML, so fromHtml turns markup and entities into
        // display text, e.g. "A &amp; B" shows as "A & B".
        holder.commentName.setText(Html.fromHtml(wpComment.getAuthorName()));
        holder.commentDate.setText(wpComment.getFormattedDate());
        holder.commentText.setText(Html.fromHtml(wpComment.getContent().getRendered()));
        holder.replyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentReplyListener.onPerformReply(wpComment);
            }
        });
        final List<WpComment> replies = childrenComments.get(wpComment.getID());
        // Each reply gets a newly inflated row appended to repliesList. Nothing in this adapter
        // removes these rows, so reusing the holder for another comment would stack both sets;
        // setIsRecyclable(false) below prevents that reuse.
        for (WpComment reply : replies) {

            // Inflate the reply row
            View replyView = View.inflate(context, R.layout.single_comment_reply, null);
            AppCompatImageView dot = replyView.findViewById(R.id.comment_reply_dot);
            dot.setImageResource(badgeBackgrounds[badgeIndex]);
            ((AppCompatTextView) replyView.findViewById(R.id.comment_reply_comment)).setText(Html.fromHtml(reply.getContent().getRendered()));
            ((AppCompatTextView) replyView.findViewById(R.id.comment_reply_name)).setText(Html.fromHtml(reply.getAuthorName()));

            // Add it to the replies list
            holder.repliesList.addView(replyView, LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        }
        // Both start hidden; the label is shown only when there is at least one reply, and the
        // list itself only after the label is tapped.
        holder.repliesList.setVisibility(View.GONE);
        holder.commentViewReplies.setVisibility(View.GONE);
        if (replies.size() > 0) {
            holder.commentViewReplies.setVisibility(View.VISIBLE);
            // Appends the count to the label's existing text, e.g. three replies add " (3)" after
            // the layout's label.
            holder.commentViewReplies.append(" (" + replies.size() + ")");
            holder.commentViewReplies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.repliesList.setVisibility(View.VISIBLE);
                }
            });
        }
        // Keeps RecyclerView from handing this holder to another position, so its appended label
        // text and inflated reply rows stay with this comment.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return parentComments.size();
    }

    class CommentsViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView dotImageView, commentImg, replyImg;
        AppCompatTextView commentName, commentDate, commentText, commentViewReplies;
        LinearLayoutCompat repliesList;

        public CommentsViewHolder(View itemView) {
            super(itemView);
            dotImageView = itemView.findViewById(R.id.single_comment_dot);
            commentImg = itemView.findViewById(R.id.single_comment_img);
            replyImg = itemView.findViewById(R.id.single_comment_reply);
            commentName = itemView.findViewById(R.id.single_comment_name);
            commentDate = itemView.findViewById(R.id.single_comment_date);
            commentText = itemView.findViewById(R.id.single_comment_comment);
            commentViewReplies = itemView.findViewById(R.id.single_comment_view_replies);
            repliesList = itemView.findViewById(R.id.single_comment_reply_list);
        }
    }

    /**
     * Implemented by the screen that hosts the list; onPerformReply is called from the reply icon
     * here, while sendReply is not called anywhere in this adapter.
     */
    public interface CommentReplyListener {
        void onPerformReply(WpComment comment);

        void sendReply(WpComment comment, String name, String email, String reply);
    }
}
