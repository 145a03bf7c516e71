/*
 * Shows a post's comments in a bottom sheet dialog, with top-level comments and their direct
 * replies grouped beneath them, and lets the user write a new comment or a reply. setAllComments
 * splits the flat comment list into parentComments and a map from parent ID to replies. The
 * adapter built in onCreateDialog holds those same two collections, so later calls refill them in
 * place and only notify it. A successful post from postReply puts the new comment first and
 * rebuilds the grouping through setAllComments. selectedPost must be set before any submit,
 * because postReply reads its ID.
 */
package selrinor.co.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import selrinor.co.R;
import selrinor.co.adapters.CommentsAdapter;
import selrinor.co.rest.RetrofitUtil;
import selrinor.co.utils.TextUtilities;
import selrinor.co.wpmodels.WpComment;
import selrinor.co.wpmodels.WpPost;

public class FullPostCommentBottomSheet extends BottomSheetDialogFragment {

    //comments
    private List<WpComment> parentComments = new ArrayList<>(), allComments = new ArrayList<>();
    /**
     * Keyed by a top-level comment's ID, holding that comment's direct replies. LinkedHashMap
     * keeps keys in the order parents were added. This map and parentComments are passed by
     * reference to the adapter, so they are cleared and refilled rather than replaced.
     */
    private HashMap<Integer, List<WpComment>> childrenComments = new LinkedHashMap<>();

    private CommentsAdapter commentsAdapter;
    /**
     * Posting from the submit button happens only when this is non-null; otherwise it is only
     * stored.
     */
    private CommentsAdapter.CommentReplyListener commentReplyListener;
    private WpPost selectedPost;

    private BottomSheetBehavior bottomSheetBehavior;

    private BottomSheetDialog bottomSheetDialog;
    private Toolbar toolbar;
    private AppCompatImageView toolbarClose;
    private AppCompatTextView toolbarTitle, toolbarWriteComment;

    private RecyclerView commentsRecycler;
    private TextInputEditText commentInputName, commentInputEmail, commentInputComment;
    private CardView commentInputBox;
    private AppCompatImageView commentInputClose;
    private AppCompatTextView commentInputSubmitDesc;
    private LinearLayoutCompat commentInputSubmit, commentLoadingPost;

    /**
     * Colour int used for the submit and loading backgrounds and for the toolbar in both its
     * collapsed and expanded styling.
     */
    private int defaultColor;

    /**
     * Set all comments which has the active post
     */
    public void setAllComments(List<WpComment> allComments) {
        // The list is kept as given, not copied; postReply later builds a new list from it.
        this.allComments = allComments;

        // Cleared in place because the adapter holds these same instances; assigning new
        // collections would leave the adapter showing stale data.
        parentComments.clear();
        childrenComments.clear();

        for (WpComment parentComment : this.allComments) {

            // Only comments with parent 0 are top-level. A reply whose parent is itself a reply
            // lands in no list, since replies are collected only for top-level parents.
            if (parentComment.getParent().intValue() == 0) {

                parentComments.add(parentComment);

                List<WpComment> replies = new ArrayList<>();

                // Scans the whole list once per top-level comment, e.g. 3 parents among 50
                // comments make 150 checks. Replies keep the order they have in allComments.
                for (WpComment reply : this.allComments) {

                    if (parentComment.getID().intValue() == reply.getParent().intValue()) {
                        replies.add(reply);
                    }
                }

                // Every top-level comment gets an entry, an empty list when it has no replies; a
                // repeated ID overwrites the earlier entry.
                childrenComments.put(parentComment.getID().intValue(), replies);
            }
        }

        // Before onCreateDialog runs there is no dialog or adapter, so only the data is stored and
        // the views read it when they are built.
        if (bottomSheetDialog != null) {
            if (commentsAdapter != null) {
                commentsAdapter.notifyDataSetChanged();

                // Same rule as at dialog creation: with no top-level comments the input box opens
                // in new-comment mode and the list is hidden.
                if (parentComments.size() > 0) {
                    commentInputBox.setVisibility(View.GONE);
                    commentsRecycler.setVisibility(View.VISIBLE);
                } else {
                    showCommentInputBox(false);
                    commentsRecycler.setVisibility(View.GONE);
                }

                prepareToolbar();
            }
        }
    }

    /**
     * Set comment reply listener
     */
    public void setCommentReplyListener(CommentsAdapter.CommentReplyListener commentReplyListener) {
        this.commentReplyListener = commentReplyListener;
    }

    /**
     * Set selected post which has comments
     */
    public void setSelectedPost(WpPost selectedPost) {
        this.selectedPost = selectedPost;
    }

    /**
     * Set default theme color
     */
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The superclass creates the BottomSheetDialog; the custom layout becomes its content, and
        // the field lets setAllComments tell that the views exist.
        bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View sheetView = View.inflate(getContext(), R.layout.fragment_full_post_comments, null);
        bottomSheetDialog.setContentView(sheetView);

        //toolbar
        toolbar = sheetView.findViewById(R.id.comments_sheet_toolbar);
        toolbarClose = sheetView.findViewById(R.id.comments_sheet_toolbar_close);
        toolbarTitle = sheetView.findViewById(R.id.comments_sheet_toolbar_title);
        toolbarWriteComment = sheetView.findViewById(R.id.comments_sheet_toolbar_write_comment);

        // One-element array so the anonymous listeners below can share and change the reply
        // target; null means a new top-level comment.
        final WpComment[] selectedParent = {null};
        toolbarWriteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops any reply target chosen earlier, so the next submit posts a top-level
                // comment.
                selectedParent[0] = null;
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                showCommentInputBox(false);
            }
        });

        toolbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //bottom sheet behavior
        bottomSheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());
        // The collapsed height is chosen by the library.
        bottomSheetBehavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);
        // Restyles the toolbar on each state change except hidden; a swipe to hidden closes the
        // fragment.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                if (newState != BottomSheetBehavior.STATE_HIDDEN) {
                    prepareToolbar(); //update toolbar for the new sheet state
                } else {
                    dismiss();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        //full blown reply
        CommentsAdapter.CommentReplyListener replyListener = new CommentsAdapter.CommentReplyListener() {
            @Override
            public void sendReply(WpComment reply, String name, String email, String message) {

            }

            // Called by the adapter when a comment's reply action is used: it expands the sheet,
            // stores the target for the submit button and shows a toast with the reply_to string
            // and the author's name.
            @Override
            public void onPerformReply(WpComment parentComment) {

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                selectedParent[0] = parentComment;
                showCommentInputBox(true);
                Toast.makeText(getContext(), getString(R.string.reply_to) + " " + parentComment.getAuthorName(), Toast.LENGTH_SHORT).show();
            }
        };

        //recycler view
        commentsRecycler = sheetView.findViewById(R.id.comments_sheet_recycler);

        // The adapter receives the live parentComments list and childrenComments map, which
        // setAllComments refills later.
        commentsAdapter = new CommentsAdapter(getContext(), parentComments, childrenComments, replyListener);
        commentsRecycler.setAdapter(commentsAdapter);
        commentsRecycler.setItemAnimator(new DefaultItemAnimator());
        commentsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        commentsAdapter.notifyDataSetChanged();

        //comment input box
        commentInputBox = sheetView.findViewById(R.id.comments_sheet_input_box);
        commentInputClose = sheetView.findViewById(R.id.comments_sheet_input_box_close);
        commentInputName = sheetView.findViewById(R.id.comments_sheet_input_name);
        commentInputEmail = sheetView.findViewById(R.id.comments_sheet_input_email);
        commentInputComment = sheetView.findViewById(R.id.comments_sheet_input_comment);
        commentInputSubmitDesc = sheetView.findViewById(R.id.comments_sheet_input_desc);
        commentLoadingPost = sheetView.findViewById(R.id.comments_sheet_loading_comments);
        commentInputSubmit = sheetView.findViewById(R.id.comments_sheet_input_submit);

        commentInputSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A failed check has already shown its own toast; the fields are left as typed.
                if (!validateCommentInputs()) {
                    return;
                }

                // Name, email and text are trimmed before sending, and the current reply target
                // decides which endpoint postReply uses.
                if (commentReplyListener != null) {
                    postReply(selectedParent[0], commentInputName.getText().toString().trim(),
                            commentInputEmail.getText().toString().trim(),
                            commentInputComment.getText().toString().trim());
                }
            }
        });

        // The loading row starts hidden; its visibility serves as the in-flight flag read by the
        // close button.
        commentLoadingPost.setVisibility(View.GONE);

        commentInputClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a post is in flight the box stays open and a toast is shown instead.
                if (commentLoadingPost.getVisibility() == View.VISIBLE) {
                    Toast.makeText(getContext(), getString(R.string.posting_comment), Toast.LENGTH_SHORT).show();
                } else {
                    commentInputBox.setVisibility(View.GONE);
                }
            }
        });

        // Applied only here, so setDefaultColor must run before the dialog is created for these
        // two views to use it.
        commentLoadingPost.setBackgroundColor(defaultColor);
        commentInputSubmit.setBackgroundColor(defaultColor);

        //show comments or comment input box
        if (parentComments.size() > 0) {
            commentInputBox.setVisibility(View.GONE);
            commentsRecycler.setVisibility(View.VISIBLE);
        } else {
            showCommentInputBox(false);
            commentsRecycler.setVisibility(View.GONE);
        }

        prepareToolbar();

        return bottomSheetDialog;
    }

    /**
     * Checks name, email and comment in that order and stops at the first failure, showing one
     * toast for it; the email check goes through TextUtilities.isValidEmail.
     */
    private boolean validateCommentInputs() {

        if (commentInputName.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.valid_name), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!TextUtilities.isValidEmail(commentInputEmail.getText().toString())) {
            Toast.makeText(getContext(), getString(R.string.vaild_email), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (commentInputComment.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.valid_comment), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Only swaps the submit label between the reply and comment strings and shows the box; it does
     * not clear the fields or change the reply target.
     */
    private void showCommentInputBox(boolean isForReply) {
        String desc = (isForReply) ? getString(R.string.post_reply) : getString(R.string.post_comment);

        commentInputSubmitDesc.setText(desc);
        commentInputBox.setVisibility(View.VISIBLE);
    }

    private void prepareToolbar() {
        // Reached from setAllComments and the sheet callback, possibly while the fragment is
        // detached, where getString and getContext cannot be used, so it returns early.
        if (!isAdded()) {
            return;
        }

        //set the title
        if (parentComments.size() > 0) {
            toolbarTitle.setText(getString(R.string.comments));
        } else {
            toolbarTitle.setText(getString(R.string.no_comments));
        }

        //toolbar behavior for collapsed mode
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            // Collapsed style: white bar, no close button, accent colour on the write action.
            toolbarClose.setVisibility(View.GONE);
            toolbar.setBackgroundResource(android.R.color.white);
            toolbarWriteComment.setTextColor(defaultColor);
            toolbarTitle.setTextColor(getContext().getResources().getColor(android.R.color.black));
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // Expanded style: accent bar with white text and a close button. Other states such as
            // dragging or settling keep the last styling.
            toolbarClose.setVisibility(View.VISIBLE);
            toolbar.setBackgroundColor(defaultColor);
            toolbarWriteComment.setTextColor(getContext().getResources().getColor(android.R.color.white));
            toolbarTitle.setTextColor(getContext().getResources().getColor(android.R.color.white));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Uses the reply endpoint when parentComment is non-null and the top-level endpoint otherwise,
     * both keyed by selectedPost's ID. The submit button is replaced by the loading row until the
     * request ends.
     */
    public void postReply(WpComment parentComment, String name, String email, String comment) {

        Observable<WpComment> postCommentObservable = RetrofitUtil.getApiInterface()
                .postACommentObservable(name, email, comment, selectedPost.getID());

        if (parentComment != null) {
            postCommentObservable = RetrofitUtil.getApiInterface()
                    .postACommentReplyObservable(name, email, comment, selectedPost.getID(), parentComment.getID());
        }

        commentInputSubmit.setVisibility(View.GONE);
        commentLoadingPost.setVisibility(View.VISIBLE);

        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks may touch views.
        postCommentObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<WpComment>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WpComment comment) {

                        // The new comment goes first and the whole grouping is rebuilt; a reply
                        // reaches its parent's list through its parent ID and lands at the front
                        // of that list.
                        List<WpComment> commentList = new ArrayList<>();
                        commentList.add(comment);
                        commentList.addAll(allComments);

                        setAllComments(commentList);

                        // setAllComments runs even when detached, so the data stays current; the
                        // toast and view updates after this need an attached fragment.
                        if (!isAdded()) {
                            return;
                        }

                        Toast.makeText(getActivity(), getString(R.string.comment_successful), Toast.LENGTH_SHORT).show();
                        commentLoadingPost.setVisibility(View.GONE);
                        commentInputSubmit.setVisibility(View.VISIBLE);

                        // Hides the box 300 ms later; the fields keep their text.
                        commentInputBox.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                commentInputBox.setVisibility(View.GONE);
                            }
                        }, 300);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // On failure the inputs stay as typed and the submit button returns so the
                        // user can try again.
                        if (!isAdded()) {
                            return;
                        }

                        Toast.makeText(getActivity(), getString(R.string.comment_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        commentLoadingPost.setVisibility(View.GONE);
                        commentInputSubmit.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
