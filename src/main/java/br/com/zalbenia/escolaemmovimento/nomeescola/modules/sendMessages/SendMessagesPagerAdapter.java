package br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages.AddMessageFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.sentMessages.MessagesFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.CachedFragmentPagerAdapter;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

/**
 * Supplies the two pages of the message screen. Position 0 is a new AddMessageFragment for writing
 * a message, and any other position is a new MessagesFragment for sent messages. Page titles come
 * from string resources of the activity given to the constructor.
 */
public class SendMessagesPagerAdapter extends CachedFragmentPagerAdapter {


    /**
     * Used only to resolve the page title strings.
     */
    private Activity activity;

    public SendMessagesPagerAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each call. Any position other than 0 yields
        // MessagesFragment, and getCount limits positions to 0 and 1.
        return position == 0 ? AddMessageFragment.newInstance() : MessagesFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return position == 0 ? activity.getResources().getString(R.string.post_message_title) : activity.getResources().getString(R.string.messages_posted_title);

    }
}
