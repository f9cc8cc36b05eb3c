/*
 * Runs a chain of startup requests each time the splash screen resumes, then opens the login
 * screen. A stored profile with a token goes through cached permissions, then permission, menu and
 * class requests. A missing profile or token only loads registration parameters. Each step is a
 * callback that starts the next, and most error callbacks continue the same way as success, so
 * each branch ends by opening LoginActivity, either at once or after a 3000 ms timer. Services are
 * created lazily into fields so onPause can cancel pending requests.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response.Listener;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.FlagSet;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.OptionItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.ClassServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.LoginServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.MenuServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.PermissionServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SchoolDataService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ClassroomService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SessionService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Declared as SchoolDataService but created as PermissionServiceImpl in checkUserSession, and
     * only when a stored token exists, so it can still be null in onPause.
     */
    private SchoolDataService permissionService;
    private SessionService sessionService;
    private ClassroomService classService;

    /**
     * Set only by scheduleLoginRedirect; onPause cancels it so a delayed redirect does not fire
     * after the screen is left.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash_screen_activity);
        View container = findViewById(R.id.splash_screen_container);
        // Build-time flag that swaps the container background to the secondary color; otherwise
        // the layout's own background stays.
        if (PreferenceKeys.USE_SECONDARY_COLORS) {
            container.setBackgroundColor(getResources().getColor(R.color.base_color_app_secundary));
        }
    }

    /**
     * Começa o fluxo de descisão de tela
     */
    protected void decideNextScreen() {
        Profile loadedUser = AppDataManager.getInstance(this).loadUser();

        // A missing user or an empty token means no usable session, since the later calls are
        // keyed by the token.
        if (loadedUser == null || TextUtils.isEmpty(loadedUser.getToken())) {
            loadRegistrationParams();
        } else {
            checkUserSession(loadedUser);
        }

    }


    protected void loadClasses() {
        if(classService == null){
            classService = new ClassServiceImpl(SplashScreenActivity.this);
        }

        // The profile is read from storage again rather than passed in, and this same instance is
        // handed to loadEnrollments.
        final Profile profile = AppDataManager.getInstance(SplashScreenActivity.this).loadUser();

        classService.loadClasses(profile, new Listener<List<Person>>() {
            @Override
            public void onResponse(List<Person> obj) {
                // A null class list triggers the enrollment request first; any non-null list, even
                // an empty one, goes straight to login.
                if (obj == null) {
                    loadEnrollments(profile);
                }else {
                    goToLogin();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The decision runs on every resume, not only on creation, so coming back after onPause
        // cancelled the requests starts the chain again.
        decideNextScreen();
    }

    private void checkUserSession(final Profile profile){
        if (permissionService == null) {
            permissionService = new PermissionServiceImpl(SplashScreenActivity.this);
        }

        permissionService.loadCachedPermissions(new Listener<FlagSet>() {
            @Override
            public void onResponse(FlagSet flagSet) {

                // With no cached flags they are fetched with the profile token, and both success
                // and error continue to fetchMenus. Cached flags skip the menu and class requests
                // and only wait 3000 ms before login.
                if(flagSet == null){
                    permissionService.fetchPermissions(profile.getToken(),new Listener<FlagSet>(){
                        @Override
                        public void onResponse(FlagSet newFlagSet){
                            fetchMenus(profile);
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError(Exception e) {
                            fetchMenus(profile);
                        }
                    });

                }else{
                    //redirect to login
                    scheduleLoginRedirect();
                }
            }
        });
    }

    private void fetchMenus(final Profile profile){
        // Created per call and held only locally; a menu error is treated like success and still
        // moves on to loadClasses.
        MenuServiceImpl menuService = new MenuServiceImpl(SplashScreenActivity.this);

        menuService.fetchMenus(profile.getToken(), new Listener<List<MenuTab>>() {
            @Override
            public void onResponse(List<MenuTab> obj) {
                loadClasses();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                loadClasses();
            }
        });
    }

    private void goToLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the current task, so Back from login does not
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Needs classService, which loadClasses creates before calling this.
     */
    protected void loadEnrollments(final Profile profile){
        classService.fetchStudentClasses(profile, new Listener<List<Person>>() {
            @Override
            public void onResponse(List<Person> obj) {
                goToLogin();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                goToLogin();
            }
        });

    }

    protected void scheduleLoginRedirect() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
               // TimerTask.run executes on the Timer's own background thread, not the main thread.
               goToLogin();
            }
        };
        timer.schedule(task, 3000);

    }

    protected void loadRegistrationParams() {

        if (sessionService == null) {
            sessionService = new LoginServiceImpl(SplashScreenActivity.this);
        }

        // Loaded parameters open login at once, while an error leads to the same redirect after
        // the 3000 ms delay.
        sessionService.loadExternalRegistrationParams(new Listener<OptionItem>() {
            @Override
            public void onResponse(OptionItem option) {
               goToLogin();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                scheduleLoginRedirect();
            }
        });

    }

    @Override
    protected void onPause() {
        // Each service exists only if its branch ran, hence the null checks; Timer.cancel also
        // discards a pending redirect task.
        if (permissionService != null) {
            permissionService.cancelPermissionsRequests();
        }

        if (sessionService != null) {
            sessionService.cancelRequests();
        }

        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }
}
