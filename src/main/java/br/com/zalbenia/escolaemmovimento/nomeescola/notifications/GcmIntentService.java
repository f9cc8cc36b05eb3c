/*
 * Turns push message intents into a system notification. onHandleIntent checks that three message
 * extras are present and non-empty, builds the notification through showNotification, and then
 * completes the wakeful intent. showNotification returns early when alerts are disabled. Otherwise
 * it keeps a counter in preferences stored per idAluno value, routes a tap to MainActivity with
 * extras chosen by tipoMensagem, and applies the sound and vibration settings. It also broadcasts
 * ACTION_PUSH when the app is on top.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.nio.charset.Charset;

public class GcmIntentService extends IntentService {

    /**
     * Static, but set at the start of each showNotification and read only later in that same call.
     */
    private static Boolean shouldBroadcast;
    /**
     * Reset on every showNotification and then loaded from preferences, so the running count comes
     * from storage, not from this field.
     */
    private static int notificationCount = 0;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private Boolean hasRequiredExtras(Bundle extras) {
        // A null or empty bundle returns false, and so does any of the three keys being missing or
        // empty.
        if (extras != null && !extras.isEmpty()) {
            if (!TextUtils.isEmpty(extras.getString("tipoMensagem"))
                    && !TextUtils.isEmpty(extras.getString("mensagem"))
                    && !TextUtils.isEmpty(extras.getString("mensagemCapa"))) {
                return true;
            }
        }


        return false;
    }

    private void showNotification(Context context, Bundle extras) {
        // The reset makes a missing stored count start from 0. With no stored value the count
        // becomes 1, and a stored "4" becomes 5.
        notificationCount = 0;
        AppDataManager dataManager = AppDataManager.getInstance(context);

        if(!dataManager.isAlertsEnabled()) {
            return;
        }

        shouldBroadcast = AppHelper.isAppOnTop(context);

        String count = AppDataManager.
                getInstance(context)
                .getString(PreferenceKeys.PUSH_COUNT_PREFS, extras.getString("idAluno"));

        if(count != null) {
            // A stored value that is not a number makes Integer.valueOf throw
            // NumberFormatException.
            notificationCount = Integer.valueOf(count);
        }

        notificationCount++;

        // The new count is saved before the notification is built, so it has already increased
        // when later steps run.
        dataManager.putString(PreferenceKeys.PUSH_COUNT_PREFS, extras.getString("idAluno") ,String.valueOf(notificationCount));

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(
                        context);

        Bitmap icon_bitmap= ImageHelper.decodeResource(context.getResources(),
                R.drawable.ic_launcher);

        notificationBuilder.setSmallIcon(R.drawable.ic_notificacao);
        notificationBuilder.setLargeIcon(icon_bitmap);
        notificationBuilder.setColor(context.getResources().getColor(R.color.base_color_app));
        // mensagemCapa and mensagem were both checked as non-empty by hasRequiredExtras. Each is
        // encoded with the platform default charset and then decoded as UTF-8.
        notificationBuilder.setContentTitle(
                new String(extras.getString("mensagemCapa")
                        .getBytes(), Charset.forName("UTF-8")));
        notificationBuilder.setContentText(
                new String(extras.getString("mensagem")
                        .getBytes(), Charset.forName("UTF-8")));

        // A fixed id of 0 means each new notification replaces the previous one instead of
        // stacking.
        Integer messageNotificationId = 0;
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);


        Intent intent = new Intent(context, MainActivity.class);
        // matches needs the whole string to match, so this holds only when tipoMensagem is exactly
        // "6". Type 6 passes idAluno, and type 8 passes idMensagem when present.
        if(extras.getString("tipoMensagem").matches("6")) {
            intent.putExtra("ID_ALUNO_NOVAS_MENSAGENS_CHAT", extras.getString("idAluno"));
        }
        if(extras.getString("tipoMensagem").matches("8")) {
        String idMensagem = extras.getString("idMensagem");
            if(!TextUtils.isEmpty(idMensagem)) {
                intent.putExtra("ID_MENSAGEM_EVENTO", idMensagem);
            }
        }

        // The parent stack of MainActivity goes under the tap intent for back navigation. Request
        // code 0 with FLAG_UPDATE_CURRENT makes an existing pending intent take the new extras.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );


        notificationBuilder.setContentIntent(resultPendingIntent);

        int notificationDefaults = 0;

        Boolean soundEnabled = dataManager.isSoundEnabled();
        Boolean vibrationEnabled = dataManager.isVibrationEnabled();

        // The sound setting picks the custom raw sound, and the vibration setting adds vibration.
        if (soundEnabled) {
            // Sound is set on the builder, while vibration goes into the defaults merged after
            // build.
            notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/push_song"));
        }

        if(vibrationEnabled) {
            notificationDefaults |= Notification.DEFAULT_VIBRATE;
        }

        Notification notification = notificationBuilder.build();
        notification.defaults |= notificationDefaults ;
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(messageNotificationId, notification);

        // The app-on-top check was made before the notification was built, and the broadcast
        // passes idAluno to listeners.
        if(shouldBroadcast) {
            Intent pushIntent = new Intent("ACTION_PUSH");
            pushIntent.putExtra("ID_ALUNO_NOVAS_MENSAGENS_CHAT", extras.getString("idAluno"));
            context.sendBroadcast(pushIntent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(hasRequiredExtras(intent.getExtras())) {
            showNotification(getApplicationContext(), intent.getExtras());
        }

        // Runs whether or not a notification was shown, so the wakeful intent is completed on
        // every path that returns normally.
        NotificationsReceiver.completeWakefulIntent(intent);
    }
}
