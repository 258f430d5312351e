/*
 * Account settings screen bound to LoginViewModel's user info and loading state. The email is
 * shown, and the sign-in provider decides which rows are visible. When the observed user info
 * becomes null, the activity finishes. Sign-out and account deletion both go through the view
 * model, and deletion happens only after a confirm dialog. While loading, the sign-out button
 * shows progress and the delete button is disabled.
 */
package com.mivonia.texttospeech.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viewmodel.LoginViewModel;

import androidx.lifecycle.ViewModelProvider;

import com.mivonia.texttospeech.R;

import databinding.AccountSettingBinding;

import dialog.AlertDialogs;

import logging.Logger;

import org.mivonia.commonlibrary.model.UserInfo;

public class AccountSettingActivity extends BaseActivity {

    public AccountSettingBinding binding;
    public LoginViewModel viewModel;

    /**
     * Starts the screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AccountSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AccountSettingBinding.inflate(getLayoutInflater());
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        setupViews();

        // setupViews runs before setContentView. It only touches the binding, which already exists
        // after inflate.
        setContentView(binding.getRoot());
    }

    public final void setupViews() {
        // The current value is applied at once, so the views are filled before the observer first
        // fires. A null here only blanks the views, while a null delivered to the observer
        // finishes the activity.
        UserInfo userInfo = viewModel.getUserInfo().getValue();
        updateUserInfo(userInfo);
        viewModel.getUserInfo().observe(this, this::handleUserInfo);
        viewModel.getLoading().observe(this, loading -> {
            // Boolean.TRUE.equals treats a null loading value as not loading.
            if (Boolean.TRUE.equals(loading)) {
                binding.btnSignOut.showProgress();
                binding.btnDeleteAccount.setEnabled(false);
            } else {
                binding.btnSignOut.hideProgress();
                binding.btnDeleteAccount.setEnabled(true);
            }
        });

        binding.toolbar.ivBack.setOnClickListener(this::onBackClick);
        binding.toolbar.tvTitle.setText(R.string.account_setting_title);

        binding.btnSignOut.setOnClickListener(this::onSignOutClick);
        binding.btnDeleteAccount.setOnClickListener(this::showDeleteAccountDialog);
    }

    private void handleUserInfo(UserInfo userInfo) {
        // The isFinishing check stops finish from being called again when more null values arrive.
        if (userInfo == null) {
            Logger.info("AccountSettingActivity", "user info null");
            if (!isFinishing()) {
                finish();
            }
        } else {
            updateUserInfo(userInfo);
        }
    }

    /**
     * COGNITO shows the change-password row and hides the linked-account row. GOOGLE shows the
     * linked-account row with the Google icon and hides change-password. Any other provider hides
     * both rows.
     */
    public final void updateUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            binding.tvEmail.setText("");
            binding.llChangePassword.setVisibility(View.GONE);
            binding.llLinkedAccount.setVisibility(View.GONE);
        } else {
            // A null email is shown as an empty string.
            binding.tvEmail.setText(userInfo.getEmail() != null ? userInfo.getEmail() : "");
            if (userInfo.getProvideType() == UserInfo.ProvideType.COGNITO) {
                binding.llLinkedAccount.setVisibility(View.GONE);
                binding.llChangePassword.setVisibility(View.VISIBLE);
            } else {
                if (userInfo.getProvideType() == UserInfo.ProvideType.GOOGLE) {
                    binding.llLinkedAccount.setVisibility(View.VISIBLE);
                    binding.ivProvider.setImageResource(R.drawable.ic_google);
                } else {
                    binding.llLinkedAccount.setVisibility(View.GONE);
                }
                binding.llChangePassword.setVisibility(View.GONE);
            }
        }
        // The click listener is set again on every update, even while the row is hidden.
        binding.llChangePassword.setOnClickListener(this::onChangePasswordClick);
    }

    private void onSignOutClick(View v) {
        viewModel.signOut(false);
    }

    private void showDeleteAccountDialog(View v) {
        // The two -1 values and true are passed as given to AlertDialogs. Confirming deletes the
        // account, and cancelling runs doNothing.
        AlertDialogs.showDialog(this, -1, getString(R.string.delete),
                getString(R.string.btn_cancel),
                getString(R.string.delete),
                getString(R.string.account_delete_warning),
                -1,
                true,
                this::onDeleteAccountConfirmed,
                AccountSettingActivity::doNothing);
    }

    /**
     * No-op used as the dialog's cancel action.
     */
    public static void doNothing(View v) {
    }

    private void onDeleteAccountConfirmed(View v) {
        viewModel.deleteAccount();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onChangePasswordClick(View v) {
        openChangePassword();
    }

    public final void openChangePassword() {
        ChangePasswordActivity.start(this);
    }
}
