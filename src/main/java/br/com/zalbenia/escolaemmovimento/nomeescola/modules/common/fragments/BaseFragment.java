/*
 * Common base for screens hosted in an activity that must implement MainNavigator. onAttach casts
 * the activity to that navigator, throwing ClassCastException if it does not implement it, and
 * loads the stored user through AppDataManager. Subclasses use the navigator to toggle the app bar
 * while scrolling and to log out, and they read the session, track plain status flags and show
 * toasts. Hooks such as search, onReselected and the has*Filter queries do nothing or return false
 * here, for subclasses to override.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.MainNavigator;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;

/**
 * Base fragment that provides basic methods to all other fragments.
 */
public class BaseFragment extends Fragment {

  protected Activity activity;
  protected MainNavigator listener;
  protected Activity context;
  private int lastScrollPosition = 0;

  private AppDataManager appComponent;
  private boolean running, busy, done, pending, cancelled;
  private Profile session;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // getActivity already returns the attaching activity here because super.onAttach ran first.
    this.appComponent = AppDataManager.getInstance(getActivity());
    this.session = this.appComponent.loadUser();
    this.activity = activity;
    this.context = activity;
    try {
      listener = (MainNavigator) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
        + "must implement interface FragmentsActionListener.");
    }
  }

  public void showFloatingButton() {

  }

  /**
   * Below Lollipop only, compares the first visible row with the one seen on the previous call.
   * Going from 3 to 5 collapses the app bar, 5 to 3 expands it, and an equal value changes
   * nothing.
   */
  protected void handleScroll(final ListView mList) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      int currentFirstVisibleItem = mList.getFirstVisiblePosition();
      if (currentFirstVisibleItem > lastScrollPosition) {
        listener.setAppBarExpanded(false, true);
      } else if (currentFirstVisibleItem < lastScrollPosition) {
        listener.setAppBarExpanded(true, true);
      }
      lastScrollPosition = currentFirstVisibleItem;
    }
  }

  public AppDataManager getAppComponent() {
    return appComponent;
  }

  /**
   * Retries loading the user when none was cached and falls back to an empty Profile, so callers
   * never get null.
   */
  public Profile getSession() {
    if (this.session == null) {
      this.session = this.appComponent.loadUser();
    }
    if (this.session == null) {
      return new Profile();
    }
    return session;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  public boolean isRunning() {
    return this.running;
  }

  public boolean isBusy() {
    return busy;
  }

  public boolean isDone() {
    return done;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void onReselected() {

  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  /**
   * True when the fragment can no longer reach its host, for example during removal or after
   * detaching, so callers can skip UI work.
   */
  protected boolean isUnavailable() {
    return isDetached() || isHidden() || isRemoving() || getActivity() == null
        || getContext() == null;
  }

  protected void showMessage(int message) {
    showToast(getResources().getString(message));
  }

  public void setBusy(boolean flag) {
    this.busy = flag;
  }

  public void setDone(boolean flag) {
    this.done = flag;
  }

  public void search(String query) {

  }

  /**
   * Null or empty text shows nothing.
   */
  protected void showToast(String text) {
    if (!TextUtils.isEmpty(text)) {
      Toast.makeText(this.getActivity(), text, Toast.LENGTH_SHORT).show();
    }
  }

  public void onMenuItem(MenuItem item) {

  }

  protected void showMessage(String message) {
    showToast(message);
  }

  /**
   * The toast is shown before the navigator logs out.
   */
  protected void logoutWithMessage(int message) {
    showMessage(message);
    listener.logout();
  }

  public boolean isSearchable() {
    return false;
  }

  public boolean hasCalendarFilter() {
    return false;
  }

  public boolean hasSupportFilter() {
    return false;
  }

  public boolean hasStudentFilter() {
    return false;
  }
}
