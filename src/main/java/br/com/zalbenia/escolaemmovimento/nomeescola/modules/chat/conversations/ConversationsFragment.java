/*
 * Lists the stored conversations from a content provider. It reloads them through loader 0
 * whenever the search query changes, and starts a server sync on resume and on pull-to-refresh
 * when a network is available. onViewCreated builds the service that onLoadFinished reads the last
 * sync time from. onLoadFinished then chooses between the loading, empty and list states and hands
 * the cursor to an adapter created on first use. A tapped row has its unread count set to zero in
 * the provider before the host opens that conversation. The host, reached through the inherited
 * listener, also hides the keyboard on scroll and when a search is cleared.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.conversations;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.ConversationTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SchoolInfoService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.ConversationServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class ConversationsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, ItemClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerView.OnScrollListener scrollListener;
    private ConversationAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null or empty means no filter. onCreateView sets it to "", search sets it to null for an
     * empty query, and both load every row.
     */
    private String searchQuery;
    /**
     * Created in onViewCreated and read only for the conversations' last sync timestamp.
     */
    private SchoolInfoService conversationService;
    private View loadingView;
    private View noDataView;

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static ConversationsFragment newInstance() {
        ConversationsFragment fragment = new ConversationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupScrollListener() {
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                listener.hideKeyboard();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        this.recyclerView.addOnScrollListener(this.scrollListener);
    }

    /**
     * Builds a vertical linear list. setHasFixedSize(true) tells RecyclerView that its own size
     * does not change with the adapter's contents.
     */
    private void setupRecyclerView() {
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(true);
    }

    /**
     * Clears both the central loading view and the swipe spinner, so the same call ends a first
     * load and a pull-to-refresh.
     */
    private void hideLoading() {
        this.loadingView.setVisibility(View.GONE);
        this.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The adapter is created with the first cursor and reused after that; later cursors are
     * swapped in through changeCursor.
     */
    private void showCursor(Cursor cursor) {
        if(this.adapter == null) {
            this.adapter = new ConversationAdapter(this.getActivity(), this);
            this.recyclerView.setAdapter(this.adapter);
        }

        this.adapter.changeCursor(cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch(id) {
            // Only id 0 builds a loader, and any other id returns null.
            case 0:
                String where = null;
                String[] selectionArgs = null;
                // A non-empty query matches nome containing the text anywhere; for example, "ana"
                // becomes the argument "%ana%". Passing it as a selection argument keeps the typed
                // text out of the SQL string.
                if(!TextUtils.isEmpty(this.searchQuery)) {
                    where = "nome LIKE  ? ";
                    selectionArgs = new String[]{"%" + this.searchQuery + "%"};
                }

                loader = new CursorLoader(this.getActivity(), ConversationTable.conversationsUri, ConversationTable.projection, where, selectionArgs, ConversationTable.sortOrder);
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.conversations_fragment, container, false);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.conversations_recycler_view);
        this.loadingView = view.findViewById(R.id.conversations_loading_data);
        this.swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.conversation_swipe_container);
        this.noDataView = view.findViewById(R.id.conversations_no_data);
        this.getLoaderManager().initLoader(0, null, this);
        this.searchQuery = "";
        this.setBusy(true);
        return view;
    }

    @Override
    public void onRefresh() {
        if(AppHelper.isNetworkAvailable(this.getActivity())) {
            this.listener.startConversationSync();
        } else {
            this.showToast(this.getResources().getString(R.string.no_connection));
            this.swipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset, the list loses its cursor, both loading indicators stop and the no-data view
        // is shown.
        this.showCursor(null);
        this.hideLoading();
        this.noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Read before the branches below; null means no sync has been recorded yet.
        String lastSyncTimestamp = this.conversationService.getConversationsLastUpdate();
        if(cursor.getCount() > 0) {
            this.hideLoading();
            this.noDataView.setVisibility(View.GONE);
        } else {
            // An empty table with a network and no stored last-sync timestamp means a sync is expected.
            // The loading indicator stays up and the no-data view stays hidden until rows arrive.
            if(AppHelper.isNetworkAvailable(this.getActivity()) && lastSyncTimestamp == null) {
                if(TextUtils.isEmpty(lastSyncTimestamp)) {
                    this.noDataView.setVisibility(View.GONE);
                }
            } else {
                this.hideLoading();
            }

            // With no search active, an empty result clears the stored conversations through
            // AppDataManager. During a search, an empty result only means nothing matched, so the
            // stored data is kept.
            if(TextUtils.isEmpty(this.searchQuery)) {
                AppDataManager.getInstance(this.getActivity()).clearConversations();
            }
        }

        // The cursor is handed to the adapter in every case, empty or not.
        this.showCursor(cursor);
    }

    @Override
    public void onItemClick(View view, int position) {
        // getItem returns null when the row cannot be found or parsed, and then the click does
        // nothing.
        Profile conversation = this.adapter.getItem(position);
        if(conversation != null) {
            conversation.setUnreadCount(Integer.valueOf(0));
            // The provider row with this _id is rewritten from the profile and the session email,
            // so it is stored with an unread count of zero before the chat opens.
            this.getActivity().getContentResolver().update(ConversationTable.conversationsUri, ConversationTable.toValues(conversation, this.getSession().getEmail()), "_id = ? ", new String[]{Integer.toString(conversation.getId().intValue())});
            this.listener.openChatConversation(conversation);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown when the view is created; onLoadFinished or onLoaderReset hides it through
        // hideLoading.
        this.loadingView.setVisibility(View.VISIBLE);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.conversationService = new ConversationServiceImpl(this.getActivity());
        this.setupRecyclerView();
    }

    @Override
    public void search(String searchQuery) {
        if(TextUtils.isEmpty(searchQuery)) {
            this.searchQuery = null;
            this.listener.hideKeyboard();
        } else {
            this.searchQuery = searchQuery;
        }

        this.getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scroll listener is added here and removed in onPause(), so each add has exactly one
        // removal. Any scroll state change hides the keyboard.
        this.setupScrollListener();
        // On each resume with a network, the host is asked to sync the conversations again.
        if(AppHelper.isNetworkAvailable(this.getActivity())) {
            this.listener.startConversationSync();
        }

    }

    @Override
    public void onPause() {
        this.recyclerView.removeOnScrollListener(this.scrollListener);
        super.onPause();
    }
}
