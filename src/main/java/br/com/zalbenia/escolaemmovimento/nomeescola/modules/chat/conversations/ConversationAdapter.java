/*
 * Binds the rows of a conversations cursor into list items. Each row is parsed into a Profile, and
 * its title, last message, unread badge, colours, avatar and last activity date are filled in. The
 * adapter starts with no cursor and gets one later through the base class. bindItem sends each row
 * to bindViewHolder, which runs the bind steps in order. Each view holder reports clicks by layout
 * position, and getItem parses the row at that position again so the owner can act on the clicked
 * conversation. Header and footer binding do nothing.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.conversations;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.ConversationParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.CursorRecyclerAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.text.ParseException;
import java.util.Date;

public class ConversationAdapter extends CursorRecyclerAdapter {
    /**
     * Supplies the resources for the colours, the assets for the fonts and the context for avatar
     * loading.
     */
    private Activity activity;
    /**
     * May be null, and then clicks are ignored.
     */
    private ItemClickListener listener;

    public ConversationAdapter(Activity activity, ItemClickListener listener) {
        // No cursor at construction, so the list stays empty until the owner sets one through the
        // base class.
        super(null);
        this.listener = listener;
        this.activity = activity;
    }

    private void bindText(Profile conversation, ConversationViewHolder viewHolder) {
        viewHolder.titleView.setText(conversation.getName());
        // Type 1 always shows the details, even when they are empty. Otherwise the details win over
        // extra. The final blank keeps a recycled row from showing an earlier conversation's text.
        if(!TextUtils.isEmpty(conversation.getDetails()) || conversation.getType() == 1) {
            viewHolder.lastMessageView.setText(conversation.getDetails());
        } else if(!TextUtils.isEmpty(conversation.getExtra())) {
            viewHolder.lastMessageView.setText(conversation.getExtra());
        } else {
            viewHolder.lastMessageView.setText("");
        }

    }

    /**
     * A positive unread count shows the badge and hides the see-more arrow; for example, a count
     * of 3 shows "3". Zero or less does the reverse. Each branch sets both views, so a recycled
     * row never keeps the other state.
     */
    private void bindBadge(Profile conversation, ConversationViewHolder viewHolder) {
        if(conversation.getUnreadCount().intValue() > 0) {
            viewHolder.badgeLayout.setVisibility(View.VISIBLE);
            viewHolder.seeMoreView.setVisibility(View.GONE);
            viewHolder.badgeView.setText(Integer.toString(conversation.getUnreadCount().intValue()));
        } else {
            viewHolder.badgeLayout.setVisibility(View.GONE);
            viewHolder.seeMoreView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Highlighted conversations paint both the title and the last message in the app's base
     * colour. Other conversations use separate title and message colours. Both branches set both
     * views, for recycled rows.
     */
    private void bindColors(Profile conversation, ConversationViewHolder viewHolder) {
        if(conversation.isHighlighted()) {
            viewHolder.titleView.setTextColor(this.activity.getResources().getColor(R.color.base_color_app));
            viewHolder.lastMessageView.setTextColor(this.activity.getResources().getColor(R.color.base_color_app));
        } else {
            viewHolder.titleView.setTextColor(this.activity.getResources().getColor(R.color.color_conversation_title));
            viewHolder.lastMessageView.setTextColor(this.activity.getResources().getColor(R.color.dialog_color_message));
        }

    }

    private void bindDate(Profile conversation, ConversationViewHolder viewHolder) {
        if(!TextUtils.isEmpty(conversation.getLastActivityDate())) {
            try {
                // The link (dataUltimaAtividade) must be a timestamp like yyyy-MM-ddTHH:mm:ss. It is shown as day/month
                // hour:minute, dropping the year and the seconds. Any parse or format failure
                // leaves the date blank.
                Date date = DateUtils.parseDate(conversation.getLastActivityDate(), "yyyy-MM-dd\'T\'HH:mm:ss");
                String strDate = DateUtils.formatDate(date, "dd/MM HH:mm");
                viewHolder.lastUpdateView.setText(strDate);
            } catch (ParseException ex) {
                viewHolder.lastUpdateView.setText("");
            } catch (Exception e) {
                viewHolder.lastUpdateView.setText("");
            }
        } else {
            viewHolder.lastUpdateView.setText("");
        }

    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor) {
        this.bindViewHolder((ConversationViewHolder)holder, cursor);
    }

    public void bindHeaderView(ConversationViewHolder holder) {
    }

    public void bindFooterView(ConversationViewHolder holder, Cursor cursor) {
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder, Cursor cursor) {
        this.bindFooterView((ConversationViewHolder)holder, cursor);
    }

    /**
     * A row that fails to parse is left unbound, because the method returns before any view is
     * set. Otherwise text, badge, colours, avatar and date are written in that order.
     */
    public void bindViewHolder(ConversationViewHolder holder, Cursor cursor) {
        Profile conversation = null;

        try {
            conversation = ConversationParser.fromCursor(cursor);
        } catch (Exception ex) {
            return;
        }

        this.bindText(conversation, holder);
        this.bindBadge(conversation, holder);
        this.bindColors(conversation, holder);
        ImageHelper.loadRoundedAvatar(conversation.getImageUrl(), conversation.getName(), holder.iconView, holder.iconTextView, this.activity);
        this.bindDate(conversation, holder);
    }

    /**
     * Inflates conversation_item without attaching it to the parent, because RecyclerView attaches
     * item views itself.
     */
    public ConversationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.conversation_item, viewGroup, false);
        return new ConversationViewHolder(view);
    }
    /**
     * Moves the shared cursor to the position and parses that row. It returns null when the move
     * fails or parsing throws, so callers must check for null. The cursor is left at that position
     * afterwards.
     */
    public Profile getItem(int position) {
        Profile conversation = null;
        if(this.cursor.moveToPosition(position)) {
            try {
                conversation = ConversationParser.fromCursor(this.cursor);
            } catch(Exception ex)
            {}
        }
        return conversation;
    }
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        bindHeaderView((ConversationViewHolder)holder);
    }

    /**
     * Looks up every child view once per holder and sets the fonts, so the bind methods above only
     * write into these fields.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView lastMessageView;
        public TextView lastUpdateView;
        public TextView badgeView;
        public TextView iconTextView;
        public ImageView iconView;
        public ImageView seeMoreView;
        public View badgeLayout;
        public View mainView;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.conversation_title);
            this.iconView = (ImageView)itemView.findViewById(R.id.conversation_icon);
            this.lastMessageView = (TextView)itemView.findViewById(R.id.conversation_last_message);
            this.badgeView = (TextView)itemView.findViewById(R.id.conversation_badge);
            this.badgeLayout = itemView.findViewById(R.id.conversation_badge_rl);
            this.seeMoreView = (ImageView)itemView.findViewById(R.id.conversation_see_more);
            this.mainView = itemView.findViewById(R.id.conversation_rl_main_view);
            this.iconTextView = (TextView)itemView.findViewById(R.id.conversation_icon_text);
            this.lastUpdateView = (TextView)itemView.findViewById(R.id.conversation_last_update_date);
            itemView.setOnClickListener(this);
            // Both typefaces are loaded from assets each time a holder is built, so this cost
            // grows with the number of holders created, not with the number of rows bound.
            Typeface light = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
            Typeface medium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            this.badgeView.setTypeface(medium);
            this.titleView.setTypeface(medium);
            this.lastMessageView.setTypeface(light);
            this.lastUpdateView.setTypeface(light);
        }

        @Override
        public void onClick(View view) {
            if(ConversationAdapter.this.listener != null) {
                // getLayoutPosition gives the row's position as currently laid out, and the
                // fragment's click handler passes it straight to getItem.
                ConversationAdapter.this.listener.onItemClick(view, this.getLayoutPosition());
            }
        }
    }
}
