/*
 * Binds link entries to RecyclerView rows, with the description as the title and a circular icon.
 * Entries without a student id get the link icon on the app's base color, and the others get the
 * menino or menina picture chosen by the resolver's code. Each row's holder forwards clicks to the
 * listener with the row's current layout position.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.links;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.ContactInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

public class LinksAdapter extends RecyclerView.Adapter {

    /**
     * Maps a link's student id (its phone value) to a type code. A code of "M" selects the menino
     * icon, and any other code selects menina.
     */
    public interface LinkTypeResolver {
        public String getTypeCode(String studentId);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view , int position);
    }

    private List<ContactInfo> items;
    private Context context;
    private LinkTypeResolver typeResolver;
    /**
     * Read by the inner LinkViewHolder, which as a non-static class reaches it through the adapter
     * instance.
     */
    protected OnItemClickListener listener;

    public LinksAdapter(Context context, List<ContactInfo> items, OnItemClickListener listener, LinkTypeResolver typeResolver) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.typeResolver = typeResolver;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return items != null ? items.size() : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return inflateViewHolder(viewGroup, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for holders created by inflateViewHolder, which is the source
        // onCreateViewHolder uses.
        bindItem((LinkViewHolder)holder, position);
    }

    public void bindItem(LinkViewHolder holder, int position) {

        Bitmap bmp = null;
        ContactInfo link = getItem(position);

        holder.titleView.setText(link.getDescription());

        // TextUtils.isEmpty treats a null id like an empty one, so both take the link icon.
        if (TextUtils.isEmpty(link.getStudentId())) {
            bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icone_link);
            bmp = ImageHelper.withBackgroundColor(bmp, context.getResources().getColor(R.color.base_color_app));
        } else {
            // Only an exact M selects menino; a lowercase m or any other code gives menina.
            if (typeResolver.getTypeCode(link.getStudentId()).compareTo("M") == 0) {
                bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.menino);
            } else {
                bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.menina);
            }
        }

        // Every branch ends here, so all icons are cropped to a circle before display.
        bmp = ImageHelper.toCircle(bmp);
        holder.iconView.setImageBitmap(bmp);
    }


    public LinkViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.external_links_list_item, parent, false);
        return new LinkViewHolder(itemView);
    }

    /**
     * The index goes straight to the list, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public ContactInfo getItem(int position) {
        return this.items.get(position);
    }

    public class LinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView urlView;
        public ImageView iconView;

        public LinkViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.external_links_item_title);
            this.urlView = (TextView) itemView.findViewById(R.id.external_links_item_url);
            this.iconView = (ImageView) itemView.findViewById(R.id.external_links_item_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position in the current layout, which the listener
            // maps back to an item with getItem.
            if(listener!=null)
                listener.onItemClick(v, getLayoutPosition());
        }
    }
}
