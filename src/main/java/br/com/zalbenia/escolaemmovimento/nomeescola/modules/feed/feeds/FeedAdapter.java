/*
 * Adapter that turns a feed cursor into a RecyclerView list with three row kinds: a header of
 * student filter buttons, one row per message, and a footer loading indicator. The owning
 * FeedFragment pushes the student list and the loading flag in through setters. Each setter
 * notifies only the header or footer row. Header and footer rebinds are gated by the dataChanged
 * and selectFirstFilter flags. Clicks go back through the shared ItemClickListener: message rows
 * report their layout position, and filter buttons report -1 so the listener can tell the two
 * apart.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.feeds;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.EventType;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.MensagemParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.ClientFilterButton;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.CursorRecyclerAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.ObservableScrollView;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows are laid out as the header at position 0, cursor rows at 1..dataCount and the footer last;
 * the fragment relies on this when it subtracts one from a clicked position and when it watches
 * for position dataCount + 1.
 */
public class FeedAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    private Context context;
    private Typeface regularTypeface;
    private Typeface mediumTypeface;
    private ItemClickListener clickListener;
    private List<SortableItem> students;
    /**
     * Set by setStudents and setSelectFirstFilter; bindHeader rebuilds the filter buttons only
     * while this is true and clears it, so ordinary header rebinds leave the buttons alone.
     */
    private boolean dataChanged;
    /**
     * One-shot request from the fragment's reselect handling to click the first filter button on
     * the next header rebuild.
     */
    private boolean selectFirstFilter;
    /**
     * Drives footer visibility in bindFooter; it starts true, so a spinner shows until the
     * fragment reports there is nothing more to load.
     */
    private boolean showLoading;

    /**
     * Applies read or unread styling: the typeface and colour of the summary, the date colour, and
     * either a tinted or plain circular drawable on the detail button.
     */
    private void styleViewHolder(FeedItemViewHolder holder, Typeface typeface, int textColorId, int summaryColorId,
                                 boolean tintButton) {
        holder.summaryText.setTypeface(typeface);
        holder.summaryText.setTextColor(context.getResources().getColor(summaryColorId));

        if (tintButton) {

            holder.detailButton.setImageDrawable(ImageHelper.getTintedDrawable(R.drawable.circular_background_white,
                    R.color.base_color_app,
                    context));

        } else {
            holder.detailButton.setImageResource(R.drawable.circular_background_white);

        }

        holder.dateText.setTextColor(context.getResources().getColor(textColorId));
    }

    public void styleNormal(FeedItemViewHolder holder) {
        styleViewHolder(holder, regularTypeface, R.color.color_feed_sender, R.color.color_feed_title, false);
    }

    private void styleSelected(FeedItemViewHolder holder) {
        // Unread look: medium typeface, black text and the detail circle tinted with the app base
        // colour.
        styleViewHolder(holder, mediumTypeface, R.color.black, R.color.black, true);
    }

    public FeedAdapter(Context context, Cursor cursor, ItemClickListener listener) {
        super(cursor, true, true);
        this.context = context;
        // Both Roboto typefaces are loaded once per adapter and reused on every bind, so views are
        // not reloading font assets.
        regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Medium.ttf");
        clickListener = listener;
        showLoading = true;
    }

    /**
     * The header is always position 0, so notifying that row makes bindHeader run again;
     * dataChanged lets that rebind rebuild the buttons.
     */
    public void setStudents(List<SortableItem> students) {

        this.students = students;
        dataChanged = true;
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        // View types: 0 is the filter header, 1 a message row and 2 the loading footer. Any other
        // type falls to default and returns null.
        switch (viewType) {
            case 2:
                v = ((LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_data_show_more, parent, false);
                holder = new LoadingViewHolder(v);
                break;

            case 0:

                v = ((LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feed_fragment_header, parent, false);
                holder = new HeaderViewHolder(v, clickListener);
                break;

            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_list_item, parent, false);
                holder = new FeedItemViewHolder(v, context, clickListener);
                break;

            default:
                break;
        }
        return holder;
    }

    /**
     * Never returns null: if the parser throws for this row, an empty AppVersion is bound instead,
     * so the row renders blank rather than crashing the list.
     */
    private AppVersion toFeedItem(Cursor cursor) {
        AppVersion item = null;
        try {
            item = MensagemParser.mensagemFromCursor(cursor);
        } catch (Exception ex) {
            item = new AppVersion();
        }
        return item;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        HeaderViewHolder viewHolder = (HeaderViewHolder)holder;
        // Without students, or with no change flagged, the existing buttons stay as they are; this
        // keeps a plain scroll-triggered rebind from resetting the user's selection.
        if (students != null && dataChanged) {
            dataChanged = false;
            final Boolean studentFilterEnabled = AppDataManager.getInstance(context).isStudentFilterEnabled();

            // Show the filter for more than two items,
            // or for exactly two items when the student filter setting is on
            if (students.size() > 2) {
                viewHolder.headerView.setVisibility(View.VISIBLE);
            } else if (students.size() != 2 || !studentFilterEnabled) {
                viewHolder.headerView.setVisibility(View.GONE);
                return;
            } else {
                viewHolder.headerView.setVisibility(View.VISIBLE);
            }

            // Converts 12dp to pixels with rounding; at density 2.0 this is 12 * 2 + 0.5 = 24.5,
            // truncated to 24 px of right padding.
            final int horizontalSpacing = (int) (context.getResources().getDisplayMetrics().density * 12 + 0.5f);
            viewHolder.filterScroll.setPadding(0, 0, horizontalSpacing, 0);
            // Buttons from a previous rebuild are removed from the layout and from childButtons,
            // so the header never shows duplicates.
            if (viewHolder.filterContainer.getChildCount() > 0) {
                viewHolder.filterContainer.removeAllViews();
            }

            if (viewHolder.childButtons == null) {
                viewHolder.childButtons = new ArrayList<>();
            } else {
                viewHolder.childButtons.clear();
            }

            for (SortableItem student : students) {
                final LinearLayout itemRow = new LinearLayout(context);
                itemRow.setOrientation(LinearLayout.HORIZONTAL);
                final ClientFilterButton button = new ClientFilterButton(context);
                button.bindClient(student);
                viewHolder.filterContainer.addView(button);
                // matches("0") is a full regex match, so only a name that is exactly "0" gets
                // preselected. selectChild clears the buttons added so far and then marks this
                // one.
                if (student.getName().matches("0")) {
                    viewHolder.selectChild(button);
                } else {
                    button.setState(false);
                }
                // The holder itself is the click listener, so a tap runs selectChild and then
                // forwards the button with position -1.
                button.setOnClickListener(viewHolder);
                viewHolder.childButtons.add(button);
            }

            // callOnClick goes through HeaderViewHolder.onClick. The first button becomes
            // selected, and the fragment's onItemClick receives -1, which reloads the feed for
            // that student.
            if (selectFirstFilter && viewHolder.childButtons != null && viewHolder.childButtons.size() > 0) {
                viewHolder.childButtons.get(0).callOnClick();
            }
            selectFirstFilter = false;
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor) {
        FeedItemViewHolder viewHolder = (FeedItemViewHolder) holder;
        final AppVersion item = toFeedItem(cursor);
        // The cursor position is the zero-based data index, without the header offset; it only
        // drives the alternating icon background below.
        int position = cursor.getPosition();

        viewHolder.senderText.setTypeface(regularTypeface);
        viewHolder.dateText.setTypeface(regularTypeface);

        // Holders are recycled, so every text is cleared first; otherwise a failed date parse or a
        // missing field would show the previous row's value.
        viewHolder.senderText.setText("");
        viewHolder.dateText.setText("");

        viewHolder.summaryText.setText("");
        // Falls back to the title when the summary is null or empty.
        if(TextUtils.isEmpty(item.getSummary()))
            viewHolder.summaryText.setText(item.getTitle());
        else
            viewHolder.summaryText.setText(item.getSummary());

        viewHolder.loadingImage.setVisibility(View.GONE);
        ImageHelper.loadImageWithPlaceholder(item.getImageUrl(), viewHolder.messageImage, context);
        // The date is read from getDate. If it cannot be parsed, the date text is left
        // empty.
        try {
            // Converts an ISO-like timestamp, for example year-month-day, a literal T, then hours,
            // minutes and seconds, into the shorter day/month hours:minutes form. Any exception
            // leaves the date text empty.
            final Date date = DateUtils.parseDate(item.getDate(), "yyyy-MM-dd'T'HH:mm:ss");
            viewHolder.dateText.setText(DateUtils.formatDate(date, "dd/MM HH:mm"));
        } catch (Exception e) {
            viewHolder.dateText.setText("");
        }

        viewHolder.senderText.setText(context.getResources().getString(R.string.feed_message_by) + " " + item.getSender());
        // The icon is set only when the code maps to a known EventType; any other code clears it.
        EventType event = EventType.findByCode(item.getType());
        if (event != null) {
            ImageHelper.setTintedImage(context, viewHolder.senderIcon, event.getIcon());
        } else {
            viewHolder.senderIcon.setImageDrawable(null);
        }

        // Unread rows get the selected style; every other row gets the normal style. Both branches
        // set every styled property, so recycled rows are fully restyled.
        if (item.getUnread()) {
            styleSelected(viewHolder);
        } else {
            styleNormal(viewHolder);
        }
        // Even data positions get the secondary colour circle and odd ones the base colour, so
        // consecutive rows alternate.
        if (position % 2 == 0) {
            viewHolder.iconBackground.setBackgroundResource(R.drawable.secundary_color_circular_background);
        } else {
            viewHolder.iconBackground.setBackgroundResource(R.drawable.base_color_circular_background);
        }
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder, Cursor cursor) {
        LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
        if (showLoading) {
            viewHolder.loadingView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.loadingView.setVisibility(View.GONE);
        }
    }

    public void setSelectFirstFilter(boolean selectFirstFilter) {
        this.selectFirstFilter = selectFirstFilter;
        this.dataChanged = true;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        // The footer is the last adapter position, so only that row is rebound to apply the new
        // visibility.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Takes a zero-based data index. It moves the shared cursor to that row, and returns an empty
     * AppVersion when the cursor is missing, closed, invalid or out of range, or when parsing
     * fails, so callers never receive null.
     */
    public AppVersion getFeedItem(int position) {
        AppVersion item;
        if (cursor != null && !cursor.isClosed() && dataValid && cursor.moveToPosition(position)) {
            try {
                item = MensagemParser.mensagemFromCursor(cursor);
            } catch (Exception ex) {
                item = new AppVersion();
            }
        } else {
            item = new AppVersion();
        }
        return item;
    }

    private static class FeedItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemClickListener clickListener;
        public TextView senderText;
        public TextView dateText;
        public TextView summaryText;
        public ImageView iconBackground;
        public ImageView senderIcon;
        public View contentLayout;
        public ImageView messageImage;
        public ImageView detailButton;
        public ImageView archiveIcon;
        public View loadingImage;
        private int imageHeight = 0;

        /**
         * Lazily caches the value from AppHelper.getScreenWidthThreeQuarters per holder; the
         * constructor zeroes the cache, so it is computed once for each new holder.
         */
        private int computeImageHeight(Context context) {

            if (imageHeight <= 0) {
                imageHeight = AppHelper.getScreenWidthThreeQuarters(context);
            }
            return imageHeight;
        }

        public FeedItemViewHolder(View itemView, Context context, ItemClickListener listener) {
            super(itemView);
            archiveIcon = (ImageView) itemView.findViewById(R.id.feed_list_item_has_archieve);
            senderIcon = (ImageView) itemView.findViewById(R.id.feed_list_item_icon_image);
            senderText = (TextView) itemView.findViewById(R.id.feed_list_item_sender_textview);
            detailButton = (ImageView) itemView.findViewById(R.id.feed_list_item_detail_button);
            messageImage = (ImageView) itemView.findViewById(R.id.feed_message_image);
            dateText = (TextView) itemView.findViewById(R.id.feed_date);
            loadingImage = itemView.findViewById(R.id.feed_loading_image);
            summaryText = (TextView) itemView.findViewById(R.id.feed_list_item_summary);
            iconBackground = (ImageView) itemView.findViewById(R.id.feed_list_item_icon_image_background);
            contentLayout = itemView.findViewById(R.id.content_layout);
            imageHeight = 0;

            clickListener = listener;
            itemView.setOnClickListener(this);
            // Fixes the message image height when the holder is created; binds afterwards do not
            // change it.
            messageImage.getLayoutParams().height = computeImageHeight(context);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // The layout position includes the header row, so the fragment subtracts one
                // before it reads the cursor.
                clickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public View loadingView;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_status_show_more);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        List<ClientFilterButton> childButtons;
        ObservableScrollView filterScroll;
        LinearLayout filterContainer;
        View headerView;
        private ItemClickListener clickListener;

        HeaderViewHolder(View view, ItemClickListener listener) {
            super(view);
            headerView = view;
            clickListener = listener;
            filterContainer = (LinearLayout) view.findViewById(R.id.feed_header_button_child_filter);
            filterScroll = (ObservableScrollView) view.findViewById(R.id.feed_filter_horizontal_scroll);
        }

        /**
         * Single selection: every button known to the holder is switched off, then only the tapped
         * one is switched on.
         */
        private void selectChild(View view) {
            ClientFilterButton buttonSelected = (ClientFilterButton) view;
            for (ClientFilterButton button : childButtons) {
                button.setState(false);
            }
            buttonSelected.setState(true);
        }

        @Override
        public void onClick(View view) {
            selectChild(view);
            if (clickListener != null) {
                // -1 is the marker the fragment uses to route a filter tap to onChildSelected
                // instead of opening a message.
                clickListener.onItemClick(view, -1);
            }
        }
    }
}
