/*
 * Backs a list dialog with plain strings, one row per string, each drawn from a shared item
 * layout. getView inflates a row only when it is not given a recycled view. It keeps the row's
 * widgets in a ViewHolder stored as the view's tag, so later reuse skips the lookups. Only the
 * last row shows its bottom divider.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

public class StringListAdapter extends ArrayAdapter {
    private int layoutId = R.layout.dialog_list_item;
    private List<String> items;

    private LayoutInflater inflater;
    private Activity activity;

    public StringListAdapter(Activity context, List<String> items) {
        super(context, R.layout.dialog_list_item, items);

        this.activity = context;
        this.inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;
    }

    public String getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Reports zero rows when the list is null, so an adapter built without items draws nothing.
     */
    @Override public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The id is the string's hash, so two equal strings share one id.
     */
    @Override public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        String item = getItemAt(position);
        StringListAdapter.ViewHolder holder;

        // A null convertView means there is no recycled row to reuse; the new holder tags itself
        // onto the view, which the else branch relies on to get it back.
        if (itemView == null) {
            itemView = inflater.inflate(layoutId, parent, false);
            holder = new StringListAdapter.ViewHolder(itemView);
        } else {
            holder = (StringListAdapter.ViewHolder) itemView.getTag();
        }

        holder.text.setText(item);

        // The divider is reset on every bind because a recycled view may come from the last row;
        // with 4 items, only position 3 ends up with it visible.
        holder.bottomDivider.setVisibility(View.GONE);
        if (position == getCount() - 1) holder.bottomDivider.setVisibility(View.VISIBLE);

        return itemView;
    }

    public class ViewHolder {
        private TextView text;

        private View topDivider;
        private View bottomDivider;

        public ViewHolder(View itemView) {
            this.text = (TextView) itemView.findViewById(R.id.dialog_item_text);
            this.topDivider = itemView.findViewById(R.id.dialog_item_top_divider);
            this.bottomDivider = itemView.findViewById(R.id.dialog_item_bottom_divider);

            // The typeface is loaded from the assets each time a row is inflated, not on each
            // bind.
            this.text.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf"));

            itemView.setTag(this);
        }
    }
}
