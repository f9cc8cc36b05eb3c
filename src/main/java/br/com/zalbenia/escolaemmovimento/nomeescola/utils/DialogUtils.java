/*
 * Builds themed AlertDialogs: a list chooser, a two-button confirmation and a one-button message.
 * Each method only creates the dialog, so callers must call show() on it. Button taps go to
 * optional callbacks, and every View.OnClickListener callback receives a null view, so none may
 * use its argument.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.adapters.StringListAdapter;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.List;

public class DialogUtils {
    /**
     * Lists the entries of the string array resource conteudo under the title positiveMsg; there
     * is no positive button. Tapping an item passes the dialog and the item's index to callback.
     * The two showConfirmDialog overloads differ only in the last parameter type, so a bare null
     * there needs a cast to compile.
     */
    public static AlertDialog showConfirmDialog(Activity activity, int conteudo, int positiveMsg, int negativeMsg, final View.OnClickListener negativeCallback, final DialogInterface.OnClickListener callback) {
        String[] mStrings = activity.getResources().getStringArray(conteudo);

        final List<String> strings = new ArrayList<>();
        for (String s : mStrings) {
            strings.add(s);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomThemeDialog);

        // Cancelable, so the back key closes the dialog without calling either callback.
        builder.setTitle(positiveMsg)
                .setIcon(R.drawable.ic_launcher).setCancelable(true)
                .setAdapter(new StringListAdapter(activity, strings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (callback != null) {
                            callback.onClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeCallback != null) {
                            negativeCallback.onClick(null);
                        }
                    }
                });


        return builder.create();
    }

    /**
     * Shows the message conteudo under the app name. It is not cancelable, so only the two buttons
     * close it, and each button calls its callback only when one was given.
     */
    public static AlertDialog showConfirmDialog(Activity activity, int conteudo, int positiveMsg, int negativeMsg, final View.OnClickListener negativeCallback, final View.OnClickListener positiveCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomThemeDialog);

        builder.setMessage(conteudo)
                .setTitle(R.string.app_name)
                .setIcon(R.drawable.ic_launcher).setCancelable(false)
                .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveCallback != null) {
                            positiveCallback.onClick(null);
                        }
                    }
                })
                .setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeCallback != null) {
                            negativeCallback.onClick(null);
                        }
                    }
                });

        return builder.create();
    }

    /**
     * Resolves both string resources and hands them to showTextDialog.
     */
    public static AlertDialog showMessageDialog(Activity activity, int conteudo, int positiveMsg, final View.OnClickListener callback) {
        String message = activity.getResources().getString(conteudo);
        String buttonText = activity.getResources().getString(positiveMsg);

        return showTextDialog(activity, message, buttonText, callback);
    }

    /**
     * Builds a single-button, non-cancelable message dialog for text that is already a String.
     */
    public static AlertDialog showTextDialog(Activity activity, String message, String buttonText, final View.OnClickListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomThemeDialog);

        builder.setMessage(message)
                .setTitle(R.string.app_name)
                .setIcon(R.drawable.ic_launcher).setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onClick(null);
                        }
                    }
                });

        return builder.create();
    }
}
