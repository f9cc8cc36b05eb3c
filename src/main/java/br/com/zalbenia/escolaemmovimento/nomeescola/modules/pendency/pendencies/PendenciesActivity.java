/*
 * Hosts a single PendenciesFragment in the shared fragment-container layout and sets the toolbar
 * title to the pendencies string.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.pendency.pendencies;

import android.os.Bundle;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class PendenciesActivity extends ContentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);

        PendenciesFragment pendenciesFragment = new PendenciesFragment();
        // The layout is set first so the container view exists when the fragment is placed in it.
        replaceFragment(pendenciesFragment, R.id.main_activity_fragment_container);

        setupTitleToolbar(getResources().getString(R.string.pendency_fragment_action_bar_title));
    }
}
