/*
 * Shows a list of RequestInfo entries as dialog rows, each row being a title with a divider under
 * it. getView inflates the row layout only when it gets no recycled view, and it attaches a
 * ViewHolder through the view tag so that reused rows skip the view lookups. getCount, getItem and
 * getItemId all read the list given to the constructor.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.supports.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestInfo;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

public class DialogItemAdapter extends ArrayAdapter {

    /**
     * Non-static so it can read the adapter's activity to load the font asset. It is built once
     * per inflated row, not on every bind.
     */
    public class ViewHolder
    {
        private TextView titleView;
        private View bottomDivider;

        public ViewHolder(View v){
            titleView = (TextView)v.findViewById(R.id.dialog_item_text);
            bottomDivider = v.findViewById(R.id.dialog_item_bottom_divider);
            titleView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf"));

            // Storing the holder as the view tag is what lets getView recover it from a recycled
            // convertView.
            v.setTag(this);
        }
    }

    private List<RequestInfo> items;
    private Activity activity;
    private int layoutId = R.layout.dialog_list_item;
    private LayoutInflater inflater;

    public DialogItemAdapter(Activity activity, List<RequestInfo> items) {
        // The superclass gets only the layout, not the list, so row count and items come from the
        // overrides below that read items.
        super(activity, R.layout.dialog_list_item);
        this.items = items;
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RequestInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any position.
        return items == null ? 0: items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so items with equal hash codes report the same id.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RequestInfo item = getItemAt(position);
        ViewHolder holder = null;

        if(convertView == null){
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // A null item shows an empty title.
        holder.titleView.setText(item != null ? item.getText() : "");

        //hide divider
        holder.bottomDivider.setVisibility(View.GONE);
        //only the last item shows the bottom divider
        if(position == getCount() - 1){
            // The reset to GONE just above matters because a recycled view may have been the last
            // row before. For example, with 3 items only position 2 ends with a visible divider.
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
