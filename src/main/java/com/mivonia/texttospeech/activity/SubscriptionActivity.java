/*
 * Hosts the subscription screens, with fragments in the container and a header whose title and
 * right-hand button change with the fragment that resumes. Two activity-scoped view models drive
 * outside actions: new billing params launch the Play billing flow, and a manage request opens the
 * Play Store subscriptions page. onCreate adds the billing lifecycle as an observer before
 * anything else and onDestroy removes it. The status fragment is added only on a fresh start, and
 * the header's settings button pushes the menu fragment onto the back stack.
 */
package com.mivonia.texttospeech.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import ui.binding.SubscriptionBinding;

import com.android.billingclient.api.BillingFlowParams;
import com.mivonia.texttospeech.R;

import app.data.ServiceLocator;

import logging.Logger;

import app.subscription.BillingViewModel;
import app.subscription.MenuFragment;
import app.subscription.PurchaseFragment;
import app.subscription.SubscriptionStatusFragment;
import app.subscription.SubscriptionViewModel;

/**
 * 订阅配置
 */
public class SubscriptionActivity extends BaseActivity {

    public SubscriptionBinding binding;

    public BillingViewModel billingViewModel;
    public SubscriptionViewModel subscriptionViewModel;

    public static final void start(Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, SubscriptionActivity.class);
        context.startActivity(intent);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    public final void setupViews() {
        // Both view models are scoped to this activity, so they survive configuration changes.
        billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);
        subscriptionViewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);
        billingViewModel.productDetails.observe(this, new Observer<BillingFlowParams>() {
            @Override
            public void onChanged(BillingFlowParams productDetails) {
                // A null value starts no purchase.
                if (productDetails != null) {
                    ServiceLocator.getInstance().getBillingLifecycle().launchBillingFlow(SubscriptionActivity.this, productDetails);
                }
            }
        });

        billingViewModel.manageSku.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String sku) {
                Logger.log("SubscriptionActivity", "Viewing subscriptions on the Google Play Store");

                // With a SKU the page targets that subscription, for example
                // "...?sku=monthly&package=<this app's package>"; without one it opens the general
                // subscriptions page.
                String url = sku != null ?
                        String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                                sku, getPackageName()) :
                        "https://play.google.com/store/account/subscriptions";

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        binding.headerContainer.ivBack.setOnClickListener(this::onBackClick);
        // true makes the callback recursive, so nested child fragments also update the header; the
        // settings button shows only for fragments other than the menu and purchase ones.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                Logger.log("SubscriptionActivity", "onFragmentResumed " + f);
                if (f instanceof MenuFragment) {
                    binding.headerContainer.tvTitle.setText(R.string.title_setting);
                    binding.headerContainer.tvRight.setText("");
                    binding.headerContainer.tvRight.setVisibility(View.INVISIBLE);
                } else if (f instanceof PurchaseFragment) {
                    binding.headerContainer.tvTitle.setText(R.string.change_plan_title);
                    binding.headerContainer.tvRight.setText("");
                    binding.headerContainer.tvRight.setVisibility(View.INVISIBLE);
                } else {
                    binding.headerContainer.tvTitle.setText(R.string.subscription);
                    binding.headerContainer.tvRight.setText(R.string.title_setting);
                    binding.headerContainer.tvRight.setVisibility(View.VISIBLE);
                }
            }
        }, true);

        binding.headerContainer.tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace plus addToBackStack lets Back return to the previous fragment.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, MenuFragment.newInstance())
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SubscriptionBinding.inflate(getLayoutInflater());

        // Ties the billing lifecycle to this activity's lifecycle events until onDestroy removes
        // it.
        getLifecycle().addObserver(ServiceLocator.getInstance().getBillingLifecycle());
        setupViews();
        // After recreation the FragmentManager restores its own fragments, so adding again would
        // duplicate them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SubscriptionStatusFragment.newInstance())
                    .commitNow();
        }
        // The binding was already inflated above, so setupViews could wire its views before the
        // content is set here.
        setContentView(binding.getRoot());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed so the shared billing lifecycle no longer follows this destroyed activity.
        getLifecycle().removeObserver(ServiceLocator.getInstance().getBillingLifecycle());
    }
}
