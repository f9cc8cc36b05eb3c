/*
 * Base activity for content screens that implements the MainNavigator callbacks for its fragments.
 * It opens other activities and passes data as intent extras, often JSON strings built from model
 * objects. It shows dialogs through BaseActivity's flag-gated helpers and turns request errors
 * into user messages. onCreate loads the data manager, stored user and pendency service that later
 * calls rely on. onResume schedules a runnable that starts the conversation and requisition sync
 * services, and onPause cancels it along with pending pendency requests. Many navigator methods
 * are empty or return null so subclasses can override them.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.session.DataCleaner;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.AlunoChatJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.EventoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.LinkJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.MensagemJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.MainNavigator;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.ContactInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DailyRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.addEvent.AddEventActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.events.CalendarActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.chat.ChatMessagesActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.conversations.ConversationActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options.Message;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.details.DetailActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.feeds.FeedActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.links.ExternalLinksActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.links.WebViewActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.changePassword.ChangePassActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.pendency.pendencies.PendenciesActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.preferences.PreferencesActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.supports.RequisitionActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.CalendarEventService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.PendencyServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.ConversationIntentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.RequisitionIntentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.Scheduler;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.SearchBox;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContentActivity extends BaseActivity implements MainNavigator {
    /**
     * Limits the no-connection dialog to one per offline spell. It starts true and is reset to
     * true by any error that occurs while the network is available.
     */
    private boolean connectionErrorShown;
    private AppDataManager appComponent;
    private SearchBox searchBox;
    private TextView titleView;
    private Profile userSession;
    private CalendarEventService pendencyService;

    private String newMessagesStudentId;
    /**
     * Attachment kept so a later storage permission grant can retry the download.
     */
    private AttachmentItem pendingDownload;
    /**
     * Built once and reused on every resume; only the scheduled future changes.
     */
    private Runnable syncTask;
    /**
     * Handle of the current scheduling, cancelled in onPause.
     */
    private ScheduledFuture scheduledSync;

    protected Toolbar setupToolbar(String title, int leftIcon) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_action_bar);
        setSupportActionBar(toolbar);
        // leftIcon is passed as a layout resource inflated as the custom view; that layout must
        // contain the back button and title ids, or the calls below hit a null view.
        getSupportActionBar().setCustomView(leftIcon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View rootView = getSupportActionBar().getCustomView();
        ImageButton homeButton = (ImageButton) rootView.findViewById(R.id.action_bar_back_home_button);
        this.titleView = (TextView) rootView.findViewById(R.id.action_bar_custom_title);
        this.titleView.setText(title);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom back button behaves like the system back key.
                ContentActivity.this.onBackPressed();
            }
        });
        return toolbar;
    }

    @Override
    public void showConfirmDialog(int message, View.OnClickListener yesClickListener, View.OnClickListener noClickListener) {
        // A null no listener selects a single-button message dialog, and the yes listener becomes
        // its OK action.
        if (noClickListener != null) {
            showYesNoDialog(message, yesClickListener, noClickListener);
        } else {
            showMessageDialog(message, yesClickListener);
        }
    }

    @Override
    public void openUri(Uri uri) {
        AppHelper.openImage(this, uri);
    }

    @Override
    public void showDialog(DialogFragment dialog) {
        showDialogFragment(dialog);
    }

    @Override
    public void onFragmentReady(Fragment fragment) {

    }

    protected void replaceFragment(Fragment fragment, int containerId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in the container under tag DETAILS without adding to the back
        // stack, so back does not return to the previous fragment. commit() throws if called after
        // the state was saved.
        ft.replace(containerId, fragment, "DETAILS");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    protected void addFragmentToBackStack(Fragment fragment, int containerId, String tag) {
        // The tag names both the fragment and the back stack entry, so the entry can be popped by
        // that name.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(tag).commit();
    }

    protected void restoreToolbar(Toolbar toolbar, TabLayout tabLayout) {
        // A custom view (the search box put there by showSearch) is present only while searching,
        // so this is a no-op otherwise.
        if (getSupportActionBar().getCustomView() != null) {
            if (toolbar != null) {
                toolbar.setContentInsetsAbsolute(0, 0);
                // Gives back the start inset that showSearch set to zero.
                toolbar.setContentInsetsRelative(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
            }
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            getSupportActionBar().setCustomView(null);
            // Rebuilding the menu brings back the item that showSearch hid.
            invalidateOptionsMenu();
            hideKeyboard();
        }
    }

    protected void showSearch(MenuItem menu, Toolbar toolbar, TabLayout tabLayout, SearchBox searchBox) {
        menu.setVisible(false);
        if (toolbar != null) {
            toolbar.setContentInsetsAbsolute(0, 0);
            // Zero insets let the search box span the whole toolbar.
            toolbar.setContentInsetsRelative(0, 0);
        }
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(searchBox);
        searchBox.getEditText().requestFocus();
        // Clears text left from a previous search after focusing the field.
        searchBox.getEditText().setText("");
    }

    @Override
    public void downloadFile(AttachmentItem attachment) {
        pendingDownload = attachment;
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        // 40 is the request code answered in onRequestPermissionsResult
        if (AppHelper.requestPermissions(this, permissions, 40)) {
            // The toast reports whether enqueueing succeeded, not whether the download finished.
            if (AppHelper.enqueueDownload(attachment, (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE), getPackageManager())) {
                showToast(getResources().getString(R.string.download_started));
            } else {
                showToast(getResources().getString(R.string.download_error));
            }
        }
    }

    @Override
    public void openChatConversation(br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Profile conversation) {
        Intent intent = new Intent(this, ChatMessagesActivity.class);
        intent.putExtra("IDCONVERSATION", conversation.getId());
        intent.putExtra("SENDERNAME", conversation.getName());
        intent.putExtra("CONVERSATION_DETAILS", conversation.getDetails());
        intent.putExtra("CONVERSATION_ICON_URL", conversation.getImageUrl());
        startActivity(intent);
    }

    @Override
    public void openEventDetail(SchoolPeriod item) {
        openEventDetailWithId(item, null);
    }

    public void openEventDetailWithId(SchoolPeriod item, String id) {
        // A JSON build failure is only printed, so no detail screen opens.
        try {
            openDetailActivity(id, item, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openFeedDetail(AppVersion item, SortableItem student) {
        // A non-null getEventId() holds the linked event id ("idEvento"): the event, getEvent(), opens
        // with that id. Otherwise the detail screen opens.
        if (item.getEventId() != null) {
            openEventDetailWithId(item.getEvent(), item.getEventId());
        } else {
            try {
                openDetailActivity(null, null, item, student);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openExternalLinks(MenuTab tab) {
        List<ContactInfo> links = tab.getLinks();
        // With exactly one link it opens directly. Zero or several links open the list screen, so
        // an empty list shows an empty screen.
        if (links.size() == 1) {
            openUrl(links.get(0).getUrl(), tab.getOpenInBrowser());
            return;
        }
        try {
            Intent intent = new Intent(this, ExternalLinksActivity.class);
            // The links travel as one JSON string extra.
            intent.putExtra("LINKS", LinkJson.buildLinkList(links).toString());
            intent.putExtra("SHOULD_OPEN_LINK_USING_BROWSER", tab.getOpenInBrowser());
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void loadPendencies(final Response.Listener<List<?>> callback) {
        // Fetches with the stored last-update timestamp and the session's token. Without a
        // session, an empty Profile is used.
        Timestamp lastUpdate = getAppComponent().getTimestamp(PreferenceKeys.PENDENCY_PREFS, PreferenceKeys.PENDENCY_LAST_UPDATE_DATE_KEY);
        this.pendencyService.fetchPendencies(getUserSessionOrNew().getToken(), lastUpdate, new Response.Listener<List<DailyRecord>>() {
            @Override
            public void onResponse(List<DailyRecord> response) {
                // The callback may be null; then the response is dropped.
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                // Fetch errors go through handleError, which decides whether a dialog appears.
                ContentActivity.this.handleError(error);
            }
        });
    }

    @Override
    public void saveImage(File file) {
        try {
            // The copy is scanned so the picture shows up in media apps. The toast appears only
            // when both steps succeed, and an IOException is only printed.
            AppHelper.scanFile(AppHelper.copyToPictures(file), this);
            showToast(getResources().getString(R.string.message_save_image));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBooleanResult(Boolean result) {
    }

    protected void openActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    @Override
    public void handleError(Exception ex) {
        // Offline with the flag true: the no-connection dialog is shown and the flag cleared.
        // Further offline errors stay silent until an error arrives while online.
        if (!AppHelper.isNetworkAvailable(this)) {
            if (this.connectionErrorShown) {
                showConfirmDialog(getResources().getString(R.string.dialog_message_no_connection), null);
            }
            this.connectionErrorShown = false;
        } else {
            this.connectionErrorShown = true;
            // Errors with a null or empty message show nothing.
            if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                String code;
                if (ex instanceof CodedException) {
                    code = ((CodedException) ex).getCode();
                } else {
                    // Exceptions without a code get 0, which never matches the expiry code.
                    code = "0";
                }
                // 999: the session token has expired
                if (code.matches("999")) {
                    showMessageDialog(R.string.error_message_expiration_token, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The user is logged out only when they confirm the expiry dialog.
                            ContentActivity.this.logout();
                        }
                    });
                    return;
                }
                String errorMessage = AppHelper.getErrorMessage(ex, getResources());
                // An empty mapped message means the error is not shown.
                if (!TextUtils.isEmpty(errorMessage)) {
                    showConfirmDialog(errorMessage, null);
                }
            }
        }
    }

    @Override
    public void onDialogRequested(String tag) {
        // Any other tag is ignored.
        if (tag.matches("DIALOG_MESSAGE")) {
            removeFragment("DIALOG_MESSAGE");
        }
    }

    protected void openDetailActivity(String id, SchoolPeriod event, AppVersion feedEntry, SortableItem student) throws JSONException {
        Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
        // The id extra is always set, even to null. The JSON extras below are added only for
        // non-null arguments.
        intent.putExtra("EXTRAS_EVENT_ID", id);
        if (event != null) {
            intent.putExtra("EXTRAS_JSON_EVENT", EventoJson.buildEvent(event).toString());
        }
        if (feedEntry != null) {
            // A JSONException from any builder propagates before startActivity, so nothing opens.
            intent.putExtra("EXTRAS_JSON_FEED_ENTRY", MensagemJson.buildMessage(feedEntry).toString());
        }
        if (student != null) {
            intent.putExtra("EXTRAS_JSON_STUDENT", AlunoChatJson.buildStudent(student).toString());
        }
        startActivity(intent);
    }

    @Override
    public void loadData(String tag, Response.Listener<List<?>> callback) {
        // Other tags are ignored and the callback is never called.
        if (tag.equals("PENDENCIES_FRAGMENT")) {
            loadPendencies(callback);
        }
    }

    @Override
    public void openUrl(String url, Boolean openInBrowser) {
        Boolean isOpened = false;
        // When openInBrowser is false, or AppHelper reports failure, the in-app web view opens
        // instead. For example, openInBrowser false goes straight to WebViewActivity.
        if (openInBrowser.booleanValue()) {
            isOpened = AppHelper.openUrl(this, url);
        }
        if (!isOpened.booleanValue()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void setAppBarExpanded(boolean expanded, boolean animate) {

    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public FloatingActionButton createFloatingButton(Fragment fragment) {
        // Screens get no floating button unless a subclass overrides this.
        return null;
    }

    @Override
    public void openAddEvent(SchoolPeriod schoolPeriod) {
        Intent intent = new Intent();
        intent.setClass(this, AddEventActivity.class);
        // A null period opens an empty add-event form. If JSON building fails, the form still
        // opens without the extra.
        if (schoolPeriod != null) {
            try {
                intent.putExtra("EXTRAS_ADD_EVENT", EventoJson.buildEvent(schoolPeriod).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivity(intent);
    }

    @Override
    public void showImageOptions(String message) {
        Message messageDialog = new Message();
        // The string argument is used as the image path of the options dialog.
        messageDialog.setImagePath(message);
        showDialogFragment(messageDialog);
    }

    @Override
    public void onLoadingFinished() {

    }

    @Override
    public void logout() {
        // User data is cleared before the redirect, so the login screen starts without a session.
        DataCleaner.clearUserData(this);
        redirectToLogin();
    }

    @Override
    public void updatePendencyCount(int position) {

    }

    public void openEventDetailJson(SchoolPeriod item) {
        // Unlike openDetailActivity, no event id extra is set, and the screen opens even if JSON
        // building fails.
        Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
        try {
            intent.putExtra("EXTRAS_JSON_EVENT", EventoJson.buildEvent(item).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    @Override
    public void navigateToSection(String section) {
        // Unknown section names do nothing.
        switch (section) {
            case "FEED":
                openActivity(FeedActivity.class);
                break;
            case "AGENDA":
                openActivity(CalendarActivity.class);
                break;
            case "PENDENCIAS":
                openActivity(PendenciesActivity.class);
                break;
            case "CHAT":
                openActivity(ConversationActivity.class);
                break;
            case "ATENDIMENTO":
                openActivity(RequisitionActivity.class);
                break;
            case "CONFIGURACAO":
                openActivity(PreferencesActivity.class);
                break;
            case "ALTERAR_SENHA":
                openActivity(ChangePassActivity.class);
                break;
        }
    }

    @Override
    public Profile getUserSession() {
        // Null when no user was stored at creation; the value is loaded once in onCreate and not
        // refreshed.
        return this.userSession;
    }

    @Override
    public List<SortableItem> getStudents() {
        // Returns null here, so callers must handle a null list unless a subclass overrides this.
        return null;
    }

    @Override
    public void startConversationSync() {
        startService(new Intent(this, ConversationIntentService.class));
    }

    @Override
    public void startRequisitionSync() {
        startService(new Intent(this, RequisitionIntentService.class));
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while an input method takes text and some view has focus, whose
        // window token is required.
        if (mgr != null && mgr.isAcceptingText() && getCurrentFocus() != null) {
            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void setNewMessagesStudentId(String newMessagesStudentId) {
        this.newMessagesStudentId = newMessagesStudentId;
    }

    protected Toolbar setupTitleToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_action_bar);
        setSupportActionBar(toolbar);
        setTitle(title);
        // The home button is handled in onOptionsItemSelected, which calls onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        return toolbar;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // super runs first so the dialog flag and status bar are set before the fields below.
        super.onCreate(savedInstanceState);
        this.appComponent = AppDataManager.getInstance(this);
        this.userSession = this.appComponent.loadUser();
        // These fields must exist before loadPendencies, getAppComponent or getSearchBox are used.
        this.pendencyService = new PendencyServiceImpl(this);
        this.searchBox = new SearchBox(this);
        // Starts true so the first offline error shows the no-connection dialog.
        this.connectionErrorShown = true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        // Pending requests and the sync schedule are cancelled before BaseActivity disables
        // dialogs and unregisters its receiver.
        pendencyService.cancelPendencyRequests();
        // cancel(true) also interrupts the task if it is running.
        this.scheduledSync.cancel(true);
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 40:
                // Only the first result is checked because a single permission is requested.
                // Denial leaves pendingDownload set but unused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadFile(this.pendingDownload);
                    return;
                }
                return;
            default:
                return;
        }
    }

    protected void onResume() {
        super.onResume();
        // Each resume creates a new schedule, which pairs with the cancel in onPause.
        startSyncTask();
    }

    public AppDataManager getAppComponent() {
        return this.appComponent;
    }

    public Profile getUserSessionOrNew() {
        // The empty Profile is not stored, so each call without a session returns a fresh
        // instance.
        return this.userSession == null ? new Profile() : this.userSession;
    }

    public String getNewMessagesStudentId() {
        return this.newMessagesStudentId;
    }

    public SearchBox getSearchBox() {
        return this.searchBox;
    }

    protected void startSyncTask() {
        if (this.syncTask == null) {
            this.syncTask = new Runnable() {
                public void run() {
                    // Both sync services are started on every run of the task.
                    ContentActivity.this.startConversationSync();
                    ContentActivity.this.startRequisitionSync();
                }
            };
        }
        // How and when the task runs is decided by Scheduler; this only keeps the returned future.
        this.scheduledSync = Scheduler.getInstance().schedule(this.syncTask);
    }

    protected void redirectToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // Clear the task and start the login screen in a new one
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // finish also ends this instance explicitly.
        finish();
    }

    /**
     * These one-line overrides expose the base helpers through the MainNavigator interface.
     */
    @Override public void showMessageDialog(int message, View.OnClickListener okClickListener) { super.showMessageDialog(message, okClickListener); }
    @Override public void replaceFragment(Fragment fragment) { onFragmentReady(fragment); }
    @Override public void removeFragment(String tag) { super.removeFragment(tag); }
    @Override public void dismissDialog(String tag) { removeFragment(tag); }
    /**
     * Without a tag, the shared dialog tag DIALOG_MESSAGE is removed.
     */
    @Override public void dismissDialog() { removeFragment("DIALOG_MESSAGE"); }

    protected void setupActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // The toolbar shows no title text; screens supply their own views.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
