/*
 * RecyclerView adapter that lists channels, each with a title, a trimmed description and a rounded
 * avatar loaded by ImageHelper. A channel with exactly one child is displayed as that child, which
 * matches how ChannelsPresenter handles that case on click. Row clicks send the layout position to
 * the ItemClickListener. getChannel turns that position back into the top-level list entry, not
 * the child shown.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.channels;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter  {

    /**
     * Used for the font assets and as the context for avatar loading.
     */
    private Activity activity;

    private ItemClickListener listener;

    /**
     * May be null; getItemCount then reports 0, so no rows are bound.
     */
    private List<RequestNode> channels;


    public ChannelsAdapter(Activity activity, List<RequestNode> channels, ItemClickListener listener) {
        this.channels = channels;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout and holder.
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, because inflateHolder only ever creates ChannelViewHolder.
        bindChannel((ChannelViewHolder) holder, position);
    }

    public void bindChannel(ChannelViewHolder holder, int position) {
        RequestNode channel = getChannel(position);

        // A wrapper with exactly one child is drawn as that child, with the child's name,
        // description and image. Zero or several children keep the node itself.
        if (channel.getChildren() != null && channel.getChildren().size() == 1) {
            channel = channel.getChildren().get(0);
        }

        holder.titleView.setText(channel.getName());

        // A null or empty description clears the text, so a recycled row does not keep the
        // previous channel's description.
        if (TextUtils.isEmpty(channel.getDescription())) {
            holder.descriptionView.setText("");
        } else {
            holder.descriptionView.setText(channel.getDescription().trim());
        }

        ImageHelper.loadRoundedAvatar(channel.getImageUrl(), channel.getName(), holder.iconView, holder.iconTextView, activity);
    }

    public ChannelViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.deliver_channels_item, parent, false);
        return new ChannelViewHolder(v);
    }

    /**
     * Returns the unwrapped top-level node, even when the row shows its single child. position
     * must be within the list.
     */
    public RequestNode getChannel(int position) {
        return channels.get(position);
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView titleView;
        public TextView descriptionView;
        public ImageView iconView;
        public TextView iconTextView;
        public ImageView borderView;

        public ChannelViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.channel_title);
            descriptionView = (TextView) view.findViewById(R.id.channel_description);
            iconView = (ImageView) view.findViewById(R.id.channel_icon);
            iconTextView = (TextView) view.findViewById(R.id.channel_icon_text);
            borderView = (ImageView) view.findViewById(R.id.channel_icon_border);

            view.setOnClickListener(this);

            // Both fonts are loaded from assets each time a holder is built.
            Typeface typeRegular = Typeface.createFromAsset(ChannelsAdapter.this.activity.getAssets(), "fonts/Roboto-Regular.ttf");
            Typeface typeMedium = Typeface.createFromAsset(ChannelsAdapter.this.activity.getAssets(), "fonts/Roboto-Medium.ttf");

            titleView.setTypeface(typeMedium);
            descriptionView.setTypeface(typeRegular);
            iconTextView.setTypeface(typeMedium);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getLayoutPosition is the row's current place in the layout, which getChannel
                // maps back to the list.
                listener.onItemClick(view, this.getLayoutPosition());
            }
        }
    }
}
