/*
 * Hosts the preferences screen: it sets a container layout, places a PreferencesFragment in it,
 * sets the toolbar title and consumes the menu key.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.preferences;

import android.os.Bundle;
import android.view.KeyEvent;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

/**
 * Activity que agrupa os componentes de prefências.
 */
public class PreferencesActivity extends ContentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);

        // replace puts a new fragment in the container in place of any fragment already there.
        // After recreation this avoids stacking a second one.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_activity_fragment_container, new PreferencesFragment()).commit();

        setupTitleToolbar(getResources().getString(R.string.action_bar_preferences_name));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware menu key, so the default handling never sees it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
