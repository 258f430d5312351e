/*
 * Shows the subscription settings screen with three buttons. One asks the activity-scoped
 * BillingViewModel to manage subscriptions, one swaps this screen for PurchaseFragment in
 * R.id.container, and one opens FAQActivity.
 */
package app.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.activity.FAQActivity;

import ui.binding.SubscriptionSettingBinding;

public class MenuFragment extends Fragment {

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    /**
     * Obtained through ViewModelProvider(requireActivity()), so every fragment of the same
     * activity that asks for BillingViewModel gets this same instance.
     */
    public BillingViewModel viewModel = null;
    public SubscriptionSettingBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is inflated without attaching it to the container, and it is kept in a field
        // so onViewCreated can reach the buttons.
        binding = SubscriptionSettingBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // viewModel stays null until this point. The buttons get their handlers only after it is
        // set, so openGooglePlay always sees it assigned.
        viewModel = new ViewModelProvider(requireActivity()).get(BillingViewModel.class);
        binding.btnGooglePlay.setOnClickListener(this::openGooglePlay);
        binding.btnChangePlan.setOnClickListener(this::openChangePlan);
        binding.btnFaq.setOnClickListener(this::openFaq);
    }

    private void openGooglePlay(View v) {
        viewModel.manageSubscriptions();
    }

    private void openChangePlan(View v) {
        getParentFragmentManager().beginTransaction()
                .replace(R.id.container, PurchaseFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    private void openFaq(View v) {
        startActivity(new Intent(getContext(), FAQActivity.class));
    }
}
