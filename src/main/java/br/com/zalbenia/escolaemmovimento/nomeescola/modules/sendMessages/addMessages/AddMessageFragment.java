/*
 * Builds and sends a message addressed to student classes or to students. A tap on the add button
 * or the recipients field either opens StudentClassesActivity with request code 1 or clears the
 * current picks. onActivityResult turns the returned JSON into selectedClasses or
 * selectedStudents, depending on the result code, and shows their names as a comma list.
 * sendMessage validates the form, fills a ClassReport from it and the session token, and posts it
 * through the message service; the callbacks dismiss the loading dialog and then reset the form or
 * pass the error on. onCreateView must run first because it binds the views and creates the
 * service.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.report.ClassReport;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.LoadingDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.AlunoParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.TurmaParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ActivityService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.MessageServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMessageFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton addStudentsButton;
    private Button sendButton;
    private TextView recipientsText;
    private EditText titleEdit;
    private EditText bodyEdit;
    /**
     * Filled from a classes result and sent as the message's classes. It is null before any pick
     * and after a tap clears the recipients, and clearForm empties it.
     */
    private List<Person> selectedClasses;
    /**
     * Filled from a students result and sent as the message's students, with the same null and
     * emptied states as selectedClasses.
     */
    private List<DetailedItem> selectedStudents;

    private ActivityService messageService;

    private void openStudentClasses() {
        Intent intent = new Intent(getActivity(), StudentClassesActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * The icon tracks the recipients text. It is a close icon while names are shown, because the
     * next tap clears them, and an add icon while the text is empty, because the next tap opens
     * the picker.
     */
    private void updateAddButtonIcon() {
        if (this.recipientsText.length() > 0) {
            this.addStudentsButton.setImageResource(R.drawable.ic_close_gray);
        } else {
            this.addStudentsButton.setImageResource(R.drawable.ic_add_gray);
        }
    }

    /**
     * If the recipients, body or title is empty, one shared error is shown and false is returned.
     * Only length is checked, so text made only of spaces counts as filled.
     */
    private boolean validateFields() {
        boolean result = true;
        if (this.recipientsText.length() == 0
                || this.bodyEdit.length() == 0
                || this.titleEdit.length() == 0) {
            showMessage(getActivity().getString(R.string.post_message_error_fill_all_fields));
            result = false;
        }
        return result;
    }

    /**
     * Runs after a successful send. It empties the lists instead of nulling them, then resets the
     * icon to add because the recipients text is now empty.
     */
    private void clearForm() {
        this.recipientsText.setText("");
        this.bodyEdit.setText("");
        this.titleEdit.setText("");
        if (selectedClasses != null) {
            selectedClasses.clear();
        }
        if (selectedStudents != null) {
            selectedStudents.clear();
        }
        updateAddButtonIcon();
    }

    //Provides a fragment instance
    public static AddMessageFragment newInstance() {

        Bundle args = new Bundle();

        AddMessageFragment fragment = new AddMessageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    //Fills the recipients with the student classes returned in the result
    private void handleClassesResult(Intent intent) {
        // Uses the same extra key as handleStudentsResult, so only the result code decides which
        // parser reads the JSON.
        String data = intent.getExtras().getString("REQUEST_CODE_STUDENT_DATA");

        try {
            JSONObject jsonData = new JSONObject(data);

            this.selectedClasses = TurmaParser.turmasFromJson(jsonData);

            // Each name is followed by ", " and the last two characters are then cut, so names A
            // and B give "A, B, " and then "A, B". With no classes the text stays empty.
            String dirtyClasses = "";

            for (Person studentClass : this.selectedClasses) {
                dirtyClasses = dirtyClasses + studentClass.getName() + ", ";
            }

            String cleanClasses = dirtyClasses;

            if (!TextUtils.isEmpty(dirtyClasses)) {
                if (dirtyClasses.length() > 2) {
                    cleanClasses = dirtyClasses.substring(0, dirtyClasses.length() - 2);
                }
            }

            this.recipientsText.setText(cleanClasses);
            updateAddButtonIcon();
        } catch (JSONException e) {
            // Invalid data leaves the recipients unchanged
        }
    }

    //Fills the recipients with the students returned in the result
    private void handleStudentsResult(Intent intent) {
        String data = intent.getExtras().getString("REQUEST_CODE_STUDENT_DATA");

        try {
            JSONObject jsonData = new JSONObject(data);

            this.selectedStudents = AlunoParser.alunosFromJson(jsonData);

            // The names are joined and trimmed the same way as in handleClassesResult. For a
            // single student X the result is "X, " cut to "X".
            String dirtyStudents = "";

            for (DetailedItem student : this.selectedStudents) {
                dirtyStudents = dirtyStudents + student.getName() + ", ";
            }

            String cleanStudents = dirtyStudents;

            if (!TextUtils.isEmpty(dirtyStudents)) {
                if (dirtyStudents.length() > 2) {
                    cleanStudents = dirtyStudents.substring(0, dirtyStudents.length() - 2);
                }
            }

            this.recipientsText.setText(cleanStudents);
            updateAddButtonIcon();
        } catch (JSONException e) {
            // Invalid data leaves the recipients unchanged
        }
    }

    public void sendMessage() {
        if (validateFields()) {
            final ClassReport message = new ClassReport();
            // The count is fixed at 5 for every message, whatever the form holds.
            message.setCount(5);
            message.setSummary(titleEdit.getText().toString());
            message.setBody(bodyEdit.getText().toString());
            message.setClasses(this.selectedClasses);
            message.setStudents(this.selectedStudents);
            message.setToken(getSession().getToken());
            // The send time is the current local time in the given pattern, with no zone. If
            // formatting throws, the date is sent as null and the send still goes ahead.
            Date date = new Date(Calendar.getInstance().getTimeInMillis());
            try {
                message.setDate(DateUtils.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss"));
            } catch (Exception e) {
                message.setDate(null);
            }

            this.listener.showDialog(LoadingDialog.newInstance(
                    getActivity().getString(R.string.post_message_sending),
                    false));

            // Both callbacks first dismiss the dialog by the DIALOG_MESSAGE tag. On success the
            // form is cleared only after the success message is shown; on error the form keeps its
            // contents so the user can retry.
            messageService.sendMessage(message, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    listener.dismissDialog("DIALOG_MESSAGE");
                    AddMessageFragment.this.showMessage(getActivity().getString(R.string.post_message_success));
                    clearForm();
                }
            }, new ErrorCallback() {
                @Override
                public void onError(Exception error) {
                    listener.dismissDialog("DIALOG_MESSAGE");
                    listener.handleError(error);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.post_message_fragment, container, false);

        this.addStudentsButton = (ImageButton) v.findViewById(R.id.add_students_button);
        this.sendButton = (Button) v.findViewById(R.id.post_message_send);
        this.recipientsText = (TextView) v.findViewById(R.id.post_message_to_edit);
        this.titleEdit = (EditText) v.findViewById(R.id.post_message_title);
        this.bodyEdit = (EditText) v.findViewById(R.id.post_message_body);

        // A new service is built with the hosting activity each time the view is created, so
        // sendMessage needs onCreateView to have run.
        this.messageService = new MessageServiceImpl(getActivity());

        this.addStudentsButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.recipientsText.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // -2: student classes were picked, -3: students were picked
        if (resultCode == -2) {
            // Only request code 1, the code openStudentClasses uses, is handled. A null intent is
            // skipped because the handlers read its extras. Any other result code, such as a
            // cancel, leaves the recipients unchanged.
            if (requestCode == 1 && intent != null) {
                handleClassesResult(intent);
            }
        } else if (resultCode == -3) {
            if (requestCode == 1 && intent != null) {
                handleStudentsResult(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_students_button || view.getId() == R.id.post_message_to_edit) {
            // A tap clears the picked recipients when something is picked. The picker opens only
            // once the text is empty.
            if (this.recipientsText.length() > 0) {
                this.recipientsText.setText("");
                // Nulling both lists drops the picks, so they are not sent. A send after this
                // fails validation until new recipients are picked.
                this.selectedClasses = null;
                this.selectedStudents = null;
                updateAddButtonIcon();
            } else {
                openStudentClasses();
            }
        } else if(view.getId() == R.id.post_message_send) {
            sendMessage();
        }
    }
}
