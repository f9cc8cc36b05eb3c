/*
 * A spinner adapter for AccessToken event types. getDropDownView hands off to getView, so the
 * closed spinner and each drop-down row use the event_type_item_spinner layout. Each row shows the
 * name, colors both a square swatch and a bar from the entry's hex color, and shows a check only
 * for the selected entry. Views are recycled through a SpinnerViewHolder kept in the tag.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.eventtype;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

public class EventTypeSpinnerAdapter extends ArrayAdapter {

    private List<AccessToken> eventTypes;

    private LayoutInflater inflater;

    public EventTypeSpinnerAdapter(Activity context, List<AccessToken> eventTypes) {
        super(context, R.layout.event_type_item, eventTypes);
        this.eventTypes = eventTypes;
        // The drop-down resource is stored on the ArrayAdapter, but the overridden getDropDownView
        // below builds rows itself.
        this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This reads the list directly, so it relies on positions staying below getCount.
     */
    public AccessToken getEventType(int position) {
        return eventTypes.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the spinner never asks for a position in it.
        return (eventTypes == null) ? 0 : eventTypes.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Sharing getView gives drop-down rows the same look, swatch and check as the selected
        // view.
        return this.getView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return getEventType(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's hashCode, so equal entries share an id.
        return eventTypes.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerViewHolder viewHolder;

        // The holder is filled by hand here and stored in the tag, so a recycled view goes
        // straight to the else branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_type_item_spinner, parent, false);
            viewHolder = new SpinnerViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.event_type_spinner_name);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.event_type_spinner_item_image);
            viewHolder.barView = convertView.findViewById(R.id.event_type_spinner_item_bar);
            viewHolder.selectedImageView = (ImageView) convertView.findViewById(R.id.event_type_spinner_item_image_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SpinnerViewHolder) convertView.getTag();
        }

        AccessToken eventType = getEventType(position);
        viewHolder.nameText.setText(eventType.getName());

        String color = eventType.getColor();

        // The same string is parsed for both views. For example, "#00FF00" gives 0xFF00FF00 for
        // the swatch and the bar. An unparseable string makes Color.parseColor throw
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(color)) {
            viewHolder.imageView.setBackgroundColor(Color.parseColor(color));
            viewHolder.barView.setBackgroundColor(Color.parseColor(color));
        } else {
            // An empty or null color uses the app's base color for both views.
            int defaultColor = getContext().getResources().getColor(R.color.base_color_app);
            viewHolder.imageView.setBackgroundColor(defaultColor);
            viewHolder.barView.setBackgroundColor(defaultColor);
        }

        // Visibility is set in both branches, so a recycled row does not keep an old check mark.
        if (eventType.isSelected()){
            viewHolder.selectedImageView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.selectedImageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * A static nested class with no constructor; getView fills its fields right after inflating a
     * row.
     */
    private static class SpinnerViewHolder {
        TextView nameText;
        View barView;
        ImageView imageView;
        ImageView selectedImageView;
    }

}
