/*
 * Shows the URI from the launching intent's data in a WebViewFragment and makes Back walk the page
 * history first.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.links;

import android.net.Uri;
import android.os.Bundle;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class WebViewActivity extends ContentActivity {

    private Uri uri;
    private WebViewFragment webFragment;

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when tryGoBack reports no earlier page in the web view.
        if (!webFragment.tryGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_activity);
        // The intent must carry data, since the URI is turned into a string below without a null
        // check.
        uri = getIntent().getData();

        webFragment = WebViewFragment.newInstance(uri.toString());
        replaceFragment(webFragment, R.id.main_activity_fragment_container);
        setupTitleToolbar("");
    }
}
