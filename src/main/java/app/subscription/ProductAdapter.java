/*
 * Renders subscription products as selectable cards in a RecyclerView and reports the user's
 * choice. setProducts fills or extends the list and sets which index is highlighted. bind shows
 * the main period's price and, when the product has introductory periods, the struck-through
 * regular price, a percent discount and up to two phase descriptions. A click moves the highlight
 * by rebinding the old and new rows, then passes the chosen product to the ProductSelectListener.
 */
package app.subscription;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.model.ProductModel;

import java.util.ArrayList;
import java.util.List;

import ui.binding.ProductDetailBinding;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    public interface ProductSelectListener {
        void onProductSelected(ProductModel product);
    }

    /**
     * Rows index straight into this list. selectedPosition is an index into it and is not checked
     * against its size.
     */
    public ArrayList<ProductModel> products = new ArrayList<>();
    public int selectedPosition;
    public ProductSelectListener listener;

    public ProductAdapter(ProductSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ProductDetailBinding binding = ProductDetailBinding.inflate(inflater, parent, false);
        return new ProductViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * With fromStart false the new products are appended after the existing ones. selPosition
     * replaces the selection in both cases, so with three existing items and selPosition 3, the
     * first new product is highlighted.
     */
    public void setProducts(List<ProductModel> products, int selPosition, boolean fromStart) {
        if (fromStart) {
            this.products.clear();
        }
        this.products.addAll(products);
        selectedPosition = selPosition;
        // Every row is rebound because both the list and the highlighted index may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ProductDetailBinding binding;
        /**
         * Set on each bind. onClick uses this value, not a fresh adapter position.
         */
        public int position;

        public ProductViewHolder(@NonNull ProductDetailBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The strike-through flag is set once here; it stays on the paint when the holder is
            // rebound.
            binding.tvOrgPrice.getPaint().setFlags(binding.tvOrgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            binding.cardContainer.setOnClickListener(this);
        }

        public final String formatDiscount(ProductModel.ProductPeriod allPeriod, ProductModel.ProductPeriod phase) {
            long orgPriceValue = allPeriod.getPriceAmount();
            long phasePriceValue = phase.getPriceAmount();
            if (orgPriceValue > 0) {
                // Example: regular price 1000 and phase price 250 give round(100 * 750 / 1000) =
                // 75, shown as "-75%". The subtraction is done on longs and the division in float.
                int discount = Math.round(100.0f * (orgPriceValue - phasePriceValue) / orgPriceValue);
                // A phase priced at or above the regular price gives 0 or less, and a negative
                // phase price gives more than 100; both produce the empty string.
                if (discount > 0 && discount <= 100)
                    return "-" + discount + "%";
            }
            return "";
        }

        public final String formatPhase(Resources res, ProductModel.ProductPeriod allPeriod, ProductModel.ProductPeriod phase) {
            String info = "";
            String discount = formatDiscount(allPeriod, phase);
            // Period types other than these four leave info as the empty string.
            switch (phase.getPeriodType()) {
                case DAILY:
                    // Each format string gets the phase label, the phase order and the main
                    // period's label, in that order.
                    info = res.getString(R.string.phase_daily, phase.getLabel(), phase.getOrder(), allPeriod.getLabel());
                    break;
                case WEEKLY:
                    info = res.getString(R.string.phase_weekly, phase.getLabel(), phase.getOrder(), allPeriod.getLabel());
                    break;
                case MONTHLY:
                    info = res.getString(R.string.phase_month, phase.getLabel(), phase.getOrder(), allPeriod.getLabel());
                    break;
                case YEARLY:
                    info = res.getString(R.string.phase_yearly, phase.getLabel(), phase.getOrder(), allPeriod.getLabel());
                    break;
            }
            return info;
        }

        public void bind(int position) {
            this.position = position;
            ProductModel product = products.get(position);
            // Holders are reused, so both branches set the background explicitly; otherwise a
            // stale highlight would remain.
            if (selectedPosition == position) {
                binding.cardContainer.setBackgroundResource(R.drawable.bg_rect_second_primary_r5);
            } else {
                binding.cardContainer.setBackground(null);
            }
            binding.tvTitle.setText(ProductModel.PeriodType.getReadableStringId(product.getMainPeriod().getPeriodType()));
            // Every optional view is reset before the periods check, so a holder reused from a
            // discounted product shows none of that product's extras.
            binding.tvOrgPrice.setVisibility(View.INVISIBLE);
            binding.tvDiscount.setVisibility(View.INVISIBLE);
            binding.tvPhasePrice.setText(product.getMainPeriod().getLabel());
            binding.tvPhaseInfo1.setVisibility(View.GONE);
            binding.tvPhaseInfo2.setVisibility(View.GONE);
            if (product.getPeriods() != null && !product.getPeriods().isEmpty()) {
                ProductModel.ProductPeriod phase = product.getPeriods().get(0);
                binding.tvOrgPrice.setVisibility(View.VISIBLE);
                binding.tvOrgPrice.setText(product.getMainPeriod().getLabel());
                String discount = formatDiscount(product.getMainPeriod(), phase);
                if (!TextUtils.isEmpty(discount)) {
                    binding.tvDiscount.setText(discount);
                    binding.tvDiscount.setVisibility(View.VISIBLE);
                }
                binding.tvPhasePrice.setText(phase.getLabel());
                binding.tvPhaseInfo1.setVisibility(View.VISIBLE);
                binding.tvPhaseInfo1.setText(formatPhase(binding.getRoot().getResources(), product.getMainPeriod(), phase));
                // Only the first two periods are shown; further entries are ignored.
                if (product.getPeriods().size() > 1) {
                    binding.tvPhaseInfo2.setVisibility(View.VISIBLE);
                    binding.tvPhaseInfo2.setText(formatPhase(binding.getRoot().getResources(), product.getMainPeriod(), product.getPeriods().get(1)));
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (selectedPosition == position)
                return;
            // The old row is notified before selectedPosition changes and the new row after, so
            // both rows rebind and their backgrounds swap.
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
            if (listener != null) {
                listener.onProductSelected(products.get(selectedPosition));
            }
        }
    }
}
