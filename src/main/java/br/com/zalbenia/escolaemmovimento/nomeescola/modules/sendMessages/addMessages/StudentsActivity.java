/*
 * Lists the students of one class for selection, reusing ListSelectionActivity for the list
 * itself. The class id arrives in the "ID_CLASS" extra set by StudentClassesActivity, and
 * loadStudents fetches that class's students with the session token, then hands them to setItems
 * while a loading dialog is shown.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages;

import android.os.Bundle;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ListSelectionActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.LoadingDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.TimelineService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.StudentServiceImpl2;

import com.android.volley.Response;

import java.util.List;

public class StudentsActivity extends ListSelectionActivity {

    private String classId = "";
    private TimelineService studentsService = null;

    /**
     *
     * Load students
     *
     */
    public void loadStudents(){

        // Both callbacks dismiss the dialog under the "DIALOG_MESSAGE" tag, so it closes on
        // success and on failure.
        showDialog(new LoadingDialog());

        studentsService.fetchStudentsOfMyClasses(getUserSessionOrNew().getToken(), classId, new Response.Listener<List<DetailedItem>>() {
            @Override
            public void onResponse(List<DetailedItem> students) {
                dismissDialog("DIALOG_MESSAGE");

                setItems(students);

            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {

                dismissDialog("DIALOG_MESSAGE");
                handleError(error);

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent or extras the id stays empty, and the fetch still runs with it.
        if( getIntent() != null && getIntent().getExtras() != null ){
            classId = getIntent().getExtras().getString("ID_CLASS");
        }else{
            classId = "";
        }

        studentsService = new StudentServiceImpl2(this);

        loadStudents();

    }

    @Override
    public void onPause() {

        // Cancels in-flight student requests; onResume issues a new fetch.
        studentsService.cancelRequests();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        loadStudents();

    }
}
