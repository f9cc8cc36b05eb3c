/*
 * Base screen for picking several list entries, which it records in a map keyed by getItemKey.
 * onCreate must run first, since it sets up the recycler view and the empty map the other methods
 * use. Each row tap goes through onItemClick to toggleSelection, which adds or removes the entry.
 * It then recolors the action bar and status bar, shows the count as the title and invalidates the
 * menu so onPrepareOptionsMenu can reveal the save action. Saving turns the selection into JSON,
 * returns it in the result intent and closes the screen.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base;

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

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.AlunoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages.StudentAdapter;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListSelectionActivity extends ContentActivity implements ItemClickListener {

  protected StudentAdapter adapter;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  protected Map<String, DetailedItem> selectedItems;
  protected Toolbar toolbar;

  @Override public void onItemClick(View item, int position) {
    toggleSelection(this.adapter.getStudent(position));
  }

  /**
   * Only the first call creates and attaches the adapter; later calls leave the existing adapter
   * and its list unchanged.
   */
  protected void setItems(List<DetailedItem> list) {
    if (this.adapter == null) {
      this.adapter = new StudentAdapter(this, list, this);
      this.recyclerView.setAdapter(this.adapter);
    }
  }

  /**
   * A second tap on the same key removes it, so tapping an entry twice leaves the selection as it
   * was.
   */
  protected void toggleSelection(DetailedItem student) {
    if (this.selectedItems.containsKey(getItemKey(student))) {
      this.selectedItems.remove(getItemKey(student));
    } else {
      this.selectedItems.put(getItemKey(student), student);
    }
    // With one or more entries the title becomes the count, for example "3" after three distinct
    // taps; back at zero, the default colors and the destination title return.
    if (this.selectedItems.size() > 0) {
      this.getSupportActionBar()
          .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.student_class_title_checked)));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getWindow().setStatusBarColor(getResources().getColor(R.color.student_class_status_bar_checked));
      }
      setTitle(Integer.toString(this.selectedItems.size()));
    } else {
      this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.base_color_app)));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
      }
      setTitle(getResources().getString(R.string.destination_title));
    }
    // Rebuilds the menu, so onPrepareOptionsMenu runs again with the new selection size.
    invalidateOptionsMenu();
  }

  protected void saveSelection() {
    try {
      // The map values are copied into a list for the JSON builder; the result code is -2 and the
      // JSON travels as a string extra.
      JSONObject studentsJson = AlunoJson.buildAlunoList(new ArrayList<DetailedItem>(this.selectedItems.values()));
      setResult(-2,
          new Intent().putExtra("REQUEST_CODE_STUDENT_DATA", studentsJson.toString()));
      finish();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override protected void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    setContentView(R.layout.students_activity);

    this.recyclerView = (RecyclerView) findViewById(R.id.student_recycler_view);
    this.toolbar = (Toolbar) findViewById(R.id.detail_action_bar);

    this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    this.recyclerView.setLayoutManager(this.layoutManager);

    this.selectedItems = new HashMap<>();

    setupTitleToolbar(getResources().getString(R.string.destination_title));
  }

  /**
   * When a class is set, the key is the id followed directly by the class name, so id "12" with
   * class "5A" gives "125A". The same entry under two classes therefore counts as two selections.
   */
  protected String getItemKey(DetailedItem item) {
    return item.getStudentClass() != null ? item.getId() + item.getStudentClass().getName() : item.getId();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.student_class_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      saveSelection();
    }
    // Save is handled first, and the event still reaches the superclass afterwards.
    return super.onOptionsItemSelected(item);
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    // The save action is only made visible here, when at least one entry is selected.
    if (this.selectedItems.size() > 0) {
      menu.findItem(R.id.action_save).setVisible(true);
    }
    return super.onPrepareOptionsMenu(menu);
  }
}
