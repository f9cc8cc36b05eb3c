package br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.changePassword;

/**
 * Receives the outcome of a password change request from PasswordChangePresenter.
 */
public interface PasswordChangeContract {

    //region public interface
    public interface Callback {
        public void onPasswordChanged();
        public void onPasswordChangeError(Exception error);
    }

    //endregion public interface
}
