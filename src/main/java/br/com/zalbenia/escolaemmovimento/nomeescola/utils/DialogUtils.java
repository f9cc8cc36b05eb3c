package br.com.zalbenia.escolaemmovimento.nomeescola.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.a.c;
import android.view.View;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.adapters.StringListAdapter;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.List;

public class DialogUtils {
    /**
     * conteudo must be a string-array resource. Its items are listed through StringListAdapter,
     * and a tap forwards the dialog and the item position to callback.
     */
    public static c showConfirmDialog(Activity activity, int conteudo, int positiveMsg, int negativeMsg, final View.OnClickListener negativeCallback, final DialogInterface.OnClickListener callback) {
        String[] mStrings = activity.getResources().getStringArray(conteudo);

        final List<String> strings = new ArrayList<>();
        for (String s : mStrings) {
            strings.add(s);
        }

        c.a_2 builder = new c.a_2(activity, R.style.CustomThemeDialog);

        builder.a(positiveMsg)
                .c(R.drawable.ic_launcher).a(true)
                .a(new StringListAdapter(activity, strings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (callback != null) {
                            callback.onClick(dialog, which);
                        }
                    }
                })
                .b(negativeMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeCallback != null) {
                            // View.OnClickListener callbacks always receive null, so
                            // implementations must not touch the view argument.
                            negativeCallback.onClick(null);
                        }
                    }
                });


        return builder.b();
    }

    /**
     * This overload differs from the one above only in its last parameter type. A bare null there
     * does not compile without a cast.
     */
    public static c showConfirmDialog(Activity activity, int conteudo, int positiveMsg, int negativeMsg, final View.OnClickListener negativeCallback, final View.OnClickListener positiveCallback) {
        c.a_2 builder = new c.a_2(activity, R.style.CustomThemeDialog);

        // Here conteudo is a single string resource, not an array.
        builder.b(conteudo)
                .a(R.string.app_name)
                .c(R.drawable.ic_launcher).a(false)
                .a(positiveMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveCallback != null) {
                            positiveCallback.onClick(null);
                        }
                    }
                })
                .b(negativeMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeCallback != null) {
                            negativeCallback.onClick(null);
                        }
                    }
                });

        return builder.b();
    }

    /**
     * Both ids are resolved with getString, which throws Resources.NotFoundException for an
     * unknown id.
     */
    public static c showMessageDialog(Activity activity, int conteudo, int positiveMsg, final View.OnClickListener callback) {
        String s1 = activity.getResources().getString(conteudo);
        String s2 = activity.getResources().getString(positiveMsg);

        return showTextDialog(activity, s1, s2, callback);
    }

    /**
     * callback may be null, in which case the button click runs no code of ours.
     */
    public static c showTextDialog(Activity activity, String s1, String s2, final View.OnClickListener callback) {
        c.a_2 builder = new c.a_2(activity, R.style.CustomThemeDialog);

        builder.b(s1)
                .a(R.string.app_name)
                .c(R.drawable.ic_launcher).a(false)
                .a(s2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onClick(null);
                        }
                    }
                });

        return builder.b();
    }
}
