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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Activity para localização dos pais via geolocalização
 */
public class ParentPositionActivity extends ContentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, LocationListener, OnMapReadyCallback {

    private Location currentLocation;
    private Location schoolLocation;

    // Cliente GoogleApiClient que faz a comunicação com o Google Play Services
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private SupportMapFragment mapFragment;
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
            status.startResolutionForResult(this, 1000);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both locations set. currentLocation is assigned in the connection callback before this
     * method's callback is registered, or, with no last known location, by the first update.
     */
    private void setupMap(GoogleMap map) {
        LatLng currentPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        // The circle radius (500.0) matches the geofence radius in addGeofence. Keep the two equal
        // so the drawn area shows the fence.
        LatLng schoolPosition = new LatLng(schoolLocation.getLatitude(), schoolLocation.getLongitude());

        // Exibe um marcador com a localização atual
        Marker marker = map.addMarker(new MarkerOptions()
                .position(currentPosition)
                .title("Localização atual"));

        // Exibe um marcador com a localização da escola
        map.addMarker(new MarkerOptions()
                .position(schoolPosition)
                .title("Escola"));

        // Seleciona as configurações específicas do círculo transparente
        CircleOptions circle = new CircleOptions()
                .center(schoolPosition)
                .radius(500.0)
                .strokeColor(getResources().getColor(R.color.gray))
                .fillColor(0x550000FF)
                .strokeWidth(0.0F);

        // Exibe o círculo transparente com base nas informações passadas anteriormente
        map.addCircle(circle);

        // Zoom no mapa baseado na localização atual
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 15.0F));

        marker.showInfoWindow();
    }

    private void setupMapFragment() {
        mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_activity_fragment_container, mapFragment)
                .commit();
    }

    private void buildApiClient() {
        // The client is built once per instance. Reconnects in onStart reuse it.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    private void checkLocationSettings() {
        locationRequest = new LocationRequest();

        locationRequest
                .setInterval(10000L) // Configura o intervalo de atualizações em milissegundos.
                .setFastestInterval(5000L) // Configura o intervalo de atualizações mais rápido em milissegundos.
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // Configura a prioridade da solicitação.

        LocationSettingsRequest.Builder locationSettingsBuilder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        locationSettingsBuilder.setAlwaysShow(true);
        LocationServices.SettingsApi
                .checkLocationSettings(apiClient, locationSettingsBuilder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        final Status status = result.getStatus();

                        switch (status.getStatusCode()) {
                            // É necessário alterar as configurações de GPS para prosseguir
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                startSettingsResolution(status);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void startLocationUpdates() {
        LocationServices.FusedLocationApi
                .requestLocationUpdates(apiClient, locationRequest, this);
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi
                .removeLocationUpdates(apiClient, this);
    }

    private void removeGeofences() {
        LocationServices.GeofencingApi
                .removeGeofences(apiClient, getGeofencePendingIntent());
    }

    /**
     * The geofence is centered on schoolLocation with a 500 m radius, the same as the circle drawn
     * in setupMap.
     */
    private void addGeofence() {
        Geofence geofence = new Geofence.Builder()
                .setRequestId("Escola")
                .setCircularRegion(schoolLocation.getLatitude(), schoolLocation.getLongitude(), 500.0F)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();


        GeofencingRequest.Builder geofenceBuilder = new GeofencingRequest.Builder();
        geofenceBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        geofenceBuilder.addGeofence(geofence);

        LocationServices.GeofencingApi
                .addGeofences(apiClient, geofenceBuilder.build(), getGeofencePendingIntent())
                .setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Não utilizado
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update only replaces currentLocation. Markers are not redrawn, because setupMap
        // runs once; until it has run, the map is asked for again.
        currentLocation = location;
        if (!mapReady) mapFragment.getMapAsync(this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The settings check finishes in its own callback. The steps below do not wait for its
        // result.
        checkLocationSettings();

        // Armazena a última localização conhecida da conexão
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        startLocationUpdates();

        // On a reconnect with the map already set up, only the geofence is added again, since
        // onPause removed it. The first time, the map callback adds it instead.
        if (mapReady) {
            addGeofence();
        } else {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Não utilizado
    }

    @Override
    public void onResult(Status status) {
        // Não utilizado
    }

    @Override
    public void onMapReady(GoogleMap map) {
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
        if (apiClient.isConnected()) {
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
        if (apiClient.isConnected()) {
            stopLocationUpdates();
            removeGeofences();
        }
    }

    @Override
    protected void onStart() {
        // Connects on start and disconnects on stop. The connection callback then restarts updates
        // and the geofence each time.
        apiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        super.onStop();
    }
}
