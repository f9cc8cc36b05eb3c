/*
 * Lets the user pick destination classes. On each resume it shows a loading dialog, fetches the
 * user's classes, keeps only those whose permissions allow them, and lists them in a RecyclerView.
 * Tapping a row's icon toggles that class in a selection map keyed by class id, which recolours
 * the toolbar and status bar and shows the count as the title; the save menu action then returns
 * the selection as JSON. Tapping elsewhere on a row opens StudentsActivity for that class, and a
 * student selection returned from it is passed straight back to this activity's caller.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.TurmaJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.LoadingDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ClassroomService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.ClassServiceImpl;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentClassesActivity extends ContentActivity implements ItemClickListener {

    private StudentClassAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private View emptyView = null;
    private LinearLayoutManager layoutManager = null;
    private ClassroomService classesService = null;
    private Toolbar toolbar = null;
    /**
     * Selected classes keyed by id: a second tap on the same id removes it, so each class appears
     * at most once and size() is the selection count.
     */
    private Map<String,Person> selectedClasses = null;

    /**
     *
     * Clicks on classes items
     *
     * Toggles the selection of a class and updates the toolbar
     *
     */
    private void toggleSelection(Person clazz){

        if( selectedClasses.containsKey(clazz.getId()) ){
            selectedClasses.remove(clazz.getId());
        }else{
            selectedClasses.put(clazz.getId(), clazz);
        }

        // With at least one class selected, the bar uses the checked colours and the title shows
        // the count, e.g. two selected classes give the title "2"; an empty selection restores the
        // base colours and the destination title.
        if( selectedClasses.size() > 0 ){

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.student_class_title_checked)));

            // setStatusBarColor exists only from API 21, so older devices keep their status bar
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(getResources().getColor(R.color.student_class_status_bar_checked));
            }

            setTitle(Integer.toString(selectedClasses.size()));

        }else{

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.base_color_app)));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            }

            setTitle(getResources().getString(R.string.destination_title));

        }

        // Rebuilds the options menu so onPrepareOptionsMenu sees the new selection size.
        invalidateOptionsMenu();

    }

    /**
     *
     * Shows classes
     *
     */
    private void showClasses(List<Person> classes){

        // The adapter is created only on the first successful load; later loads leave the list
        // already shown as it is.
        if( adapter == null ){

            adapter = new StudentClassAdapter(this, classes, this);
            recyclerView.setAdapter(adapter);

        }

    }

    /**
     *
     * Go students activity of a specific class
     *
     */
    private void openStudents(Person clazz){

        Intent intent = new Intent(this, StudentsActivity.class);
        // StudentsActivity reads the class id under the same "ID_CLASS" key, and request code 2 is
        // what onActivityResult checks for.
        intent.putExtra("ID_CLASS", clazz.getId());
        startActivityForResult(intent, 2);

    }

    /**
     *
     * Load classes
     *
     */
    private void loadClasses(){

        // Both callbacks dismiss the dialog under the "DIALOG_MESSAGE" tag, so it closes whether
        // the fetch succeeds or fails.
        showDialog(LoadingDialog.newInstance(getResources().getString(R.string.loading_data), true));

        classesService.fetchStudentClasses(getUserSessionOrNew(), new Response.Listener<List<Person>>() {
            @Override
            public void onResponse(List<Person> classes) {

                dismissDialog("DIALOG_MESSAGE");

                List<Person> studentClasses = new ArrayList<>();

                for( Person studentClass: classes ){

                    // A class is listed only when it has a permissions object that reports it as
                    // allowed; classes with null permissions are dropped.
                    if( studentClass.getPermissions() != null && studentClass.getPermissions().isAllowed() ){
                        studentClasses.add(studentClass);
                    }

                }

                //shows no data alert
                if( studentClasses.size() == 0 ){
                    // The empty view shows when nothing survives the filter, for example when no
                    // fetched class is allowed.
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }

                showClasses(studentClasses);

            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {

                dismissDialog("DIALOG_MESSAGE");
                // On failure the list area is shown as empty and the error goes to handleError.
                emptyView.setVisibility(View.VISIBLE);
                handleError(error);

            }
        });

    }

    /**
     *
     * Save selected classes
     *
     */
    private void saveSelection(){

        try {

            // Serialises the selected classes, in the map's iteration order, into one JSON object
            // returned as a string extra with result code -2; on a JSONException the activity
            // stays open and only the stack trace is printed.
            JSONObject result = TurmaJson.buildTurmaList(new ArrayList<>(selectedClasses.values()));

            setResult(-2, new Intent().putExtra("REQUEST_CODE_STUDENT_DATA", result.toString()));
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     *
     * Choose class or students of a specific class
     *
     */
    @Override
    public void onItemClick(View view, int position) {

        Person clazz = adapter.getStudentClass(position);

        // A tap on the icon area toggles selection; a tap anywhere else drills into the class's
        // students.
        if( view.getId() == R.id.student_class_icon_rl ){

            toggleSelection(clazz);

        }else{

            // Drilling in is allowed only with no selection or when the single selected class is
            // the tapped one: with {A} selected, tapping row A opens its students, while tapping
            // row B does nothing.
            if( selectedClasses.size() == 0 || (selectedClasses.size() == 1 && selectedClasses.get(clazz.getId()) != null) ){
                openStudents(clazz);
            }

        }

    }

    /**
     *
     * Passes the students selection back to the caller
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a -2 result from the request started by openStudents (code 2) is forwarded: its
        // data goes back to this activity's caller with result code -3 and this screen closes.
        if( resultCode == -2 && requestCode == 2 ){

            setResult(-3, data);
            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.student_classes_activity);

        recyclerView = (RecyclerView) findViewById(R.id.student_class_recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        toolbar = (Toolbar) findViewById(R.id.detail_action_bar);
        emptyView = findViewById(R.id.student_class_no_data);
        recyclerView.setLayoutManager(layoutManager);
        classesService = new ClassServiceImpl(this);
        // The selection starts empty on each create; nothing is restored from savedInstanceState.
        selectedClasses = new HashMap<>();

        setupTitleToolbar(getResources().getString(R.string.destination_title));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.student_class_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_save) {
            saveSelection();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {
        // Cancels pending class fetches when leaving the screen; onResume fetches again.
        classesService.cancelRequests();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Only ever makes the save action visible, once the selection is non-empty; otherwise the
        // item keeps the state the menu resource gives it.
        if( selectedClasses.size() > 0 ){
            menu.findItem(R.id.action_save).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the classes each time the activity returns to the foreground, including after
        // StudentsActivity closes.
        loadClasses();
    }
}
