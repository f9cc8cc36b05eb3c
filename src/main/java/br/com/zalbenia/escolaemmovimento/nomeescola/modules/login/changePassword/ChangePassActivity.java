/*
 * Hosts the password-change screen: it inflates a single fragment container, places a new
 * ChangePassFragment in it, and then sets the toolbar title.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.changePassword;

import android.os.Bundle;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class ChangePassActivity extends ContentActivity {

    //region lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_activity);
        // This runs after setContentView because the container id has to exist in the layout that
        // was just inflated.
        replaceFragment(ChangePassFragment.newInstance(), R.id.main_activity_fragment_container);

        setupTitleToolbar(getResources().getString(R.string.change_password_activity_title));

    }

    //endregion lifecycle
}
