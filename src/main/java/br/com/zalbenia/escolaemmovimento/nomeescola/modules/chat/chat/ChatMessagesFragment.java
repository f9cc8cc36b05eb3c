/*
 * Shows one conversation's messages from the local content provider and keeps them in step with
 * the server. A CursorLoader with id 1 feeds this conversation's rows to ChatMessagesAdapter. The
 * server callbacks in loadMessages and sendMessage only adjust loading rows, the empty state,
 * unread counts and scroll flags; the list itself changes through new cursors in onLoadFinished.
 * The first cursor starts a fetch of newer messages and a 10-second poll, scrolling to the top
 * fetches older messages, and a successful send flags a scroll to the end on the next cursor.
 * onPause stops polling and zeroes the unread counts, and onResume restarts polling once the first
 * cursor has arrived.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.ConversationTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.MessageTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Caption;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Grade;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.BaseParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.CourseService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.MessageRemoteService;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, ItemClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ChatMessagesAdapter adapter;
    private ImageButton sendButton;
    private TextView messageInput;
    private CourseService chatService;
    private View progressBar;

    /**
     * The Timer is kept across pauses. A new TimerTask is made on each start because a cancelled
     * TimerTask cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Runnable refreshTask;

    /**
     * One request object is reused by every list and send call; prepareRequest fills it.
     */
    private Caption chatRequest;
    private Integer conversationId;

    /**
     * This flag gates the scroll-to-top fetch. It is cleared when that fetch starts and set again
     * only when a type 2 response brings 15 or more messages.
     */
    private boolean hasMoreHistory;
    /**
     * A successful send sets this, and the next onLoadFinished consumes it.
     */
    private boolean scrollToEndPending;

    /**
     * This stays true from onCreateView until the first cursor arrives.
     */
    private Boolean pendingInitialLoad;
    /**
     * This stays true until the first non-empty type 1 or type 2 response has written an unread
     * count.
     */
    private Boolean pendingUnreadMark;
    private View loadingView;
    private View noDataView;



    /**
     * Stacking from the end keeps a short list against the bottom, next to the input. This runs in
     * onViewCreated, after onCreateView has found recyclerView.
     */
    private void setupLayoutManager(){
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setStackFromEnd(true);
        this.recyclerView.setLayoutManager(layoutManager);
    }

    private ChatMessagesAdapter getOrCreateAdapter(){
        if(adapter == null){
            // The bottom loading row starts visible, and the first type 1 or type 2 response hides
            // it.
            adapter = new ChatMessagesAdapter(getActivity(), this, true);
            this.recyclerView.setAdapter(adapter);
        }

        return adapter;
    }

    /**
     * Only this conversation's rows are updated.
     */
    private void markConversationRead(){
        ContentValues unreadValues = new ContentValues();
        // This clears any badge count that updateUnreadCount wrote onto a message of this
        // conversation.
        unreadValues.put("naoLidas", 0);
        getActivity().getContentResolver().update(MessageTable.messagesUri, unreadValues, "idConversa=?", new String[]{Integer.toString(this.conversationId)});
    }

    private void sendMessage(){
        // The request object is shared with loadMessages, so a send overwrites the current type
        // and edge timestamp. The input is cleared later in onLoadFinished while the progress bar is
        // showing.
        this.prepareRequest(0, null, this.messageInput.getText().toString());
        this.progressBar.setVisibility(View.VISIBLE);

        // Success only asks for a scroll to the end. On error the progress bar is hidden but the
        // input text stays, so the message can be sent again.
        this.chatService.sendMessage(this.chatRequest, new Response.Listener<List<Grade>>() {
            @Override
            public void onResponse(List<Grade> msgs) {
                ChatMessagesFragment.this.scrollToEndPending = true;
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                ChatMessagesFragment.this.handleError(error);
                ChatMessagesFragment.this.progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void stopRefreshing(){
        // The Timer itself stays alive for the next startAutoRefresh; only the scheduled task and
        // any pending list request end.
        if(timerTask != null){
            timerTask.cancel();
        }

        if(this.chatService != null){
            this.chatService.cancelMessageList();
        }
    }

    public static ChatMessagesFragment newInstance(Integer conversationId) {
        ChatMessagesFragment fragment = new ChatMessagesFragment();
        Bundle args = new Bundle();
        // onCreateView reads the id back under the same key.
        args.putInt("IDCONVERSATION", conversationId);
        fragment.setArguments(args);

        return fragment;
    }

    private void updateAdapter(Cursor cursor){
        this.getOrCreateAdapter().changeCursor(cursor);
    }

    private void handleError(Exception error){
        // A message that is not JSON throws JSONException, which is printed, and the reporting and
        // stopping below still follow.
        String message = error.getMessage();
        try {
            if(!TextUtils.isEmpty(message)){
                JSONObject jsonMsg = new JSONObject(message);
                String status = BaseParser.getOptString(jsonMsg, "status");

                // For these statuses the conversation is removed locally
                if(status.compareTo("5") == 0 || status.compareTo("1") == 0){
                    getContext().getContentResolver().delete(ConversationTable.conversationsUri,
                            "_id = ?",
                            new String[]{Integer.toString(this.conversationId)});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Any error, JSON or not, is reported and stops polling until the next onResume starts it
        // again.
        ErrorReporter.report(error);
        this.stopRefreshing();
    }

    private void prepareRequest(Integer type, String timestamp, String message){
        // The request is built once with user and conversation id; later calls change only
        // message, type and edge timestamp.
        if(this.chatRequest == null){
            this.chatRequest = new Caption();
            this.chatRequest.setToken(getSession().getToken());
            this.chatRequest.setConversationId(this.conversationId);
        }

        this.chatRequest.setMessage(message);
        this.chatRequest.setRequestType(type.intValue());
        this.chatRequest.setEdgeMessageId(timestamp);
    }


    /**
     * Type 1 takes the last cursor row and type 2 the first, and its getTitle() value (the message
     * date) becomes the edge timestamp. Any other type or empty data gives null.
     */
    private String getEdgeTimestamp(Integer type){
        Grade msg = null;

        // With 20 local messages, type 1 reads row 19 and type 2 reads row 0.
        if(getOrCreateAdapter().getDataCount() > 0){
            if(type == 1){
                msg = getOrCreateAdapter().getMessageAt(adapter.getDataCount() - 1);
            } else if (type == 2){
                msg = getOrCreateAdapter().getMessageAt(0);
            }
        }

        return msg != null ? msg.getDate() : null;
    }

    private void updateUnreadCount(Grade firstUnread){
        ContentValues values = new ContentValues();
        // The given count goes onto that single row by _id, which is where the adapter shows the
        // badge.
        values.put("naoLidas", firstUnread.getUnreadCount());
        getActivity().getContentResolver().update(MessageTable.messagesUri, values, "_id =? ", new String[]{Integer.toString(firstUnread.getId())});
    }

    private void loadMessages(Integer type){
        final String timestamp = this.getEdgeTimestamp(type);

        // With no edge timestamp the request falls back to type 0. This is what happens on the first
        // fetch with an empty table.
        if(TextUtils.isEmpty(timestamp)){
            type = 0;
        }

        prepareRequest(type, timestamp, null);
        // reqType is a final copy of type, taken after the fallback, so the callback can use it.
        final Integer reqType = type;
        this.chatService.listMessages(this.chatRequest, new Response.Listener<List<Grade>>() {
            @Override
            public void onResponse(List<Grade> msgs) {
                if(reqType == 0){
                    // The empty view appears only when the server returned nothing and no local
                    // rows exist; otherwise the loader's cursor decides what shows.
                    if(msgs.size()==0 && getOrCreateAdapter().getDataCount() == 0){
                        loadingView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } else {

                    if(getOrCreateAdapter().getBottomLoading()){
                        getOrCreateAdapter().setBottomLoading(false);
                        // After the footer flag changes, every row is rebound.
                        getOrCreateAdapter().notifyDataSetChanged();
                    }

                    if(msgs.size() > 0 && pendingUnreadMark){
                        // The first message received carries the number received: 4 new messages
                        // put 4 on msgs.get(0), which shows as its badge. Because the flag is then
                        // cleared, this happens once per view creation.
                        Grade firstUnread = msgs.get(0);
                        firstUnread.setUnreadCount(msgs.size());
                        updateUnreadCount(firstUnread);
                        pendingUnreadMark = false;
                    }

                    if(reqType == 2){
                        // With 15 or more messages the top row stays and the scroll fetch reopens;
                        // with 14 or fewer the top row is hidden and history loading ends.
                        if(msgs.size() < 15){
                            hasMoreHistory = false;
                            getOrCreateAdapter().setTopLoading(false);
                        } else {
                            hasMoreHistory = true;
                            getOrCreateAdapter().setTopLoading(true);
                        }
                    }
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                ChatMessagesFragment.this.handleError(error);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id returns null, and onCreateView starts only id 1.
        Loader<Cursor> loader = null;
        switch (id) {
            case 1:
                loader = new CursorLoader(getActivity(),
                        MessageTable.messagesUri,
                        MessageTable.projection,
                        "idConversa=?",
                        new String[] { Integer.toString(this.conversationId) },
                        MessageTable.sortOrder);
                break;
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.chat_messages_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.talks_fragment_recycler_view);
        sendButton = (ImageButton) v.findViewById(R.id.talks_fragment_send_button);
        messageInput = (TextView) v.findViewById(R.id.talks_fragment_edit_text);
        progressBar = v.findViewById(R.id.talks_fragment_progress_bar);
        loadingView = v.findViewById(R.id.talks_fragment_loading_data);
        noDataView = v.findViewById(R.id.talks_fragment_no_data);

        sendButton.setOnClickListener(this);
        // The id must be read before initLoader and any request, since they all use it.
        conversationId = getArguments().getInt("IDCONVERSATION");

        this.chatService = new MessageRemoteService(getActivity());

        loadingView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);

        // These flags are reset on every view creation, so a recreated view repeats the first
        // fetch and the unread mark.
        this.pendingUnreadMark = true;
        this.pendingInitialLoad = true;
        this.hasMoreHistory = true;
        this.scrollToEndPending = false;

        getLoaderManager().initLoader(1, null, this);

        // Loads older messages when scrolled to the top
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int firstVisible = layoutManager.findFirstVisibleItemPosition();

                // dy != 0 skips the onScrolled call that RecyclerView makes after a layout with no
                // scroll. Clearing hasMoreHistory before the request stops repeated fetches while
                // the list sits at the top.
                if(dy != 0 && hasMoreHistory && firstVisible == 0){
                    hasMoreHistory = false;
                    getOrCreateAdapter().setTopLoading(true);
                    loadMessages(2);
                }
            }
        });

        return v;
    }

    // Polls for new messages every 10 seconds
    protected void startAutoRefresh() {
        if(this.refreshTask == null){
            // This Runnable is created once and reused by every TimerTask.
            this.refreshTask = new Runnable() {
                @Override
                public void run() {
                    ChatMessagesFragment.this.loadMessages(1);
                }
            };
        }

        if(timer == null){
            timer = new Timer();
        }

        // The poll is handed to the main thread, which owns the adapter's cursor and the request.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ChatMessagesFragment.this.recyclerView.post(ChatMessagesFragment.this.refreshTask);
            }
        };

        // The first run happens at once, then every 10,000 ms.
        timer.schedule(this.timerTask, 0, 10 * 1000);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        updateAdapter(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Before the swap, this captures the old count, the first visible position, its top offset
        // and the first message id.
        int oldSize = this.getOrCreateAdapter().getItemCount();
        float offset = 0;
        int position = this.layoutManager.findFirstVisibleItemPosition();
        int oldFirstId = -1;
        View v = this.layoutManager.findViewByPosition(position);

        // position is -1 when nothing is visible, as before the first data arrives, and offset
        // then stays 0.
        if(position != -1){
            offset = v.getTop();
        }

        if(this.getOrCreateAdapter().getMessageAt(0) != null){
            oldFirstId = this.getOrCreateAdapter().getMessageAt(0).getId();
        }

        updateAdapter(cursor);

        // With no rows while a network is available, the loading view stays until the type 0
        // response decides.
        if(this.getOrCreateAdapter().getItemCount() > 0){
            loadingView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        } else {
            if(!AppHelper.isNetworkAvailable(getActivity())){
                loadingView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        }

        // sendMessage shows the progress bar, so the first cursor after a send clears the input
        // and hides the bar.
        if(this.progressBar.getVisibility() == View.VISIBLE){
            this.messageInput.setText("");
            this.progressBar.setVisibility(View.GONE);
        }

        // After a send, the list jumps to the last row, whatever was visible before.
        if(this.scrollToEndPending){
            this.recyclerView.scrollToPosition(this.getOrCreateAdapter().getItemCount() - 1);
            this.scrollToEndPending = false;
        } else if (oldSize != this.getOrCreateAdapter().getItemCount()){
            int firstId = -1;

            if(this.getOrCreateAdapter().getMessageAt(0) != null){
                firstId = this.getOrCreateAdapter().getMessageAt(0).getId();
            }

            // Keep the visible item in place when older messages were added on top
            if(position != -1 && firstId != oldFirstId){
                // With position 1 and 20 items, 15 older messages make 35 items and a new first
                // id, so the list scrolls to 16 at the same offset.
                position = position + Math.abs(oldSize - this.getOrCreateAdapter().getItemCount());
            }

            if(position > -1){
                this.layoutManager.scrollToPositionWithOffset(position, (int) offset);
            } else {
                // If nothing was visible before, the list goes to the last row.
                this.recyclerView.scrollToPosition(this.getOrCreateAdapter().getItemCount() - 1);
            }

            this.updateLastMessage(this.getOrCreateAdapter().getMessageAt(this.getOrCreateAdapter().getItemCount()-1));
        }

        // This runs once, after the first cursor, so getEdgeTimestamp already sees the local rows.
        if(this.pendingInitialLoad){
            // This starts the newer-messages fetch and polling now that the edge rows can be read.
            this.loadMessages(1);
            this.startAutoRefresh();
            this.pendingInitialLoad = false;
        }
    }

    @Override
    public void onItemClick(View view, int position) {}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupLayoutManager();
    }

    protected void updateLastMessage(Grade latest){
        // A null or system message leaves the conversation's lastMessage unchanged.
        if(latest != null){
            if(!latest.getSystemMessage()){
                ContentValues lastMessageValues = new ContentValues();
                lastMessageValues.put("lastMessage", latest.getBody());
                getActivity().getContentResolver().update(ConversationTable.conversationsUri,
                        lastMessageValues,
                        "_id = ? ",
                        new String[]{Integer.toString(conversationId)});
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only text is not empty, so it is sent.
        if(v.getId() == R.id.talks_fragment_send_button &&
                !TextUtils.isEmpty(this.messageInput.getText().toString())){
            sendMessage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before the first cursor, onLoadFinished starts polling, so it is not also started here.
        if(!this.pendingInitialLoad){
            this.startAutoRefresh();
        }
    }

    @Override
    public void onPause() {
        // Polling stops and naoLidas is zeroed before super.onPause().
        this.stopRefreshing();
        markConversationRead();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The Timer kept for reuse across pauses ends with the fragment.
        if(timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }
}
