/*
 * Shows the user's sent messages as a paged list with pull-to-refresh. A refresh, triggered by the
 * swipe gesture and by each onResume, requests the first page with load type 0 and replaces the
 * list. Scrolling down to the last row requests the next page with load type 2, passing the date
 * of the last loaded message, and appends the result. The canLoadMore flag lets only one next-page
 * request start until the previous one answers, and onPause cancels pending requests. Tapping a
 * row hands the message to the host listener to open its detail.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.sentMessages;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.report.StatusInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ActivityService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.MessageServiceImpl;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.List;

public class MessagesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener {

    private SentMessagesAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private ActivityService service = null;
    private SwipeRefreshLayout swipeRefresh = null;
    /**
     * Scroll metrics refreshed on each downward scroll and compared to decide when the end of the
     * list is visible.
     */
    private int totalItemCount;
    private int firstVisibleItem;
    private int visibleItemCount;
    /**
     * Cleared when a next-page request starts and set again when its response or error arrives, so
     * a burst of scroll events issues a single request.
     */
    private boolean canLoadMore = false;

    /**
     *
     * Factory method
     *
     */
    public static MessagesFragment newInstance(){
        MessagesFragment fragment = new MessagesFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadMessages(final StatusInfo pageRequest){

        service.loadSentMessages(pageRequest, new Response.Listener<List<AppVersion>>() {
            @Override
            public void onResponse(List<AppVersion> messages) {
                // Both outcomes stop the refresh spinner and re-allow paging, so a failed page
                // fetch can be retried by scrolling again.
                canLoadMore = true;
                swipeRefresh.setRefreshing(false);
                showMessages(messages, pageRequest);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                canLoadMore = true;
                swipeRefresh.setRefreshing(false);
                listener.handleError(error);
            }
        });

    }

    private void showMessages(List<AppVersion> messages, StatusInfo pageRequest){

        // The first response builds the adapter from its own list, whatever the load type; only
        // later responses are appended or replaced.
        if( adapter == null ){

            adapter = new SentMessagesAdapter(getActivity(), messages, this);
            recyclerView.setAdapter(adapter);

        }else{

            // 2: append the next page, 0: replace the whole list
            if( pageRequest.getLoadType() == 2 ){

                // Notifying only the inserted range keeps the rows already shown in place, e.g. 10
                // new messages after 20 existing ones insert positions 20 to 29.
                int lastPosition = adapter.getItemCount();
                adapter.addMessages(messages);
                adapter.notifyItemRangeInserted(lastPosition, messages.size());

            }else if( pageRequest.getLoadType() == 0 ){

                adapter.replaceMessages(messages);
                adapter.notifyDataSetChanged();

            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        View view = inflater.inflate(R.layout.messages_posted_fragment, parent, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.messages_posted_recycler_view);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.messages_posted_swipe_refresh);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.setLayoutManager(layoutManager);

        service = new MessageServiceImpl(getActivity());
        canLoadMore = true;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (positive dy) can trigger paging.
                if( dy > 0 ){

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Loads more when the visible rows reach the end: with 5 rows visible from
                    // position 15 and 20 items in total, 5 + 15 >= 20 starts a request.
                    if( canLoadMore && (visibleItemCount + firstVisibleItem) >= totalItemCount ){

                        canLoadMore = false;

                        // The last loaded message's date goes into the request together with load
                        // type 2, which showMessages treats as an append.
                        AppVersion message = adapter.getMessage(totalItemCount - 1);
                        loadMessages(new StatusInfo(getSession().getToken(), 2, message.getDate()));

                    }

                }

            }
        });

        return view;
    }

    @Override
    public void onRefresh() {
        // Load type 0 with an empty date requests the first page and makes showMessages replace
        // the list.
        loadMessages(new StatusInfo(getSession().getToken(), 0, ""));
    }

    /**
     *
     * Feed selected
     *
     */
    @Override
    public void onItemClick(View view, int position) {

        AppVersion message = adapter.getMessage(position);
        listener.openFeedDetail(message, null);

    }

    @Override
    public void onResume() {
        super.onResume();

        onRefresh();
    }

    @Override
    public void onPause() {
        service.cancelRequests();
        super.onPause();
    }
}
