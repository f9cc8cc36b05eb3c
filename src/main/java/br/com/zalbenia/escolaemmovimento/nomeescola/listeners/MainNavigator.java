/*
 * Gathers what a screen's fragments and dialogs hand upward: showing and dismissing dialogs,
 * swapping fragments, opening detail screens, links and files, handling errors, reading session
 * and student data, and starting syncs. DeliverChannelActivity shows one onFragmentReady, which
 * pushes the fragment onto the back stack. A fragment gets these services through this interface
 * rather than through a concrete activity type.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.listeners;

import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;

import com.android.volley.Response;

import java.io.File;
import java.util.List;

/**
 * What fragments and dialogs ask of their host screen (implemented by ContentActivity).
 */
public interface MainNavigator {
    void showMessageDialog(int message, View.OnClickListener okClickListener);
    void showConfirmDialog(int message, View.OnClickListener yesClickListener, View.OnClickListener noClickListener);
    void openUri(Uri uri);
    void showDialog(DialogFragment dialog);
    void onFragmentReady(Fragment fragment);
    void replaceFragment(Fragment fragment);
    void removeFragment(String tag);
    void dismissDialog(String tag);
    void dismissDialog();
    void downloadFile(AttachmentItem attachment);
    /**
     * Takes grade.Profile, not the model.Profile returned by getUserSession; chat Conversation
     * extends grade.Profile, so a conversation can be passed in directly.
     */
    void openChatConversation(br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Profile conversation);
    void openEventDetail(SchoolPeriod event);
    void openFeedDetail(AppVersion message, SortableItem student);
    void openExternalLinks(MenuTab tab);
    void saveImage(File file);
    void onBooleanResult(Boolean result);
    void handleError(Exception ex);
    void onDialogRequested(String transaction);
    /**
     * The list's element type is left open as List<?>, so each caller casts the elements itself.
     */
    void loadData(String tag, Response.Listener<List<?>> callback);
    void openUrl(String url, Boolean openInBrowser);
    void setAppBarExpanded(boolean expanded, boolean animate);
    FloatingActionButton createFloatingButton(Fragment fragment);
    void openAddEvent(SchoolPeriod event);
    void showImageOptions(String imagePath);
    void onLoadingFinished();
    void logout();
    void updatePendencyCount(int count);
    void navigateToSection(String section);
    Profile getUserSession();
    List<SortableItem> getStudents();
    void startConversationSync();
    void startRequisitionSync();
    void hideKeyboard();
}
