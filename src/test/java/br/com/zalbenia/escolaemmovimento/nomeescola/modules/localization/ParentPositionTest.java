/*
 * Drives the parent-position screen through Robolectric and checks its map and school arrival
 * alerts. open() grants both location permissions, enables GPS with a last known fix at FAR, logs
 * in and clicks the feed's menu item, then builds the activity from the started intent and waits
 * until its map has a camera. moveTo() feeds a new fix to the shadow location manager, idles the
 * main looper, then runs every GeofenceTransitionService intent the app started, so its count
 * tells how many arrivals followed that move. map(), describe() and reach() read back markers,
 * circles, camera and the reach text. The app and gps fields are shared by all of these helpers.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.localization;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.GeofenceTransitionService;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent's position on the map and the school's arrival geofence, opened from the feed's menu. */
public class ParentPositionTest extends ServerTest {
    /**
     * Coarse and fine are always granted together, and the same array is passed back as the
     * permission names in the menu test's result callbacks.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    // ~1.6 km from the school, ~60 m from it, and ~1 km the other way.
    static final double[] FAR = {-19.95, -43.935}, NEAR = {-19.9395, -43.9253}, ELSEWHERE = {-19.93, -43.92};

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's own LocationManager; the providers, last fixes and simulated fixes set
     * here are what the screen under test receives.
     */
    final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    MainActivity main;

    /** Logs maria in; the main screen opens on the feed. */
    void openFeed() throws Exception {
        main = loginMain("maria", "senha123").get();
    }

    /** The arrival item of the main screen's menu, as last prepared. */
    MenuItem arrivalItem() throws Exception {
        // The condition is true at once, so the call is only for what await does before checking
        // it; the toolbar menu is then read as it stands.
        await(() -> true);
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_parent_position);
    }

    /** The device knows where it is (FAR); the parent opens the screen from the feed with the permission granted. */
    ActivityController<ParentPositionActivity> open() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        // The provider must be enabled and the last fix set before the screen starts, so the first
        // draw centres on FAR, which the first test checks as camera -19.95,-43.935.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(FAR));
        openFeed();
        shadowOf(main).clickMenuItem(R.id.action_parent_position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ParentPositionActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ParentPositionActivity> screen = Robolectric.buildActivity(ParentPositionActivity.class, intent).setup();
        // A non-null camera means the map has been drawn; services started during setup are
        // cleared after it, so moveTo counts only arrivals caused by a later move.
        await(() -> map(screen.get()).camera != null);
        shadowOf(app).clearStartedServices();
        return screen;
    }

    static GoogleMap map(ParentPositionActivity screen) {
        // Returns the map field of the first SupportMapFragment among the attached fragments; a
        // screen without one fails the test with "no map".
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof SupportMapFragment) return ((SupportMapFragment) f).map;
        throw new AssertionError("no map");
    }

    static Location at(double[] where) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(where[0]);
        l.setLongitude(where[1]);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Moves the device and runs the arrival service each time it was started; returns how many times. */
    int moveTo(double[] where) {
        gps.simulateLocation(at(where));
        // Idling the main looper runs whatever the new fix posted there before the started-service
        // queue is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int arrivals = 0;
        // Drains every service the app started since the last drain; only
        // GeofenceTransitionService intents are run, with start ids 1, 2 and so on, so the last id
        // is the count returned and 0 means no arrival.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(GeofenceTransitionService.class.getName()))
                Robolectric.buildService(GeofenceTransitionService.class, i).create().startCommand(0, ++arrivals);
        return arrivals;
    }

    static String reach(ParentPositionActivity screen) {
        return ((TextView) screen.findViewById(R.id.parent_position_reach)).getText().toString();
    }

    static String describe(GoogleMap map) {
        StringBuilder out = new StringBuilder();
        for (Marker m : map.markers)
            out.append(m.options.title).append(' ').append(m.options.position.latitude).append(',').append(m.options.position.longitude).append(m.infoWindowShown ? " (info)" : "").append('\n');
        for (CircleOptions d : map.circles)
            out.append("circle ").append(d.center.latitude).append(',').append(d.center.longitude).append(" r=").append(d.radius).append('\n');
        return out.append("camera ").append(map.camera.target.latitude).append(',').append(map.camera.target.longitude).append(" zoom ").append(map.camera.zoom).toString();
    }

    @Test
    public void arrivalAtSchoolFromTheFeed() throws Exception {
        ActivityController<ParentPositionActivity> screen = open();
        assertEquals("[ParentPositionActivity]\n  Chegada na escola\n", screen(screen.get()));
        assertEquals("Localização atual -19.95,-43.935 (info)\n"
                + "Escola -19.939231872558594,-43.9248161315918\n"
                + "circle -19.939231872558594,-43.9248161315918 r=500.0\n"
                + "camera -19.95,-43.935 zoom 15.0", describe(map(screen.get())));

        // ELSEWHERE lies outside the 500 m circle, so no service runs and the reach text stays
        // empty; NEAR lies inside it, so exactly one arrival runs and the message appears.
        assertEquals(0, moveTo(ELSEWHERE));
        assertEquals("", reach(screen.get()));
        assertEquals(1, moveTo(NEAR));
        awaitEquals("Você chegou à escola", () -> reach(screen.get()));
    }

    @Test
    public void withNoKnownPositionTheMapAndGeofenceWaitForTheFirstOne() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Built directly, with no intent and no last known fix, so the map has nothing to draw
        // yet.
        ParentPositionActivity screen = Robolectric.buildActivity(ParentPositionActivity.class).setup().get();
        await(() -> true);
        assertEquals(0, map(screen).markers.size());
        // The first fix both centres the camera on FAR and lets the geofence work, shown by the
        // single arrival on the move to NEAR.
        moveTo(FAR);
        await(() -> map(screen).camera != null);
        assertEquals(-19.95, map(screen).camera.target.latitude, 0);
        assertEquals(1, moveTo(NEAR));
    }

    @Test
    public void leavingTheScreenStopsUpdatesAndGeofenceUntilItIsShownAgain() throws Exception {
        ActivityController<ParentPositionActivity> screen = open();
        screen.pause().stop();
        // Once stopped, no location listener remains and a move to NEAR starts no arrival service.
        assertEquals(0, gps.getLocationUpdateListeners().size());
        assertEquals(0, moveTo(NEAR));

        // Returns to FAR before the restart, so the later move to NEAR starts from outside the
        // circle.
        moveTo(FAR);
        screen.restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, moveTo(NEAR));
        // Only the position and school markers remain after restart and resume, so a second draw
        // did not add another pair.
        assertEquals("the map is drawn once", 2, map(screen.get()).markers.size());
    }

    @Test
    public void aPauseWithoutAStopKeepsTheGeofence() throws Exception {
        ActivityController<ParentPositionActivity> screen = open();
        screen.pause().resume();   // as the location settings dialog does
        assertEquals(1, moveTo(NEAR));
    }

    @Test
    public void theMenuItemShowsOnTheFeedTabAndOpensTheScreenOnlyOnceThePermissionIsGranted() throws Exception {
        openFeed();
        assertTrue(arrivalItem().isVisible());
        // Opening search hides the item, and so does switching to tab 1; tab 0 shows it again.
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertFalse("hidden while searching", arrivalItem().isVisible());
        android.support.design.widget.TabLayout tabs = main.findViewById(R.id.tab_layout_fragments);
        tabs.getTabAt(1).select();
        assertFalse("hidden on other tabs", arrivalItem().isVisible());
        tabs.getTabAt(0).select();
        assertTrue(arrivalItem().isVisible());

        shadowOf(main).clickMenuItem(R.id.action_parent_position);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // Request code 10 is the one fed back through onRequestPermissionsResult below.
        assertEquals(10, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(LOCATION)));

        // Denied results start nothing; only after the shadow app holds the permissions does a
        // granted result start ParentPositionActivity.
        main.onRequestPermissionsResult(10, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(app).grantPermissions(LOCATION);
        main.onRequestPermissionsResult(10, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ParentPositionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
