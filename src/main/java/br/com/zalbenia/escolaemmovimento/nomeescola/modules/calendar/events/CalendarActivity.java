/*
 * Hosts the calendar screen: it sets the shared fragment-container layout, shows
 * CalendarEventsFragment in that container and sets the toolbar title from a string resource. The
 * expandable FAB view is looked up from the layout and kept in a field, but nothing else here uses
 * it.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.events;

import android.os.Bundle;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.ExpandableFabs;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class CalendarActivity extends ContentActivity {

    private ExpandableFabs expandableFabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_activity);

        expandableFabs = (ExpandableFabs) findViewById(R.id.expandable_fabs);

        replaceFragment(new CalendarEventsFragment(), R.id.main_activity_fragment_container);

        setupTitleToolbar(getResources().getString(R.string.calendar_fragment_action_bar_title));

    }
}
