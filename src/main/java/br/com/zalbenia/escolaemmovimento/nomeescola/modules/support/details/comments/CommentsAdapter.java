/*
 * Binds a comments screen to a RecyclerView through CursorRecyclerAdapter. bindHeader draws the
 * requisition summary, bindItem turns each cursor row into a chat bubble through CommentParser,
 * and bindFooter shows or hides the load-more row. The header reads the requisition set by
 * setRequisition, and comment rows read the shared cursor, which isSameSender moves to inspect
 * neighbouring rows when grouping messages. Clicks on the header and on comments reach the
 * ItemClickListener with the adapter position minus one, which maps comment rows to cursor
 * indexes.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.details.comments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.json.CommentParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.supports.adapters.RequisitionAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.CursorRecyclerAdapter;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.Date;

/**
 * Comment list with a header row, one row per cursor comment and a trailing load-more row.
 * The user's comments sit on the right, others on the left, and consecutive messages from the same
 * sender are grouped.
 */
public class CommentsAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    private ItemClickListener listener;
    private Activity activity;
    private RequestView requisition;
    /**
     * Controls only the footer's visibility. It starts true and changes through setShowLoadMore.
     */
    private boolean showLoadMore;

    public CommentsAdapter(Activity activity, ItemClickListener listener) {
        super(null, true, true);
        this.activity = activity;
        this.listener = listener;
        showLoadMore = true;
    }

    /**
     * Only views inside a LinearLayout take the gravity; for any other parent the call does
     * nothing.
     */
    private void setGravity(View view, int gravity) {
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams)view.getLayoutParams()).gravity = gravity;
        }
    }


    /**
     * Arguments are in dp and are converted to pixels here, so setMarginsDp(v, 0, 0, 0, 10) sets a
     * 10dp bottom margin. Views without margin layout params are left as they are.
     */
    private void setMarginsDp(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(AppHelper.dpToPx(activity.getResources(), l), AppHelper.dpToPx(activity.getResources(), t),
                    AppHelper.dpToPx(activity.getResources(), r), AppHelper.dpToPx(activity.getResources(), b));
        }
    }

    /**
     * Aligns the sender line, message text, attachment label and attachment box together: END for
     * the user's comments and START for others.
     */
    private void setRowGravity(CommentViewHolder holder, int gravity) {
        setGravity(holder.attachText, gravity);
        setGravity(holder.senderText, gravity);
        setGravity(holder.messageText, gravity);
        setGravity(holder.attachContainer, gravity);
    }

    /**
     * Moves the shared cursor, so callers must finish reading the current row first. Positions
     * outside the cursor (-1 before the first row, the count after the last) fail moveToPosition
     * and give false. So do unreadable rows, system messages and a null profile on either side.
     * Rows match when their authors' user ids (getId()) are equal.
     */
    private boolean isSameSender(Cursor cursor, int position, Profile current) {

        if (cursor.moveToPosition(position)) {

            RequestState comment;

            try {
                comment = CommentParser.readComment(cursor);
            } catch (Exception e) {
                return false;
            }
            // Comparing against the author of the row being bound means a message is grouped only
            // with neighbours written by the same person, and a system message neighbour always
            // breaks a group.
            if (!comment.getType().matches("SISTEMA") && current != null && comment.getAuthor() != null) {
                return comment.getAuthor().getId() == current.getId();
            }
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // view types: 0 header, 1 comment, 2 load more
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.requisition_comments_item, parent, false);
            viewHolder = new CommentViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.requisition_comments_header, parent, false);
            // The header holder gets the activity for its tinted attachment icon.
            viewHolder = new HeaderViewHolder(view, activity);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_data_show_more, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }

        // Any view type other than 0, 1 or 2 returns null.
        return viewHolder;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        CommentViewHolder holder = (CommentViewHolder) viewHolder;

        RequestState comment;

        try {
            comment = CommentParser.readComment(cursor);
        } catch (Exception e) {
            // A row that CommentParser cannot read leaves the holder as it was last bound, since
            // nothing has been reset before this return.
            return;
        }

        // A recycled holder may last have shown a system message, so both states are reset before
        // one is chosen.
        holder.messageContainer.setVisibility(View.VISIBLE);
        holder.systemMessageText.setVisibility(View.GONE);
        // A system message replaces the whole bubble with a single text line and skips grouping,
        // avatars, badges and attachments.
        if (comment.getType().matches("SISTEMA")) {
            holder.messageContainer.setVisibility(View.GONE);
            holder.systemMessageText.setVisibility(View.VISIBLE);

            holder.systemMessageText.setText(comment.getText());
        } else {

            // Captured before the neighbour checks move the cursor away from this row.
            int position = cursor.getPosition();
            boolean previousIsSameSender = isSameSender(cursor, position-1, comment.getAuthor());
            boolean nextIsSameSender = isSameSender(cursor, position+1, comment.getAuthor());

            // Example: three messages in a row from one sender get 4dp, 4dp and 10dp bottom
            // margins, so the run stays tight and a larger gap follows its last message.
            if (nextIsSameSender) {
                setMarginsDp(holder.messageContainer, 0,0,0,4);
            } else {
                setMarginsDp(holder.messageContainer, 0,0,0,10);
            }

            // The name colour marks the user's own messages against everyone else's.
            if (comment.isCreatedByUser()) {
                holder.senderText.setTextColor(activity.getResources().getColor(R.color.message_color_sender_me));
            } else {
                holder.senderText.setTextColor(activity.getResources().getColor(R.color.message_color_sender_other));
            }

            // Only the first message of a run shows its avatar. Later ones use INVISIBLE rather
            // than GONE, so the bubbles keep the same indent.
            if (comment.isCreatedByUser()) {
                holder.leftIconContainer.setVisibility(View.GONE);
                holder.rightIconContainer.setVisibility(previousIsSameSender? View.INVISIBLE : View.VISIBLE);
            } else {
                holder.leftIconContainer.setVisibility(previousIsSameSender? View.INVISIBLE : View.VISIBLE);
                holder.rightIconContainer.setVisibility(View.GONE);
            }

            Profile profile = comment.getAuthor();

            // Without an author, no avatar is loaded and no gravity is set, so a recycled holder
            // keeps its previous alignment.
            if (profile != null) {
                if (comment.isCreatedByUser()) {
                    ImageHelper.loadRoundedAvatar(profile.getPhotoUrl(), profile.getName(), holder.rightIcon,  holder.rightIconText, activity);
                    setRowGravity(holder, Gravity.END);
                } else {
                    ImageHelper.loadRoundedAvatar(profile.getPhotoUrl(), profile.getName(), holder.leftIcon,  holder.leftIconText, activity);
                    setRowGravity(holder, Gravity.START);
                }
            }

            holder.messageText.setText(comment.getText());

            // A count of 1 uses the singular string; a count of 3, for example, fills the plural
            // format string with 3.
            if (comment.getCount() > 0) {
                holder.badgeContainer.setVisibility(View.VISIBLE);

                if (comment.getCount() == 1) {
                    holder.badgeText.setText(activity.getResources().getString(R.string.talk_item_unread_message));
                } else {
                    String base = activity.getResources().getString(R.string.talk_item_unread_messages);
                    holder.badgeText.setText(String.format(base, comment.getCount()));
                }
            } else {
                holder.badgeContainer.setVisibility(View.GONE);
            }

            // The name prefix appears only on the first message of a run. Later messages show only
            // the time, or nothing when the date cannot be parsed.
            String senderName = "";
            if (comment.getAuthor() != null && !previousIsSameSender) {
                senderName = AppHelper.capitalizeFirstWord(comment.getAuthor().getName()) + activity.getResources().getString(R.string.chat_sended_at);
            }

            try {
                // Any failure to parse or format the date drops the time and keeps only the name
                // prefix.
                Date resultDate = DateUtils.parseDate(comment.getCreationDate(), "yyyy-MM-dd HH:mm:ss");
                holder.senderText.setText(senderName + DateUtils.formatDate(resultDate, "dd/MM HH:mm"));
            } catch (Exception e) {
                holder.senderText.setText(senderName);
            }

            // TextUtils.isEmpty treats both null and an empty string as no attachment.
            if (TextUtils.isEmpty(comment.getAttachmentUrl())) {
                holder.attachContainer.setVisibility(View.GONE);
            } else {
                holder.attachContainer.setVisibility(View.VISIBLE);
                // OR-ing in the underline flag keeps the label's other paint flags.
                holder.attachText.setPaintFlags(holder.attachText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }

    }

    public void setRequisition(RequestView requisition) {
        this.requisition = requisition;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder viewHolder) {
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;

        // getDimensionPixelSize already returns pixels, so the sizes are applied with
        // COMPLEX_UNIT_PX to avoid scaling them twice.
        float bigFontSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_small_13);
        float normalSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_small);

        // setRequisition must have been called before the header binds, because requisition is
        // dereferenced here without a check. The shared list-row binding runs first, and the lines
        // below then set this header's own texts and sizes.
        RequisitionAdapter.bindRequisition(holder, requisition, false, activity);


        // The description line shows the channel name, or is cleared when there is no channel.
        holder.descriptionText.setText(requisition.getChannel() != null ? requisition.getChannel().getName() : "");

        String requester = activity.getResources().getString(R.string.req_requester);
        holder.requesterText.setText(requisition.getRequester() != null ? String.format(requester, requisition.getRequester().getName()) : "");
        holder.requesterText.setVisibility(View.VISIBLE);
        holder.requesterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigFontSize);

        // A missing client or an empty client name clears the line instead of formatting an empty
        // name.
        if (requisition.getClient() == null || TextUtils.isEmpty(requisition.getClient().getName())) {
            holder.channelNameText.setText("");
        } else {
            String about = activity.getResources().getString(R.string.req_about);
            holder.channelNameText.setText(String.format(about, requisition.getClient().getName()));
        }

        holder.channelNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigFontSize);

        holder.detailsDescriptionText.setText(requisition.getDescription());
        holder.lastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);

        try {
            Date resultDate = DateUtils.parseDate(requisition.getCreationDate(), "yyyy-MM-dd HH:mm:ss");
            holder.createDateText.setText(DateUtils.formatDate(resultDate, "dd/MM HH:mm"));
        } catch (Exception e) {
            // An unparsable creation date clears the field, so a recycled header shows no stale
            // date.
            holder.createDateText.setText("");
        }

        RequisitionAdapter.bindStatusText(activity, holder.lastUpdateText, requisition);

        if (TextUtils.isEmpty(requisition.getAttachmentUrl())) {
            holder.attachContainer.setVisibility(View.GONE);
        } else {
            holder.attachContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        LoadingViewHolder holder = (LoadingViewHolder) viewHolder;

        if (showLoadMore) {
            holder.rootView.setVisibility(View.VISIBLE);
        } else {
            holder.rootView.setVisibility(View.GONE);
        }
    }

    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
        // The footer is the last adapter item, so only that row is rebound to apply the new
        // visibility.
        notifyItemChanged(getItemCount()-1);
    }

    /**
     * Moves the shared cursor, as isSameSender does, and returns null for a position outside the
     * cursor or a row that CommentParser cannot read. It takes a cursor index, which the click
     * handlers get by subtracting one from the adapter position.
     */
    public RequestState getItem(int position) {
        RequestState comment = null;
        if (cursor.moveToPosition(position)) {
            try {
                comment = CommentParser.readComment(cursor);
            } catch (Exception e) {
            }
        }
        return comment;
    }

    public class HeaderViewHolder extends RequisitionAdapter.RequisitionViewHolder {

        public TextView detailsDescriptionText, createDateText;
        public View attachContainer;
        public TextView attachText;
        public ImageView attachIcon;

        public HeaderViewHolder(View view, Activity activity) {
            // Passes the adapter's listener to the base holder. Fields such as seeMoreIcon and the
            // typefaces used below come from RequisitionViewHolder.
            super(view, activity, listener);

            detailsDescriptionText = (TextView) view.findViewById(R.id.req_details_description);
            createDateText = (TextView) view.findViewById(R.id.req_details_create_date);

            attachContainer = view.findViewById(R.id.req_comment_item_attach_container);
            attachText = (TextView) view.findViewById(R.id.req_comment_item_attach);
            attachIcon = (ImageView) view.findViewById(R.id.req_comment_item_attach_icon);

            // These parts of the inherited list row are hidden once, when the holder is created.
            seeMoreIcon.setVisibility(View.GONE);
            statusChildNameText.setVisibility(View.GONE);
            statusNameText.setVisibility(View.GONE);
            bottomInfoLayout.setVisibility(View.GONE);

            createDateText.setTypeface(lightTypeface);
            detailsDescriptionText.setTypeface(regularTypeface);

            attachText.setTypeface(regularTypeface);
            attachIcon.setImageDrawable(ImageHelper.getTintedDrawable(R.drawable.icone_anexo, R.color.gray, activity));
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The header sits at adapter position 0, so the listener receives -1 for it.
                listener.onItemClick(v, getAdapterPosition()-1);
            }
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView messageText;
        public TextView senderText;
        public TextView systemMessageText;
        public ImageView leftIcon, rightIcon;
        public TextView leftIconText, rightIconText;
        public View leftIconContainer, rightIconContainer;
        public View badgeContainer;
        public View attachContainer;
        public TextView badgeText;
        public TextView attachText;
        public ImageView attachIcon;
        public RelativeLayout messageContainer;

        public CommentViewHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.req_comment_item_message);
            senderText = (TextView) itemView.findViewById(R.id.req_comment_item_sender);
            systemMessageText = (TextView) itemView.findViewById(R.id.req_comment_item_system_message);
            messageContainer = (RelativeLayout) itemView.findViewById(R.id.req_comment_main_view);

            badgeContainer = itemView.findViewById(R.id.req_comment_item_badge_rl);
            badgeText = (TextView) itemView.findViewById(R.id.req_comment_item_badge);

            leftIconContainer = itemView.findViewById(R.id.req_comment_item_icon_rl);
            rightIconContainer = itemView.findViewById(R.id.req_comment_item_icon_rl_right);

            attachContainer = itemView.findViewById(R.id.req_comment_item_attach_container);
            attachText = (TextView) itemView.findViewById(R.id.req_comment_item_attach);
            attachIcon = (ImageView) itemView.findViewById(R.id.req_comment_item_attach_icon);

            leftIcon = (ImageView) itemView.findViewById(R.id.req_comment_item_icon);
            rightIcon = (ImageView) itemView.findViewById(R.id.req_comment_item_icon_right);

            leftIconText = (TextView) itemView.findViewById(R.id.req_comment_item_icon_text);
            rightIconText = (TextView) itemView.findViewById(R.id.req_comment_item_icon_text_right);

            // The fonts are loaded from assets once for each holder created, not on each bind.
            Typeface lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
            Typeface regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

            messageText.setTypeface(regularTypeface);
            senderText.setTypeface(lightTypeface);
            systemMessageText.setTypeface(lightTypeface);
            attachText.setTypeface(regularTypeface);
            attachIcon.setImageDrawable(ImageHelper.getTintedDrawable(R.drawable.icone_anexo, R.color.gray, activity));

            // The whole row is clickable, and the listener receives the cursor index, which is the
            // adapter position minus the header.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition()-1);
            }
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            // The whole inflated row is what bindFooter shows or hides.
            this.rootView = itemView;
        }
    }

}
