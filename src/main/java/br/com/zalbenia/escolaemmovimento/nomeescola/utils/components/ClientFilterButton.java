/*
 * Filter toggle that shows a client's label and an icon whose image depends on the selected flag,
 * a custom image, the client's gender and whether the client is the general entry named "0".
 * bindClient must run first: it inflates the layout and finds the icon and label that every other
 * method uses. setState and applyImage then change the icon, and a custom image recorded by
 * applyImage takes priority over the gender icons in later updates.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class ClientFilterButton extends FrameLayout {

    private Context context;
    private SortableItem client;
    private Boolean selected;
    private ImageView icon;
    private TextView label;
    private int customImageRes = 0;

    public ClientFilterButton(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Picks the image in priority order: a custom resource above zero, then the gender icons for a
     * real client with a gender, then the general icon; selected only switches to the highlighted
     * variants and text color.
     */
    private void updateAppearance() {
        SortableItem client = getClient();

        // selected is a Boolean that is unboxed here, so it must not be null.
        if (selected) {
            this.label.setTextColor(getResources().getColor(R.color.feed_child_filter_text_selected));
            if (customImageRes > 0)
                icon.setImageResource(customImageRes);
            else if (!client.getName().equals("0") && !TextUtils.isEmpty(client.getGender())) {
                // Only "F" gives the girl icon; every other non-empty gender gives the boy icon.
                if (client.getGender().equals("F")) {
                    icon.setImageResource(R.drawable.garota_selecionado);
                } else {
                    icon.setImageResource(R.drawable.garoto_selecionado);
                }
            } else {
                icon.setImageResource(R.drawable.todos_selecionado);
            }
        } else {
            this.label.setTextColor(getResources().getColor(R.color.feed_child_filter_text));
            if (customImageRes > 0)
                icon.setImageResource(customImageRes);
            else if (!client.getName().equals("0") && !TextUtils.isEmpty(client.getGender())) {
                if (client.getGender().equals("F")) {
                    icon.setImageResource(R.drawable.garota);
                } else {
                    icon.setImageResource(R.drawable.garoto);
                }
            } else {
                icon.setImageResource(R.drawable.todos);
            }
        }
    }

    private void updateLabel(SortableItem client) {
        if (client != null) {
            // The general entry shows a fixed string resource instead of a client code.
            if (client.getName().compareTo("0") == 0) {
                label.setText(getResources().getString(R.string.feed_fragment_general_button).toUpperCase());
            } else {
                String name = getClient().getCode();
                // A null or empty code shows as an empty label.
                name = TextUtils.isEmpty(name) ? "" : name.toUpperCase();
                label.setText(name);
            }
        }
    }

    public View bindClient(SortableItem client)
    {
        this.client = client;
        View v = inflate(this.context, R.layout.feed_filter_custom_button, null);
        this.addView(v);
        Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Bold.ttf");
        icon = (ImageView) v.findViewById(R.id.feed_filter_button_image);
        label = (TextView) v.findViewById(R.id.feed_filter_button_text);
        label.setTypeface(tf);
        selected = false;
        updateLabel(this.client);

        updateAppearance();
        return v;
    }

    public void applyImage(int resid, int tinter)
    {
        // A tint resource above zero tints the drawable with that color; anything else, such as
        // the -1 from setCustomImageRes, sets the image unchanged.
        if (tinter > 0 && context != null) {
            Drawable orig = context.getResources().getDrawable(resid);
            Drawable tinted = AppHelper.tintDrawable(orig, context.getResources().getColor(tinter));
            icon.setImageDrawable(tinted);
        }
        else {
            icon.setImageResource(resid);
        }

        // Stored so that updateAppearance keeps using this resource on later state changes.
        customImageRes = resid;
    }

    public SortableItem getClient() {

        return client;
    }

    public void setCustomImageRes(int customImageRes)
    {
        applyImage(customImageRes, -1);
    }

    public void setState(Boolean selected)
    {
        this.selected = selected;
        updateAppearance();
    }
}
