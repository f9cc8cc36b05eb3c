/*
 * Binds a list of MenuTab entries to option rows that show an icon, a title, a highlight bar, a
 * badge and a trailing indicator. getView reuses row views through a ViewHolder kept as the view
 * tag, then styles each row from its item. Visible items get the base color, the selected icon and
 * the bar, and the others get the plain color and the normal icon. getCount, getItem and getItemId
 * all read the items field, so setItems changes what the list shows and then triggers a refresh.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.preferences.options;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

/**
 * Adapter utilizado na lista de opções do menu
 */
public class OptionsAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private int layoutResId = R.layout.options_fragment_item;
    private List<MenuTab> items;

    public OptionsAdapter(Activity context, List<MenuTab> items) {
        super(context, R.layout.options_fragment_item, items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Reads the color resource as a string and parses it with Color.parseColor, so the resource
     * must resolve to a parseable color string. The drawable and color then go to
     * AppHelper.tintDrawableSrcIn.
     */
    public Drawable getTintedIcon(int id, int tintColorId) {
        int tintColor = Color.parseColor(getContext().getString(tintColorId));
        Drawable icon = ContextCompat.getDrawable(getContext(), id);
        return AppHelper.tintDrawableSrcIn(icon, tintColor);
    }

    public MenuTab getDrawerItem(int position) {
        return items.get(position);
    }

    public void setItems(List<MenuTab> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getDrawerItem(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the item's hashCode, not its position.
        return items.get(i).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The font is loaded from assets on every call, once per row bind.
        Typeface roboto = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        MenuTab item = getDrawerItem(position);
        ViewHolder views;
        // With no recycled row, the child views are looked up once and cached in a ViewHolder set
        // as the tag. The else branch reads that holder back.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            views = new ViewHolder();
            views.title = (TextView) convertView.findViewById(R.id.left_drawer_item_text);
            views.icon = (ImageView) convertView.findViewById(R.id.left_drawer_item_icon);
            views.bar = convertView.findViewById(R.id.left_drawer_item_bar);
            views.badge = (TextView) convertView.findViewById(R.id.options_badge);
            views.rightBadge = convertView.findViewById(R.id.options_right_badge);
            views.indicator = (ImageView) convertView.findViewById(R.id.left_drawer_indicator);
            convertView.setTag(views);
        } else {
            views = (ViewHolder) convertView.getTag();
        }

        // Both branches of the visibility check below overwrite this image with a tinted drawable.
        views.icon.setImageResource(item.getIcon());
        // A positive title resource id takes precedence. Zero or less falls back to the plain
        // title string.
        if (item.getTitleRes() > 0) {
            views.title.setText(item.getTitleRes());
        } else {
            views.title.setText(item.getTitle());
        }

        views.title.setTypeface(roboto);
        views.badge.setTypeface(roboto);


        //itens de link externo usam o ícone de link
        if("OUTROS".equals(item.getType())){
            // These setters change the MenuTab itself, so the link icon stays on the item after
            // this bind.
            item.setIcon(R.drawable.icon_link_topo);
            item.setSelectedIcon(R.drawable.icon_link_topo);
        }

        // Both branches tint with base_color_app. INVISIBLE hides the bar but keeps its space, so
        // row layout stays the same.
        if (item.getVisible()) {
            views.title.setTextColor(getContext().getResources().getColor(R.color.base_color_app));
            views.icon.setImageDrawable(getTintedIcon(item.getSelectedIcon(), R.color.base_color_app));
            views.bar.setVisibility(View.VISIBLE);
        } else {
            views.title.setTextColor(getContext().getResources().getColor(R.color.left_drawer_item));

            views.icon.setImageDrawable(getTintedIcon(item.getIcon(), R.color.base_color_app));

            views.bar.setVisibility(View.INVISIBLE);
        }

        // getType must be non-null, since compareTo is called on it. SAIR marks the logout row.
        if(item.getType().compareTo("SAIR") == 0){
            views.indicator.setVisibility(View.GONE);
        } else {
            views.indicator.setVisibility(View.VISIBLE);
        }
        // This decides the indicator's final visibility: a positive count shows the badge and
        // hides the indicator, otherwise the badge is hidden and the indicator shown, except on
        // the logout row.
        if(item.getBadgeCount() > 0) {
            // For example, a count of 3 writes "3" into the badge, shows the right badge container
            // and hides the indicator.
            views.badge.setText(Integer.toString(item.getBadgeCount()));
            views.rightBadge.setVisibility(View.VISIBLE);
            views.indicator.setVisibility(View.GONE);
        } else {
            views.indicator.setVisibility(item.getType().compareTo("SAIR") == 0 ? View.GONE : View.VISIBLE);
            views.rightBadge.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView title;
        ImageView icon;
        View bar;
        TextView badge;
        View rightBadge;
        ImageView indicator;
    }
}
