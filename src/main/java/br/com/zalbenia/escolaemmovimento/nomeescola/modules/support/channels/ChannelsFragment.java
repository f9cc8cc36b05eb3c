/*
 * Lists delivery channels and sends each tapped channel to ChannelsPresenter, which decides what
 * opens next. The root instance, with showCategories false, asks the presenter to fetch channels.
 * When a tapped channel has several children, showCategories builds a second instance with the
 * flag true, gives it the children through setPendingChannels and replaces this fragment with it.
 * That second instance shows its pending list without fetching. Chosen channels are serialized to
 * JSON under "DELIVER_CHANNEL" and opened in ChooseStudentsReqActivity or
 * CreateRequisitionActivity with request code 3.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.channels;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.addSupport.ChooseStudentsReqActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.addSupport.CreateRequisitionActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request.RequestTypeSerializer;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

public class ChannelsFragment extends BaseFragment implements ItemClickListener,
    ChannelsContract.ChannelsView {

    private RecyclerView recyclerView;

    private View loadingView;

    private View noDataView;

    private LinearLayoutManager layoutManager;

    private ChannelsAdapter adapter;

    private ChannelsPresenter presenter;

    /**
     * Read from the arguments in onCreateView. When true, the list comes from pendingChannels and
     * nothing is fetched.
     */
    private boolean showCategories;

    /**
     * Set through setPendingChannels by the instance that created this one. It is held only in
     * this field, not in the arguments bundle.
     */
    private List<RequestNode> pendingChannels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.deliver_channel_fragment,
                container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.attendance_recycler_view);

        loadingView = view.findViewById(R.id.channels_loading_data);

        noDataView = view.findViewById(R.id.channels_no_data);

        // Built with this fragment as its view, so loadChannels in onViewCreated finds a view even
        // before onResume attaches it.
        presenter = new ChannelsPresenter(this);

        if (getArguments() != null) {
            showCategories = getArguments().getBoolean("SHOW_CATEGORIES_CHANNELS", false);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position maps to the top-level node. The presenter then unwraps a single child or
        // opens its categories.
        presenter.onChannelSelected(adapter.getChannel(position));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays hidden until a result comes back empty or with an error.
        noDataView.setVisibility(View.GONE);

        setupLayoutManager();

        if (showCategories) {
            loadingView.setVisibility(View.GONE);
            // A category list is shown at once, so the loading view is hidden without a fetch.
            setupAdapter(pendingChannels);
        } else {
            presenter.loadChannels(getActivity());
        }
    }

    @Override
    public void openCreateRequisition(RequestNode channel) {
        Intent intent = new Intent(getActivity(), CreateRequisitionActivity.class);
        try {
            // If serializing fails, the exception is only logged and no screen opens.
            intent.putExtra("DELIVER_CHANNEL", RequestTypeSerializer.serialize(channel).toString());
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showError(Exception e) {
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        // The host's handleError shows the error; this fragment only switches the views.
        listener.handleError(e);
    }

    @Override
    public void showChannels(List<RequestNode> list) {
        loadingView.setVisibility(View.GONE);
        setupAdapter(list);
        // The adapter is still set for a null or empty list, with a count of 0, and the no-data
        // view appears.
        if (list == null || list.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openChooseStudents(RequestNode channel) {
        Intent intent = new Intent(getActivity(), ChooseStudentsReqActivity.class);
        try {
            intent.putExtra("DELIVER_CHANNEL", RequestTypeSerializer.serialize(channel).toString());
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showCategories(List<RequestNode> list) {
        ChannelsFragment fragment = ChannelsFragment.newInstance(true);
        // The children are passed through the setter, not the arguments, before the new fragment
        // replaces this one.
        fragment.setPendingChannels(list);
        listener.replaceFragment(fragment);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupAdapter(List<RequestNode> channels) {

        // Only the first list is installed. Later calls, with any list, keep the existing adapter
        // and data.
        if (adapter == null) {
            adapter = new ChannelsAdapter(getActivity(), channels, this);
            recyclerView.setAdapter(adapter);
        }
    }

    public static ChannelsFragment newInstance(boolean showCategories) {
        ChannelsFragment fragment = new ChannelsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_CATEGORIES_CHANNELS", showCategories);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setPendingChannels(List<RequestNode> pendingChannels) {
        this.pendingChannels = pendingChannels;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches after a pause. Loading already began in onViewCreated, using the view given
        // to the presenter's constructor.
        presenter.attachView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Attaching null also makes the presenter cancel any channel fetch still running.
        presenter.attachView(null);
    }
}
