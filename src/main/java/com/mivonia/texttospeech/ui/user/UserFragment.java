/*
 * Builds the user tab: a name and avatar header, a subscription badge, and menu rows that open
 * account, help, subscription, about and TelleRio screens. Login and subscription state come from
 * view models shared with the host activity. They are observed against the view's lifecycle, so
 * the header follows login changes while the view exists. Taps go through the single onClick
 * handler. Some actions first check login and either start login directly or ask through a dialog.
 */
package com.mivonia.texttospeech.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.activity.AboutActivity;
import com.mivonia.texttospeech.activity.AccountSettingActivity;
import com.mivonia.texttospeech.activity.FAQActivity;
import com.mivonia.texttospeech.activity.SubscriptionActivity;

import app.data.ServiceLocator;
import app.subscription.SubscriptionViewModel;
import app.tellerio.TelleRioFragment;

import viewmodel.LoginViewModel;

import dialog.AlertDialogs;

import org.mivonia.commonlibrary.model.UserInfo;

import ui.binding.UserBinding;

public class UserFragment extends Fragment implements View.OnClickListener {

    public UserBinding binding;

    public LoginViewModel accountViewModel;

    public SubscriptionViewModel subscriptionViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        //add ViewModel
        accountViewModel  = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        subscriptionViewModel = new ViewModelProvider(requireActivity()).get(SubscriptionViewModel.class);

        // Requests default content from the user repository each time the fragment is created,
        // before any view exists.
        ServiceLocator.getInstance().getUserRepository().fetchDefaultContent();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = UserBinding.inflate(inflater, container, false);

        //init click Event
        setupListeners();

        return binding.getRoot();
    }

    /**
     * Must run after binding is inflated. It is called from onCreateView for that reason, since
     * every listener and observer here uses binding.
     */
    public final void setupListeners() {
        binding.containerUserName.setOnClickListener(this);
        binding.civAvatar.setOnClickListener(this);
        binding.llTelleRio.setOnClickListener(this);
        binding.llContact.setOnClickListener(this);
        binding.llHelp.setOnClickListener(this);
        binding.llSubscription.setOnClickListener(this);
        binding.llAbout.setOnClickListener(this);

        // Applies the current user at once, so the header is right even before the first observer
        // callback. A null value shows the signed-out state.
        updateUserInfo(accountViewModel.getUserInfo().getValue());
        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so the callbacks never touch an old binding.
        accountViewModel.getUserInfo().observe(
                getViewLifecycleOwner(),
                this::updateUserInfo);

        accountViewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A null loading value counts as not loading and shows the login container.
                if (Boolean.TRUE.equals(aBoolean)) {
                    binding.containerLogin.setVisibility(View.INVISIBLE);
                    binding.pbLogin.setVisibility(View.VISIBLE);
                }else{
                    binding.containerLogin.setVisibility(View.VISIBLE);
                    binding.pbLogin.setVisibility(View.GONE);
                }
            }
        });

        subscriptionViewModel.isSubscribed.observe(getViewLifecycleOwner(), this::setSubscribedBadgeVisible);
    }

    public final void showLoginDialog() {
        // Confirming the dialog runs startLogin. Cancelling calls onLoginCancel, which does
        // nothing, so the dialog closes with no further action.
        AlertDialogs.showDialog(
                requireActivity(),
                -1,
                getString(R.string.login),
                getString(R.string.btn_cancel),
                getString(R.string.request_login),
                getString(R.string.not_login),
                -1,
                true,
                this::startLogin,
                UserFragment::onLoginCancel
        );
    }

    public static void onLoginCancel(View view){
        //Do nothing
    }

    public final void updateUserInfo(UserInfo user){
        if(user == null){
            //Logout
            binding.ivLogined.setVisibility(View.GONE);
            binding.tvName.setText(R.string.sign_in_up);
            // The dimension is already in pixels, which is why the size uses COMPLEX_UNIT_PX
            // rather than SP.
            binding.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp18));

            binding.ivEdit.setVisibility(View.GONE);
        }else {
            //Logined
            binding.ivLogined.setVisibility(View.VISIBLE);
            // A logged-in user with no display name shows an empty name, not the sign-in text.
            binding.tvName.setText(user.getDisplayName() != null ?user.getDisplayName() : "");
            binding.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp20));

            binding.ivEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The name and avatar share one action. A logged-in user opens account settings, and
        // anyone else starts login directly with no confirm dialog.
        if (view == binding.containerUserName || view == binding.civAvatar) {
            if (accountViewModel.isLoggedIn()) {
                AccountSettingActivity.start(getContext());
            }else{
                accountViewModel.login(getActivity());
            }
        } else if (view == binding.llTelleRio) {
            // TelleRio needs a login, but here the user is asked through the dialog before login
            // starts.
            if (!accountViewModel.isLoggedIn()) {
                showLoginDialog();
            }else{
                TelleRioFragment.show(getParentFragmentManager());
            }
        } else if (view == binding.llContact) {
            // Contact item has no action

        } else if (view == binding.llHelp) {
            Intent intent = new Intent(getContext(), FAQActivity.class);
            startActivity(intent);
        } else if (view == binding.llSubscription){
            SubscriptionActivity.start(requireActivity());
        } else if (view == binding.llAbout) {
            Intent intent = new Intent(getContext(), AboutActivity.class);
            startActivity(intent);
        }

    }

    private void setSubscribedBadgeVisible(Boolean subscribed) {
        // The value is unboxed, so a null from isSubscribed throws NullPointerException.
        binding.ivSubs.setVisibility(subscribed? View.VISIBLE : View.GONE);
    }

    private void startLogin(View view){
        accountViewModel.login(getActivity());
    }
}
