/*
 * Erases the current user's stored data in one synchronous call. AppDataManager's clear methods
 * run first, one per data area. Then each listed content URI is emptied, and finally requisitions
 * are cleared and the app's default shared preferences are wiped. There is no error handling here,
 * so an exception from any step stops the steps after it.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.session;

import android.content.Context;
import android.preference.PreferenceManager;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.ConversationTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.MessageTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.feed.FeedContract;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.AttendantTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.ClientTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.DeliverChannelTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequesterTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;

public class DataCleaner {
    public static void clearUserData(Context context) {
        AppDataManager manager = AppDataManager.getInstance(context);
        // The preference name is passed unchanged, with its {userName} placeholder still in the
        // text.
        manager.clearAll(PreferenceKeys.USER_DATA_PREFS);
        manager.clearFeed();
        manager.clearStudentData();
        manager.clearCalendar();
        manager.clearPendencies();
        manager.clearCreatedCalendar();
        manager.clearEventTypes();
        manager.clearConversations();
        manager.clearStudentClass();
        // A null selection and null arguments put no filter on the delete, so the provider is
        // asked for all rows of each URI.
        context.getContentResolver().delete(ConversationTable.conversationsUri, null, null);
        context.getContentResolver().delete(MessageTable.messagesUri, null, null);
        context.getContentResolver().delete(RequisitionTable.requisitionsUri, null, null);
        context.getContentResolver().delete(DeliverChannelTable.channelsUri, null, null);
        context.getContentResolver().delete(ClientTable.clientsUri, null, null);
        context.getContentResolver().delete(RequesterTable.requesterUri, null, null);
        context.getContentResolver().delete(AttendantTable.attendantUri, null, null);
        context.getContentResolver().delete(FeedContract.FEED_URI, null, null);
        manager.clearRequisitions();
        // apply clears the in-memory preferences at once and writes to disk in the background, so
        // the method returns without waiting for the write.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
