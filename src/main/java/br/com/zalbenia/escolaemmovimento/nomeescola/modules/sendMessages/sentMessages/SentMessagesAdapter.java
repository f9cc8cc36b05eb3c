/*
 * Renders sent messages as feed rows in a RecyclerView. Each holder is inflated from the feed item
 * layout with its image height set to three quarters of the screen width. bindMessage fills it
 * with the summary (or the status description when the summary is empty), a reformatted date, the
 * sender, a tinted event icon on an alternating circular background and a fixed colour style. The
 * adapter keeps the list it is given and changes it in place through addMessages and
 * replaceMessages, so callers send the matching change notification afterwards. Row clicks are
 * forwarded with the holder's position to the ItemClickListener.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.sentMessages;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.EventType;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.Date;
import java.util.List;

public class SentMessagesAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * The list passed to the constructor, used directly; addMessages and replaceMessages modify
     * this same object.
     */
    private List<AppVersion> messages;
    private ItemClickListener itemClickListener;
    private Typeface typeface;
    /**
     * Cached image height; zero until the first holder asks for it.
     */
    private int imageHeight;

    public SentMessagesAdapter(Activity activity, List<AppVersion> messages, ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
        this.activity = activity;
        this.messages = messages;
        // The font is loaded from assets once per adapter and reused for every bound row.
        this.typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     *
     * Sets text styles
     *
     */
    private void applyStyle(SentMessageHolder viewHolder, Typeface typeface, int primary, int secundary, int background){

        viewHolder.summaryText.setTypeface(typeface);
        // primary colours the date, secundary the summary and background the content layout; the
        // sender text keeps the colour from its layout.
        viewHolder.summaryText.setTextColor(activity.getResources().getColor(secundary));
        viewHolder.dateText.setTextColor(activity.getResources().getColor(primary));
        viewHolder.contentLayout.setBackgroundColor(activity.getResources().getColor(background));

    }

    /**
     *
     * Return the image height
     *
     */
    private int getImageHeight(){

        // Computed on first use from the screen width and then reused, so every holder created
        // later gets the same height.
        if( imageHeight <= 0 ){
            imageHeight = AppHelper.getScreenWidthThreeQuarters(activity);
        }

        return imageHeight;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return messages == null ? 0 : messages.size();
    }

    /**
     *
     * Create a view holder
     *
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     *
     * Bind holder with a message
     *
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns the SentMessageHolder built by
        // createHolder.
        bindMessage((SentMessageHolder) holder, position);
    }

    /**
     *
     * Set icon image
     *
     */
    public void setTintedImage(ImageView iconImage, int resourceId) {

        Drawable drawable = activity.getResources().getDrawable(resourceId);
        // Tints the drawable white through AppHelper before setting it on the icon view.
        iconImage.setImageDrawable(AppHelper.tintDrawable(drawable, activity.getResources().getColor(R.color.white)));

    }

    /**
     * Default row style: the sender colour for the date, the title colour for the summary and a
     * white content background.
     */
    public void applyDefaultStyle(SentMessageHolder viewHolder){
        applyStyle(viewHolder, typeface, R.color.color_feed_sender, R.color.color_feed_title, R.color.white);
    }

    /**
     *
     * Binds a message
     *
     */
    public void bindMessage(SentMessageHolder viewHolder, int position){

        final AppVersion message = getMessage(position);

        viewHolder.senderText.setTypeface(typeface);
        viewHolder.dateText.setTypeface(typeface);

        // Text from a recycled holder is cleared first, so no field keeps an earlier row's value.
        viewHolder.senderText.setText("");
        viewHolder.dateText.setText("");
        viewHolder.summaryText.setText("");

        // TextUtils.isEmpty also treats null as empty, so a missing summary falls back to the
        // status description as well.
        if( TextUtils.isEmpty(message.getSummary()) ){
            viewHolder.summaryText.setText(message.getStatusDescription());
        }else{
            viewHolder.summaryText.setText(message.getSummary());
        }

        // The loading indicator is always hidden here; ImageHelper loads the message image with a
        // placeholder.
        viewHolder.loadingView.setVisibility(View.GONE);

        ImageHelper.loadImageWithPlaceholder(message.getImageUrl(), viewHolder.messageImage, activity);

        try {

            // The stored timestamp (date and time to the second, with a 'T' separator) is shown as
            // day/month hour:minute; any parse or format failure leaves the date blank instead of
            // failing the bind.
            Date date = DateUtils.parseDate(message.getDate(), "yyyy-MM-dd'T'HH:mm:ss");
            viewHolder.dateText.setText(DateUtils.formatDate(date, "dd/MM HH:mm"));

        } catch (Exception e) {
            viewHolder.dateText.setText("");
        }

        // Joins the feed_message_by string, a space and the sender's name.
        viewHolder.senderText.setText(activity.getResources().getString(R.string.feed_message_by) + " " + message.getSender());

        // Codes with no matching EventType show no icon, so a reused row drops the previous one.
        EventType eventType = EventType.findByCode(message.getType().intValue());

        if( eventType != null ){
            setTintedImage(viewHolder.iconImage, eventType.getIcon());
        }else{
            viewHolder.iconImage.setImageDrawable(null);
        }

        // Icon backgrounds alternate by position: rows 0, 2, 4 get the secondary-colour circle and
        // rows 1, 3, 5 the base-colour circle.
        if (position % 2 == 0) {
            viewHolder.iconBackground.setBackgroundResource(R.drawable.secundary_color_circular_background);
        } else {
            viewHolder.iconBackground.setBackgroundResource(R.drawable.base_color_circular_background);
        }

        applyDefaultStyle(viewHolder);

    }

    /**
     *
     * Add more messages
     *
     */
    public void addMessages(List<AppVersion> messages){

        // Both branches append the new messages after the existing ones; MessagesFragment then
        // notifies the inserted range.
        if( getItemCount() == 0 ){
            this.messages.addAll(messages);
        }else{
            this.messages.addAll(this.messages.size(), messages);
        }

    }

    /**
     *
     * Clear dataset and add the new messages
     *
     */
    public void replaceMessages(List<AppVersion> messages){
        // Clears and refills the same list object instead of swapping the reference;
        // MessagesFragment follows this with notifyDataSetChanged.
        this.messages.clear();
        this.messages.addAll(messages);
    }

    /**
     *
     * Creates a custom holder
     *
     */
    public SentMessageHolder createHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_list_item, parent, false);

        SentMessageHolder vh = new SentMessageHolder(itemView);
        return vh;
    }

    public AppVersion getMessage(int position){
        return messages.get(position);
    }

    /**
     *
     * Sent message holder
     *
     */
    public class SentMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView senderText;
        public TextView summaryText;
        public TextView dateText;
        public ImageView detailButton;
        public ImageView iconImage;
        public ImageView iconBackground;
        public ImageView attachmentIcon;
        public View loadingView;
        public View contentLayout;
        public ImageView messageImage;

        /**
         * Looks up each view once per holder and fixes the image height; as an inner class the
         * holder uses the adapter's cached height and click listener.
         */
        public SentMessageHolder(View itemView) {
            super(itemView);

            attachmentIcon = (ImageView) itemView.findViewById(R.id.feed_list_item_has_archieve);
            iconImage = (ImageView) itemView.findViewById(R.id.feed_list_item_icon_image);
            senderText = (TextView) itemView.findViewById(R.id.feed_list_item_sender_textview);
            detailButton = (ImageView) itemView.findViewById(R.id.feed_list_item_detail_button);
            messageImage = (ImageView) itemView.findViewById(R.id.feed_message_image);
            dateText = (TextView) itemView.findViewById(R.id.feed_date);
            loadingView = itemView.findViewById(R.id.feed_loading_image);
            summaryText = (TextView) itemView.findViewById(R.id.feed_list_item_summary);
            iconBackground = (ImageView) itemView.findViewById(R.id.feed_list_item_icon_image_background);
            contentLayout = itemView.findViewById(R.id.content_layout);

            messageImage.getLayoutParams().height = getImageHeight();

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Clicks are ignored when no listener was given; getLayoutPosition reports the row's
            // current position in the layout.
            if( itemClickListener != null ){
                itemClickListener.onItemClick(v, getLayoutPosition());
            }

        }
    }

}
