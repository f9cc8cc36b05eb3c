/*
 * Renders pendency records as feed-style rows in a ListView. Each DailyRecord wraps either an
 * AppVersion, bound as a message with sender, summary and date, or a SchoolPeriod, bound as an
 * event with a title and the time left before it starts; getView picks the binder from the runtime
 * type. Row views are recycled through an ItemViewHolder kept in each view's tag. Count, item and
 * id are read from the adapter's own items list, so setItems takes effect.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.pendency.pendencies;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DailyRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.EventType;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PendenciesAdapter extends ArrayAdapter {
    /**
     * Source of every row; setItems replaces it as a whole.
     */
    private List<DailyRecord> items;
    private Activity activity;
    private int rowHeight;
    private LayoutInflater inflater;
    /**
     * Both typefaces are loaded from assets once per adapter and reused for every row.
     */
    private Typeface robotoRegular;
    private Typeface robotoMedium;

    public PendenciesAdapter(Activity activity, List<DailyRecord> items) {
        super(activity, R.layout.feed_list_item, items);
        this.items = items;
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        robotoRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        robotoMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    /**
     * Computed on first use, which the field's default of 0 triggers; a result of zero or less is
     * computed again on the next call.
     */
    private int getRowHeight() {
        if (rowHeight <= 0) {
            rowHeight = AppHelper.getScreenWidthThreeQuarters(activity);
        }
        return rowHeight;
    }

    private void bindEventItem(SchoolPeriod event, ItemViewHolder viewHolder) {
        viewHolder.summaryText.setText(event.getTitle());

        try {
            // Shows the time from now until the event starts; any exception leaves the text empty.
            viewHolder.dateText.setText(DateUtils.timeUntil(event.getStartDate(), Calendar.getInstance().getTime()));
        } catch (Exception ex) {
            viewHolder.dateText.setText(null);
        }

        // Every event takes the icon of event type code 8, whatever the event is.
        EventType eventType = EventType.findByCode(8);
        ImageHelper.setTintedImage(this.activity, viewHolder.iconImage, eventType.getIcon());

        viewHolder.loadingView.setVisibility(View.GONE);

        ImageHelper.loadImageWithPlaceholder(null, viewHolder.messageImage, this.activity);
    }

    private void bindMessageItem(AppVersion message, ItemViewHolder viewHolder) {
        // The summary is shown first; the title is used only when the summary is null or empty.
        if (TextUtils.isEmpty(message.getSummary())) {
            viewHolder.summaryText.setText(message.getTitle());
        } else {
            viewHolder.summaryText.setText(message.getSummary());
        }

        viewHolder.loadingView.setVisibility(View.GONE);

        ImageHelper.loadImageWithPlaceholder(null, viewHolder.messageImage, this.activity);

        try {
            // The date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and shown as dd/MM
            // HH:mm. Any parse or format failure leaves the date blank.
            Date messageDate = DateUtils.parseDate(message.getDate(), "yyyy-MM-dd'T'HH:mm:ss");
            viewHolder.dateText.setText(DateUtils.formatDate(messageDate, "dd/MM HH:mm"));

        } catch (Exception ex) {
            viewHolder.dateText.setText("");
        }

        // The sender line is the localised prefix, a space, then the sender name.
        viewHolder.senderText.setText(this.activity.getResources().getString(R.string.feed_message_by) + " " + message.getSender());

        EventType eventType = EventType.findByCode(message.getType());

        // When the type code matches no EventType, the icon view is left as it was.
        if (eventType != null) {
            ImageHelper.setTintedImage(this.activity, viewHolder.iconImage, eventType.getIcon());
        }

    }

    public DailyRecord getItemAt(int position) {
        return this.items.get(position);
    }

    /**
     * Only swaps the list reference; callers must call notifyDataSetChanged afterwards, as
     * showPendencies in the fragment does.
     */
    public void setItems(List<DailyRecord> items) {
        this.items = items;
    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the record's hashCode, so two equal records share an id.
        return this.items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemViewHolder viewHolder = null;

        // A new row gets its holder, which tags itself onto the view, and an image height taken
        // from getRowHeight; recycled rows keep both.
        if (view == null) {
            view = inflater.inflate(R.layout.feed_list_item, parent, false);
            viewHolder = new ItemViewHolder(view);
            viewHolder.messageImage.getLayoutParams().height = this.getRowHeight();
        } else {
            viewHolder = (ItemViewHolder) view.getTag();
        }

        int background;
        DailyRecord currentItem = getItemAt(position);

        background = R.color.common_background;

        view.setBackgroundColor(this.activity.getResources().getColor(background));

        viewHolder.senderText.setTypeface(robotoRegular);
        viewHolder.dateText.setTypeface(robotoRegular);
        viewHolder.summaryText.setTypeface(robotoMedium);

        // Rows are recycled, and bindEventItem never sets the sender. Clearing first keeps text
        // from a previous item from showing through.
        viewHolder.senderText.setText("");
        viewHolder.dateText.setText("");
        viewHolder.summaryText.setText("");

        // Records that wrap any other type leave the row's texts blank.
        if (currentItem.getItem() instanceof AppVersion) {
            bindMessageItem((AppVersion) currentItem.getItem(), viewHolder);

        } else if (currentItem.getItem() instanceof SchoolPeriod) {
            bindEventItem((SchoolPeriod) currentItem.getItem(), viewHolder);
        }

        // Icon backgrounds alternate by position: even rows get the secondary-colour circle and
        // odd rows the base-colour one.
        if (position % 2 == 0) {
            viewHolder.iconBackground.setBackgroundResource(R.drawable.secundary_color_circular_background);

        } else {
            viewHolder.iconBackground.setBackgroundResource(R.drawable.base_color_circular_background);
        }

        return view;
    }

    /**
     * Looks up each child view of feed_list_item once; the constructor stores the holder as the
     * view's tag, which getView reads back for recycled rows.
     */
    public static class ItemViewHolder {
        public ImageView iconImage;
        public TextView senderText;
        public TextView dateText;
        public TextView summaryText;
        public View contentLayout;
        public ImageView messageImage;
        public View loadingView;
        public ImageView archiveIcon;
        public ImageView detailButton;
        public ImageView iconBackground;

        public ItemViewHolder(View view) {
            this.archiveIcon = (ImageView) view.findViewById(R.id.feed_list_item_has_archieve);
            this.iconImage = (ImageView) view.findViewById(R.id.feed_list_item_icon_image);
            this.senderText = (TextView) view.findViewById(R.id.feed_list_item_sender_textview);
            this.detailButton = (ImageView) view.findViewById(R.id.feed_list_item_detail_button);
            this.messageImage = (ImageView) view.findViewById(R.id.feed_message_image);
            this.dateText = (TextView) view.findViewById(R.id.feed_date);
            this.loadingView = view.findViewById(R.id.feed_loading_image);
            this.summaryText = (TextView) view.findViewById(R.id.feed_list_item_summary);
            this.iconBackground = (ImageView) view.findViewById(R.id.feed_list_item_icon_image_background);
            this.contentLayout = view.findViewById(R.id.content_layout);
            view.setTag(this);
        }
    }
}
