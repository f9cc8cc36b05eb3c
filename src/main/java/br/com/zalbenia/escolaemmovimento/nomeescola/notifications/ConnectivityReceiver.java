/*
 * Answers each broadcast it receives by sending an app-defined connectivity action. The action
 * carries whether AppHelper reports a network as available.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;

public class ConnectivityReceiver extends BroadcastReceiver {

    private void sendConnectionStatus(Context context, Boolean status) {
        Intent statusIntent = new Intent("com.escolaemmovimento.connectivityChange");
        statusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Receivers read the Boolean result under the STATUS_INTERNET key.
        statusIntent.putExtra("STATUS_INTERNET", status);

        context.sendBroadcast(statusIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent's contents are not read, and availability is checked fresh on each
        // broadcast.
        Boolean isNetworkAvailable = AppHelper.isNetworkAvailable(context);

        sendConnectionStatus(context, isNetworkAvailable);
    }
}
