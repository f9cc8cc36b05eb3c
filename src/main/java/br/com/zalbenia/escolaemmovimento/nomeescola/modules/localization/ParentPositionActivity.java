package br.com.zalbenia.escolaemmovimento.nomeescola.modules.localization;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.GeofenceTransitionService;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.g;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.h;
import com.google.android.gms.location.i;
import com.google.android.gms.location.k;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.d;

/**
 * Activity para localização dos pais via geolocalização
 */
public class ParentPositionActivity extends ContentActivity implements c.b, c.c_2, g<Status>, h, e {

    private Location currentLocation;
    private Location schoolLocation;

    // Cliente GoogleApiClient que faz a comunicação com o Google Play Services
    private c apiClient;
    private LocationRequest locationRequest;
    private f mapFragment;
    private PendingIntent geofencePendingIntent;
    private TextView reachText;

    private Boolean mapReady;

    // Shows the arrival that GeofenceTransitionService reports while the screen is resumed
    private final BroadcastReceiver arrivalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reachText.setText(R.string.parent_position_reached);
        }
    };

    /**
     * When the field is set it is returned. Otherwise a new intent is built on every call. Request
     * code 0 with FLAG_UPDATE_CURRENT makes Android hand back the same PendingIntent for this
     * service each time, so removeGeofences targets the intent that addGeofence registered.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        } else {
            Intent intent = new Intent(this, GeofenceTransitionService.class);
            return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    // Exibe um dialog de configuração para que o usuário ajuste as configurações de localização
    private void startSettingsResolution(Status status) {
        try {
            // If the intent cannot be sent, the exception is only logged and the activity keeps
            // running with the current settings.
            status.a(this, 1000);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both locations set. currentLocation is assigned in the connection callback before this
     * method's callback is registered, or, with no last known location, by the first update.
     */
    private void setupMap(com.google.android.gms.maps.c map) {
        LatLng currentPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        // The circle radius (500.0) matches the geofence radius in addGeofence. Keep the two equal
        // so the drawn area shows the fence.
        LatLng schoolPosition = new LatLng(schoolLocation.getLatitude(), schoolLocation.getLongitude());

        // Exibe um marcador com a localização atual
        com.google.android.gms.maps.model.g marker = map.a(new com.google.android.gms.maps.model.h()
                .a(currentPosition)
                .a("Localização atual"));

        // Exibe um marcador com a localização da escola
        map.a(new com.google.android.gms.maps.model.h()
                .a(schoolPosition)
                .a("Escola"));

        // Seleciona as configurações específicas do círculo transparente
        d circle = new d()
                .a(schoolPosition)
                .a(500.0)
                .a(getResources().getColor(R.color.gray))
                .b(0x550000FF)
                .a(0.0F);

        // Exibe o círculo transparente com base nas informações passadas anteriormente
        map.a(circle);

        // Zoom no mapa baseado na localização atual
        map.a(com.google.android.gms.maps.b.a(currentPosition, 15.0F));

        marker.a();
    }

    private void setupMapFragment() {
        mapFragment = f.a();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_activity_fragment_container, mapFragment)
                .commit();
    }

    private void buildApiClient() {
        // The client is built once per instance. Reconnects in onStart reuse it.
        if (apiClient == null) {
            apiClient = new c.a_2(this)
                    .a((c.b) this)
                    .a((c.c_2) this)
                    .a(i.a)
                    .b();
        }
    }

    private void checkLocationSettings() {
        locationRequest = new LocationRequest();

        locationRequest
                .a(10000L) // Configura o intervalo de atualizações em milissegundos.
                .b(5000L) // Configura o intervalo de atualizações mais rápido em milissegundos.
                .a(100); // Configura a prioridade da solicitação.

        com.google.android.gms.location.j.a_2 locationSettingsBuilder = new com.google.android.gms.location.j.a_2()
                .a(locationRequest);

        locationSettingsBuilder.a(true);
        i.d
                .a(apiClient, locationSettingsBuilder.a())
                .a(new g<k>() {
                    @Override
                    public void a(k result) {
                        final Status status = result.a();

                        switch (status.f()) {
                            // É necessário alterar as configurações de GPS para prosseguir
                            case 6:
                                startSettingsResolution(status);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void startLocationUpdates() {
        i.b
                .a(apiClient, locationRequest, this);
    }

    private void stopLocationUpdates() {
        i.b
                .a(apiClient, this);
    }

    private void removeGeofences() {
        i.c_3
                .a(apiClient, getGeofencePendingIntent());
    }

    /**
     * The geofence is centered on schoolLocation with a 500 m radius, the same as the circle drawn
     * in setupMap.
     */
    private void addGeofence() {
        com.google.android.gms.location.c geofence = new com.google.android.gms.location.c.a_2()
                .a("Escola")
                .a(schoolLocation.getLatitude(), schoolLocation.getLongitude(), 500.0F)
                .a(-1L)
                .a(1)
                .a();


        com.google.android.gms.location.f.a_2 geofenceBuilder = new com.google.android.gms.location.f.a_2();
        geofenceBuilder.a(1);
        geofenceBuilder.a(geofence);

        i.c_3
                .a(apiClient, geofenceBuilder.a(), getGeofencePendingIntent())
                .a(this);
    }

    @Override
    public void a(int i) {
        // Não utilizado
    }

    @Override
    public void a(Location location) {
        // Each update only replaces currentLocation. Markers are not redrawn, because setupMap
        // runs once; until it has run, the map is asked for again.
        currentLocation = location;
        if (!mapReady) mapFragment.a((e) this);
    }

    @Override
    public void a(Bundle bundle) {
        // The settings check finishes in its own callback. The steps below do not wait for its
        // result.
        checkLocationSettings();

        // Armazena a última localização conhecida da conexão
        currentLocation = i.b.a(apiClient);

        startLocationUpdates();

        // On a reconnect with the map already set up, only the geofence is added again, since
        // onPause removed it. The first time, the map callback adds it instead.
        if (mapReady) {
            addGeofence();
        } else {
            mapFragment.a((e) this);
        }
    }

    @Override
    public void a(com.google.android.gms.common.a_2 connectionResult) {
        // Não utilizado
    }

    @Override
    public void a(Status status) {
        // Não utilizado
    }

    @Override
    public void a(com.google.android.gms.maps.c map) {
        // The map is set up and the geofence added once, when a location is known. mapReady stays
        // true across later reconnects.
        if (!mapReady && currentLocation != null) {
            mapReady = true;
            setupMap(map);
            addGeofence();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parent_position_activity);

        // Não desativa a tela do aparelho nessa activity
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        reachText = (TextView) findViewById(R.id.parent_position_reach);

        setupMapFragment();
        buildApiClient();

        setupTitleToolbar(getResources().getString(R.string.parent_position_title));

        // Must be set before the connection callback, which unboxes this Boolean.
        mapReady = false;

        // Define a posição da escola
        schoolLocation = new Location("EEM");
        schoolLocation.setLatitude(-19.939231872558594);
        schoolLocation.setLongitude(-43.9248161315918);

        geofencePendingIntent = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(arrivalReceiver, new IntentFilter("GeofenceTransitionService.BROADCAST_ACTION"));
        // A pause without a stop keeps the client connected, so no reconnect restarts what onPause
        // removed.
        if (apiClient.d()) {
            startLocationUpdates();
            if (mapReady) addGeofence();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(arrivalReceiver);

        // onPause can run before the connection completes, so the calls are made only while
        // connected.
        if (apiClient.d()) {
            stopLocationUpdates();
            removeGeofences();
        }
    }

    @Override
    protected void onStart() {
        // Connects on start and disconnects on stop. The connection callback then restarts updates
        // and the geofence each time.
        apiClient.b();
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (apiClient.d()) {
            apiClient.c();
        }
        super.onStop();
    }
}
