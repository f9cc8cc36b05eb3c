/*
 * Shows the links passed in its arguments as a list whose icons depend on students loaded in the
 * background. onResume starts the student load when none are held yet, and the load's callback
 * stores the result before building the list. Building the list parses the links JSON and creates
 * a LinksAdapter with this fragment as both click listener and type resolver. Clicks open the
 * chosen link's URL through the base fragment's listener, and onPause cancels a pending load.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.links;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.ContactInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.FotoParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.StudentServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.decoration.DividerItemDecoration;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExternalLinksFragment extends BaseFragment implements LinksAdapter.OnItemClickListener, LinksAdapter.LinkTypeResolver {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinksAdapter adapter;
    private List<SortableItem> students;
    /**
     * Task returned by the student service, kept so onPause can cancel it.
     */
    private AsyncTask loadTask;
    /**
     * Set in populateList before the adapter exists, so any click already sees it.
     */
    private Boolean shouldUseBrowser;

    private void populateList() {

        // Building stops early when isUnavailable() is true.
        if(isUnavailable()) return;

        recyclerView.setHasFixedSize(true);

        this.layoutManager = new LinearLayoutManager(getActivity());
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));

        String json = getArguments().getString("LINKS");
        shouldUseBrowser = getArguments().getBoolean("SHOULD_USE_BROWSER");
        List<ContactInfo> links;

        // A links string that is not a JSON array makes the parser throw JSONException, and the
        // list is then shown empty instead of failing.
        try {
            links = FotoParser.fotosFromArray(new JSONArray(json));
        } catch (JSONException e)  {
            links = new ArrayList<>();
        }
        // The fragment is both click listener and type resolver. getTypeCode is only called after
        // students is set.
        this.adapter = new LinksAdapter(getActivity(), links, this, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stores both values as arguments so they survive fragment recreation and can be read back in
     * populateList.
     */
    public static ExternalLinksFragment newInstance(String links, Boolean shouldUseBrowser) {
        ExternalLinksFragment frag = new ExternalLinksFragment();
        Bundle args = new Bundle();

        args.putString("LINKS", links);
        args.putBoolean("SHOULD_USE_BROWSER", shouldUseBrowser);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Runs again on each resume while students is still null, for example after onPause cancelled
     * an earlier load.
     */
    private void loadStudents() {
        loadTask = new StudentServiceImpl(getActivity()).loadStudents(new Response.Listener<List<SortableItem>>() {
            @Override
            public void onResponse(List<SortableItem> response) {
                students = response;
                populateList();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);

        container.setFocusable(true);

        View fragmentView = inflater.inflate(R.layout.external_links_list_fragment, container, false);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.external_links_recycler_view);

        return fragmentView;
    }

    @Override
    public void onItemClick(View v, int position) {
        ContactInfo item = adapter.getItem(position);
        listener.openUrl(item.getUrl(), shouldUseBrowser);
    }

    /**
     * Does a linear search for the student whose name equals the id exactly, and returns that
     * student's gender upper-cased.
     */
    @Override
    public String getTypeCode(String studentId) {

        if (this.students != null) {

            for(SortableItem student : this.students) {
                if (student.getName().compareTo(studentId) == 0) {
                    return student.getGender().toUpperCase();
                }
            }

        }

        // With no students loaded or no match, the code is M, which LinksAdapter draws as the
        // menino icon.
        return "M";
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.students == null)
            loadStudents();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes true so a running task may be interrupted; students stays null, so the next
        // onResume loads again.
        if(this.loadTask != null) {
            this.loadTask.cancel(true);
        }
    }
}
