/*
 * Shows a vertical list of purchasable products with a payment button, and starts a purchase of
 * whichever product is currently selected. onViewCreated fetches the activity-scoped
 * BillingViewModel and the billing lifecycle before setupUi runs, so setupUi depends on both being
 * set. The products list fills the adapter and makes its first entry the default selection, which
 * the adapter's callback later replaces. The loading flag switches between a progress indicator
 * and either the list or a retry container, and every resume after a pause queries product details
 * and purchases again.
 */
package app.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ServiceLocator;

import com.mivonia.texttospeech.billing.BillingClientLifecycle;
import com.mivonia.texttospeech.model.ProductModel;

import java.util.List;

import org.mivonia.commonlibrary.model.DefaultContent;

import ui.binding.FragmentChangeSubsPlanBinding;

public class PurchaseFragment extends Fragment implements ProductAdapter.ProductSelectListener {

    public FragmentChangeSubsPlanBinding binding;
    public BillingViewModel viewModel;
    public BillingClientLifecycle billingLifecycle;
    public ProductAdapter adapter;
    /**
     * Product passed to purchase; it stays null until the products observer receives a non-empty
     * list or the adapter reports a selection.
     */
    public ProductModel selectedProduct;
    /**
     * Set in onPause and cleared in onResume, so the first resume after creation does not query
     * billing; only resumes that follow a pause do.
     */
    public boolean wasPaused;

    public static PurchaseFragment newInstance() {
        return new PurchaseFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentChangeSubsPlanBinding.inflate(inflater, container, false);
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
        // Scoping the provider to the activity means this fragment shares one BillingViewModel
        // instance with any other fragment of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(BillingViewModel.class);
        billingLifecycle = ServiceLocator.getInstance().getBillingLifecycle();
        setupUi();
    }

    public final void setupUi() {
        binding.recycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The fragment passes itself as the selection listener, so taps in the list reach
        // onProductSelected.
        binding.recycler.setAdapter(adapter = new ProductAdapter(this));

        binding.btnPayment.setOnClickListener(this::onPurchaseClicked);
        binding.containerRefresh.setOnClickListener(this::onRetryClicked);

        ServiceLocator.getInstance().getUserRepository().getDefaultContent()
                .observe(getViewLifecycleOwner(), new Observer<DefaultContent>() {
                    @Override
                    public void onChanged(DefaultContent defaultContent) {
                        showContent(defaultContent);
                    }
                });

        viewModel.products.observe(getViewLifecycleOwner(), new Observer<List<ProductModel>>() {
            @Override
            public void onChanged(List<ProductModel> products) {
                // A null or empty list hides the scroll view and shows the refresh button instead.
                if (products == null || products.isEmpty()) {
                    // Nothing to show yet!
                    binding.scrollView.setVisibility(View.GONE);
                    binding.btnRefresh.setVisibility(View.VISIBLE);
                } else {
                    binding.scrollView.setVisibility(View.VISIBLE);
                    binding.btnRefresh.setVisibility(View.GONE);
                    // Each new list resets the selection to index 0 and tells the adapter the same
                    // index, so a previous user choice does not survive a re-emission.
                    selectedProduct = products.get(0);
                    adapter.setProducts(products, 0, true);
                }
            }
        });

        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // Boolean.TRUE.equals treats a null value as not loading.
                if (Boolean.TRUE.equals(isLoading)) {
                    binding.scrollView.setVisibility(View.GONE);
                    binding.containerRefresh.setVisibility(View.INVISIBLE);
                    binding.pbSubs.show();
                } else {
                    binding.pbSubs.hide();
                    // When loading ends, visibility comes from the current products value rather
                    // than an observed argument, and an empty list shows containerRefresh, whose
                    // click calls resetBilling.
                    List<ProductModel> products = viewModel.products.getValue();
                    if (products == null || products.isEmpty()) {
                        binding.scrollView.setVisibility(View.GONE);
                        binding.containerRefresh.setVisibility(View.VISIBLE);
                    } else {
                        binding.scrollView.setVisibility(View.VISIBLE);
                        binding.containerRefresh.setVisibility(View.GONE);
                    }
                }
            }
        });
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

    private void onPurchaseClicked(View v) {
        purchaseSelected();
    }

    public final void purchaseSelected() {
        // selectedProduct is passed unchanged, including when no list has arrived yet.
        viewModel.purchase(selectedProduct);
    }

    private void onRetryClicked(View v) {
        resetBilling();
    }

    public final void resetBilling() {
        // Product details are queried before purchases, both through the billing lifecycle from
        // the service locator.
        billingLifecycle.queryProductDetails();
        billingLifecycle.queryPurchases();
    }

    public final void showContent(DefaultContent content) {
        // The content panel is hidden when either the content or its basicSubsContent is null.
        if (content == null || content.basicSubsContent == null) {
            binding.subsContent.setVisibility(View.GONE);
        } else {
            binding.subsContent.setVisibility(View.VISIBLE);
            binding.subsContent.setContent(content);
        }
    }
}
