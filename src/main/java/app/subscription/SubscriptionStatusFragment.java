/*
 * Shows the user's subscription state and, when nothing covers the user, a paywall of products to
 * buy. Three activity-scoped view models feed it: BillingViewModel for products, loading and
 * purchase actions; SubscriptionViewModel for statuses, token limits, refresh state and default
 * content; and LoginViewModel for sign-in state. onViewCreated must obtain these and the billing
 * lifecycle before setupUi registers click listeners and observers tied to the view lifecycle. The
 * status observer starts each update from a default paywall layout, then for each status shows the
 * matching message and hides the paywall; clicks route to the view models or query billing again.
 */
package app.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.billing.BillingClientLifecycle;
import com.mivonia.texttospeech.billing.SubscriptionStatusChecks;
import com.mivonia.texttospeech.model.ProductModel;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import app.helper.AppHelper;

import logging.Logger;

import org.mivonia.commonlibrary.model.ContentResource;
import org.mivonia.commonlibrary.model.DefaultContent;
import org.mivonia.commonlibrary.model.SubscriptionStatus;
import org.mivonia.commonlibrary.model.UserInfo;

import app.data.ServiceLocator;

import ui.binding.FragmentFreeSubscriptionBinding;

import viewmodel.LoginViewModel;

public class SubscriptionStatusFragment extends Fragment implements ProductAdapter.ProductSelectListener {

    public BillingClientLifecycle billingLifecycle;
    public BillingViewModel viewModel;
    public LoginViewModel userViewModel;
    public SubscriptionViewModel subscriptionViewModel;
    public FragmentFreeSubscriptionBinding binding;
    public ProductAdapter adapter;
    /**
     * Product handed to purchaseSelected; it is null until the first non-empty product list
     * arrives or the adapter reports a selection.
     */
    public ProductModel selectedProduct;
    /**
     * Set in onPause and cleared in onResume, so billing is queried again only on resumes that
     * follow a pause, not on the first resume.
     */
    public boolean wasPaused;

    public static SubscriptionStatusFragment newInstance() {
        return new SubscriptionStatusFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentFreeSubscriptionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Reconnects the billing client when the fragment returns after having been paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wasPaused) {
            resetBilling();
            wasPaused = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All three providers use the activity as owner, so these view model instances are shared
        // with other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(BillingViewModel.class);
        subscriptionViewModel = new ViewModelProvider(requireActivity()).get(SubscriptionViewModel.class);
        userViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);

        billingLifecycle = ServiceLocator.getInstance().getBillingLifecycle();

        setupUi();
    }

    public final void setupUi() {
        binding.paymentButton.setOnClickListener(this::onBuyClicked);
        // The small card acts as the restore trigger; it is made visible by both the restorable
        // and the grace-period branches of the status observer.
        binding.smallCard.setOnClickListener(this::onRestoreClicked);
        binding.transferButton.setOnClickListener(this::onTransferClicked);
        binding.accountHoldButton.setOnClickListener(this::onAccountHoldClicked);
        binding.accountPausedButton.setOnClickListener(this::onAccountPausedClicked);
        // refreshButton asks for purchases to be restored, while refreshContainer, wired near the
        // end, only queries billing again.
        binding.refreshButton.setOnClickListener(this::onRefreshClicked);
        binding.loginButton.setOnClickListener(this::onSignInClicked);

        binding.recycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        binding.recycler.setAdapter(adapter = new ProductAdapter(this));

        // A null user shows the login message. The status observer below only ever shows this
        // message and never hides it, so whichever observer ran last decides its visibility.
        userViewModel.getUserInfo().observe(getViewLifecycleOwner(), new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                if (userInfo != null) {
                    binding.loginMessage.setVisibility(View.GONE);
                } else {
                    binding.loginMessage.setVisibility(View.VISIBLE);
                }
            }
        });

        userViewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // A null loading value is treated as not loading, which shows the sign-in button
                // and hides its progress.
                if (Boolean.TRUE.equals(isLoading)) {
                    binding.loginButton.setVisibility(View.INVISIBLE);
                    binding.loginProgress.show();
                }
                else {
                    binding.loginButton.setVisibility(View.VISIBLE);
                    binding.loginProgress.hide();
                }
            }
        });

        subscriptionViewModel.subscriptionStatuses.observe(getViewLifecycleOwner(), new Observer<List<SubscriptionStatus>>() {
            @Override
            public void onChanged(List<SubscriptionStatus> subscriptionStatuses) {

                // Show default screen
                View smallCard = binding.smallCard;
                TextView restoreMessageText = binding.restoreMessageText;
                View paywallContainer = binding.paywallContainer;
                View servicesTitleContainer = binding.servicesTitleContainer;
                View servicesContainer = binding.servicesContainer;
                View gracePeriodMessage = binding.gracePeriodMessage;
                View transferMessage = binding.transferMessage;
                View loginMessage = binding.loginMessage;
                TextView requireLoginText = binding.requireLoginText;
                View accountHoldMessage = binding.accountHoldMessage;
                View accountPausedMessage = binding.accountPausedMessage;
                TextView accountPausedMessageText = binding.accountPausedMessageText;

                View contentMessage = binding.contentMessage;
                TextView renewsOnText = binding.renewsOnText;

                // Every emission first restores the paywall and hides the status messages, and
                // resets the renewal text to "--", so messages from an earlier list do not linger.
                paywallContainer.setVisibility(View.VISIBLE);
                servicesTitleContainer.setVisibility(View.VISIBLE);
                servicesContainer.setVisibility(View.VISIBLE);
                smallCard.setVisibility(View.GONE);
                gracePeriodMessage.setVisibility(View.GONE);
                transferMessage.setVisibility(View.GONE);
                accountHoldMessage.setVisibility(View.GONE);
                accountPausedMessage.setVisibility(View.GONE);
                contentMessage.setVisibility(View.GONE);
                renewsOnText.setText("--");

                // A null list leaves the default paywall layout in place.
                if (subscriptionStatuses != null) {
                    AppHelper.isLightVersion(requireContext());
                    // The checks are separate ifs rather than else-ifs, so one status can match
                    // several branches and messages from all statuses in the list add up; the
                    // paywall stays hidden if any branch matches.
                    for (SubscriptionStatus subscriptionStatus : subscriptionStatuses) {

                        // subscription expired and resubscribable
                        if (SubscriptionStatusChecks.isRestorable(subscriptionStatus)) {
                            Logger.log("FreeSubscriptionFragment", "restore VISIBLE");
                            smallCard.setVisibility(View.VISIBLE);
                            // The active-until value is formatted as a date and inserted into the
                            // restore message string resource through its placeholder.
                            String activeUntilTime = formatDate(subscriptionStatus.getActiveUntilMillisec());
                            restoreMessageText.setText(getResources().getString(R.string.restore_message_with_date, activeUntilTime));
                            paywallContainer.setVisibility(View.GONE);
                            servicesTitleContainer.setVisibility(View.GONE);
                            servicesContainer.setVisibility(View.GONE);
                        }

                        // subscription in grace period
                        if (SubscriptionStatusChecks.isGracePeriod(subscriptionStatus)) {
                            Logger.log("FreeSubscriptionFragment", "grace period VISIBLE");
                            // Grace period reuses the same small card as the restore branch and
                            // adds its own message beside it.
                            smallCard.setVisibility(View.VISIBLE);
                            gracePeriodMessage.setVisibility(View.VISIBLE);
                            paywallContainer.setVisibility(View.GONE);
                            servicesTitleContainer.setVisibility(View.GONE);
                            servicesContainer.setVisibility(View.GONE);
                        }

                        // subscription transfer of ownership in progress
                        if (SubscriptionStatusChecks.isTransferRequired(subscriptionStatus)) {
                            Logger.log("FreeSubscriptionFragment", "transfer VISIBLE");
                            transferMessage.setVisibility(View.VISIBLE);
                            paywallContainer.setVisibility(View.GONE);
                            servicesTitleContainer.setVisibility(View.GONE);
                            servicesContainer.setVisibility(View.GONE);
                        }

                        // require login
                        if (SubscriptionStatusChecks.isLoginRequired(subscriptionStatus)) {
                            Logger.log("FreeSubscriptionFragment", "login VISIBLE");
                            loginMessage.setVisibility(View.VISIBLE);
                            requireLoginText.setText(R.string.require_login_message);
                            paywallContainer.setVisibility(View.GONE);
                            servicesTitleContainer.setVisibility(View.GONE);
                            servicesContainer.setVisibility(View.GONE);
                        }

                        // Account hold
                        if (SubscriptionStatusChecks.isAccountHold(subscriptionStatus)) {
                            Logger.log("FreeSubscriptionFragment", "account hold VISIBLE");
                            accountHoldMessage.setVisibility(View.VISIBLE);
                            paywallContainer.setVisibility(View.GONE);
                            servicesTitleContainer.setVisibility(View.GONE);
                            servicesContainer.setVisibility(View.GONE);
                        }

                        // Account paused
                        if (SubscriptionStatusChecks.isPaused(subscriptionStatus)) {
                            Logger.log("FreeSubscriptionFragment", "account paused VISIBLE");
                            // For a paused account the message shows the auto-resume time, not the
                            // active-until time.
                            String willResumeTime = formatDate(subscriptionStatus.getAutoResumeTimeMillis());
                            accountPausedMessageText.setText(getResources().getString(R.string.account_paused_message_string, willResumeTime));
                            accountPausedMessage.setVisibility(View.VISIBLE);
                            paywallContainer.setVisibility(View.GONE);
                            servicesTitleContainer.setVisibility(View.GONE);
                            servicesContainer.setVisibility(View.GONE);
                        }

                        // basic content available
                        if (SubscriptionStatusChecks.isActive(subscriptionStatus) || SubscriptionStatusChecks.isExpiring(subscriptionStatus)) {
                            Logger.info("FreeSubscriptionFragment", "basic VISIBLE");
                            if (subscriptionStatus.isWillRenew()) {
                                renewsOnText.setText(formatDate(subscriptionStatus.getActiveUntilMillisec().longValue()));
                            }
                            contentMessage.setVisibility(View.VISIBLE);
                            paywallContainer.setVisibility(View.GONE);
                            servicesTitleContainer.setVisibility(View.GONE);
                            servicesContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        subscriptionViewModel.contentResource.observe(getViewLifecycleOwner(), new Observer<ContentResource>() {
            @Override
            public void onChanged(ContentResource contentResource) {
                if (contentResource != null) {
                    // A token count is shown as a number only when it lies in [0, Long.MAX_VALUE);
                    // for example 500 shows "500", while -1 or Long.MAX_VALUE shows the unlimited
                    // string.
                    binding.readLimitText.setText(contentResource.getProReadTokens() < Long.MAX_VALUE && contentResource.getProReadTokens() >= 0
                            ? String.valueOf(contentResource.getProReadTokens()) : getString(R.string.unlimited));
                    binding.exportLimitText.setText(contentResource.getProExportTokens() < Long.MAX_VALUE && contentResource.getProExportTokens() >= 0
                            ? String.valueOf(contentResource.getProExportTokens()) : getString(R.string.unlimited));
                } else {
                    // Without a content resource both limits fall back to "--".
                    binding.exportLimitText.setText("--");
                    binding.readLimitText.setText("--");
                }
            }
        });

        subscriptionViewModel.promoContentResource.observe(getViewLifecycleOwner(), new Observer<ContentResource>() {
            @Override
            public void onChanged(ContentResource contentResource) {
            }
        });

        viewModel.products.observe(getViewLifecycleOwner(), new Observer<List<ProductModel>>() {
            @Override
            public void onChanged(List<ProductModel> products) {
                // An empty or null list hides the product list and shows refreshButton, whose
                // click restores purchases.
                if (products == null || products.isEmpty()) {
                    // Nothing to show yet!
                    binding.recycler.setVisibility(View.GONE);
                    binding.refreshButton.setVisibility(View.VISIBLE);
                } else {
                    binding.recycler.setVisibility(View.VISIBLE);
                    binding.refreshButton.setVisibility(View.GONE);
                    // Each new list makes the first product the selection again and marks index 0
                    // in the adapter.
                    selectedProduct = products.get(0);
                    adapter.setProducts(products, 0, true);
                }
            }
        });

        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // While loading, both the list and the retry container are hidden; INVISIBLE keeps
                // the container's layout space.
                if (Boolean.TRUE.equals(isLoading)) {
                    binding.recycler.setVisibility(View.GONE);
                    binding.refreshContainer.setVisibility(View.INVISIBLE);
                    binding.subsProgress.show();
                } else {
                    binding.subsProgress.hide();
                    // Once loading ends, visibility follows the current products value; an empty
                    // list shows the retry container, whose click queries billing again.
                    List<ProductModel> products = viewModel.products.getValue();
                    if (products == null || products.isEmpty()) {
                        binding.recycler.setVisibility(View.GONE);
                        binding.refreshContainer.setVisibility(View.VISIBLE);
                    } else {
                        binding.recycler.setVisibility(View.VISIBLE);
                        binding.refreshContainer.setVisibility(View.GONE);
                    }
                }
            }
        });

        subscriptionViewModel.isLoading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean refresh) {
                // The refresh spinner mirrors isLoading, and a null value stops it.
                binding.refreshLayout.setRefreshing(Boolean.TRUE.equals(refresh));
            }
        });

        subscriptionViewModel.getDefaultContent().observe(getViewLifecycleOwner(), new Observer<DefaultContent>() {
            @Override
            public void onChanged(DefaultContent defaultContent) {
                showContent(defaultContent);
            }
        });

        // The retry container queries billing again, while the refresh gesture also asks for
        // purchases to be restored.
        binding.refreshContainer.setOnClickListener(this::onBillingRetryClicked);
        binding.refreshLayout.setOnRefreshListener(this::onRefreshRequested);
    }

    /**
     * Notified by ProductAdapter. The user has selected a new active product.
     *
     * @param product the selected product
     */
    @Override
    public void onProductSelected(ProductModel product) {
        selectedProduct = product;
    }

    private void onBuyClicked(View v) {
        purchaseSelected();
    }

    private void onRestoreClicked(View v) {
        viewModel.restoreSubscription();
    }

    public final void purchaseSelected() {
        // The selection is passed as it stands, including null when no product list has arrived
        // yet.
        viewModel.purchase(selectedProduct);
    }

    private void onTransferClicked(View v) {
        subscriptionViewModel.transferSubscriptions();
    }

    private void onAccountHoldClicked(View v) {
        // Account hold and account paused both send the user to subscription management instead of
        // a purchase flow.
        viewModel.openSubscriptionManagement();
    }

    private void onAccountPausedClicked(View v) {
        viewModel.openSubscriptionManagement();
    }

    private void onRefreshClicked(View v) {
        subscriptionViewModel.restorePurchases();
    }

    private void onSignInClicked(View v) {
        userViewModel.signIn(requireActivity());
    }

    private void onBillingRetryClicked(View v) {
        resetBilling();
    }

    /**
     * Resets billing before asking for purchases to be restored. The spinner is stopped by the
     * isLoading observer, not here.
     */
    private void onRefreshRequested() {
        resetBilling();
        subscriptionViewModel.restorePurchases();
    }

    public final void resetBilling() {
        // Product details are queried before purchases; both go through the billing lifecycle from
        // the service locator.
        billingLifecycle.queryProductDetails();
        billingLifecycle.queryPurchases();
    }

    public final void showContent(DefaultContent content) {
        // The content panel is hidden when either the content or its basicSubsContent is null, and
        // otherwise receives the whole content.
        if (content == null || content.basicSubsContent == null) {
            binding.subsContent.setVisibility(View.GONE);
        } else {
            binding.subsContent.setVisibility(View.VISIBLE);
            binding.subsContent.setContent(content);
        }
    }

    public static String formatDate(long milliseconds) {
        // The date uses the default locale's default date style, with no time of day, and the
        // Calendar uses the default time zone.
        DateFormat dateFormat = DateFormat.getDateInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        // Zero is only logged as suspicious; both branches fall through and format the value, so
        // zero still yields a date string.
        if (milliseconds == 0L) {
            Logger.info("FreeSubscriptionFragment", "Suspicious time: " + milliseconds + " milliseconds.");
        }
        else {
            Logger.info("FreeSubscriptionFragment", "Milliseconds: " + milliseconds);
        }
        return dateFormat.format(calendar.getTime());
    }
}
