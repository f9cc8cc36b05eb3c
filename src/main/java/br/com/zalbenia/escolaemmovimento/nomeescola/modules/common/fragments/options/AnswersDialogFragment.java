/*
 * Option dialog that lists preset answers parsed from a JSON string argument instead of a string
 * array resource. readArguments adds the answers and the open-answer flag to the base arguments.
 * onCreateDialog builds the list through the base buildDialog; when open answers are allowed, it
 * puts a header row above the answers and shifts the reported positions to match. The dialog
 * cannot be dismissed by the back button or an outside touch, so it ends through a row or the
 * negative button.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.supports.adapters.DialogItemAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.json.StandardAnswerParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswersDialogFragment extends OptionListDialogFragment {

  private DialogItemAdapter answersAdapter;
  private List<RequestInfo> answers;
  private boolean allowOpenAnswers;

  /**
   * No string array id is stored, so arrayRes stays 0; this class builds its list from the answers
   * instead.
   */
  public static AnswersDialogFragment newInstance(int identifier, int titleRes, int positiveButtonMessage,
    int negativeButtonMessage, boolean allowOpenAnswers, String standardAnswers) {

    AnswersDialogFragment fragment = new AnswersDialogFragment();

    Bundle args = new Bundle();
    args.putInt("IDENTIFIER", identifier);
    args.putInt("TITLE_RES", titleRes);
    args.putInt("POSITIVE_BTN_MESSAGE_RES", positiveButtonMessage);
    args.putInt("NEGATIVE_BUTTON_MESSAGE_RES", negativeButtonMessage);
    args.putBoolean("ALLOW_OPEN_ANSWERS", allowOpenAnswers);
    args.putString("COMMON_ANSWERS", standardAnswers);

    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Tints the header's add icon with the status bar color.
   */
  private void setIndicator(View header) {
    ImageView indicator = (ImageView) header.findViewById(R.id.dialog_item_next_indicator);

    Drawable arrow =
      ImageHelper.getTintedDrawable(R.drawable.ic_add_event, R.color.status_bar_color, this.getActivity());
    indicator.setImageDrawable(arrow);
  }

  @Override
  public void readArguments() {
    super.readArguments();
    if (getArguments() != null) {
      // A missing or empty string leaves answers null; a parse failure also leaves it unset, with
      // only the stack trace printed.
      String commonAnswers = getArguments().getString("COMMON_ANSWERS", null);
      this.allowOpenAnswers = getArguments().getBoolean("ALLOW_OPEN_ANSWERS", false);

      if (!TextUtils.isEmpty(commonAnswers)) {

        try {
          JSONObject answersJson = new JSONObject(commonAnswers);
          this.answers = StandardAnswerParser.parseAnswers(answersJson);
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (CodedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstance) {
    // Arguments are read here rather than in onCreate, so the fields are ready just before the
    // adapter is built.
    this.readArguments();

    answersAdapter = new DialogItemAdapter(getActivity(), answers);
    AlertDialog.Builder builder = buildDialog(answersAdapter, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {

        if (listener != null) {
          int fixedPos = which;
          // the header row for open answers shifts the positions by one
          if (allowOpenAnswers) fixedPos = which - 1;
          // With the header shown, tapping it reports -1 and the first answer reports 0; for
          // example, which 3 becomes 2.
          listener.onOptionSelected(identifier, fixedPos);
        }
      }
    });

    AlertDialog dialog = builder.create();

    // The header can only be added after create(), once the dialog's list view exists; it is
    // skipped when open answers are not allowed.
    if (dialog.getListView() != null && this.allowOpenAnswers) {
      LayoutInflater inflater =
        (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View header = inflater.inflate(R.layout.common_answers_header, null, false);

      setIndicator(header);

      ListView listView = dialog.getListView();
      listView.addHeaderView(header);
    }

    // Made non-cancelable on both the dialog and the fragment, since DialogFragment reapplies its
    // own flag to the dialog.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    setCancelable(false);
    return dialog;
  }
}
