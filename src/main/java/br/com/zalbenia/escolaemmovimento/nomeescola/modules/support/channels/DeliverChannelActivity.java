/*
 * Lays out a single fragment container, puts ChannelsFragment in it and sets the attendance title.
 * Fragments that report ready through onFragmentReady are pushed onto the back stack under
 * DELIVER_CHANNEL, so back returns to the channel list.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.channels;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

/**
 * Hosts ChannelsFragment, where the delivery channel of a new requisition is chosen. A category
 * opens on top of the list; once a requisition is created (result -2) this screen closes.
 */
public class DeliverChannelActivity extends ContentActivity {

    @Override
    public void onFragmentReady(Fragment fragment) {
        addFragmentToBackStack(fragment, R.id.main_activity_fragment_container, "DELIVER_CHANNEL");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code is not checked, so -2 from any activity started here also closes this
        // screen and returns to the one below it.
        if (resultCode == -2) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        replaceFragment(ChannelsFragment.newInstance(false), R.id.main_activity_fragment_container);
        setupTitleToolbar(getResources().getString(R.string.attendance_fragment_action_bar_title));
    }
}
