/*
 * Binds requisition rows from a database cursor into a RecyclerView, and each row switches between
 * a normal card and an undo-archive panel. bindItem parses each cursor row into a RequestView and
 * checks whether its id is in the pendingArchives map. It then hands both to the static
 * bindRequisition, which other code can also call with its own holder. addPendingArchive and
 * removePendingArchive read the row at a position, edit that map by requisition id, and rebind
 * that position. RequisitionViewHolder finds its views and loads fonts once per row view, then
 * forwards row and undo-button clicks to the listener.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.supports.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.json.RequestParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestDetail;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.CursorRecyclerAdapter;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.Date;
import java.util.Map;

public class RequisitionAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ItemClickListener listener;
    /**
     * Maps a requisition id to its parsed requisition. bindItem reads this during binding, so any
     * change must be followed by a rebind of the affected row for the screen to reflect it.
     */
    private Map<Integer, RequestView> pendingArchives;

    public RequisitionAdapter(Activity activity, ItemClickListener listener) {
        // Starts with no cursor, and rows appear only after changeCursor supplies one.
        super(null, false, false);
        this.activity = activity;
        this.listener = listener;
        pendingArchives = new ArrayMap<>();
    }


    /**
     * Text and colour both come from getStatus, so they always match for the same requisition.
     */
    public static void bindStatusText(Activity activity, TextView textView, RequestView requisition)
    {
        final int textId = RequestView.statusTextId(requisition.getStatus());
        textView.setText(textId);
        final int colorId = RequestView.statusColorId(requisition.getStatus());
        textView.setTextColor(activity.getResources().getColor(colorId));
    }

    /**
     * colorId is a colour resource id, resolved through the activity's resources before it is
     * applied.
     */
    private static void applyTextStyle(TextView textView, int colorId, Typeface typeface, Activity activity){
        textView.setTextColor(activity.getResources().getColor(colorId));
        textView.setTypeface(typeface);
    }

    /**
     * Static, so it can bind any RequisitionViewHolder given an activity for resources. Title and
     * description are set on every call. The other fields are touched only in the non-pending
     * branch, where each one is set or cleared on every path, so a recycled holder keeps no values
     * from an earlier requisition.
     */
    public static void bindRequisition(RequisitionViewHolder viewholder,RequestView requisition, boolean pendingArchive,Activity activity ) {
        DetailedItem client = requisition.getClient();
        RequestDetail requester = requisition.getRequester();
        RequestNode channel = requisition.getChannel();

        String imageText = null;
        String imageUrl = null;

        // The id is converted to a string and placed into this format, so id 42 becomes "42"
        // inside the req_id_concat text.
        String idFormat = activity.getResources().getString(R.string.req_id_concat);

        viewholder.titleText.setText(String.format(idFormat,
                Integer.toString(requisition.getId())));

        viewholder.descriptionText.setText(requisition.getDescription());

        // Requisitions pending archive show the undo-archive panel instead of the card.
        if(pendingArchive){
            viewholder.cardView.setVisibility(View.GONE);
            viewholder.undoArchiveContainer.setVisibility(View.VISIBLE);

            // An archived requisition shows the "unarchived" text and any other shows "archived".
            if(requisition.isArchived()){
                viewholder.archivedText.setText(R.string.req_status_unarchived);
            }else{
                viewholder.archivedText.setText(R.string.req_status_archived);
            }
        }else{
            // When the layout has no card view, neither container's visibility is changed here.
            if(viewholder.cardView != null){
                viewholder.cardView.setVisibility(View.VISIBLE);
                viewholder.undoArchiveContainer.setVisibility(View.GONE);
            }

            try{
                // Input in yyyy-MM-dd HH:mm:ss form is shown as day/month hours:minutes. A null or
                // unparseable value throws and clears the text instead.
                Date date = DateUtils.parseDate(requisition.getLastChangeDate(), "yyyy-MM-dd HH:mm:ss");

                viewholder.lastUpdateText.setText(DateUtils.formatDate(date, "dd/MM HH:mm"));
            }catch (Exception e){
                viewholder.lastUpdateText.setText("");
            }

            //Status
            RequisitionAdapter.bindStatusText(activity, viewholder.statusNameText,requisition);

            // Avatar source by precedence: client first, then the requester when the user did
            // not make the requisition. Any name or URL still empty is then filled from the
            // channel.
            viewholder.statusChildNameText.setText("");
            // statusChildNameText was cleared just above, so it shows a name only when a client
            // exists.
            if (client != null) {
                imageText = client.getName();
                imageUrl = client.getPhotoUrl();
                viewholder.statusChildNameText.setText(client.getName());
            } else if (requester != null && !requisition.isUserRequester()) {
                imageText = requester.getName();
                imageUrl = requester.getPhotoUrl();
            }

            if (channel != null) {
                viewholder.channelNameText.setText(channel.getName());

                // Filling happens per field, so a client with a name but an empty photo URL keeps
                // the client's name and takes the channel's image URL.
                if (TextUtils.isEmpty(imageText)) {
                    imageText = channel.getName();
                }

                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = channel.getImageUrl();
                }
            } else {
                viewholder.channelNameText.setText("");
            }


            // imageUrl and imageText can still be null here when none of client, requester or
            // channel supplied them.
            ImageHelper.loadRoundedAvatar(imageUrl, imageText, viewholder.iconImage, viewholder.iconText, activity);

            // A requisition made by the user hides the requester name and shows the second icon
            // upright. Any other requisition shows the requester name (empty when there is no
            // requester) and rotates the second icon 180 degrees.
            if (requisition.isUserRequester()) {
                viewholder.requesterText.setVisibility(View.GONE);
                viewholder.typeIcon.setImageDrawable(ImageHelper.getTintedDrawable(R.drawable.ic_solicitante,R.color.base_color_app, activity));
                viewholder.typeIcon2.setImageResource(R.drawable.ic_solicitante_fundo);
                viewholder.typeIcon2.setRotation(0.0f);
            } else {
                viewholder.requesterText.setVisibility(View.VISIBLE);
                viewholder.requesterText.setText(requester != null ? requester.getName() : "");
                viewholder.typeIcon.setImageDrawable(ImageHelper.getTintedDrawable(R.drawable.ic_atendente,R.color.base_color_app, activity));
                viewholder.typeIcon2.setImageResource(R.drawable.ic_solicitante);
                viewholder.typeIcon2.setRotation(180.0f);

            }

            // Read rows use the sender colour and the regular face, so read items look
            // muted.
            if (requisition.isUnseen()) {
                // Unseen rows get black text, the medium face for the description, and a see-more
                // icon tinted with the app colour.
                RequisitionAdapter.applyTextStyle(viewholder.descriptionText,R.color.black, viewholder.mediumTypeface, activity);
                RequisitionAdapter.applyTextStyle(viewholder.lastUpdateText,R.color.black, viewholder.regularTypeface, activity);
                viewholder.seeMoreIcon.setImageDrawable(ImageHelper.getTintedDrawable(R.drawable.circular_background_white,R.color.base_color_app, activity));
            } else {
                RequisitionAdapter.applyTextStyle(viewholder.descriptionText,R.color.color_feed_sender, viewholder.regularTypeface, activity);
                RequisitionAdapter.applyTextStyle(viewholder.lastUpdateText, R.color.color_feed_sender, viewholder.regularTypeface, activity);
                viewholder.seeMoreIcon.setImageResource(R.drawable.circular_background_white);
            }
        }
    }

    // every row uses the requisition item layout
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Only viewType 1 builds a holder, and getItemViewType returns 1 for every position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.requisition_item, parent, false);
                viewHolder = new RequisitionViewHolder(view, activity, listener);
                break;
        }

        return viewHolder;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }


    @Override
    public void bindItem(RecyclerView.ViewHolder vh, Cursor cursor) {
        RequestView requisition = null;

        try{
            // A row that fails to parse returns before any field is set, so the holder keeps
            // whatever it showed before.
            requisition = RequestParser.readRequest(cursor);
        }catch(Exception e){
            return;
        }

        final RequisitionViewHolder viewholder = (RequisitionViewHolder)vh ;
        // Keyed by sequence, not position, so a pending archive follows the requisition when the
        // cursor changes.
        boolean pendingArchive = getPendingArchives().containsKey(requisition.getId());

        RequisitionAdapter.bindRequisition(viewholder,requisition,pendingArchive,activity);
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder vh,Cursor cursor) {
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder vh) {
    }

    /**
     * Moves the adapter's cursor to position, so later reads see the cursor there. The method
     * returns null when the move fails or parsing throws.
     */
    public RequestView getRequisitionAt(int position) {
        RequestView requisition = null;

        if (cursor.moveToPosition(position)) {
            try {

                requisition = RequestParser.readRequest(cursor);
            } catch(Exception e) {

            }
        }

        return requisition;
    }


    /**
     * Recreates the map if it is null, so callers always get a map. The same map is returned, not
     * a copy, so edits through it change what bindItem sees.
     */
    public Map<Integer, RequestView> getPendingArchives() {
        if (pendingArchives == null) {
            pendingArchives = new ArrayMap<>();
        }


        return pendingArchives;
    }

    /**
     * Adding a sequence already pending, or a position with no readable row, is a no-op, and
     * notifyItemChanged(position) runs only when the entry is new.
     */
    public void addPendingArchive(int position) {
        RequestView requisition = getRequisitionAt(position);

        // For example, if position 3 holds id 42, this adds entry 42 and rebinds row 3, which then
        // shows the undo panel.
        if (requisition != null && !getPendingArchives().containsKey(requisition.getId())) {
            getPendingArchives().put(requisition.getId(), requisition);
            notifyItemChanged(position);
        }
    }

    /**
     * Removes by sequence and calls notifyItemChanged(position) even if the entry was not there,
     * or the row could not be read.
     */
    public void removePendingArchive(int position) {
        RequestView requisition = getRequisitionAt(position);

        if (requisition != null) {
            // After removal the rebind makes that row show its card again.
            getPendingArchives().remove(requisition.getId());
        }
        notifyItemChanged(position);
    }

    /**
     * Looks up every row view once, when the holder is created. The private fields are still read
     * by the enclosing class's bindRequisition, which Java allows for nested classes.
     */
    public static class RequisitionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;
        public TextView descriptionText;

        public ImageView iconImage;
        public TextView iconText;
        public ImageView borderIcon;

        public TextView lastUpdateText;

        public TextView statusNameText;
        public View statusBackground;
        public TextView requesterText;
        public TextView channelNameText;

        public ImageView typeIcon;
        public ImageView typeIcon2;
        public ImageView seeMoreIcon;

        public TextView statusChildNameText;

        public View bottomInfoLayout;

        public Typeface regularTypeface;
        public Typeface mediumTypeface;
        public Typeface lightTypeface;
        private View  undoArchiveContainer;

        private ItemClickListener listener;

        private Button undoButton;
        private TextView archivedText;
        private View cardView;

        public RequisitionViewHolder(View itemView, Activity activity, ItemClickListener listener) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.requisition_title);
            descriptionText = (TextView) itemView.findViewById(R.id.requisition_description);

            iconImage = (ImageView) itemView.findViewById(R.id.requisition_icon);
            iconText = (TextView) itemView.findViewById(R.id.requisition_icon_text);
            lastUpdateText = (TextView) itemView.findViewById(R.id.requisition_last_update_date);

            statusNameText = (TextView) itemView.findViewById(R.id.requisition_status_name);
            statusBackground = itemView.findViewById(R.id.requisition_status_background);

            requesterText = (TextView) itemView.findViewById(R.id.requisition_requester);

            borderIcon = (ImageView) itemView.findViewById(R.id.requisition_border_icon);

            channelNameText = (TextView) itemView.findViewById(R.id.requisition_channel_name);

            typeIcon = (ImageView) itemView.findViewById(R.id.requisition_type_icon);
            typeIcon2 = (ImageView) itemView.findViewById(R.id.requisition_type_icon_2);

            seeMoreIcon = (ImageView) itemView.findViewById(R.id.requisition_see_more);

            statusChildNameText = (TextView) itemView.findViewById(R.id.requisition_status_child_name);

            bottomInfoLayout = itemView.findViewById(R.id.requisition_botton_info_ln);

            undoArchiveContainer = itemView.findViewById(R.id.requisition_undo_archive_container);

            cardView = itemView.findViewById(R.id.requisition_card_view);

            undoButton = (Button) itemView.findViewById(R.id.requisition_undo);
            archivedText = (TextView) itemView.findViewById(R.id.requisition_archived_txv);

            // Fonts are loaded from assets once per holder, not on each bind.
            regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
            mediumTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

            titleText.setTypeface(regularTypeface);
            iconText.setTypeface(mediumTypeface);
            descriptionText.setTypeface(regularTypeface);
            lastUpdateText.setTypeface(regularTypeface);
            statusNameText.setTypeface(regularTypeface);
            channelNameText.setTypeface(regularTypeface);
            statusChildNameText.setTypeface(regularTypeface);

            this.listener = listener;

            // The undo button is optional in the layout and gets the click handler only when it is
            // present.
            if(undoButton != null) {
                undoButton.setOnClickListener(this);
            }

            // Row clicks and undo clicks both reach onClick, and the listener receives the clicked
            // view so it can tell the two apart.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                // With no listener the click is ignored. Otherwise the listener gets the position
                // as currently laid out.
                listener.onItemClick(v , getLayoutPosition());
            }
        }
    }
}
