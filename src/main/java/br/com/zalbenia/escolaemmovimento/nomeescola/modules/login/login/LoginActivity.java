/*
 * Runs the login screen and the chain of requests that follows a successful sign-in. onResume
 * reloads the stored user and goes straight to MainActivity when that profile reports it is logged
 * in. Otherwise attemptLogin copies the form and device details into currentUser, validates them,
 * and calls login. The returned profile then goes through fetchPermissions, fetchMenus and
 * fetchStudentClasses in turn, each moving on whether its request succeeds or fails, and the last
 * step calls openMainScreen. The register button relies on a registration setting loaded from
 * storage in onCreate or fetched on demand before AddUserActivity opens.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.FlagSet;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.OptionItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.BaseActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.links.WebViewActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.addUser.AddUserActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.forgetPassword.RecoverPasswordActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ClassroomService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SessionService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.ClassServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.LoginServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.MenuServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.PeriodicalGCMRegisterService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.PermissionServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.PreferenceStore;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // private data
    protected ClassroomService classService;
    /**
     * Replaced on every onResume by loadCurrentUser, filled in by attemptLogin, and swapped for
     * the server's profile once login succeeds.
     */
    private Profile currentUser;
    private EditText emailEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private Button recoverPasswordButton;
    private Button privacyPolicyButton;
    private Button registerButton;
    private View loadingView;
    private View rootView;
    private RelativeLayout mainLayout;

    /**
     * Null until requestLogin or fetchRegistrationStatus creates it; onPause cancels its requests
     * only when it exists.
     */
    private SessionService authService;

    /**
     * Null means the setting is unknown, and openRegistration then fetches it instead of opening
     * registration.
     */
    private OptionItem registrationStatus;

    //region private methods

    private void fetchPermissions(final Profile user) {
        // The returned FlagSet is not read here, and the error path takes the same next step, so a
        // failed permission fetch never stops the login chain.
        PermissionServiceImpl permissionService = new PermissionServiceImpl(this);

        permissionService.fetchPermissions(user.getToken(), new Response.Listener<FlagSet>() {
            @Override
            public void onResponse(FlagSet success) {
                fetchMenus(user);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                fetchMenus(user);
            }
        });
    }

    /**
     * After each call exactly one of the form layout and the loading view is visible.
     */
    private void setLoading(Boolean isActive) {
        if (isActive) {
            mainLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    private void fetchMenus(final Profile user) {
        MenuServiceImpl menuService = new MenuServiceImpl(this);
        // Follows the same pattern as fetchPermissions: the menu list is not used here, and
        // success or failure both continue to the class fetch with the same profile.
        menuService.fetchMenus(user.getToken(), new Response.Listener<List<MenuTab>>() {
            @Override
            public void onResponse(List<MenuTab> success) {
                fetchStudentClasses(user);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                fetchStudentClasses(user);
            }
        });
    }

    private void fetchStudentClasses(final Profile person) {
        // Guards against a null classService, although onCreate normally sets it first.
        if(classService == null) classService  = new ClassServiceImpl(this);

        classService.fetchStudentClasses(person, new Response.Listener<List<Person>>() {
            @Override
            public void onResponse(List<Person> success) {
                // Both outcomes end the chain in openMainScreen, so the main screen opens even
                // when the class list could not be loaded.
                openMainScreen();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                openMainScreen();
            }
        });
    }


    private void updateRegisterButton() {
        // The label changes only when the setting is known and registration is disabled. A null or
        // enabled setting keeps the layout's text, and the button still goes through
        // openRegistration.
        if (registrationStatus != null) {
            if (!registrationStatus.isRegistrationEnabled()) {
                registerButton.setText(R.string.how_register_user);
            }
        }
    }


    private void loadCurrentUser() {
        // A null result from storage becomes an empty Profile, so attemptLogin and onResume can
        // use currentUser without a null check.
        currentUser = AppDataManager.getInstance(this).loadUser();
        if (currentUser == null) {
            currentUser = new Profile();
        }
    }

    private void openMainScreen() {
        // Open main screen
        PreferenceStore prefs = new PreferenceStore(LoginActivity.this, PreferenceKeys.USER_DATA_PREFS);

        // "<null>" is the default returned when nothing is stored under the key. Equality
        // therefore means no registration id has been saved yet, and the registration service is
        // started before the main screen opens.
        String registerId = prefs.getString(PreferenceKeys.GCM_REGISTER_ID_KEY,"<null>");
        if(registerId.equals("<null>"))
        {
            Intent intent = new Intent(this, PeriodicalGCMRegisterService.class);
            startService(intent);
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task removes this screen and any earlier ones, so Back from MainActivity
        // does not return here; finish ends this activity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void requestLogin() {
        try {

            // The two timestamps bracket the login round trip; the second one is logged in the
            // success listener.
            Log.d("Login request", Calendar.getInstance().getTime().toString());
            // Get from services
            authService = new LoginServiceImpl(this);
            authService.login(currentUser, new Response.Listener<Profile>() {
                                      @Override
                                      public void onResponse(Profile success) {
                                          // From here on currentUser is the server's profile, and
                                          // that profile's token drives the permission, menu and
                                          // class requests.
                                          currentUser = success;
                                          Log.d("Login retrieve", Calendar.getInstance().getTime().toString());
                                          fetchPermissions(success);
                                      }
                                  }, new ErrorCallback() {
                                      @Override
                                      public void onError(Exception e) {
                                          setLoading(false);
                                          // Messages are chosen in this order: no network; then
                                          // any non-empty error text from AppHelper, which leads
                                          // to the generic authentication message rather than that
                                          // text; then the plain error string. For example, with a
                                          // network connection and an exception that AppHelper
                                          // maps to empty text, the user sees R.string.error.
                                          if (!AppHelper.isNetworkAvailable(LoginActivity.this)) {
                                              showMessageById(R.string.dialog_message_no_connection);
                                          } else if (!TextUtils.isEmpty(AppHelper.getErrorMessage(e, getResources()))) {
                                              showMessageById(R.string.error_autentication);
                                          } else
                                              showMessageById(R.string.error);
                                      }
                                  }
            );
        } catch (Exception e) {
            // If starting the request throws, the loading view is hidden so the form can be used
            // again, and no message is shown.
            setLoading(false);
        }
    }
    //endregion private methods


    //region actions

    //region external links

    private void fetchRegistrationStatus() {
        if (authService == null) {
            authService = new LoginServiceImpl(this);
        }

        // The loading view stays up until one of the two listeners hides it.
        setLoading(true);
        authService.loadExternalRegistrationParams(new Response.Listener<OptionItem>() {
            @Override
            public void onResponse(OptionItem option) {
                registrationStatus = option;

                setLoading(false);
                // With registrationStatus now set to the delivered option, this call opens
                // AddUserActivity instead of fetching again.
                openRegistration();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                // registrationStatus stays null, so the next tap on register fetches it again.
                setLoading(false);
            }
        });
    }

    public void openWebPage(String webpage) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The address is passed as the intent's data URI, not as an extra.
        intent.setData(Uri.parse(webpage));
        startActivity(intent);
    }

    public void openRecoverPassword() {
        Intent intent = new Intent(this, RecoverPasswordActivity.class);
        // This key must match the one RecoverPasswordActivity reads in onCreate, so whatever is
        // typed in the email field is prefilled there.
        intent.putExtra("TYPED_EMAIL", emailEdit.getText().toString());
        startActivity(intent);
    }

    public void attemptLogin() {

        // Reset errors.
        emailEdit.setError(null);
        passwordEdit.setError(null);

        // Store values at the time of the login attempt.
        currentUser.setLogin(emailEdit.getText().toString());
        currentUser.setPassword(passwordEdit.getText().toString());
        currentUser.setAppName("ACADEMICO_RESPONSAVEL_ALUNO");
        // The device id read from secure settings travels in the profile that is passed to login.
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        currentUser.setDeviceId(androidId);
        currentUser.setOsName("ANDROID");
        currentUser.setOsVersion(Build.VERSION.RELEASE);
        currentUser.setAppVersion(AppHelper.getAppVersionName(this));

        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(currentUser.getPassword())) {
            passwordEdit.setError(getString(R.string.error_field_required_password));
            focusView = passwordEdit;
            cancel = true;
        }

        // Check that a login was entered.
        if (TextUtils.isEmpty(currentUser.getLogin())) {
            emailEdit.setError(getString(R.string.error_field_required_login));
            focusView = emailEdit;
            cancel = true;
        }

        // focusView is never null here when cancel is true, because each check that sets cancel
        // also sets focusView.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            setLoading(true);
            requestLogin();
        }
    }

    public void openPrivacyPolicy() {
        String privacyPolicyAddress = "https://policy.example/politica-de-privacidade/";
        openWebPage(privacyPolicyAddress);
    }

    public void openRegistration() {
        if (registrationStatus == null) {
            // On success the fetch opens registration itself; on failure only the loading view is
            // hidden.
            fetchRegistrationStatus();
        } else {
            startActivity(new Intent(this, AddUserActivity.class));
        }
    }

    //endregion external links

    //endregion actions

    //region implements

    @Override
    public void onClick(View v) {
        // Dispatches by view id. onCreate registers this listener on four buttons, and any other
        // id is ignored.
        switch (v.getId()) {
            case R.id.login_activity_button:
                attemptLogin();
                break;
            case R.id.login_recover_password:
                openRecoverPassword();
                break;
            case R.id.login_privacy_police:
                openPrivacyPolicy();
                break;
            case R.id.login_register_new_user:
                openRegistration();
                break;
            default:
                break;
        }
    }
    //endregion implements


    //region Constructor
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        rootView = findViewById(R.id.login_activity);
        emailEdit = (EditText) findViewById(R.id.login_email_textview);
        passwordEdit = (EditText) findViewById(R.id.login_password_textview);
        loginButton = (Button) findViewById(R.id.login_activity_button);
        recoverPasswordButton = (Button) findViewById(R.id.login_recover_password);
        privacyPolicyButton = (Button) findViewById(R.id.login_privacy_police);
        registerButton = (Button) findViewById(R.id.login_register_new_user);
        mainLayout  = (RelativeLayout) findViewById(R.id.login_main_linearlayout);
        loadingView = findViewById(R.id.login_loading_data);

        loginButton.setOnClickListener(this);
        recoverPasswordButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);



        // When this flag is off, the colours defined in the layout remain.
        if (PreferenceKeys.USE_SECONDARY_COLORS) {
            rootView.setBackgroundColor(getResources().getColor(R.color.base_color_app_secundary));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.base_color_app_secundary));
            registerButton.setAlpha(1);
            registerButton.setBackgroundResource(R.drawable.round_shape_app_color);
            registerButton.setTextColor(getResources().getColor(R.color.white));

            privacyPolicyButton.setTextColor(getResources().getColor(R.color.white));
            recoverPasswordButton.setTextColor(getResources().getColor(R.color.white));

            emailEdit.setBackgroundColor(getResources().getColor(R.color.white));
            passwordEdit.setBackgroundColor(getResources().getColor(R.color.white));

            emailEdit.setTextColor(getResources().getColor(R.color.base_color_app));
            passwordEdit.setTextColor(getResources().getColor(R.color.base_color_app));

        }

        // Fabric.with runs only for builds that are not signed with the debug certificate.
        if (!AppHelper.isSignedWithDebugCert(getApplicationContext())) {
            Crashlytics crashInit = new Crashlytics();
            Fabric.with(this, crashInit);
        }

        // Created here, and fetchStudentClasses reuses it.
        classService  = new ClassServiceImpl(this);

        // If this comes back null, updateRegisterButton leaves the label alone and
        // openRegistration fetches the setting on the first tap.
        registrationStatus = AppDataManager.getInstance(this).loadRegistrationConfig();

        updateRegisterButton();



    }
//endregion Constructor


    //region lifecycle
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key by reporting it handled; every other key falls through to the
        // default handling.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                handled = true;
                break;

        }
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both the login and the registration-setting requests use authService, so both are
        // cancelled here.
        if (authService != null)
            authService.cancelRequests();
    }


    @Override
    public void onResume() {

        super.onResume();

        // Reloaded on each resume, so a stored logged-in session skips the form. This also
        // discards any profile left over from an earlier attempt on this screen.
        loadCurrentUser();
        if (currentUser.isLoggedIn()) {
            openMainScreen();

        }

    }
    //endregion lifecycle


}
