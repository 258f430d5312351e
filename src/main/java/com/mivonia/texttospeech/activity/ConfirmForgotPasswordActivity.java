/*
 * Second step of a password reset: the user enters the code they received and a new password.
 * start passes the delivery attribute name and address as extras, onCreate reads them before
 * initViews puts them into the message text, and submit validates both fields before calling
 * LoginViewModel.confirmForgotPassword. While loading, the submit button is disabled and shows its
 * own progress. Errors that carry a message appear in an alert, and the screen finishes when user
 * info turns null.
 */
package com.mivonia.texttospeech.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.mivonia.texttospeech.R;

import events.ErrorEvent;

import viewmodel.LoginViewModel;

import dialog.AlertDialogs;
import utils.ErrorClearingWatcher;

import org.mivonia.commonlibrary.model.UserInfo;

import viewbinding.ConfirmForgotPasswordBinding;

public class ConfirmForgotPasswordActivity extends BaseActivity {

    public LoginViewModel viewModel;
    /**
     * Stays null if the extra is missing or the intent is null; the message then formats the value
     * as "null".
     */
    public String sendToName;
    public String sendToAddress;
    public ConfirmForgotPasswordBinding binding;

    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static void start(Context context, String sendToName, String sendAddress) {
        Intent intent = new Intent(context, ConfirmForgotPasswordActivity.class);
        intent.putExtra("send_to_address", sendAddress);
        intent.putExtra("send_to_name", sendToName);
        context.startActivity(intent);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSubmitClicked(View view) {
        submitNewPassword();
    }

    public final void submitNewPassword() {
        // Both fields are validated before returning, so both errors can show at once; the code is
        // passed first and the password second.
        boolean error = false;
        if (binding.passwordInput.getText() == null ||
                TextUtils.isEmpty(binding.passwordInput.getText().toString())) {
            binding.passwordInput.setError(getResources().getString(R.string.password_empty));
            error = true;
        }
        if (binding.codeInput.getText() == null ||
                TextUtils.isEmpty(binding.codeInput.getText().toString())) {
            binding.codeInput.setError(getResources().getString(R.string.code_empty));
            error = true;
        }

        if (error) {
            return;
        }
        viewModel.confirmForgotPassword(binding.codeInput.getText().toString(),
                binding.passwordInput.getText().toString());
    }

    public final void initViews() {
        binding.header.tvTitle.setText(R.string.forgot_password);
        binding.header.ivBack.setOnClickListener(this::onBackClicked);
        binding.messageText.setText(getString(R.string.reset_new_password_done, sendToName, sendToAddress));
        binding.passwordInput.addTextChangedListener(new ErrorClearingWatcher(binding.passwordInput));
        binding.codeInput.addTextChangedListener(new ErrorClearingWatcher(binding.codeInput));
        binding.submitButton.setOnClickListener(this::onSubmitClicked);

        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (Boolean.TRUE.equals(loading)) {
                    // Disabling the button while a request runs prevents duplicate submissions.
                    binding.submitButton.setEnabled(false);
                    binding.submitButton.showProgress();
                } else {
                    binding.submitButton.setEnabled(true);
                    binding.submitButton.hideProgress();
                }
            }
        });

        viewModel.getUserInfo().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userModel) {
                // Finishes when user info becomes null, unless the activity is already finishing.
                if (userModel == null && !isFinishing()) {
                    finish();
                }
            }
        });
        viewModel.getErrors().observe(this, new Observer<ErrorEvent<Throwable>>() {
            @Override
            public void onChanged(ErrorEvent<Throwable> errorEvent) {
                if (errorEvent != null) {
                    if (!TextUtils.isEmpty(errorEvent.getMessage())) {
                        AlertDialogs.showError(ConfirmForgotPasswordActivity.this, errorEvent.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ConfirmForgotPasswordBinding.inflate(getLayoutInflater());
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        setContentView(binding.getRoot());
        Intent intent = getIntent();
        // Extras are read before initViews, because the message text is formatted from them.
        if (intent != null) {
            sendToName = intent.getStringExtra("send_to_name");
            sendToAddress = intent.getStringExtra("send_to_address");
        }
        initViews();
    }
}
