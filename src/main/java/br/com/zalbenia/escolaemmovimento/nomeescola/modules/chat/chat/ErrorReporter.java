/*
 * Logs the exception at error level under the tag ErrorReporter, with its stack trace.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.chat;

import android.util.Log;

/**
 * Reports an error that was handled on screen, so it is not lost silently.
 */
public class ErrorReporter {
    public static void report(Exception error) {
        Log.e("ErrorReporter", String.valueOf(error), error);
    }
}
