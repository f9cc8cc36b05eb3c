/*
 * Hosts CreateRequisitionFragment and passes it the "DELIVER_CHANNEL" JSON from its own extras, or
 * null when there are no extras. When the fragment reports a created requisition, the activity
 * returns result -2 and closes. ChooseStudentsReqActivity checks for that same code and forwards
 * it.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.addSupport;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class CreateRequisitionActivity extends ContentActivity implements CreateRequisitionFragment.OnCreateRequisitionListener {

    private CreateRequisitionFragment fragment;

    @Override
    public void onFragmentReady(Fragment fragment) {
        // Fragments offered later go on the back stack under the tag "DELIVER_CHANNEL", so back
        // returns to the previous one.
        addFragmentToBackStack(fragment, R.id.main_activity_fragment_container, "DELIVER_CHANNEL");
    }

    @Override
    public void onRequisitionCreated() {
        // -2 is the value that ChooseStudentsReqActivity.onActivityResult tests for.
        setResult(-2);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        Bundle bundle = getIntent().getExtras();
        String channelJson = null;
        if (bundle != null) {
            channelJson = bundle.getString("DELIVER_CHANNEL", null);
        }
        fragment = CreateRequisitionFragment.newInstance(channelJson);

        replaceFragment(fragment, R.id.main_activity_fragment_container);
        setupTitleToolbar("");
    }
}
