/*
 * Hosts the details screen for one request, passed as JSON in the "REQUISITION" extra. It parses
 * the request, builds a DetailsPresenter from the loader manager, remote service, loader factory
 * and user session, and lets BaseDetailsFragment.create pick the fragment. Menu selections are
 * forwarded to that fragment, which also decides which archive item is visible.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.details;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.loader.RequisitionLoaderFactory;
import br.com.zalbenia.escolaemmovimento.nomeescola.json.RequestParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.AttendanceRemoteService;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RequisitionDetailsActivity extends ContentActivity {
    private Toolbar toolbar;
    private BaseDetailsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);

        Bundle extras = getIntent().getExtras();

        // With no extras, or when the JSON fails to parse, fragment stays null. Only the toolbar
        // is set up, and both archive items stay hidden.
        if (extras != null) {
            String requisitionJson = extras.getString("REQUISITION", null);

            try {
                JSONObject jsonObject = new JSONObject(requisitionJson);
                RequestView request = RequestParser.parseRequest(jsonObject);

                DetailsPresenter presenter = new DetailsPresenter(getSupportLoaderManager(),
                        new AttendanceRemoteService(this),
                        new RequisitionLoaderFactory(this),
                        getUserSessionOrNew(),
                        request);
                fragment = BaseDetailsFragment.create(request,
                        presenter);
                // The view is attached here before the fragment is shown; the fragment's onResume
                // attaches it again.
                presenter.setView(fragment);
                replaceFragment(fragment, R.id.main_activity_fragment_container);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.toolbar = setupTitleToolbar(getResources().getString(R.string.attendance_fragment_action_bar_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_requisition_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (fragment != null) {
            // The fragment decides which item ids it handles; the others are ignored.
            fragment.onMenuItem(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // toggleArchive calls invalidateOptionsMenu, so these flags are read again after every
        // archive change. Without a fragment neither item shows.
        menu.findItem(R.id.action_req_archive).setVisible(fragment != null && fragment.canArchive());
        menu.findItem(R.id.action_req_unarchive).setVisible(fragment != null && fragment.isArchived());
        return super.onPrepareOptionsMenu(menu);
    }
}
