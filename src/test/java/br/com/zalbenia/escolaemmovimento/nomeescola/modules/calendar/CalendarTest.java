/*
 * Drives the calendar feature through Robolectric against the test server that ServerTest
 * provides. Each test first moves seeded events onto days relative to tomorrow. It then logs a
 * user in through the real login and student services, opens the main screen on the agenda tab,
 * and acts on views as a user would. Helpers read what the list shows (rows, row, texts), drive
 * clicks and dialogs (tap, filter, picker, fill, save), and inspect the device store and the
 * recorded requests (stored, sent). Almost every action is followed by idle() so that background
 * work settles before an assertion reads the screen.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.EventoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.addEvent.AddEventActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.events.CalendarEventsAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.events.CalendarEventsFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.details.DetailActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.TabPagerAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.AgendaServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.LoginServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.StudentServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.AddEventService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar tab, an event's detail, the event form and the upload of events kept on the device. */
@Config(qualifiers = "w411dp-h2000dp")
public class CalendarTest extends ServerTest {
    /**
     * The Robolectric application, shared by the services, the store and the content resolver used
     * below.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /** Tomorrow, so that the seed's events are still to come; the tab is moved to its month. */
    private final Calendar day = Calendar.getInstance();
    { day.add(Calendar.DATE, 1); }

    /**
     * Gives day shifted by dayOffset as a local date-time string with seconds. For example, at(0,
     * "19:00") is tomorrow's date followed by "T19:00:00". Calendar.add rolls over month and year,
     * so at(-3, ...) may fall in the previous month. Locale.ROOT keeps the digits ASCII whatever
     * the default locale is.
     */
    private String at(int dayOffset, String time) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DATE, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime()) + "T" + time + ":00";
    }

    /**
     * Rewrites the start and end of the seeded event with that idEvento in the server's JSON; put
     * returns the object, so the two fields chain. It must run before agenda(), because the month
     * is fetched when the tab opens.
     */
    private void date(String id, String from, String to) throws Exception {
        server.find("eventos", "idEvento", id).put("dataInicial", from).put("dataFinal", to);
    }

    /**
     * Twenty rounds of await() on a condition that is already true, each followed by a 10 ms
     * sleep. That gives at least 200 ms for background callbacks to arrive, and it never fails on
     * its own.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 20; i++) { await(() -> true); Thread.sleep(10); }
    }

    /** A returning user: logged in, students fetched. Then the AGENDA tab, on the month of {@link #day}. */
    private MainActivity agenda(String login, String password) throws Exception {
        // The profile carries the fields a device login sends; only the login and password differ
        // between users.
        Profile p = new Profile();
        p.setLogin(login); p.setPassword(password); p.setAppName("ACADEMICO_RESPONSAVEL_ALUNO");
        p.setDeviceId("device-1"); p.setOsName("ANDROID"); p.setOsVersion("15"); p.setAppVersion("1.0");
        // A one-element array, because the lambdas cannot assign a local. Whichever callback fires
        // first, success or error, fills it; await only checks for non-null, so a failed call is
        // not caught here.
        final Object[] got = {null};
        new LoginServiceImpl(ctx).login(p, r -> got[0] = r, e -> got[0] = e);
        await(() -> got[0] != null);
        // Cleared so that the next await waits for the student fetch instead of passing at once on
        // the login result.
        got[0] = null;
        // The token must be the one the server issued at login, or the student fetch is refused.
        new StudentServiceImpl(ctx).fetchStudents(token(login), r -> got[0] = r, e -> got[0] = e);
        await(() -> got[0] != null);
        // setup() runs create, start and resume. The tabs are filled in asynchronously, so the
        // wait is for more than one tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout_fragments);
        await(() -> tabs.getTabCount() > 1);
        TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager_fragments)).getAdapter();
        // The agenda tab is found by its item type, not by its position, because the set of tabs
        // can change.
        for (int i = 0; i < tabs.getTabCount(); i++) if ("AGENDA".equals(pages.getTabItem(i).getType())) tabs.getTabAt(i).select();
        idle();
        // When tomorrow falls in the next month, the calendar is moved forward one month so that
        // the moved events are on screen.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) month(main, R.id.calendar_next_month);
        return main;
    }

    /**
     * Only the exact login tested here gets the first token; every other login gets the second
     * one.
     */
    private static String token(String login) {
        return login.equals("maria") ? "tok-maria-1" : "tok-carlos-2";
    }

    /**
     * Each month arrow makes the fragment fetch and refilter, so the helper idles after the click.
     */
    private static void month(Activity a, int button) throws Exception {
        a.findViewById(button).performClick();
        idle();
    }

    private static CalendarEventsAdapter adapter(Activity a) {
        return (CalendarEventsAdapter) ((RecyclerView) a.findViewById(R.id.calendar_list_view)).getAdapter();
    }

    /**
     * Reads titles from the adapter's current, filtered data, in adapter order. Unlike row(), this
     * includes rows that are not laid out.
     */
    private static List<String> rows(Activity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter(a).getDataCount(); i++) out.add(adapter(a).getEvent(i).getTitle());
        return out;
    }

    /** The row's texts, as the user reads them. */
    private static String row(Activity a, String title) {
        // Only laid-out children are searched; the tall screen qualifier lets a whole month fit.
        // The AssertionError names the title that was missing.
        RecyclerView list = a.findViewById(R.id.calendar_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.calendar_message);
            if (t != null && title.contentEquals(t.getText())) return texts(list.getChildAt(i));
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * A depth-first walk that appends the text of each shown TextView, followed by '|'; hidden
     * views add nothing. The order is the layout order, which is why a row can end with "19:00 -
     * 21:00|Ana, Pedro|": the times come before the student names.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Clicks every laid-out row with that title, then returns the next started intent. That is
     * null when nothing was started.
     */
    private static Intent tap(Activity a, String title) throws Exception {
        RecyclerView list = a.findViewById(R.id.calendar_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.calendar_message);
            if (t != null && title.contentEquals(t.getText())) list.getChildAt(i).performClick();
        }
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Chooses an entry of the filter dialog a menu item opens. */
    private static void filter(Activity a, int menuItem, String tag, int which) throws Exception {
        // The menu item shows a DialogFragment that is found by tag. Its AlertDialog's list is
        // clicked with a view built from the adapter, just as a tap would deliver it.
        shadowOf(a).clickMenuItem(menuItem);
        idle();
        ListView list = ((AlertDialog) ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag)).getDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        // Advances the main looper clock by 150 ms, so that work posted with a delay after the
        // click runs before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        idle();
    }

    /** The latest dialog's texts; the dialog is closed. */
    private static String dialog() {
        // Takes the most recent dialog in the whole app. Dismissing it means the next call cannot
        // read the same dialog again.
        Dialog d = ShadowDialog.getLatestDialog();
        String t = texts(d.getWindow().getDecorView());
        d.dismiss();
        return t;
    }

    /**
     * Assumes the latest dialog is an AlertDialog and presses its positive button.
     */
    private static void yes() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds the activity from the given intent, as the system would after startActivity, and
     * takes it through resume.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    /**
     * The button shows a fragment tagged DIALOG_MESSAGE. The date and time pickers share that tag,
     * so only one can be open when the view is fetched.
     */
    private static View picker(Activity a, int button) throws Exception {
        a.findViewById(button).performClick();
        idle();
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("DIALOG_MESSAGE").getView();
    }

    /**
     * Sets the hour and minute zero, then confirms; the form keeps whatever the OK button reports.
     */
    private static void time(Activity a, int button, int hour) throws Exception {
        View v = picker(a, button);
        ((TimePicker) v.findViewById(R.id.set_clock_time_picker)).setHour(hour);
        ((TimePicker) v.findViewById(R.id.set_clock_time_picker)).setMinute(0);
        v.findViewById(R.id.set_clock_ok_button).performClick();
        idle();
    }

    /**
     * Fills every field the form checks. For example, fill(form, "Conselho de classe", 1, 10, 11)
     * gives the description "Pauta de Conselho de classe", the location "Sala 10", and 10:00 to
     * 11:00 on day. That is the string stored() later shows.
     */
    private void fill(Activity form, String title, int type, int from, int to) throws Exception {
        ((EditText) form.findViewById(R.id.add_event_edit_text_title)).setText(title);
        ((EditText) form.findViewById(R.id.add_event_edit_text_description)).setText("Pauta de " + title);
        ((Spinner) form.findViewById(R.id.add_event_spinner_type_event)).setSelection(type);
        // Lets the spinner's selection listener run before the remaining fields are set.
        idle();
        ((EditText) form.findViewById(R.id.add_event_edit_text_local)).setText("Sala " + from);
        // DatePicker months are zero-based, like Calendar.MONTH, so day's fields pass through
        // unchanged.
        View v = picker(form, R.id.add_event_buttom_initial_date);
        ((DatePicker) v.findViewById(R.id.set_date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        v.findViewById(R.id.set_date_ok_button).performClick();
        time(form, R.id.add_event_buttom_initial_hour, from);
        time(form, R.id.add_event_buttom_final_hour, to);
    }

    private static void save(Activity form) throws Exception {
        form.findViewById(R.id.action_bar_button_save_event).performClick();
        idle();
    }

    /**
     * The FAB only records an intent; open() builds the form from it. The event lasts one hour
     * from the given hour. Every helper that creates an event expects the save toast and the form
     * to finish.
     */
    private void create(MainActivity main, String title, int type, int from) throws Exception {
        main.findViewById(R.id.main_fab).performClick();
        idle();
        AddEventActivity form = open(AddEventActivity.class, shadowOf(main).getNextStartedActivity());
        fill(form, title, type, from, from + 1);
        save(form);
        assertEquals("Evento salvo", toast());
        assertTrue(form.isFinishing());
    }

    /**
     * Lists the events the agenda service keeps on the device as "status title / description /
     * location", in the service's order.
     */
    private List<String> stored() {
        List<String> out = new ArrayList<>();
        for (SchoolPeriod e : new AgendaServiceImpl(ctx).loadEvents())
            out.add(e.getEventStatus() + " " + e.getTitle() + " / " + e.getDescription() + " / " + e.getLocation());
        return out;
    }

    /**
     * Each request is recorded as "path body". The trailing space stops a path from matching a
     * longer one, and the lock matches the server thread that appends to the list.
     */
    private List<String> sent(String path) {
        List<String> out = new ArrayList<>();
        synchronized (server.requests) {
            for (String r : server.requests) if (r.startsWith(path + " ")) out.add(r.substring(path.length() + 1));
        }
        return out;
    }

    /**
     * Leaves no active network, so the app's connectivity checks see the device as offline.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void monthsAndStudentAndTypeFiltersChooseTheRowsShown() throws Exception {
        // Three seeded events are placed on the same day at different hours. The first row's texts
        // then end with its time span and the students it concerns.
        date("501", at(0, "19:00"), at(0, "21:00"));
        date("502", at(0, "08:00"), at(0, "12:00"));
        date("503", at(0, "00:00"), at(0, "23:59"));
        // A label for the following month. The event added below falls on its 15th and is open to
        // everyone, so only that month shows it.
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.MONTH, 1);
        String nextMonth = new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(next.getTime());
        server.data.getJSONArray("eventos").put(new JSONObject().put("idEvento", 510).put("titulo", "Volta às aulas").put("idTipoEvento", 2)
                .put("dataInicial", nextMonth + "-15T08:00:00").put("dataFinal", nextMonth + "-15T09:00:00").put("_todos", "S").put("_criador", "carlos@escola.example"));
        MainActivity main = agenda("maria", "senha123");
        assertEquals(Arrays.asList("Comprar material", "Passeio ao zoológico", "Reunião de pais"), rows(main));
        assertTrue(row(main, "Reunião de pais"), row(main, "Reunião de pais").endsWith("19:00 - 21:00|Ana, Pedro|"));
        assertTrue(row(main, "Passeio ao zoológico").endsWith("|Ana|"));

        filter(main, R.id.action_filter_students, "filterStudent", 2);           // Ana Souza
        assertEquals(Arrays.asList("Passeio ao zoológico", "Reunião de pais"), rows(main));
        filter(main, R.id.action_filter_students, "filterStudent", 1);           // my events
        assertEquals(Arrays.asList("Comprar material"), rows(main));
        filter(main, R.id.action_filter_students, "filterStudent", 0);           // all
        filter(main, R.id.action_filter_calendar, "DIALOG_MESSAGE", 2);          // Passeio
        assertEquals(Arrays.asList("Passeio ao zoológico"), rows(main));
        filter(main, R.id.action_filter_calendar, "DIALOG_MESSAGE", 0);          // do not filter
        assertEquals(3, rows(main).size());

        // Moving forward asks the server again, starting at midnight on the first of that month.
        month(main, R.id.calendar_next_month);
        List<String> asked = sent("/api/Agenda/RecuperarAgenda");
        assertTrue(asked.get(asked.size() - 1).contains("\"dataInicio\":\"" + nextMonth + "-01T00:00:00\""));
        assertEquals(Arrays.asList("Volta às aulas"), rows(main));
        // Two steps back from the next month lands on the month before the one with the events,
        // which has no rows, so the empty view is shown.
        month(main, R.id.calendar_prev_month);
        month(main, R.id.calendar_prev_month);
        assertEquals(Arrays.<String>asList(), rows(main));
        assertTrue(calendar(main).getView().findViewById(R.id.no_data).isShown());
    }

    @Test
    public void failedFilterClearsTheRowsShown() throws Exception {
        date("501", at(0, "19:00"), at(0, "21:00"));
        MainActivity main = agenda("maria", "senha123");
        assertTrue(texts(main.findViewById(R.id.calendar_list_view)).contains("Reunião de pais"));
        // With no constraint, the filter fails; the adapter is called directly, bypassing the
        // menu.
        adapter(main).getFilter().filter(null);                                  // the filter fails: no constraint
        idle();
        assertFalse(texts(main.findViewById(R.id.calendar_list_view)).contains("Reunião de pais"));
    }

    @Test
    public void refreshOfflineSaysSo() throws Exception {
        MainActivity main = agenda("maria", "senha123");
        // Counts the agenda requests so far, so the check below proves the refresh sent none.
        int before = sent("/api/Agenda/RecuperarAgenda").size();
        offline();
        // onRefresh is called as a swipe-to-refresh would call it.
        calendar(main).onRefresh();
        assertEquals("Sem conexão com a internet", toast());
        assertEquals(before, sent("/api/Agenda/RecuperarAgenda").size());
    }

    @Test
    public void unreadableMonthOnDeviceIsStillFetched() throws Exception {
        date("501", at(0, "19:00"), at(0, "21:00"));
        create(agenda("carlos", "prof4567"), "Conselho de classe", 1, 10);      // a copy kept on the device
        Calendar now = Calendar.getInstance();
        AppDataManager store = AppDataManager.getInstance(ctx);
        // Writes "{" as the cached JSON for the current month under the user's calendar
        // preferences. The key fills the {month} and {year} placeholders, with the month
        // zero-based as Calendar gives it. Opening the agenda again must still fetch from the
        // server and show the seeded event.
        store.putString(store.resolveUserKey(PreferenceKeys.CALENDAR_PREFS), PreferenceKeys.CALENDAR_KEY
                .replace("{month}", "" + now.get(Calendar.MONTH)).replace("{year}", "" + now.get(Calendar.YEAR)), "{");
        assertTrue(rows(agenda("carlos", "prof4567")).contains("Reunião de pais"));
    }

    @Test
    public void loadingHiddenAfterResume() throws Exception {
        MainActivity main = agenda("maria", "senha123");
        // Pause and resume are called directly through instrumentation, without the controller.
        for (int i = 0; i < 2; i++) {                                           // the first return rebuilds the tabs, the second keeps them
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
            idle();
        }
        assertFalse(main.findViewById(R.id.calendar_loading_data).isShown());
    }

    private static CalendarEventsFragment calendar(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CalendarEventsFragment) return (CalendarEventsFragment) f;
        throw new AssertionError("no calendar");
    }

    @Test
    public void eventDetailTakesAnAnswerGoesToTheDeviceCalendarAndOpensTheEditor() throws Exception {
        date("502", at(0, "08:00"), at(0, "12:00"));
        date("503", at(0, "00:00"), at(0, "23:59"));
        // The permissions are granted up front, so that adding to the device calendar can insert a
        // row into CalendarContract.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        MainActivity main = agenda("maria", "senha123");
        DetailActivity detail = open(DetailActivity.class, tap(main, "Passeio ao zoológico"));
        String shown = screen(detail);
        assertTrue(shown, shown.contains("  Passeio ao zoológico\n") && shown.contains("  Levar lanche e boné\n")
                && shown.contains("  Zoológico municipal\n") && shown.contains("  autorizacao\n") && shown.contains("  Talvez\n"));
        // The colour string must not appear among the texts of the first screen.
        assertFalse(shown.contains("#43A047"));
        assertFalse(detail.findViewById(R.id.action_bar_button_edit_event).isShown());

        // Answering yes sends the event id and "S". The server records the answer under the user's
        // email in _respostas.
        detail.findViewById(R.id.confirm_button_yes).performClick();
        idle();
        assertTrue(sent("/api/agenda/AtualizarStatusEvento").get(0).endsWith("\"idEvento\":\"502\",\"resposta\":\"S\"}"));
        assertEquals("S", server.find("eventos", "idEvento", "502").getJSONObject("_respostas").getString("maria@familia.example"));

        // Adding to the calendar asks for confirmation first. The toast arrives asynchronously, so
        // the test waits for it, then checks the inserted title.
        detail.findViewById(R.id.action_bar_button_add_to_calendar).performClick();
        idle();
        yes();
        await(() -> "Evento adicionado à agenda".equals(toast()));
        String row = null;
        for (InsertStatement i : shadowOf(ctx.getContentResolver()).getInsertStatements())
            if (CalendarContract.Events.CONTENT_URI.equals(i.getUri())) row = i.getContentValues().getAsString(CalendarContract.Events.TITLE);
        assertEquals("Passeio ao zoológico", row);

        // A second opening asks for the status again and colours the yes button white. One
        // BuscarStatusEvento request per opening gives the 2.
        DetailActivity again = open(DetailActivity.class, tap(main, "Passeio ao zoológico"));   // the answer read back
        assertEquals(again.getResources().getColor(R.color.white), ((TextView) again.findViewById(R.id.confirm_button_yes)).getCurrentTextColor());
        assertEquals(2, sent("/api/agenda/BuscarStatusEvento").size());

        // The user's own event has no answer buttons but does have an edit button. The edit button
        // passes the event as JSON in EXTRAS_ADD_EVENT.
        DetailActivity own = open(DetailActivity.class, tap(main, "Comprar material"));
        assertFalse(own.findViewById(R.id.detail_view_buttons_container).isShown());
        own.findViewById(R.id.action_bar_button_edit_event).performClick();
        Intent edit = shadowOf(own).getNextStartedActivity();
        assertEquals(AddEventActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Comprar material", new JSONObject(edit.getStringExtra("EXTRAS_ADD_EVENT")).getString("titulo"));
    }

    @Test
    public void endedEventTakesNoAnswer() throws Exception {
        // Three days before tomorrow is two days ago, so the event has ended.
        date("502", at(-3, "08:00"), at(-3, "12:00"));
        MainActivity main = agenda("maria", "senha123");
        Calendar then = (Calendar) day.clone();
        then.add(Calendar.DATE, -3);
        // If those days cross into the previous month, the calendar goes back one month to show
        // the event.
        if (then.get(Calendar.MONTH) != day.get(Calendar.MONTH)) month(main, R.id.calendar_prev_month);
        DetailActivity detail = open(DetailActivity.class, tap(main, "Passeio ao zoológico"));
        // Answering on an ended event only shows a dialog; no status request is sent.
        detail.findViewById(R.id.confirm_button_no).performClick();
        idle();
        assertTrue(dialog().contains("Este evento já terminou"));
        assertEquals(0, sent("/api/agenda/AtualizarStatusEvento").size());
    }

    @Test
    public void ownEventWithNoStatusOpensOffline() throws Exception {
        agenda("carlos", "prof4567");
        offline();
        // A minimal event JSON with no status. Offline, the detail must still open and show its
        // title.
        DetailActivity detail = open(DetailActivity.class, new Intent(ctx, DetailActivity.class).putExtra("EXTRAS_JSON_EVENT", new JSONObject()
                .put("idEvento", "9").put("titulo", "Plantão").put("isCriador", "S").put("dataInicial", at(0, "08:00")).put("dataFinal", at(0, "09:00")).toString()));
        assertTrue(screen(detail).contains("  Plantão\n"));
        assertFalse(detail.findViewById(R.id.action_bar_button_edit_event).isShown());
    }

    @Test
    public void formChecksAndNewEventKeptOnDevice() throws Exception {
        MainActivity main = agenda("carlos", "prof4567");
        main.findViewById(R.id.main_fab).performClick();
        idle();
        AddEventActivity form = open(AddEventActivity.class, shadowOf(main).getNextStartedActivity());
        // An empty form fails on the title and type check before any date check.
        save(form);
        assertTrue(dialog().contains("Preencha o título e o tipo do evento"));
        fill(form, "Conselho de classe", 0, 10, 11);                            // the "choose a type" entry
        save(form);
        assertTrue(dialog().contains("Preencha o título e o tipo do evento"));
        // An end hour of 9 before a start of 10 is rejected. Only the end is changed below, and
        // the rest of the form is kept.
        fill(form, "Conselho de classe", 1, 10, 9);
        save(form);
        assertTrue(dialog().contains("A data inicial deve ser anterior à final"));
        time(form, R.id.add_event_buttom_final_hour, 11);
        save(form);
        assertEquals("Evento salvo", toast());
        // A new event is kept only on the device; no add request reaches the server.
        assertEquals(Arrays.asList("4 Conselho de classe / Pauta de Conselho de classe / Sala 10"), stored());
        assertEquals(0, sent("/api/Agenda/AdicionarEvento").size());
    }

    @Test
    public void serverEventEditedAndDeletedAtOnce() throws Exception {
        date("501", at(0, "19:00"), at(0, "21:00"));
        date("502", at(0, "08:00"), at(0, "12:00"));
        MainActivity main = agenda("carlos", "prof4567");
        DetailActivity detail = open(DetailActivity.class, tap(main, "Reunião de pais"));
        detail.findViewById(R.id.action_bar_button_edit_event).performClick();
        AddEventActivity form = open(AddEventActivity.class, shadowOf(detail).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.add_event_edit_text_title)).setText("Reunião de pais e mestres");
        save(form);
        assertEquals("Evento alterado", toast());
        // The edit is sent as EditarEvento with the event's id, and the form then opens the detail
        // screen.
        assertTrue(sent("/api/Agenda/EditarEvento").get(0).contains("\"idEvento\":\"501\""));
        assertEquals(DetailActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        detail = open(DetailActivity.class, tap(main, "Passeio ao zoológico"));
        detail.findViewById(R.id.action_bar_button_edit_event).performClick();
        form = open(AddEventActivity.class, shadowOf(detail).getNextStartedActivity());
        form.findViewById(R.id.add_event_buttom_delete).performClick();
        idle();
        yes();
        assertEquals("Evento excluído", toast());
        // Deleting a server event changes its statusEvento on the server to "1".
        assertEquals("1", server.find("eventos", "idEvento", "502").getString("statusEvento"));

        // After a refresh, only the renamed event is left on tomorrow.
        calendar(main).onRefresh();
        idle();
        assertEquals(Arrays.asList("Reunião de pais e mestres"), rows(main));

        form = open(AddEventActivity.class, tapEdit(main, "Reunião de pais e mestres"));
        // The form was opened while online; saving after the connection drops is refused, and no
        // second edit request is sent.
        offline();
        save(form);
        assertEquals("Sem conexão: não é possível alterar o evento", toast());
        assertEquals(1, sent("/api/Agenda/EditarEvento").size());
    }

    private static Intent tapEdit(MainActivity main, String title) throws Exception {
        DetailActivity detail = open(DetailActivity.class, tap(main, title));
        detail.findViewById(R.id.action_bar_button_edit_event).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void deviceCopyTurnedAllDay() throws Exception {
        create(agenda("carlos", "prof4567"), "Conselho de classe", 1, 10);
        offline();
        AddEventActivity form = open(AddEventActivity.class, new Intent(ctx, AddEventActivity.class)
                .putExtra("EXTRAS_ADD_EVENT", EventoJson.buildEvent(new AgendaServiceImpl(ctx).loadEvents().get(0)).toString()));
        form.findViewById(R.id.add_event_buttom_all_day).performClick();
        save(form);
        assertTrue(new AgendaServiceImpl(ctx).loadEvents().get(0).isAllDay());
    }

    /** Device copies changed offline; then the connection comes back, they are sent and the store is emptied. */
    @Test
    public void deviceCopiesChangedOfflineAreSentWhenOnline() throws Exception {
        MainActivity main = agenda("carlos", "prof4567");
        create(main, "Conselho de classe", 1, 10);
        create(main, "Passeio ao museu", 2, 14);
        create(main, "Rascunho", 3, 16);
        // All three events were created online and exist only on the device, since the form never
        // sends new events.
        offline();
        List<SchoolPeriod> kept = new AgendaServiceImpl(ctx).loadEvents();
        AddEventActivity form = open(AddEventActivity.class, new Intent(ctx, AddEventActivity.class)
                .putExtra("EXTRAS_ADD_EVENT", EventoJson.buildEvent(kept.get(1)).toString()));   // as the detail's edit button
        ((EditText) form.findViewById(R.id.add_event_edit_text_title)).setText("Passeio ao museu de ciências");
        save(form);
        form = open(AddEventActivity.class, new Intent(ctx, AddEventActivity.class)
                .putExtra("EXTRAS_ADD_EVENT", EventoJson.buildEvent(kept.get(0)).toString()));
        // kept.get(0) is the one deleted. The store below still lists all three with their own
        // statuses, but only the other two reach the server later.
        form.findViewById(R.id.add_event_buttom_delete).performClick();
        idle();
        yes();
        assertEquals("Evento excluído", toast());
        assertEquals(Arrays.asList("3 Rascunho / Pauta de Rascunho / Sala 16", "5 Passeio ao museu de ciências / Pauta de Passeio ao museu / Sala 14",
                "4 Conselho de classe / Pauta de Conselho de classe / Sala 10"), stored());
        assertEquals(0, sent("/api/Agenda/AdicionarEvento").size());

        // The connection comes back as a connected Wi-Fi network. The broadcast then lets the
        // app's receiver react.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));   // as the system does
        idle();
        Intent service;
        // Started services are only recorded, so the test walks them until AddEventService turns
        // up and runs its command itself.
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(AddEventService.class.getName()));
        Robolectric.buildService(AddEventService.class, service).create().startCommand(0, 1);
        // The service empties the store once it has sent the events.
        await(() -> stored().isEmpty());
        List<String> added = sent("/api/Agenda/AdicionarEvento");
        assertEquals(2, added.size());
        // The body's fields are matched in this exact order.
        assertTrue(added.toString(), String.join("", added).contains("\"descricao\":\"Pauta de Conselho de classe\",\"idTipoEvento\":\"1\",\"titulo\":\"Conselho de classe\",\"local\":\"Sala 10\""));
        assertTrue(added.toString(), String.join("", added).contains("\"titulo\":\"Passeio ao museu de ciências\""));
        idle();
        // The two sent events are expected as the last two rows of the list.
        assertEquals(Arrays.asList("Conselho de classe", "Passeio ao museu de ciências"), rows(main).subList(rows(main).size() - 2, rows(main).size()));
    }
}
