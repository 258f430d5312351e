/*
 * Lets the user pick one stored audio file and returns it to the caller as a content URI with read
 * permission. StorageViewModel supplies the items and the load state, and a scroll listener asks
 * it to refresh for more pages until the state reports completion. The adapter groups rows into
 * day sections, shows a date header on the first row of each day, and keeps a single selection in
 * the activity's selectedItem, which also enables or disables Send. A banner ad follows the
 * activity's resume, pause and destroy. The result stays RESULT_CANCELED unless Send succeeds.
 */
package com.mivonia.texttospeech.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import ads.BannerAdManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.ui.storage.ListItem;

import app.data.ServiceLocator;

import ui.binding.SelectStorageAudioBinding;

import format.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import logging.Logger;

import com.mivonia.texttospeech.ui.storage.EndlessScrollListener;
import com.mivonia.texttospeech.ui.storage.StorageViewModel;

import app.storage.AppUtils;
import app.storage.DateUtils;

public class AudioSelectActivity extends BaseAdActivity {
    /**
     * Also used as the ViewModelProvider key, so the StorageViewModel instance is stored under
     * this name.
     */
    public static String TAG = "AudioSelectActivity";
    public SelectStorageAudioBinding binding;
    public StorageViewModel viewModel;
    /**
     * The one chosen row, compared by reference. Null means nothing is selected and Send is
     * disabled.
     */
    public ListItem selectedItem;
    public RecyclerView recyclerView;
    public AudioListAdapter adapter;
    public LoadMoreListener loadMoreListener;

    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(TAG, StorageViewModel.class);
        binding = SelectStorageAudioBinding.inflate(getLayoutInflater());

        setupViews();

        setContentView(binding.getRoot());

        // If the user leaves without sending, for example by pressing back, the caller gets a
        // cancelled result.
        setResult(RESULT_CANCELED, null);
    }

    public final void setupViews() {
        binding.commonHeader.tvRight.setVisibility(View.VISIBLE);
        binding.commonHeader.tvRight.setText(R.string.send);
        // Send starts disabled, and only toggleSelection enables it.
        binding.commonHeader.tvRight.setEnabled(false);
        binding.commonHeader.tvRight.setOnClickListener((this::onSendClick));

        binding.commonHeader.ivBack.setVisibility(View.VISIBLE);
        binding.commonHeader.tvTitle.setText(R.string.title_share);
        binding.commonHeader.ivBack.setOnClickListener(this::onBackClick);

        recyclerView = binding.list;
        adapter = new AudioListAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AudioSelectActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // This listener is removed from the RecyclerView once loading completes.
        loadMoreListener = new LoadMoreListener(layoutManager);
        recyclerView.addOnScrollListener(loadMoreListener);

        viewModel.getLoadState().observe(this, this::onLoadMoreStateChanged);
        viewModel.getItems().observe(this, this::onListChanged);

        // The same adView is passed to the resume, pause and destroy calls below.
        adView = BannerAdManager.getInstance().createBanner(this, com.google.android.gms.ads.AdSize.BANNER, binding.adContainer,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        BannerAdManager.getInstance().resumeBanner(adView);
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and destroyed before super.onDestroy.
        BannerAdManager.getInstance().pauseBanner(adView);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        BannerAdManager.getInstance().destroyBanner(adView);
        super.onDestroy();
    }

    private void onSendClick(View v) {
        sendSelectedAudio();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Null states are ignored, and any state other than completed changes nothing here.
     */
    private void onLoadMoreStateChanged(Integer state) {
        if (state == null) {
            return;
        }
        // Stop listening for further pages once the load state reaches completed
        if (state == StorageViewModel.LOAD_STATE_COMPLETED) {
            recyclerView.removeOnScrollListener(loadMoreListener);
        }
    }

    private void onListChanged(List<ListItem> items) {
        // A null or empty list shows the empty text and gives the adapter an empty list, never
        // null.
        if (items == null || items.size() == 0) {
            binding.txtEmpty.setVisibility(View.VISIBLE);
            binding.list.setVisibility(View.GONE);
            adapter.setItems(new ArrayList<>(),
                    ServiceLocator.getInstance().getSettings().getRecordsOrder());
        } else {
            // Visibility is only set when it differs from the wanted value.
            if (binding.txtEmpty.getVisibility() != View.GONE) {
                binding.txtEmpty.setVisibility(View.GONE);
            }
            if (binding.list.getVisibility() != View.VISIBLE) {
                binding.list.setVisibility(View.VISIBLE);
            }
            adapter.setItems(items, ServiceLocator.getInstance().getSettings().getRecordsOrder());
        }
    }

    public final void sendSelectedAudio() {
        // Does nothing when there is no selection.
        if (selectedItem == null) {
            return;
        }
        // AppUtils turns the path into a URI, the content resolver supplies its MIME type, and the
        // read flag lets the caller open the file.
        Uri uri = AppUtils.getFileUri(this, selectedItem.getPath());
        Intent intent = new Intent();
        intent.setDataAndType(uri, getContentResolver().getType(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View contentView;
        public TextView nameText;
        public TextView descriptionText;
        public TextView dateText;
        public TextView infoText;
        public ImageButton bookmarkButton;
        public ImageButton moreButton;
        public TextView headerText;

        public AudioViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            rootView = itemView;
            contentView = itemView.findViewById(R.id.list_item_content);
            nameText = itemView.findViewById(R.id.list_item_name);
            descriptionText = itemView.findViewById(R.id.list_item_description);
            dateText = itemView.findViewById(R.id.list_item_date);
            infoText = itemView.findViewById(R.id.list_item_info);
            bookmarkButton = itemView.findViewById(R.id.list_item_bookmark);
            moreButton = itemView.findViewById(R.id.list_item_more);
            headerText = itemView.findViewById(R.id.tv_head);

            // Only the content area responds to taps, not the whole row.
            contentView.setOnClickListener((v) -> {
                onItemClicked(onItemClickListener, v);
            });
        }

        private void onItemClicked(OnItemClickListener onItemClickListener, View v) {
            // A row being removed or rebound reports NO_POSITION, and taps on it are dropped.
            int pos = getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                onItemClickListener.onItemClick(pos);
            }
        }
    }

    /**
     * Implements SectionIndexer with one section per calendar day of each item's added time,
     * counted in list order.
     */
    public class AudioListAdapter extends RecyclerView.Adapter<AudioViewHolder> implements SectionIndexer {
        public List<ListItem> items;
        public final FileSizeFormatter infoFormatter;

        public AudioListAdapter() {
            this.items = new ArrayList<>();
            // An inner class, so an adapter can only be created from an AudioSelectActivity
            // instance, whose context also backs the formatter.
            infoFormatter = FileSizeFormatter.getInstance(AudioSelectActivity.this);
        }

        @Override
        public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            // Every row reports its taps to toggleSelection.
            return new AudioViewHolder(v, this::toggleSelection);
        }

        /**
         * The previously selected row's index is passed to notifyItemChanged before the selection changes, and the
         * tapped position is passed after. Tapping the selected item again clears the selection
         * and disables Send.
         */
        private void toggleSelection(int position) {
            ListItem clickedItem = items.get(position);
            // The contains check skips redrawing a selection that is no longer in the current
            // list, such as one left over after setItems replaced the list.
            if (selectedItem != null && items.contains(selectedItem)) {
                int index = items.indexOf(selectedItem);
                notifyItemChanged(index);
            }

            // Reference comparison. For example, if row 2 is selected and row 5 is tapped, row 2
            // is redrawn without the highlight, and row 5 becomes selected and is redrawn with it.
            if (selectedItem == clickedItem) {
                selectedItem = null;
                binding.commonHeader.tvRight.setEnabled(false);
            } else {
                selectedItem = clickedItem;
                binding.commonHeader.tvRight.setEnabled(true);
            }
            notifyItemChanged(position);
        }

        @Override
        public void onBindViewHolder(AudioViewHolder holder, int position) {
            // Both section lookups walk the list from its start, so binding a row takes time that
            // grows with the list size.
            int section = getSectionForPosition(position);
            int sectionStartPos = getPositionForSection(section);

            int currentPosition = holder.getBindingAdapterPosition();

            ListItem item = items.get(currentPosition);
            holder.nameText.setText(item.getName());
            holder.descriptionText.setText(item.getDurationStr());
            holder.dateText.setText(item.getAddedTimeStr());

            // The bookmark icon is for display only. Using INVISIBLE rather than GONE keeps every
            // row's layout the same.
            holder.bookmarkButton.setEnabled(false);
            if (item.isBookmarked()) {
                holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_small);
                holder.bookmarkButton.setVisibility(View.VISIBLE);
            } else {
                holder.bookmarkButton.setVisibility(View.INVISIBLE);
            }

            // The highlight follows the reference stored in selectedItem.
            if (selectedItem == item) {
                holder.contentView.setBackgroundResource(R.color.grey_200_a70);
            } else {
                holder.contentView.setBackgroundResource(android.R.color.transparent);
            }

            holder.moreButton.setVisibility(View.INVISIBLE);

            setInfoText(holder.infoText, item.getFormat(), item.getTtsRoleName(), item.getSize());
            // Only the first row of a day gets a date header. For example, with days [Mon, Mon,
            // Tue] the sections are 0, 0, 1 and their starts are 0 and 2, so rows 0 and 2 show
            // headers.
            if (sectionStartPos == position) {
                holder.headerText.setVisibility(View.VISIBLE);
                holder.headerText.setText(DateUtils.formatDate(item.getAdded(), holder.rootView.getContext()));
            } else {
                holder.headerText.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<ListItem> items, int order) {
            // Copies the given list, so later changes to the caller's list do not reach the
            // adapter.
            this.items = new ArrayList<>();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Section 0, and any list of zero or one item, map to position 0. A section index past
            // the last section also returns 0.
            if (items != null && items.size() > 1 && sectionIndex != 0) {
                int lastSectionIndex = 0;
                int position = 1;
                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                // Counts day changes between neighbouring items and returns the first position
                // where the count equals sectionIndex. For example, with days [A, A, B, C] and
                // sectionIndex 2, position 2 makes the count 1 and position 3 makes it 2, so 3 is
                // returned.
                while (position < items.size()) {
                    calendar1.setTimeInMillis(items.get(position - 1).getAdded());
                    calendar2.setTimeInMillis(items.get(position).getAdded());
                    if (!DateUtils.isSameDay(calendar1, calendar2)) {
                        lastSectionIndex++;
                    }
                    if (sectionIndex == lastSectionIndex) {
                        return position;
                    }
                    position++;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int i) {
            // Position 0 and lists of zero or one item are in section 0. A position past the end
            // gets the last section's index.
            if (items != null && items.size() > 1 && i != 0) {
                int lastSectionIndex = 0;
                int position =  1;
                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                // For example, with days [A, B, B] and i = 2, position 1 raises the count to 1,
                // position 2 leaves it at 1, and 1 is returned.
                while (position < items.size()) {
                    calendar1.setTimeInMillis(items.get(position - 1).getAdded());
                    calendar2.setTimeInMillis(items.get(position).getAdded());
                    if (!DateUtils.isSameDay(calendar1, calendar2)) {
                        lastSectionIndex++;
                    }
                    if (i == position) {
                        return lastSectionIndex;
                    }
                    position++;
                }
                return lastSectionIndex;
            }
            return 0;
        }

        @Override
        public Object[] getSections() {
            if (items == null || items.size() == 0) {
                return new Calendar[0];
            }

            ArrayList<Calendar> sections = new ArrayList<>();
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(items.get(0).getAdded());
            Calendar calendar2 = Calendar.getInstance();
            // Clones are stored because calendar1 and calendar2 are reused on every pass of the
            // loop.
            sections.add((Calendar) calendar1.clone());
            for (int i = 1; i < items.size(); i++) {
                calendar1.setTimeInMillis(items.get(i - 1).getAdded());
                calendar2.setTimeInMillis(items.get(i).getAdded());
                if (!DateUtils.isSameDay(calendar1, calendar2)) {
                    sections.add((Calendar) calendar2.clone());
                }
            }
            return sections.toArray(new Calendar[sections.size()]);
        }

        public final void setInfoText(TextView textView, String format, String ttsRoleName, long size) {
            String sizeStr = infoFormatter.formatSize(size);
            String formatName = infoFormatter.formatType(format);
            // Joins the size, type and role name with a comma and a space, for example "size,
            // type, role", each part as FileSizeFormatter formats it.
            textView.setText(String.format("%s%s%s%s%s", sizeStr, ", ", formatName, ", ", ttsRoleName));
        }
    }

    /**
     * EndlessScrollListener counts the pages. onLoadMore ignores the page and count arguments and
     * only asks the view model to refresh.
     */
    public class LoadMoreListener extends EndlessScrollListener {

        public <L extends RecyclerView.LayoutManager> LoadMoreListener(L layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            Logger.debug("load more");
            viewModel.refresh();
        }
    }
}
