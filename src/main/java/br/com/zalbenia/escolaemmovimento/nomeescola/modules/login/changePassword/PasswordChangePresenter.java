/*
 * Connects the password-change form to a SessionService. changePassword puts the current password
 * on the logged-in profile and sends it with the new password through resetPassword. The service's
 * success or error listener is then forwarded to the attached Callback. The view is held through a
 * WeakReference that attachView replaces, so a detached or collected view gets no notification.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.changePassword;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SessionService;

import com.android.volley.Response;

import java.lang.ref.WeakReference;

public class PasswordChangePresenter {
    private SessionService service;
    private WeakReference<PasswordChangeContract.Callback> viewRef;

    //region private methods

    private PasswordChangeContract.Callback getView() {
        // Returns null when no reference exists, when the reference holds null, or when its target
        // has been collected.
        return viewRef != null ? viewRef.get() : null;
    }


    private void requestPasswordChange(Profile profile, String newPassword){
        if(service != null) {
            service.resetPassword(profile, newPassword, new Response.Listener<String>() {
                @Override
                public void onResponse(String success) {
                    // The response body string is ignored; any response that reaches this listener
                    // counts as success.
                    notifySuccess();
                }
            }, new ErrorCallback() {
                @Override
                public void onError(Exception e) {
                    notifyError(e);
                }
            });

        }
    }

    private void notifyError(Exception e) {
        if (getView() != null) {
            getView().onPasswordChangeError(e);
        }
    }

    private void notifySuccess() {
        if (getView() != null) {
            getView().onPasswordChanged();
        }
    }

    //endregion private methods


    public PasswordChangePresenter(SessionService service, PasswordChangeContract.Callback view) {
        this.service = service;
        // Weak so that the presenter does not keep the fragment alive after the fragment is
        // destroyed.
        viewRef = new WeakReference<PasswordChangeContract.Callback>(view);
    }


    //region public methods

    public void attachView(PasswordChangeContract.Callback callback) {
        viewRef = new WeakReference<PasswordChangeContract.Callback>(callback);
    }

    public void changePassword(String password, String newPassword) {
        // Without a service the call does nothing, and neither callback fires.
        if(service != null && viewRef != null) {
            Profile profile = service.getLoggedUser();
            // The current password goes to resetPassword in the logged-in profile's password
            // field.
            profile.setPassword(password);
            requestPasswordChange(profile, newPassword);
        }
    }
    //endregion public methods

}
