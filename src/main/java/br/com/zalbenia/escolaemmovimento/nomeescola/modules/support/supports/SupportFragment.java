/*
 * Shows requisition rows from a content provider in a RecyclerView, filtered by an archive flag,
 * an optional status and optional search text, all turned into one CursorLoader query with id 0
 * that is restarted whenever a filter changes. Swiping a row only marks it pending in the adapter;
 * pending rows are written by toggling their archived column when the list scrolls, a row is
 * opened or the fragment pauses. Pull to refresh and every resume ask the listener inherited from
 * BaseFragment to start a sync, and a local broadcast hides the loading view and lets an empty
 * result show the empty view. A dialog with request code 10 sets the filters, and the filter bar
 * clears them.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.supports;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.OnOptionSelectedListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request.RequestSerializer;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options.OptionListDialogFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.channels.DeliverChannelActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.details.RequisitionDetailsActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.supports.adapters.RequisitionAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.recycler.ArchiveSwipeCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.recycler.BackgroundDecoration;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The requisition fragment is responsible to fill a RecyclerView with data retrieved
 * from the database.
 */
public class SupportFragment
        extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ItemClickListener,
        OnOptionSelectedListener {

    /**
     * Null means no text condition; set by search.
     */
    private String searchText;
    /**
     * Null or empty means no status condition in the query.
     */
    private String statusFilter;
    /**
     * 0 lists rows that are not archived and 1 lists archived ones; it is a query argument and
     * also picks the swipe icon.
     */
    private int archiveStatus;

    /**
     * Created lazily by getAdapter; holds the cursor and the pending archives keyed by requisition
     * id.
     */
    private RequisitionAdapter requisitionAdapter;
    private BroadcastReceiver refreshReceiver;
    private FloatingActionButton fab;
    private ArchiveSwipeCallback archiveSwipeCallback;
    private BackgroundDecoration backgroundDecoration;

    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        // Gives the fragment an empty arguments bundle.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View undoFilterLayout;
    private View emptyListView;
    private View loadingView;
    private TextView undoFilterText;
    /**
     * Becomes true only when the sync broadcast arrives; before that an empty cursor leaves the
     * empty view hidden.
     */
    private boolean dataReceived;

    public SupportFragment() {
        // Starts on the list of rows that are not archived.
        archiveStatus = 0;
    }

    private void setUpRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // A new view of this fragment gets the adapter it already has; before first use it is null.
        recyclerView.setAdapter(requisitionAdapter);

        // canSwipe calls setBackgroundColor, which needs backgroundDecoration created just after;
        // this works because canSwipe runs only on a later touch.
        setUpArchiveSwipe();
        setUpDecoration();
        setUpScrollListener();
    }

    private RequisitionAdapter getAdapter() {
        // The adapter is built on the first cursor delivery from onLoadFinished or onLoaderReset,
        // and attached to the recycler at that point.
        if (requisitionAdapter == null) {
            requisitionAdapter = new RequisitionAdapter(getActivity(), this);
            recyclerView.setAdapter(requisitionAdapter);
        }
        return requisitionAdapter;
    }

    private void startSync() {
        listener.startRequisitionSync();
    }

    private void openDeliverChannel() {
        if (getActivity() != null) {
            Intent intentDeliverChannel = new Intent(getActivity(), DeliverChannelActivity.class);
            startActivity(intentDeliverChannel);
        }
    }

    private void showCursor(Cursor cursor) {
        getAdapter().changeCursor(cursor);
    }

    private void openRequisitionDetails(RequestView requisition) {
        // latest archive is automatically flushed to database
        commitPendingArchives();

        // create an intent to hold the choosen item
        Intent intentAttendanceDetail = new Intent(getActivity(), RequisitionDetailsActivity.class);

        // If serializing fails the stack trace is printed and the details screen is not opened.
        try {
            // sending the requisition to the detail screen
            intentAttendanceDetail.putExtra("REQUISITION", RequestSerializer.serialize(requisition).toString());
            // Started for a result with request code 4.
            startActivityForResult(intentAttendanceDetail, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear the filter presentation and reload the recycler from the beginning
     */
    private void resetFilter() {
        // Clears the status and archive filters but keeps any search text, so the reload still
        // honours the current query.
        undoFilterLayout.setVisibility(View.GONE);
        statusFilter = null;
        archiveStatus = 0;
        updateArchiveIcon();
        getLoaderManager().restartLoader(0, null, this);
    }

    private void setUpArchiveSwipe() {
        final ColorDrawable background = new ColorDrawable(getResources().getColor(R.color.dark_green));

        Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_archive_white_24dp);

        archiveSwipeCallback = new ArchiveSwipeCallback(background, icon,
                new ArchiveSwipeCallback.SwipeListener() {
                    @Override
                    public boolean canSwipe(int position) {
                        // A position without a requisition returns false below and cannot be
                        // swiped.
                        RequestView requisition = requisitionAdapter.getRequisitionAt(position);
                        // matches() needs the whole status to equal the pattern. A requisition
                        // whose status is exactly one of these values cannot be swiped, and
                        // neither can one already swiped and pending.
                        if (requisition != null &&
                                // if is attending/waiting, disable swipe
                                !requisition.getStatus().matches("EM_ATENDIMENTO") &&
                                !requisition.getStatus().matches("AGUARDANDO") &&
                                !requisitionAdapter.getPendingArchives().containsKey(requisition.getId())) {
                            // Tints the row background to match the swipe while it is in progress;
                            // the scroll listener sets it back.
                            setBackgroundColor(R.color.dark_green);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onSwiped(int position) {
                        // Only marks the row pending; the database write waits for
                        // commitPendingArchives, and the row's undo button can remove it first.
                        requisitionAdapter.addPendingArchive(position);
                    }
                });

        new ItemTouchHelper(archiveSwipeCallback)
                .attachToRecyclerView(recyclerView);
    }

    private void setUpScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Any scroll state change, including the start of a drag, flushes pending archives, so
            // undo is possible only until the list next moves.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // commit pending archives if there are any
                commitPendingArchives();
                // set background back to default color
                setBackgroundColor(R.color.common_background);
            }
        });
    }

    private void setUpDecoration() {
        ColorDrawable pixelDividerBackgroundColor =
                new ColorDrawable(getResources().getColor(R.color.common_background));

        backgroundDecoration = new BackgroundDecoration(pixelDividerBackgroundColor);
        recyclerView.addItemDecoration(backgroundDecoration);
    }

    private void commitPendingArchives() {
        // latest archive is automatically flushed to database
        if (requisitionAdapter != null) {
            // Each pending requisition is toggled once, and the map is cleared after the loop so
            // the same rows are not toggled again on the next flush.
            for (RequestView requisition : requisitionAdapter.getPendingArchives().values()) {
                toggleArchived(requisition);
            }
            requisitionAdapter.getPendingArchives().clear();
        }
    }

    private void updateArchiveIcon() {
        // When the archived list is shown a swipe unarchives, so the icon changes to match.
        if (archiveStatus == 1) {
            archiveSwipeCallback.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_unarchive_white_24dp));
        } else {
            archiveSwipeCallback.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_archive_white_24dp));
        }
    }

    private void updateEmptyView(Cursor cursor) {
        // With zero rows before the sync broadcast, the empty view keeps whatever visibility it
        // has; after the broadcast it is shown.
        if (cursor == null || cursor.getCount() <= 0) {
            if (dataReceived) {
                emptyListView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyListView.setVisibility(View.GONE);
        }
    }

    private void toggleArchived(RequestView requisition) {
        // set new status
        requisition.setArchived(!requisition.isArchived());

        // save to database
        ContentValues values = new ContentValues();
        // The row is matched by idSelection with its id as the only argument.
        values.put("arquivado", requisition.isArchived());

        // updating requisition
        getActivity().getContentResolver()
                .update(RequisitionTable.requisitionsUri, values,
                        RequisitionTable.idSelection, new String[]{Integer.toString(requisition.getId())});
    }

    private void setBackgroundColor(int resId) {
        ColorDrawable newBackground = new ColorDrawable(getResources().getColor(resId));
        backgroundDecoration.setBackground(newBackground);
    }

    public void showStatusFilterDialog() {
        // Request code 10 is the one onOptionSelected handles.
        OptionListDialogFragment dialogFragment = OptionListDialogFragment.newInstance(10,
                R.array.filter_requisition_options, R.string.req_message_choose_option,
                R.string.dialog_message_yes, R.string.dialog_message_cancel);
        dialogFragment.setListener(this);
        dialogFragment.show(getFragmentManager(), "reqStatusFilter");
    }

    @Override
    public void onReselected() {
        // Scrolls back to the top and clears the status and archive filters.
        recyclerView.smoothScrollToPosition(0);
        resetFilter();
    }

    /**
     * Return the loader of the requisitions cursor
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Now create and return a CursorLoader that will take care of creating a
        // Cursor that queries the requisitions
        CursorLoader cursorLoader = null;

        // Only id 0 is handled; any other id returns a null loader.
        switch (id) {
            case 0:
                List<String> selectionValues = new ArrayList<>();

                // sort order of the requisitions
                String sortOrder = RequisitionTable.sortOrder;

                String selection;

                // The archive condition is always present, with archiveStatus as its first
                // argument.
                selection = RequisitionTable.archivedSelection;
                selectionValues.add(Integer.toString(archiveStatus));

                // An empty string from the archived option counts as no status, the same as null.
                if (!TextUtils.isEmpty(statusFilter)) {
                    selection += " AND " + RequisitionTable.statusSelection;
                    selectionValues.add(statusFilter);
                }

                if (!TextUtils.isEmpty(searchText)) {
                    // The search conditions, id included, are one group, so the OR below never
                    // escapes the archive and status conditions.
                    selection += " AND (" + RequisitionTable.searchSelection;
                    // Three identical arguments fill searchSelection, each wrapping the text in %
                    // for a substring match.
                    selectionValues.add("%" + searchText + "%");
                    selectionValues.add("%" + searchText + "%");
                    selectionValues.add("%" + searchText + "%");

                    // The whole text must be letters for matches to succeed; "Maria" skips the id
                    // condition while "12" or "ab12" adds it. For "ab12" with no status the
                    // arguments are archiveStatus, three times "%ab12%", then "ab12".
                    if (!Pattern.matches("[a-zA-Z]+", searchText)) {
                        // not only letters, add id condition
                        selection += " OR " + RequisitionTable.idSelection;
                        selectionValues.add(searchText);
                    }
                    // Closes the group so the OR stays inside the search conditions.
                    selection += ")";
                }

                // The order of arguments matches the order of placeholders built above.
                String[] selectionArgs = selectionValues.toArray(new String[selectionValues.size()]);

                cursorLoader = new CursorLoader(getActivity(),
                        RequisitionTable.requisitionsUri, RequisitionTable.projection,
                        selection, selectionArgs, sortOrder);
                break;
        }
        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated without attaching, since the fragment manager adds the returned
        // view.
        View root = inflater.inflate(R.layout.requisitions_fragment, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.requisition_frag_recycler_view);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.requisition_frag_swipe_to_refresh);
        undoFilterLayout = root.findViewById(R.id.req_undo_status_filter_rl);
        undoFilterText = (TextView) root.findViewById(R.id.req_undo_status_filter_tv);
        emptyListView = root.findViewById(R.id.req_empty_list_view);
        loadingView = root.findViewById(R.id.loading_data);

        setBusy(true);
        setRunning(true);

        // Setting a listener for the swipe container
        swipeRefresh.setOnRefreshListener(this);

        // Initializing default filter values
        searchText = null;
        statusFilter = null;
        undoFilterLayout.setVisibility(View.GONE);
        emptyListView.setVisibility(View.GONE);

        undoFilterLayout.setOnClickListener(this);
        // Reset for every new view, so the empty view waits for the next sync broadcast.
        dataReceived = false;

        // The recycler must be set up before the loader starts, because the load callbacks use it
        // through getAdapter.
        setUpRecycler();

        // Initializing the loader with the default filter values
        getLoaderManager().initLoader(0, null, this);

        return root;
    }

    @Override
    public void onRefresh() {
        // Offline, no sync runs, so the spinner is stopped here; otherwise onLoadFinished stops
        // it.
        if (AppHelper.isNetworkAvailable(getActivity())) {
            startSync();
        } else {
            showToast(getResources().getString(R.string.no_connection));
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onOptionSelected(int position) {

    }

    @Override
    public void onOptionSelected(int requestCode, int option) {
        switch (requestCode) {
            case 10:
                // Options 0 to 3 map to status labels through statusLabel; any higher option shows
                // archived rows with no status. For example option 4 gives archiveStatus 1 and
                // statusFilter "".
                if (option < 4) {
                    statusFilter = RequestView.statusLabel(option);
                    archiveStatus = 0;
                } else {
                    // archived requisitions
                    statusFilter = "";
                    archiveStatus = 1;
                }

                updateArchiveIcon();

                // restart loading
                getLoaderManager().restartLoader(0, null, this);
                // show the active filter
                undoFilterLayout.setVisibility(View.VISIBLE);
                // Versions above JELLY_BEAN use setBackground and older ones
                // setBackgroundDrawable; both get the same shape tinted by the status colour.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    undoFilterLayout.setBackground(ImageHelper.getTintedDrawable(R.drawable.round_shape_requisition,
                            RequestView.statusColorId(statusFilter), getActivity()));
                } else {
                    undoFilterLayout.setBackgroundDrawable(ImageHelper.getTintedDrawable(R.drawable.round_shape_requisition,
                            RequestView.statusColorId(statusFilter), getActivity()));
                }
                // The label comes from the same array the dialog shows, indexed by the chosen
                // option.
                undoFilterText.setText(getResources().getStringArray(R.array.filter_requisition_options)[option]);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // With a null cursor the empty view stays unchanged until data has been received, and the
        // adapter, if it exists, gets no cursor.
        swipeRefresh.setRefreshing(false);
        updateEmptyView(null);
        showCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        updateEmptyView(data);
        //This signal that we can stop refreshing
        swipeRefresh.setRefreshing(false);
        showCursor(data);

        // With no rows the loading view stays until the sync broadcast hides it.
        if (data.getCount() > 0) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The undo button inside a row removes that row's pending archive; any other click opens
        // the details unless the row is pending.
        if (view.getId() == R.id.requisition_undo) {
            requisitionAdapter.removePendingArchive(position);
        } else {
            RequestView requisition = requisitionAdapter.getRequisitionAt(position);
            if (requisition != null &&
                    !requisitionAdapter.getPendingArchives().containsKey(requisition.getId())) {
                openRequisitionDetails(requisition);
            }
        }
    }

    /**
     * Here we enable the floating button interface
     */
    @Override
    public void showFloatingButton() {
        // The host may return null, in which case the button is left alone.
        fab = listener.createFloatingButton(this);
        if (fab != null) {
            fab.setImageResource(R.drawable.ic_add);
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(this);
        }
    }

    @Override
    public void search(String message) {
        // Null or empty text clears the search and hides the keyboard; either way the loader
        // restarts with the new text.
        if (TextUtils.isEmpty(message)) {
            searchText = null;
            listener.hideKeyboard();
        } else {
            searchText = message;
        }

        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public boolean hasSupportFilter() {
        return true;
    }

    @Override
    public void onMenuItem(MenuItem item) {
        // Only the filter item is handled; other items are ignored here.
        if (item.getItemId() == R.id.action_filter_support) {
            showStatusFilterDialog();
        }
    }

    /**
     * Click listener for the floating button and the filter bar
     *
     * @param v the component that was clicked
     */
    @Override
    public void onClick(View v) {
        // The floating button opens the channel screen and the filter bar clears the filters.
        switch (v.getId()) {
            case R.id.main_fab:
                openDeliverChannel();
                break;
            case R.id.req_undo_status_filter_rl:
                resetFilter();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Creating a broadcast receiver for the requisition sync
        IntentFilter intentFilter = new IntentFilter();
        // This action must match the one the sync service broadcasts for the receiver to fire.
        intentFilter.addAction("RequisitionIntentService.BROADCAST_ACTION");

        // A new receiver is made on every resume; onPause unregisters it, so only one is
        // registered at a time.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadingView.setVisibility(View.GONE);
                dataReceived = true;
            }
        };

        // Registering broadcast receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, intentFilter);

        // Every time onResume() runs, the floating button is wired again and a sync is started.
        showFloatingButton();
        // A sync is started on every resume, not only the first.
        startSync();
    }

    @Override
    public void onPause() {
        // Pending swipes are written before pausing so they are not lost when the fragment leaves
        // the screen.
        commitPendingArchives();
        // Unregister receiver
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
        super.onPause();
    }
}
