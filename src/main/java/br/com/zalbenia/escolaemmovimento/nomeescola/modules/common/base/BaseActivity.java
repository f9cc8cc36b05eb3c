/*
 * Base activity for the app's screens: it wraps the context for Calligraphy, colours the status
 * bar, swallows the hardware menu key and gates dialogs behind a shared flag. The flag is enabled
 * in onCreate and onResume and disabled in onPause, so most dialog requests made while the screen
 * is paused are dropped. On each resume a receiver for the app's connectivity broadcast is
 * registered, and it is unregistered on pause. When that broadcast reports internet, the receiver
 * starts the event sync service.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import br.com.zalbenia.escolaemmovimento.nomeescola.notifications.ConnectivityReceiver;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.AddEventService;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.StateFlag;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DialogUtils;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.lang.reflect.Field;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Last internet state reported by the connectivity broadcast; true until the first broadcast
     * arrives.
     */
    private Boolean internetStatus = Boolean.valueOf(true);
    /**
     * A new receiver is created on each resume and unregistered in onPause, so registration and
     * unregistration stay paired one to one.
     */
    private BroadcastReceiver connectivityReceiver;
    /**
     * Controls whether dialogs may be shown; always read through getDialogController, which
     * creates it lazily.
     */
    private StateFlag dialogController;

    protected void showConfirmDialog(String message, View.OnClickListener okClickListener) {
        if (getDialogController().isEnabled()) {
            // The resource string is the label of the dialog's single confirm button.
            DialogUtils.showTextDialog(this, message, getResources().getString(R.string.dialog_message_confirm), okClickListener).show();
        }
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void showMessageDialog(int message, View.OnClickListener okClickListener) {
        if (getDialogController().isEnabled()) {
            // The flag is checked here and again inside showConfirmDialog; both checks must pass.
            showConfirmDialog(getResources().getString(message), okClickListener);
        }
    }

    protected void showYesNoDialog(int message, View.OnClickListener yesClickListener, View.OnClickListener noClickListener) {
        if (getDialogController().isEnabled()) {
            // The no listener is passed before the yes listener in this call.
            DialogUtils.showConfirmDialog(this, message, R.string.dialog_message_yes, R.string.dialog_message_no, noClickListener, yesClickListener).show();
        }
    }

    protected void showDialogFragment(DialogFragment dialog) {
        if (getDialogController().isEnabled()) {
            // Removing any fragment already tagged DIALOG_MESSAGE first keeps at most one such
            // dialog on screen.
            removeFragment("DIALOG_MESSAGE");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Adding the transaction to the back stack lets the back key dismiss the dialog.
            ft.addToBackStack(null);
            dialog.show(ft, "DIALOG_MESSAGE");
        }
    }

    protected void showMessageById(int messageId) {
        showMessage(getResources().getString(messageId));
    }

    protected void showMessage(String message) {
        // Unlike the other dialog helpers, this one ignores the dialog flag and shows even while
        // paused.
        DialogUtils.showTextDialog(this, message, getResources().getString(R.string.dialog_message_confirm), null).show();
    }

    protected void showToast(String message) {
        // Null or empty messages are skipped, so callers can pass unchecked text.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    protected void removeFragment(String tag) {
        // Does nothing while dialogs are disabled, which means fragments are not removed while
        // paused.
        if (getDialogController().isEnabled()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
            if (prev != null) {
                if (prev instanceof DialogFragment) {
                    ((DialogFragment) prev).dismiss();
                }
                // commitAllowingStateLoss avoids an IllegalStateException when this runs after the
                // activity state was saved. If no fragment has the tag, nothing is committed.
                ft.remove(prev).commitAllowingStateLoss();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pretend there is no hardware menu key so the overflow menu is always shown
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Any failure of the reflection is only printed, so onCreate continues with the
            // default menu key behaviour.
            ex.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw the system bar background and drop the translucent status flag to allow a custom color
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        // Dialogs are allowed from creation on, before the first resume.
        getDialogController().setEnabled(true);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow the hardware menu key
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause() {
        super.onPause();
        getDialogController().setEnabled(false);
        unregisterReceiver(this.connectivityReceiver);
    }

    protected void onResume() {
        super.onResume();
        getDialogController().setEnabled(true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.escolaemmovimento.connectivityChange");
        this.connectivityReceiver = new ConnectivityReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The STATUS_INTERNET extra defaults to true, so a broadcast without it counts as
                // online.
                BaseActivity.this.internetStatus = Boolean.valueOf(intent.getBooleanExtra("STATUS_INTERNET", true));
                if (BaseActivity.this.internetStatus.booleanValue()) {
                    BaseActivity.this.startEventSync();
                }
            }
        };
        // The permission argument means only senders holding that permission can deliver this
        // broadcast.
        registerReceiver(this.connectivityReceiver, intentFilter, "br.com.zalbenia.escolaemmovimento.psyalive.permission.BROADCAST", null);
    }

    protected StateFlag getDialogController() {
        // Lazy creation lets subclasses use the flag even if they call dialog helpers before
        // onCreate.
        if (this.dialogController == null) {
            this.dialogController = new StateFlag();
        }
        return this.dialogController;
    }

    public Boolean getInternetStatus() {
        return this.internetStatus;
    }

    public void startEventSync() {
        // Runs whenever the connectivity broadcast reports internet, and may also be called
        // directly.
        startService(new Intent(this, AddEventService.class));
    }
}
