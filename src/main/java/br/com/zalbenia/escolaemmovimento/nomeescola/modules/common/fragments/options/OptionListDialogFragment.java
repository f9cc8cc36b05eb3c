/*
 * List dialog whose rows come from a string array resource named in the arguments. newInstance
 * stores the resource ids, readArguments copies them into fields, and buildDialog assembles the
 * titled list with a negative button. A row tap reports the identifier and the row index, while
 * the negative button reports only the identifier. The listener is the host activity when it
 * implements OnOptionSelectedListener, or whatever setListener sets.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.OnOptionSelectedListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.adapters.StringListAdapter;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.List;

public class OptionListDialogFragment extends DialogFragment {

  protected OnOptionSelectedListener listener;

  protected int arrayRes, titleRes;

  protected int positiveButtonRes, negativeButtonRes;

  /**
   * Passed back with every callback, so one listener can tell several dialogs apart.
   */
  protected int identifier;

  public static OptionListDialogFragment newInstance(int identifier, int arrayRes, int titleRes, int positiveButtonMessage,
    int negativeButtonMessage) {

    OptionListDialogFragment fragment = new OptionListDialogFragment();

    Bundle args = new Bundle();
    args.putInt("IDENTIFIER", identifier);
    args.putInt("ARRAY_RES", arrayRes);
    args.putInt("TITLE_RES", titleRes);
    args.putInt("POSITIVE_BTN_MESSAGE_RES", positiveButtonMessage);
    args.putInt("NEGATIVE_BUTTON_MESSAGE_RES", negativeButtonMessage);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Each missing key falls back to 0.
   */
  public void readArguments() {
    if (getArguments() != null) {
      this.identifier = getArguments().getInt("IDENTIFIER", 0);
      this.arrayRes = getArguments().getInt("ARRAY_RES", 0);
      this.titleRes = getArguments().getInt("TITLE_RES", 0);
      this.positiveButtonRes = getArguments().getInt("POSITIVE_BTN_MESSAGE_RES", 0);
      this.negativeButtonRes = getArguments().getInt("NEGATIVE_BUTTON_MESSAGE_RES", 0);
    }
  }

  /**
   * Shared with subclasses, which pass in their own adapter and click handling.
   */
  public AlertDialog.Builder buildDialog(ArrayAdapter adapter, DialogInterface.OnClickListener clickListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomThemeDialog);
    builder.setTitle(this.titleRes)
        .setIcon(R.drawable.ic_launcher)
        .setCancelable(true)
        .setAdapter(adapter, clickListener)
        .setNegativeButton(this.negativeButtonRes, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // The one-argument call signals the negative button, not a row choice.
            if (listener != null)
              listener.onOptionSelected(identifier);
          }
        });
    return builder;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A later setListener call replaces this.
    if (activity instanceof OnOptionSelectedListener)
      this.listener = (OnOptionSelectedListener) activity;
  }

  public void setListener(OnOptionSelectedListener listener) {
    this.listener = listener;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstance) {
    this.readArguments();
    // The array is copied into a list for StringListAdapter, so the row index passed to the
    // listener matches the index in the array.
    final String[] arrayOptions = getActivity().getResources().getStringArray(this.arrayRes);
    List<String> options = new ArrayList<>();
    for (String option : arrayOptions) {
      options.add(option);
    }
    StringListAdapter adapter = new StringListAdapter(getActivity(), options);
    return buildDialog(adapter, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
          listener.onOptionSelected(identifier, which);
        }
      }
    }).create();
  }

}
