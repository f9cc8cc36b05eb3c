/*
 * Renders one feed message: its body with clickable links, the sender, the summary, a relative
 * date and an icon chosen by the message type. The hosting activity must call setToken and
 * setFeedMessage before the view is created, because onCreateView reads both and dereferences the
 * message. The parent class's setup receives the token, the message, the inflated view and the
 * scroll view. On each resume the scroll view returns to the top.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.EventType;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class FeedDetailFragment extends FeedDetailsFragment {

    private ScrollView scrollView;

    private TextView senderView;
    private TextView messageView;
    private TextView summaryView;
    private TextView dateView;

    private ImageView iconView;
    private ImageView iconBackgroundView;
    /**
     * Type code from the message, used to look up the matching EventType for the icon.
     */
    private int iconCode;

    private String token;
    private AppVersion feedMessage;

    // Builds the message detail view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.feed_detail_fragment, container, false);

        scrollView = (ScrollView) view.findViewById(R.id.feed_detail_scroll_view);
        // Takes the scroll view found just above, so that lookup has to come first.
        setup(token, true, feedMessage, view, scrollView);

        // Setting my message body
        messageView = (TextView) view.findViewById(R.id.feed_detail_message_textfield);
        messageView.setTextIsSelectable(true);
        // The autolink mask is computed by AppHelper for the host activity, and it decides which
        // kinds of text become clickable links.
        messageView.setAutoLinkMask(AppHelper.getAvailableActionsMask(getActivity()));
        messageView.setLinksClickable(true);
        messageView.setText(feedMessage.getBody());
        messageView.setText(feedMessage.getBody());

        senderView = (TextView) view.findViewById(R.id.feed_detail_sender);
        senderView.setText(feedMessage.getSender());

        dateView = (TextView) view.findViewById(R.id.feed_detail_date);

        summaryView = (TextView) view.findViewById(R.id.feed_detail_summary_textfield);
        summaryView.setText(feedMessage.getSummary());

        iconView = (ImageView) view.findViewById(R.id.feed_detail_icon_activity);
        iconBackgroundView = (ImageView) view.findViewById(R.id.feed_detail_icon_activity_background);

        iconCode = feedMessage.getType();

        try {
            // The date must match yyyy-MM-dd'T'HH:mm:ss. If parsing fails, an empty date
            // is shown instead of an error.
            dateView.setText(DateUtils.timeUntil(DateUtils.parseDate(feedMessage.getDate(), "yyyy-MM-dd'T'HH:mm:ss"), new Date(Calendar.getInstance().getTimeInMillis())));
        } catch (ParseException exception) {
            dateView.setText("");
        }

        // Example: a minor of 4 gives the secondary-colour circle, while 3 or null gives the base
        // colour.
        if( feedMessage.getMinor() != null && feedMessage.getMinor() % 2 == 0 ) {
            iconBackgroundView.setBackgroundResource(R.drawable.secundary_color_circular_background);
        } else {
            iconBackgroundView.setBackgroundResource(R.drawable.base_color_circular_background);
        }

        EventType eventType = EventType.findByCode(iconCode);
        // An unknown type code leaves the icon view without an image from this code.
        if( eventType != null ) {
            setTintedIcon(iconView, eventType.getIcon());
        }

        dateView = (TextView) view.findViewById(R.id.feed_detail_date);

        return view;
    }

    /**
     * Tints the drawable white before showing it, using the parent's activity field for resources.
     */
    public void setTintedIcon(ImageView view, int icon) {
        view.setImageDrawable(AppHelper.tintDrawable(activity.getResources().getDrawable(icon),
                activity.getResources().getColor(R.color.white)));
    }

    /**
     * Must be called before onCreateView, because a null message fails there.
     */
    public void setFeedMessage(AppVersion feedMessage) {
        this.feedMessage = feedMessage;
    }

    public void setToken(String token) {
        this.token = token;
    }

    // Scrolls the details back to the top
    @Override
    public void onResume() {
        // scrollView is only set in onCreateView, so this relies on the view having been created first.
        super.onResume();

        scrollView.fullScroll(ScrollView.FOCUS_UP);
        // fullScroll moves focus toward the top, and scrollTo(0, 0) also sets the offset directly.
        scrollView.scrollTo(0, 0);
    }

}
