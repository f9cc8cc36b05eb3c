/*
 * An ArrayAdapter that draws a list of SortableItem entries as chooser rows, each with the
 * capitalized code and an avatar image. Every count, item and id lookup goes through getClients,
 * which swaps a null list for an empty one, so a null list shows zero rows instead of failing.
 * getView inflates the row layout only when no recycled view is given. It keeps the row's views in
 * a ViewHolder stored as the view's tag.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.clientchooser;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.List;

public class ClientChooserAdapter extends ArrayAdapter {

    private int layoutResId;

    private List<SortableItem> clients;

    public ClientChooserAdapter(Context context, List<SortableItem> clients) {
        super(context, R.layout.clients_chooser_dialog_adapter, clients);
        this.clients = clients;
        this.layoutResId = R.layout.clients_chooser_dialog_adapter;
    }

    /**
     * The empty list is created on first use and kept in the field, so later calls see the same
     * instance.
     */
    private List<SortableItem> getClients() {
        if (this.clients == null) {
            this.clients = new ArrayList<SortableItem>();
        }
        return this.clients;
    }

    public SortableItem getClient(int position) {
        // A position at or past the end returns a new SortableItem rather than throwing. For
        // example, with 3 clients, position 3 yields an empty item.
        return getClients().size() > position ? getClients().get(position) : new SortableItem();
    }

    @Override
    public int getCount() {
        return getClients().size();
    }

    @Override
    public Object getItem(int position) {
        return getClient(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so two equal items share an id. Past the end the id is 0.
        return (getClients().size() > position) ? getClients().get(position).hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SortableItem client = getClient(position);

        if (client != null) {

            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
                viewHolder = new ViewHolder(convertView);
            } else {
                // A recycled view already carries the holder that the ViewHolder constructor put
                // in its tag.
                viewHolder = (ViewHolder) convertView.getTag();
            }


            viewHolder.nameText.setText(AppHelper.capitalize(client.getCode()));

            // A positive avatar resource wins. Otherwise a gender of "F" picks the girl drawable
            // and any other non-empty value picks the boy drawable. With neither, the image view
            // is left as it is.
            if(client.getAvatarRes()>0){
                viewHolder.avatarView.setImageResource(client.getAvatarRes());
            }else{
                if(!TextUtils.isEmpty(client.getGender())){
                    int idAvatar = client.getGender().equals("F")
                            ? R.drawable.garota_selecionado
                            : R.drawable.garoto_selecionado ;
                    viewHolder.avatarView.setImageResource(idAvatar);
                }
            }
        }

        return convertView;
    }

    public class ViewHolder {

        private TextView nameText;
        private ImageView avatarView;

        public ViewHolder(View view) {
            this.nameText   = (TextView) view.findViewById(R.id.clients_adapter_name_txv);
            this.avatarView   = (ImageView) view.findViewById(R.id.clients_adapter_avatar_img);
            // Storing the holder in the tag lets getView find these views again without calling
            // findViewById.
            view.setTag(this);
        }
    }

}
