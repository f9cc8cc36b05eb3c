/*
 * Opens one conversation. It reads the conversation id, sender name, last-message text and icon
 * URL from the launching intent, places a ChatMessagesFragment for that id in the container, and
 * then fills a custom action bar with those values. The action bar icon starts as a circle colored
 * from the sender name, with the name's first letter on it. When a URL is given, Glide loads a
 * circular image over the circle and hides the letter once the image arrives. setupToolbar reads
 * its views from the custom view that the base class's setupToolbar installs, so it must run after
 * that call.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.chat;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.CircleBitmapTransformation;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ChatMessagesActivity extends ContentActivity {

    /**
     * These views belong to the custom action bar layout. setupToolbar assigns them before it
     * calls loadIcon, and loadIcon's Glide callbacks also use iconText.
     */
    private TextView lastMessageText;
    private TextView iconText;
    private ImageView iconImage;

    protected Toolbar setupToolbar(String senderName, String lastMessage, String iconUrl){
        Toolbar toolbar = super.setupToolbar(senderName, R.layout.action_bar_talk);

        View customView = getSupportActionBar().getCustomView();
        this.lastMessageText = (TextView) customView.findViewById(R.id.action_bar_detail_talk);
        this.iconText = (TextView) customView.findViewById(R.id.action_bar_conversation_icon_text);
        this.iconImage = (ImageView) customView.findViewById(R.id.action_bar_conversation_icon);
        this.lastMessageText.setText(lastMessage);

        // A null or empty name keeps whatever text the layout provides; a name starting "Dr."
        // shows "D".
        if(!TextUtils.isEmpty(senderName)){
            this.iconText.setText(String.valueOf(senderName.charAt(0)));
        }

        this.loadIcon(iconUrl, senderName);

        return toolbar;
    }

    /**
     * The background color comes from the sender name, so the same name always gets the same color.
     * Color.parseColor throws if colorForText returns a string it cannot parse.
     */
    private void loadIcon(String iconUrl, String senderName){
        GradientDrawable bg = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.roundedbutton);
        bg.setColor(Color.parseColor(AppHelper.colorForText(senderName)));

        if(!TextUtils .isEmpty(iconUrl)){
            // The colored circle is both the placeholder during the load and the image on failure,
            // so the circle shows until the image is ready and stays if the load fails.
            Glide.with(this)
                    .load(iconUrl)
                    .crossFade()
                    .centerCrop()
                    .placeholder(bg)
                    .error(bg)
                    .transform(new CircleBitmapTransformation(this))
                    .listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
                                         boolean isFirstResource) {
                            // The image covers the initial letter
                            iconText.setVisibility(View.GONE);
                            // Returning false lets Glide put the resource into iconImage itself.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // On failure the error drawable is the plain circle, so the letter is
                            // shown again on top of it.
                            iconText.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(iconImage);
        } else {
            // Without a URL no request is made, and the circle and letter are set directly.
            iconImage.setImageDrawable(bg);
            iconText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);

        // These defaults are kept when the intent carries no extras.
        Integer idConversation = 0;
        String senderName = null;
        String lastMessage = null;
        String iconUrl = null;

        Bundle b = getIntent().getExtras();
        if(b != null){
            // getInt gives 0 when the key is absent, so a missing id also becomes conversation 0.
            idConversation = b.getInt("IDCONVERSATION");
            senderName = b.getString("SENDERNAME");
            lastMessage = b.getString("CONVERSATION_DETAILS");
            iconUrl = b.getString("CONVERSATION_ICON_URL");
        }

        ChatMessagesFragment fragment = ChatMessagesFragment.newInstance(idConversation);

        // The fragment is placed before the toolbar is set up, and both are built from the same
        // extras.
        replaceFragment(fragment, R.id.main_activity_fragment_container);
        this.setupToolbar(senderName, lastMessage, iconUrl);
    }
}
