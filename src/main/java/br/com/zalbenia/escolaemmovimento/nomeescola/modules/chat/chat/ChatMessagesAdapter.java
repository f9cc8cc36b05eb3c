/*
 * Adapts a cursor of message rows to a RecyclerView, with a loading row above and below the
 * messages. Each message row is parsed by MessageParser into a Grade. It is drawn either as
 * centered system text or as a bubble, aligned right for the user's own messages and left for the
 * others, with an unread badge and a sender-and-date line. The loading rows only change
 * visibility, following the topLoading and bottomLoading flags. setTopLoading and setBottomLoading
 * change a flag and ask for just that row to be rebound through bindHeader or bindFooter.
 * getMessageAt lets the fragment read messages by cursor row, without the loading-row offset.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.chat;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Grade;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.MessageParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.CursorRecyclerAdapter;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.Date;

/**
 * Position 0 is always typed as the top loading row and position getItemCount() - 1 as the bottom one. Every
 * other position is a message.
 */
public class ChatMessagesAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * The activity supplies the fonts, resources and colors used in every binding.
     */
    private Activity activity;
    /**
     * bindFooter and bindHeader read these flags. The top flag starts false, and the bottom flag
     * starts as the constructor argument.
     */
    private Boolean bottomLoading;
    private Boolean topLoading;
    private ItemClickListener itemClickListener;

    public ChatMessagesAdapter(Activity activity, ItemClickListener listener, Boolean hasBottomLoading) {
        // There is no cursor yet; rows appear once the owner swaps one in with changeCursor.
        super(null, hasBottomLoading, true);
        this.activity = activity;
        this.bottomLoading = hasBottomLoading;
        this.topLoading = false;
        this.itemClickListener = listener;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView messageText;
        public TextView senderText;
        public TextView systemText;
        public RelativeLayout cell;
        public View badgeContainer;
        public TextView badgeText;

        public MessageViewHolder(View v) {
            super(v);
            messageText = (TextView) v.findViewById(R.id.talk_item_message);
            senderText = (TextView) v.findViewById(R.id.talk_item_sender);
            systemText = (TextView) v.findViewById(R.id.talk_item_system_message);
            cell = (RelativeLayout) v.findViewById(R.id.talk_item_cell);
            badgeContainer = v.findViewById(R.id.talk_item_badge_rl);
            badgeText = (TextView) v.findViewById(R.id.talk_item_badge);

            // Each new holder reads both font files from assets and sets them on its text views.
            Typeface light = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
            Typeface regular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

            messageText.setTypeface(regular);
            senderText.setTypeface(light);
            systemText.setTypeface(light);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(itemClickListener != null){
                // getLayoutPosition counts the top loading row, so the first message reports
                // position 1.
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public class TopLoadingViewHolder extends RecyclerView.ViewHolder {
        public View loadingView;

        /**
         * loadingView is the whole inflated row, so hiding it hides the row's content.
         */
        public TopLoadingViewHolder(View v) {
            super(v);
            loadingView = v;
        }
    }

    public class BottomLoadingViewHolder extends RecyclerView.ViewHolder {
        public View loadingView;

        public BottomLoadingViewHolder(View v) {
            super(v);
            loadingView = v;
        }
    }

    // 20: top loading row, 30: bottom loading row, 10: message
    @Override
    public int getItemViewType(int position) {
        // With 5 items, 0 is the top row, 4 is the bottom row, and 1 to 3 are messages. With only
        // 1 item, position 0 matches first and is the top row.
        int type = 10;

        if(position == 0){
            type = 20;
        } else if(position == getItemCount() - 1) {
            type = 30;
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // getItemViewType only yields 10, 20 and 30, which map to the message layout and the
        // shared loading layout.
        if(viewType == 10){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_messages_item, parent, false);
            vh = new MessageViewHolder(v);
        } else if (viewType == 20) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_data_show_more, parent, false);
            vh = new TopLoadingViewHolder(v);
        } else if (viewType == 30) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_data_show_more, parent, false);
            vh = new BottomLoadingViewHolder(v);
        }

        return vh;
    }

    /**
     * New params are built on each call so a recycled cell does not keep the rule for the other
     * side. The 30-pixel margin sits on the side away from the aligned edge, leaving a gap between
     * the bubble and the opposite edge.
     */
    private RelativeLayout.LayoutParams applyBubbleStyle(View cell, int side, int res){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(side);
        switch (side) {
            case RelativeLayout.ALIGN_PARENT_LEFT:
                params.setMargins(0, 0, 30, 0);
                break;
            case RelativeLayout.ALIGN_PARENT_RIGHT:
                params.setMargins(30, 0, 0, 0);
                break;
        }

        cell.setBackgroundResource(res);
        cell.setLayoutParams(params);

        return params;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast expects only message rows to be bound here.
        MessageViewHolder vh = (MessageViewHolder) holder;
        Grade msg = null;

        // A row that fails to parse is left as it was last bound.
        try {
            msg = MessageParser.fromCursor(cursor);
        } catch (Exception e) {
            return;
        }

        // The views are reset first because holders are recycled. A system row hides the cell, and
        // a later message row using the same holder must show it again.
        vh.cell.setVisibility(View.VISIBLE);
        vh.systemText.setVisibility(View.GONE);

        // getSystemMessage() rows show only the centered system text. getSentByUser() rows go right and
        // all others go left.
        if(msg.getSystemMessage()){
            vh.cell.setVisibility(View.GONE);
            vh.systemText.setVisibility(View.VISIBLE);
            vh.systemText.setText(msg.getBody());
        } else if (msg.getSentByUser()){
            this.applyBubbleStyle(vh.cell, RelativeLayout.ALIGN_PARENT_RIGHT, R.drawable.balao_direita);
            vh.senderText.setTextColor(activity.getResources().getColor(R.color.message_color_sender_me));
        } else {
            this.applyBubbleStyle(vh.cell, RelativeLayout.ALIGN_PARENT_LEFT, R.drawable.balao_esquerda);
            vh.senderText.setTextColor(activity.getResources().getColor(R.color.message_color_sender_other));
        }

        // The body is also set for system rows, where the hidden cell keeps it out of view.
        vh.messageText.setText(msg.getBody());

        if(msg.getUnreadCount() > 0){
            vh.badgeContainer.setVisibility(View.VISIBLE);

            // One unread message gives the singular string; 3 gives the plural format filled with
            // 3.
            if(msg.getUnreadCount() == 1){
                vh.badgeText.setText(activity.getResources().getString(R.string.talk_item_unread_message));
            } else {
                String unreadFormat = activity.getResources().getString(R.string.talk_item_unread_messages);
                vh.badgeText.setText(String.format(unreadFormat, msg.getUnreadCount()));
            }
        } else {
            vh.badgeContainer.setVisibility(View.GONE);
        }

        // Shows the first word of getSenderName(), the "sent at" text and the date moved from
        // yyyy-MM-dd'T'HH:mm:ss to dd/MM/yyyy HH:mm. Any failure, such as an unparseable date or a
        // null name, falls back to the raw getSenderName().
        try {
            Date received = DateUtils.parseDate(msg.getDate(), "yyyy-MM-dd'T'HH:mm:ss");
            String sender = msg.getSenderName();
            // A name such as "A B" keeps "A"; a name without a space is kept whole.
            if(sender.contains(" ")){
                sender = sender.substring(0, sender.indexOf(" "));
            }

            String senderLine = sender + activity.getResources().getString(R.string.chat_sended_at)+ DateUtils.formatDate(received, "dd/MM/yyyy HH:mm");
            vh.senderText.setText(senderLine);
        } catch (Exception e){
            vh.senderText.setText(msg.getSenderName());
        }
    }

    public void setBottomLoading(Boolean show){
        // Only the last position is rebound, and that position is the bottom loading row.
        this.bottomLoading = show;
        this.notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        BottomLoadingViewHolder vh = (BottomLoadingViewHolder) viewHolder;

        if(bottomLoading){
            vh.loadingView.setVisibility(View.VISIBLE);
        } else {
            vh.loadingView.setVisibility(View.GONE);
        }

    }

    public void setTopLoading(Boolean show){
        this.topLoading = show;
        this.notifyItemChanged(0);
    }


    /**
     * position is a cursor row index, so 0 is the first message, not the top loading row. A null
     * cursor, an index at or past the count, a negative index (moveToPosition returns false) or a
     * parse failure gives null. The call moves the adapter's cursor to that row.
     */
    public Grade getMessageAt(int position){
        Grade msg = null;

        if(cursor != null && position < cursor.getCount() && cursor.moveToPosition(position)){
            try {
                msg = MessageParser.fromCursor(cursor);
            } catch (Exception e) {
            }
        }

        return msg;
    }

    public Boolean getBottomLoading(){
        return this.bottomLoading;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder viewholder) {
        TopLoadingViewHolder vh = (TopLoadingViewHolder) viewholder;

        if(topLoading){
            vh.loadingView.setVisibility(View.VISIBLE);
        } else {
            vh.loadingView.setVisibility(View.GONE);
        }
    }
}
