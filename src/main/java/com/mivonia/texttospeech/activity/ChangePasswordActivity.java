/*
 * Screen where a signed-in user sets a new password or asks for a password reset, backed by
 * LoginViewModel. onCreate inflates the binding and obtains the view model, then initViews wires
 * the buttons and observes the loading, user-info and error LiveData. Submit validates both fields
 * before calling resetPassword. Reset subscribes to the forgot-password result: success either
 * opens ConfirmForgotPasswordActivity or shows a done dialog. The activity finishes itself when
 * user info turns null or the progress HUD is cancelled.
 */
package com.mivonia.texttospeech.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.amazonaws.mobile.client.results.ForgotPasswordResult;
import com.amazonaws.mobile.client.results.ForgotPasswordState;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivonia.texttospeech.R;

import events.ErrorEvent;

import toast.ToastUtils;

import viewmodel.LoginViewModel;

import dialog.AlertDialogs;
import utils.ErrorClearingWatcher;

import org.mivonia.commonlibrary.model.UserInfo;

import viewbinding.ChangePasswordBinding;

public class ChangePasswordActivity extends BaseActivity {


    /**
     * Built lazily on the first showProgress call and reused afterwards.
     */
    public KProgressHUD progressHud;
    public LoginViewModel viewModel;
    public ChangePasswordBinding binding;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSubmitClicked(View view) {
        submitNewPassword();
    }

    private void onResetClicked(View view) {
        requestPasswordReset();
    }

    /**
     * The OK and cancel handlers have the same effect: both mark the reset dialog as dismissed in
     * the view model.
     */
    private void onDialogOkClicked(View view) {
        viewModel.setResetDialogDismissed(true);
    }

    private void onDialogCancelClicked(View view) {
        viewModel.setResetDialogDismissed(true);
    }

    /**
     * Does nothing when the HUD was never created or is not showing, so it can run on every
     * loading=false event.
     */
    public final void hideProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * Only adds a lifecycle-bound observer to the forgot-password result LiveData; the observer
     * runs whenever that value changes while the activity is active.
     */
    public final void requestPasswordReset() {
        viewModel.getForgotPasswordResult().observe(this, new Observer<ErrorEvent<ForgotPasswordResult>>() {
            @Override
            public void onChanged(ErrorEvent<ForgotPasswordResult> errorEvent) {
                // Events with no code are ignored entirely.
                if (errorEvent == null || errorEvent.getCode() == null) {
                    return;
                }
                // A nonzero code with a non-empty message shows a toast; a nonzero code with an
                // empty message shows nothing.
                if (errorEvent.getCode() != 0 && !TextUtils.isEmpty(errorEvent.getMessage())) {
                    ToastUtils.show(ChangePasswordActivity.this,
                            errorEvent.getMessage(),
                            Toast.LENGTH_LONG);
                }

                // Code 0 with data branches on state. CONFIRMATION_CODE opens the code-entry
                // screen with the delivery attribute name and destination; any other state shows
                // the done dialog with the same two values.
                if (errorEvent.getCode() == 0 &&
                        errorEvent.getData() != null) {
                    if (errorEvent.getData().getState() == ForgotPasswordState.CONFIRMATION_CODE) {
                        ConfirmForgotPasswordActivity.start(ChangePasswordActivity.this,
                                errorEvent.getData().getParameters().getAttributeName(),
                                errorEvent.getData().getParameters().getDestination());
                    } else {
                        ChangePasswordActivity.this
                                .showResetDoneDialog(errorEvent.getData().getParameters().getAttributeName(),
                                        errorEvent.getData().getParameters().getDestination());
                    }
                }
            }
        });
    }

    public final void initViews() {
        binding.header.tvTitle.setText(R.string.change_password);
        binding.header.ivBack.setOnClickListener(this::onBackClicked);
        // Each watcher clears the field's error once the user edits it again.
        binding.newPasswordInput.addTextChangedListener(new ErrorClearingWatcher(binding.newPasswordInput));
        binding.confirmPasswordInput.addTextChangedListener(new ErrorClearingWatcher(binding.confirmPasswordInput));
        binding.submitButton.setOnClickListener(this::onSubmitClicked);
        binding.resetButton.setOnClickListener(this::onResetClicked);
        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // Boolean.TRUE.equals treats a null value like false, so the HUD is hidden.
                if (Boolean.TRUE.equals(loading)) {
                    showProgress();
                } else {
                    hideProgress();
                }
            }
        });

        viewModel.getUserInfo().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userModel) {
                // Losing the user closes this screen; the isFinishing check avoids calling finish
                // twice.
                if (userModel == null && !isFinishing()) {
                    finish();
                }
            }
        });
        viewModel.getErrors().observe(this, new Observer<ErrorEvent<Throwable>>() {
            @Override
            public void onChanged(ErrorEvent<Throwable> errorEvent) {
                // Errors without a message are dropped silently.
                if (errorEvent != null) {
                    if(!TextUtils.isEmpty(errorEvent.getMessage())) {
                        AlertDialogs.showError(ChangePasswordActivity.this, errorEvent.getMessage());
                    }
                }
            }
        });
    }

    public final void showResetDoneDialog(String sendToName, String sendToAddress) {
        // Shows reset_new_password_done filled with the name and address, and routes both buttons
        // to the dismissal handlers.
        AlertDialogs.showDialog(this,
                -1,
                getString(R.string.btn_ok),
                null,
                getString(R.string.forgot_password),
                getString(R.string.reset_new_password_done, sendToName, sendToAddress),
                -1,
                false,
                this::onDialogOkClicked,
                this::onDialogCancelClicked);
    }


    /**
     * Cancelling the HUD, for example with back, finishes the whole activity. The label is reset
     * on every call.
     */
    public final void showProgress() {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.5f)
                    .setCancellable(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ChangePasswordActivity.this.finish();
                        }
                    });
        }
        progressHud.setLabel(getResources().getString(R.string.send_forgot_password)).show();
    }

    public final void submitNewPassword() {
        // Both fields are checked before returning, so both error messages can appear at once.
        boolean error = false;
        if (binding.newPasswordInput.getText() == null ||
                TextUtils.isEmpty(binding.newPasswordInput.getText().toString())) {
            binding.newPasswordInput.setError(getResources().getString(R.string.password_empty));
            error = true;
        }

        if (binding.confirmPasswordInput.getText() == null ||
                TextUtils.isEmpty(binding.confirmPasswordInput.getText().toString())) {
            binding.confirmPasswordInput.setError(getResources().getString(R.string.password_empty));
            error = true;
        }

        if (error) {
            return;
        }
        // Passes the confirm-field text as the first argument and the new-password text as the
        // second.
        viewModel.resetPassword(binding.confirmPasswordInput.getText().toString(),
                binding.newPasswordInput.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ChangePasswordBinding.inflate(getLayoutInflater());
        // The ViewModelProvider is scoped to this activity; initViews needs the view model, so it
        // is created first.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        setContentView(binding.getRoot());
        initViews();
    }
}
