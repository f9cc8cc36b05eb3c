/*
 * Shows the preferences defined in an XML resource and keeps the student-filter preference
 * disabled until a list load reports exactly two items. onCreate builds a presenter from the
 * stored user and a student service, registers this fragment as its callback and starts the load.
 * Results come back through onSuccess and onError. The listener is cleared in onPause and set
 * again in onResume, so it is registered only while the fragment is resumed.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.list.ListContract;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.list.ListPresenterImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.StudentServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

/**
 * Fragment com os componentes de prefências.
 */
public class PreferencesFragment extends PreferenceFragment implements ListContract.Callback {

    private Preference studentFilterPreference;

    private ListContract.Presenter presenter;

    @Override
    public void onError(Exception e) {
        // erro ignorado
    }

    @Override
    public void onSuccess(List<SortableItem> items) {
        // Only a non-null list of exactly two items enables the preference. An empty list or any
        // other size leaves it disabled as set in onCreate.
        if(items != null && items.size()==2){
            studentFilterPreference.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The key must exist in R.xml.preferences, because findPreference returns null for an
        // unknown key.
        studentFilterPreference = getPreferenceManager().findPreference(PreferenceKeys.FEED_SHOW_STUDENT_FILTER_KEY);
        studentFilterPreference.setEnabled(false);

        presenter = new ListPresenterImpl(AppDataManager.getInstance(getActivity()).loadUser(),
                new StudentServiceImpl(getActivity()), this);

        // The load starts right after the preference is disabled, so a result can only enable it.
        presenter.load();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.setListener(this);
    }
}
