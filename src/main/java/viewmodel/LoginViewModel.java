package viewmodel;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.amazonaws.mobile.client.results.ForgotPasswordResult;

import app.data.ServiceLocator;
import app.data.UserRepository;

import events.ErrorEvent;

import org.mivonia.commonlibrary.model.UserInfo;

/**
 * Account screens' view of UserRepository: the signed-in user, the loading flag, errors, and the
 * sign-in, sign-out, delete and password actions.
 */
public class LoginViewModel extends ViewModel {

    public final UserRepository repository;
    public boolean resetDialogDismissed;

    public LoginViewModel() {
        this.repository = ServiceLocator.getInstance().getUserRepository();
    }

    public LiveData<UserInfo> getUserInfo() {
        return repository.getUserInfo();
    }

    public LiveData<Boolean> getLoading() {
        return repository.isLoading();
    }

    public LiveData<ErrorEvent<Throwable>> getErrors() {
        return repository.getErrors();
    }

    public boolean isLoggedIn() {
        return repository.getUserInfo().getValue() != null;
    }

    /** Opens the sign-in screen (LoginActivity). */
    public void login(FragmentActivity activity) {
        repository.signIn(null, false);
    }

    public void signIn(FragmentActivity activity) {
        repository.signIn(null, false);
    }

    /**
     * @param signInAgain open the sign-in screen once signed out
     */
    public void signOut(boolean signInAgain) {
        repository.signOutAll(signInAgain, false, false, false);
    }

    /** Deletes the account and signs out. */
    public void deleteAccount() {
        repository.deleteAccount();
    }

    /** Changes the password, then signs out everywhere. */
    public void resetPassword(String oldPassword, String newPassword) {
        repository.changePassword(oldPassword, newPassword);
    }

    /** Asks for a reset code; each call starts a new request and returns its own result. */
    public LiveData<ErrorEvent<ForgotPasswordResult>> getForgotPasswordResult() {
        return repository.requestPasswordReset();
    }

    /** Sets the new password with the code received. */
    public void confirmForgotPassword(String code, String password) {
        repository.confirmForgotPassword(password, code);
    }

    public void setResetDialogDismissed(boolean dismissed) {
        resetDialogDismissed = dismissed;
    }
}
