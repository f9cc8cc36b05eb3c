/*
 * Shows either a sign-up form or, when the registration configuration loaded in onCreate has
 * registration turned off, a notice with registration steps in its place. Only the enabled path
 * wires the form's watchers and the submit button. On submit, buildUserForm copies each field's
 * text into a Profile, validateForm marks every failing field, and only a valid profile is sent
 * through registerExternalUser while a loading dialog is shown. The service is created on first
 * use and is asked to cancel its requests whenever the activity pauses.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.addUser;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.OptionItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.LoadingDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SessionService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.LoginServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DialogUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.PhoneMaskWatcher;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.RequiredFieldWatcher;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.Locale;

public class AddUserActivity extends ContentActivity implements View.OnClickListener {

    /**
     * Both fonts are loaded from assets in onCreate. The medium face is used for the steps title
     * and the submit button, and the regular face for the other texts and fields.
     */
    private Typeface regularFont;
    private Typeface mediumFont;

    private EditText fullNameEdt;
    private EditText emailEdt;
    private EditText phoneEdt;
    private EditText cellphoneEdt;
    private EditText obsEdt;

    private TextInputLayout fullNameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout cellphoneLayout;
    private TextInputLayout obsLayout;

    private View cantRegisterMessage;
    private View formView;
    private Button submitButton;

    /**
     * Null until getUserService first runs. onPause also goes through getUserService, so a pause
     * creates the service even when nothing was submitted.
     */
    private SessionService userService;

    /**
     * Loaded once in onCreate. It decides which view is visible and, on the disabled path, can
     * supply the notice text.
     */
    private OptionItem registrationConfig;

    /**
     * Validates the form fields
     * @param profile Profile object to be sent to the server
     * @return <code>true</code> if all fields are valid, <code>false</code> otherwise
     */
    private boolean validateForm(Profile profile) {
        // isValid stays true while the form is valid, and each failed check sets it to false. All
        // checks run so every error shows at once. Focus ends on the last failing field, in the
        // order full name, email, phone, cellphone, comment.
        boolean isValid = true;
        View focusView = null;

        if (TextUtils.isEmpty(profile.getFullName())) {
            isValid = false;
            focusView = fullNameEdt;
            fullNameLayout.setError(getResources().getString(R.string.add_user_missing_full_name));
        }

        // email carries the typed email (see buildUserForm), so the email checks read it from
        // there.
        if (TextUtils.isEmpty(profile.getEmail())) {
            isValid = false;
            focusView = emailEdt;
            emailLayout.setError(getResources().getString(R.string.add_user_missing_email));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(profile.getEmail()).matches()) {
            isValid = false;
            focusView = emailEdt;
            emailLayout.setError(getResources().getString(R.string.add_user_invalid_email_format));
        }

        // Phone is checked only when the field is visible and phoneLayout.isErrorEnabled() holds. The
        // 12-character minimum counts the text as it appears in the field, including anything
        // PhoneMaskWatcher inserts.
        if ((phoneEdt.getVisibility() == View.VISIBLE) && phoneLayout.isErrorEnabled()) {
            // TextUtils.isEmpty is also true for null, and the || stops there, so length() is only
            // called on non-null text. For example, a field holding 11 characters fails and one
            // holding 12 passes.
            if (TextUtils.isEmpty(profile.getLandlinePhone()) || (profile.getLandlinePhone().length() < 12)) {
                isValid = false;
                focusView = phoneEdt;
                phoneLayout.setError(getResources().getString(R.string.add_user_missing_phone));
            }
        }

        // Same rule as phone: visible, cellphoneLayout.isErrorEnabled() holds, and at least 12 characters.
        if ((cellphoneEdt.getVisibility() == View.VISIBLE) && cellphoneLayout.isErrorEnabled()) {
            if (TextUtils.isEmpty(profile.getCellPhone()) || (profile.getCellPhone().length() < 12)) {
                isValid = false;
                focusView = cellphoneEdt;
                cellphoneLayout.setError(getResources().getString(R.string.add_user_missing_cell_phone));
            }
        }

        if ((obsEdt.getVisibility() == View.VISIBLE) && obsLayout.isErrorEnabled()) {
            // The comment field's text is stored with setNotes, so the required check reads
            // getNotes.
            if (TextUtils.isEmpty(profile.getNotes())) {
                isValid = false;
                focusView = obsEdt;
                obsLayout.setError(getResources().getString(R.string.add_user_missing_comment));
            }
        }

        // focusView stays null only when no check failed, because every failing branch sets it.
        if (focusView != null) {
            focusView.requestFocus();
        }

        return isValid;
    }

    /**
     * Runs only when registration is disabled. The layout's three step lines stay as they are
     * unless a configuration matches the device language.
     */
    private void setupRegistrationSteps() {
        TextView registrationStepsTitle = (TextView) findViewById(R.id.add_user_steps_to_register_title);
        TextView registrationStepsOne = (TextView) findViewById(R.id.add_user_steps_to_register_one);
        TextView registrationStepsTwo = (TextView) findViewById(R.id.add_user_steps_to_register_two);
        TextView registrationStepsThree = (TextView) findViewById(R.id.add_user_steps_to_register_three);

        registrationStepsTitle.setTypeface(mediumFont);
        registrationStepsOne.setTypeface(regularFont);
        registrationStepsTwo.setTypeface(regularFont);
        registrationStepsThree.setTypeface(regularFont);

        // Looks for a registration configuration related to the current app locale
        String currentLocale = Locale.getDefault().getLanguage();
        // Locale.getDefault().getLanguage() gives the device language. When it is non-empty and
        // found in the config's client language, the title shows the config message parsed as HTML
        // and the three default step lines are hidden. Otherwise the layout's default texts stay.
        if (!TextUtils.isEmpty(currentLocale) && registrationConfig.getClientLanguage().contains(currentLocale)) {
            registrationStepsTitle.setText(Html.fromHtml(registrationConfig.getMessage()));

            registrationStepsOne.setVisibility(View.GONE);
            registrationStepsTwo.setVisibility(View.GONE);
            registrationStepsThree.setVisibility(View.GONE);
        }
    }

    /**
     * Only full name and email get RequiredFieldWatcher. The two phone fields get PhoneMaskWatcher
     * instead, with arguments that differ only in the last number (6 for the phone, 7 for the
     * cellphone).
     */
    private void setupForm() {
        fullNameEdt.addTextChangedListener(new RequiredFieldWatcher(fullNameEdt, fullNameLayout));
        emailEdt.addTextChangedListener(new RequiredFieldWatcher(emailEdt, emailLayout));

        fullNameEdt.setTypeface(regularFont);
        emailEdt.setTypeface(regularFont);
        phoneEdt.setTypeface(regularFont);
        cellphoneEdt.setTypeface(regularFont);
        obsEdt.setTypeface(regularFont);

        submitButton.setTypeface(mediumFont);
        submitButton.setOnClickListener(this);

        phoneEdt.addTextChangedListener(new PhoneMaskWatcher(phoneEdt, 2, 6));
        cellphoneEdt.addTextChangedListener(new PhoneMaskWatcher(cellphoneEdt, 2, 7));
    }

    /**
     * Created lazily with this activity as its context, and then reused for both registration and
     * cancellation.
     */
    private SessionService getUserService() {
        if (userService == null) {
            userService = new LoginServiceImpl(AddUserActivity.this);
        }

        return userService;
    }

    /**
     * Copies each field's text as typed, without trimming. A value made only of spaces is
     * therefore not empty to the TextUtils.isEmpty checks in validateForm.
     */
    private Profile buildUserForm() {
        Profile profile = new Profile();
        profile.setFullName(fullNameEdt.getText().toString());

        //PASSA COMO PARÂMETRO O EMAIL DO USUÁRIO
        profile.setEmail(emailEdt.getText().toString());

        profile.setLandlinePhone(phoneEdt.getText().toString());
        profile.setCellPhone(cellphoneEdt.getText().toString());
        profile.setNotes(obsEdt.getText().toString());

        return profile;
    }

    /**
     * The profile is built and validated on each click. When validation fails, validateForm has
     * already shown the errors and nothing is sent.
     */
    private void submitUser() {
        Profile profile = buildUserForm();

        boolean valid = validateForm(profile);

        if (valid) {
            final LoadingDialog dialog = new LoadingDialog();
            // The loading dialog is shown before the request starts. Both callbacks call
            // removeFragment with the tag DIALOG_MESSAGE before they show the outcome.
            this.showDialogFragment(dialog);

            getUserService().registerExternalUser(profile,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            removeFragment("DIALOG_MESSAGE");
                            // On success, confirming the message dialog calls finish() and closes
                            // this screen.
                            DialogUtils.showMessageDialog(AddUserActivity.this,
                                    R.string.add_user_success,
                                    R.string.dialog_message_confirm,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).show();
                        }
                    },
                    new ErrorCallback() {
                        @Override
                        public void onError(Exception error) {
                            removeFragment("DIALOG_MESSAGE");
                            // The failure goes to the handleError method inherited from
                            // ContentActivity.
                            AddUserActivity.this.handleError(error);
                        }
                    }
            );
        }

    }

    @Override
    public void onClick(View view) {
        // Only add_user_button is handled. setupForm registers this activity as that button's
        // listener, and it does so only when registration is enabled.
        switch (view.getId()) {
            case R.id.add_user_button:
                submitUser();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_user_activity);

        fullNameEdt = (EditText) findViewById(R.id.add_user_full_name_edt);
        emailEdt = (EditText) findViewById(R.id.add_user_email_edt);
        phoneEdt = (EditText) findViewById(R.id.add_user_phone_number_edt);
        cellphoneEdt = (EditText) findViewById(R.id.add_user_cellphone_number_edt);
        obsEdt = (EditText) findViewById(R.id.add_user_obs_edt);

        fullNameLayout = (TextInputLayout) findViewById(R.id.add_user_full_name_txl);
        emailLayout = (TextInputLayout) findViewById(R.id.add_user_email_txl);
        phoneLayout = (TextInputLayout) findViewById(R.id.add_user_phone_number_txl);
        cellphoneLayout = (TextInputLayout) findViewById(R.id.add_user_cellphone_number_txl);
        obsLayout = (TextInputLayout) findViewById(R.id.add_user_obs_txl);

        formView = findViewById(R.id.add_user_form);
        cantRegisterMessage = findViewById(R.id.add_user_cant_register_message);

        submitButton = (Button) findViewById(R.id.add_user_button);

        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        setupTitleToolbar(getResources().getString(R.string.add_user_title));

        // When registration is enabled, the form is shown and wired. Otherwise the form is hidden,
        // the notice is shown, and only setupRegistrationSteps runs, so the submit button never
        // gets a listener.
        registrationConfig = AppDataManager.getInstance(this).loadRegistrationConfig();
        if (registrationConfig.isRegistrationEnabled()) {
            formView.setVisibility(View.VISIBLE);
            cantRegisterMessage.setVisibility(View.GONE);
            setupForm();
        } else {
            formView.setVisibility(View.GONE);
            cantRegisterMessage.setVisibility(View.VISIBLE);
            setupRegistrationSteps();
        }
    }

    @Override
    public void onPause() {
        // Cancellation runs before super.onPause.
        getUserService().cancelRequests();

        super.onPause();
    }

}
