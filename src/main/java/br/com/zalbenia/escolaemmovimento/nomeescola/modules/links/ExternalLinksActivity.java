/*
 * Hosts the links screen: it reads the links JSON string and the open-in-browser flag from the
 * launching intent and hands both to a new ExternalLinksFragment placed in the shared container,
 * with an empty toolbar title.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.links;

import android.os.Bundle;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class ExternalLinksActivity extends ContentActivity {

    private String linksParam = "";
    private Boolean openInBrowser = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);

        // Without extras, both fields keep their defaults, the same as for absent keys below.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            openInBrowser = b.getBoolean("SHOULD_OPEN_LINK_USING_BROWSER", true);
            linksParam = b.getString("LINKS", "");
        }

        // newInstance stores the flag under its own argument key, which differs from the extra key
        // read above.
        replaceFragment(ExternalLinksFragment.newInstance(linksParam, openInBrowser), R.id.main_activity_fragment_container);
        setupTitleToolbar("");
    }

}
