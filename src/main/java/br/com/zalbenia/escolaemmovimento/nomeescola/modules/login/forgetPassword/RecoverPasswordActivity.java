/*
 * Lets a user request a new password by email. The field is prefilled from the "TYPED_EMAIL"
 * extra. OnClickSendRequest swaps the form for a loading view, calls requestNewPassword on a
 * LoginServiceImpl, and shows the server reply or an error message once the form is back. Pending
 * requests are cancelled in onPause, and onResume shows the form again.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.forgetPassword;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.BaseActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SessionService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.LoginServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

public class RecoverPasswordActivity extends BaseActivity {

    // private data
    private EditText emailEdit;
    /**
     * Only one of loadingView and formView is visible at a time; showLoading and showForm each set
     * both.
     */
    private View loadingView;
    private View formView;
    private TextView statusText;
    private SessionService passwordService;

    private String typedEmail;

    //region private methods

    private void showLoading() {
        // Null-checked because findViewById returns null when the inflated layout has no view with
        // that id.
        if (statusText != null){
            statusText.setText(getResources().getString(R.string.recover_password_wait));
            statusText.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        formView.setVisibility(View.GONE);
    }

    private void showForm() {
        loadingView.setVisibility(View.GONE);
        formView.setVisibility(View.VISIBLE);
    }
    //endregion private methods

    //region actions

    public void OnClickSendRequest(View v) {
        // The email is sent exactly as typed; nothing here checks it for emptiness or format.
        showLoading();
        passwordService.requestNewPassword(emailEdit.getText().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String success) {
                showForm();
                // The reply text from the server is shown as the message itself.
                showMessage(success);
            }
        }, new ErrorCallback() {

            @Override
            public void onError(Exception e){
                RecoverPasswordActivity.this.showForm();
                // When AppHelper yields an empty message, nothing is shown, but the form is
                // restored either way.
                String message = AppHelper.getErrorMessage(e, getResources());
                if (!TextUtils.isEmpty(message))
                    showMessage(message);
            }
        });
    }

    //endregion actions



    //region Constructor
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginActivity.openRecoverPassword sets this from its email field; it is null when the
        // activity starts without the extra.
        typedEmail = getIntent().getStringExtra("TYPED_EMAIL");
        setContentView(R.layout.recover_password_activity);
        emailEdit = (EditText) findViewById(R.id.recover_pass_edit_text_email);
        loadingView = findViewById(R.id.recover_password_loading_data);
        formView = findViewById(R.id.recover_password_relative_layout);
        statusText = (TextView) findViewById(R.id.loading_status_message);


        emailEdit.setText(typedEmail);
        passwordService = new LoginServiceImpl(this);
    }
    //endregion Constructor


    //region lifecycle
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Consumes the menu key by reporting it handled; every other key goes to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                handled = true;
                break;

        }
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Outstanding requests are cancelled before pausing. A cancelled request may never answer,
        // so onResume brings the form back instead of leaving the loading view up.
        passwordService.cancelRequests();
        super.onPause();
    }


    @Override
    public void onResume() {

        super.onResume();

        showForm();
    }
    //endregion lifecycle


}
