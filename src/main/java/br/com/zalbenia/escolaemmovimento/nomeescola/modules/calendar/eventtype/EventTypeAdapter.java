/*
 * Renders AccessToken entries as event-type rows showing a name, help text and a round color
 * swatch. A check image appears only when the entry is flagged selected. Rows are recycled through
 * a ViewHolder kept in each view's tag. Each entry's hex color string becomes the swatch tint, and
 * an empty color falls back to the app's base color.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.eventtype;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

public class EventTypeAdapter extends ArrayAdapter<AccessToken> {


    private List<AccessToken> eventTypes;

    private int layoutResId;

    private LayoutInflater inflater;

    public EventTypeAdapter(Activity context, List<AccessToken> eventTypes) {
        super(context, R.layout.event_type_item, eventTypes);
        this.eventTypes = eventTypes;
        this.layoutResId = R.layout.event_type_item;
        // The inflater is fetched once here and reused for every new row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem comes from ArrayAdapter and reads the list given to the super constructor.
        AccessToken eventType = getItem(position);

        // get the object data
        viewHolder.nameText.setText(eventType.getName());
        viewHolder.helpText.setText(eventType.getHelp());

        String color = eventType.getColor();
        // A white circular drawable is loaded for every row and passed to ImageHelper.tintDrawable
        // with the chosen color.
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.circular_background_white);
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB". For example, "#FF0000"
        // gives 0xFFFF0000. It throws IllegalArgumentException on a string it cannot parse, while
        // null or "" uses R.color.base_color_app.
        int colorInt = !TextUtils.isEmpty(color) ? Color.parseColor(color) : getContext().getResources().getColor(R.color.base_color_app);

        // setBackground exists from API 16. Because the test is strictly greater than JELLY_BEAN,
        // API 16 itself takes the older setBackgroundDrawable call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            viewHolder.imageView.setBackground(ImageHelper.tintDrawable(drawable, colorInt));
        } else {
            viewHolder.imageView.setBackgroundDrawable(ImageHelper.tintDrawable(drawable, colorInt));
        }

        // Both branches set visibility, so a recycled row never keeps the check mark from the
        // entry it showed before.
        if (eventType.isSelected()) {
            viewHolder.selectedImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedImageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {

        TextView nameText;

        TextView helpText;

        ImageView imageView;

        ImageView selectedImageView;

        public ViewHolder(View view) {
            this.nameText = (TextView) view.findViewById(R.id.event_type_name);
            this.helpText = (TextView) view.findViewById(R.id.event_type_help);
            this.imageView = (ImageView) view.findViewById(R.id.event_type_item_image);
            this.selectedImageView = (ImageView) view.findViewById(R.id.event_type_item_image_selected);
            view.setTag(this);
        }
    }

}
