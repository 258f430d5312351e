/*
 * Shows the stored speech records as a scrolling list with a bottom-sheet player, a per-row menu
 * and a multi-select bar. The view model owns the state: its items LiveData is reconciled into the
 * adapter by object identity, its selected item drives the highlighted row, and its displayed
 * items drive selection mode, where a list turns the mode on with those rows checked and null
 * turns it off. User actions such as bookmark, delete, rename, play and load-more go back to the
 * view model, whose operation and load-state events close the cycle. Collapsing the player sheet
 * stops playback and clears the selected item.
 */
package com.mivonia.texttospeech.ui.storage;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import format.FileSizeFormatter;

import ads.RewardedAdManager;

import app.data.ServiceLocator;

import app.storage.AppUtils;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.activity.SpeechInfoActivity;

import events.ErrorEvent;

import toast.ToastUtils;

import dialog.AlertDialogs;

import ui.binding.StorageFileItemListBinding;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class StorageFileListFragment extends Fragment {

    /**
     * These public fields are assigned in onCreateView and initViews, so they are null until the
     * view has been created.
     */
    public StorageViewModel viewModel;
    public StorageFileItemListBinding binding;
    public StorageAdapter adapter;

    public View selectionBar;
    public RecyclerView recyclerView;
    public BottomSheetBehavior<FrameLayout> bottomSheet;
    public LoadMoreListener loadMoreListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("StorageFileListFragment", "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keyed by name and scoped to this fragment; it must exist before initViews, which binds
        // the player and registers observers on it.
        viewModel = new ViewModelProvider(this).get("StorageFileListFragment", StorageViewModel.class);

        binding = StorageFileItemListBinding.inflate(inflater, container, false);
        Logger.log("StorageFileListFragment", "onCreateView %s viewmodel %s", binding, viewModel);

        initViews();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        Logger.log("StorageFileListFragment", "onDestroyView");

        // Stops audio before the view and its player controller go away, so playback does not
        // outlive the screen.
        viewModel.stopPlayback();

        super.onDestroyView();
    }

    /**
     * Called from onCreateView after binding and viewModel are set; observers are registered last
     * so their first callbacks find the adapter, recycler view and bottom sheet already built.
     */
    public final void initViews() {
        selectionBar = binding.menuMultiSelect;

        FrameLayout playerLayout = binding.bottomMusicPlay;
        recyclerView = binding.list;
        View emptyText = binding.emptyText;
        View container = binding.container;
        TextView txtSelectedMulti = binding.txtSelectedMulti;

        binding.header.tvTitle.setText(R.string.title_storage);
        binding.header.ivBack.setVisibility(View.GONE);
        binding.header.tvRight.setVisibility(View.VISIBLE);
        binding.header.tvRight.setText(R.string.select);
        binding.header.tvRight.setOnClickListener(this::onSelectClick);

        binding.playerController.setPlayer(viewModel.getPlayer());

        bottomSheet = BottomSheetBehavior.from(playerLayout);

        // Deferred to a later main-thread message so the sheet's state and the player's measured
        // height are read after this setup returns, rather than in the middle of it.
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    adjustPaddingForSheet(playerLayout);
                });

        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Logger.log("StorageFileListFragment", "onStateChanged %d", newState);

                // A collapsed sheet means the player was dismissed: stop without asking to
                // collapse again, clear the selected item so no row stays highlighted, and drop
                // the bottom padding.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    StorageFileListFragment.this.stopPlayback(false);
                    StorageFileListFragment.this.viewModel.setSelectedItem(null);

                    StorageFileListFragment.this.recyclerView.setPadding(
                            StorageFileListFragment.this.recyclerView.getPaddingLeft(),
                            StorageFileListFragment.this.recyclerView.getPaddingTop(),
                            StorageFileListFragment.this.recyclerView.getPaddingRight(),
                            0
                    );
                } else {
                    // Every other state, including dragging and settling, pads the list by the
                    // sheet height so the last rows can scroll clear of the player.
                    StorageFileListFragment.this.recyclerView.setPadding(
                            StorageFileListFragment.this.recyclerView.getPaddingLeft(),
                            StorageFileListFragment.this.recyclerView.getPaddingTop(),
                            StorageFileListFragment.this.recyclerView.getPaddingRight(),
                            bottomSheet.getMeasuredHeight()
                    );
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        adapter = new StorageAdapter(FileSizeFormatter.getInstance(getContext()));
        recyclerView.setAdapter(adapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The listener reads scroll positions from this manager, so it must be the instance
        // actually attached to the recycler view.
        loadMoreListener = new LoadMoreListener(mLayoutManager);
        recyclerView.addOnScrollListener(loadMoreListener);
        adapter.setPlayListener(this::onItemClick);

        adapter.setBookmarkListener(new StorageAdapter.BookmarkListener() {
            @Override
            public void onBookmark(long id) {
                viewModel.bookmarkRecord(id);
            }

            @Override
            public void onUnbookmark(long id) {
                viewModel.unbookmarkRecord(id);
            }
        });

        adapter.setMoreMenuListener(this::handleMenuAction);

        binding.btnCloseMultiSelect.setOnClickListener(this::onCancelClick);
        binding.btnDeleteMulti.setOnClickListener(this::onDeleteSelectedClick);
        binding.btnShareMulti.setOnClickListener(this::onShareSelectedClick);

        adapter.setSelectionListener(new StorageAdapter.SelectionListener() {
            @Override
            public void onModeChanged(boolean active) {
                StorageFileListFragment.this.notifySelectionChanged(active);
            }
            @Override
            public void onCountChanged(int count) {
                // Maps the adapter's selected positions back to items and publishes them; the
                // displayed-items observer then redraws the checks and the count.
                List<ListItem> selected = new ArrayList<>();

                for (Integer selectedIndex : StorageFileListFragment.this.adapter.getSelectedPositions()) {
                    selected.add(StorageFileListFragment.this.adapter.getItem(selectedIndex));
                }

                // Once the adapter has left selection mode (last row deselected, or a long press
                // ending it), null is published so the mode stays off.
                StorageFileListFragment.this.viewModel.setDisplayedItems(
                        StorageFileListFragment.this.adapter.selectionMode ? selected : null);
            }
        });

        // Observers are bound to the view lifecycle, so they are dropped in onDestroyView and
        // registered afresh when the view is recreated.
        viewModel.getOperationResult().observe(getViewLifecycleOwner(), this::handleUiEvent);
        viewModel.getLoadState().observe(getViewLifecycleOwner(), this::handleLoadState);
        viewModel.getItems().observe(getViewLifecycleOwner(), (items) ->
                updateListItems(emptyText, container, items));
        viewModel.getSelectedItem().observe(getViewLifecycleOwner(), this::updateActiveIndex);
        viewModel.getDisplayedItems().observe(getViewLifecycleOwner(), (items) -> updateSelectionCount(txtSelectedMulti, items));
    }

    public void expandItem(String path) {
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        viewModel.playFile(path);
    }

    public void clearSelection() {

        selectionBar.setVisibility(View.GONE);
        adapter.clearSelection();
    }

    public void showRenameDialog(long id, String path) {
        // The second argument serves both as the dialog's text and as oldName for renameItem; the
        // row menu passes the record name here, not its path.
        AlertDialogs.showRenameDialog(getActivity(), path, false, renamed -> renameItem(path, id, renamed), StorageFileListFragment::onRenameDismissed, null);
    }

    private void handleMenuAction(int action, ListItem listItem) {
        // Share and open-with follow the same gate: with a rewarded ad ready, an auth dialog leads
        // to the ad and the action is handed to a DeferredRewardCallback; with none ready, an ad
        // load is started and the action runs at once, so it is never blocked.
        if (action == R.id.menu_share) {
            Runnable runnable = () -> shareItem(listItem);

            if (RewardedAdManager.getInstance().isAdAvailable()) {
                AlertDialogs.showAuthDialog(requireActivity(), view -> runShareAfterAuth(runnable, view));
            } else {
                RewardedAdManager.getInstance().loadAd();
                runnable.run();
            }
        } else if (action == R.id.menu_info) {
            SpeechInfoActivity.start(getContext(), listItem);
        } else if (action == R.id.menu_rename) {
            showRenameDialog(listItem.getId(), listItem.getName());
        } else if (action == R.id.menu_open_with) {
            Runnable runnable = () -> openItemWith(listItem);

            if (RewardedAdManager.getInstance().isAdAvailable()) {
                AlertDialogs.showAuthDialog(requireActivity(), v -> runOpenAfterAuth(runnable, v));
            } else {
                RewardedAdManager.getInstance().loadAd();
                runnable.run();
            }
        } else if (action == R.id.menu_delete) {

            // Deletion runs only after the user confirms in this dialog.
            AlertDialogs.showConfirmDialog(getActivity(), R.drawable.ic_delete_forever,
                    getString(R.string.warning),
                    getString(R.string.delete_speech, listItem.getName()),
                    (view) -> {
                        deleteItem(listItem, view);
                    });
        }
    }

    private void onDeleteSelectedClick(View view) {
        // The count picks the plural form and fills it in, e.g. three selected rows give the
        // quantity string for 3.
        int selectedCount = adapter.getSelectedPositions().size();

        AlertDialogs.showConfirmDialog(getActivity(), R.drawable.ic_delete_forever,
                getString(R.string.warning),
                getResources().getQuantityString(
                        R.plurals.delete_selected_records,
                        selectedCount,
                        selectedCount
                ),
                StorageFileListFragment.this::confirmDeleteSelected);
    }

    private void confirmDeleteSelected(View view) {
        deleteSelectedRecords();
    }

    private void onShareSelectedClick(View view) {
        // Paths are collected in the order the adapter returns the selected positions, and the
        // selection is cleared right after handing them to the share call.
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        List<String> selectedPaths = new ArrayList<>();

        for (int i = 0; i < selectedPositions.size(); i++) {
            selectedPaths.add(adapter.getItem(selectedPositions.get(i)).getPath());
        }

        AppUtils.shareAudioFiles(getContext(), selectedPaths);
        clearSelection();
    }

    private void onCancelClick(View view) {
        clearSelection();
    }
    private void onSelectClick(View view) {
        notifySelectionChanged(true);
    }

    private void handleUiEvent(ErrorEvent errorEvent) {
        // Events with no code are ignored. A failure shows its message only when one is present;
        // in-progress and succeeded do nothing here; finished clears the multi-selection.
        if (errorEvent.getCode() == null) return;

        if (errorEvent.getCode() == StorageViewModel.EVENT_FAILED) {
            if (!TextUtils.isEmpty(errorEvent.getMessage())) {
                ToastUtils.show(getContext(), errorEvent.getMessage(), Toast.LENGTH_LONG);
            }
        } else if (errorEvent.getCode() == StorageViewModel.EVENT_IN_PROGRESS) {
        } else if (errorEvent.getCode() == StorageViewModel.EVENT_SUCCEEDED) {
        } else if (errorEvent.getCode() == StorageViewModel.EVENT_FINISHED) {
            clearSelection();
        }
    }

    private void handleLoadState(Integer state) {
        if (state == null) return;
        // Only the completed load state is acted on. Null and all other values are ignored.
        if (state == StorageViewModel.LOAD_STATE_COMPLETED) {
            // Once the view model reports that loading is complete, scrolling no longer asks it
            // for more.
            recyclerView.removeOnScrollListener(loadMoreListener);
        }
    }

    /**
     * Reconciles the adapter with the new list by reference (!=), not by content, so an item
     * rebuilt with equal values still counts as changed. Branches: empty shows the empty text,
     * first fill sets all, growth inserts, shrink deletes then appends, equal size replaces in
     * place.
     */
    private void updateListItems(View emptyText, View container, List<ListItem> items) {
        List<ListItem> latestItemList = adapter.getItems();

        int size = 0;
        if (latestItemList != null) {
            size = latestItemList.size();
        }

        if (items == null || items.size() == 0) {

            emptyText.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            // An empty or null list still resets the adapter so no stale rows remain behind the
            // empty text.
            adapter.setItems(new ArrayList<>(), ServiceLocator.getInstance().getSettings().getRecordsOrder());
        } else {
            if (emptyText.getVisibility() != View.GONE)
                emptyText.setVisibility(View.GONE);
            if (container.getVisibility() != View.VISIBLE)
                container.setVisibility(View.VISIBLE);


            // On the first fill, the whole list is set at once along with the stored records order.
            if (size == 0) {
                adapter.setItems(items, ServiceLocator.getInstance().getSettings().getRecordsOrder());
            } else if (size < items.size()) {
                // Growth: each slot whose new item differs from the adapter's is inserted there,
                // e.g. old [A,B] and new [A,B,C] match at 0 and 1, and C, having no current item
                // at 2, is inserted at 2.
                for (int i = 0; i < items.size(); i++) {
                    ListItem newItem = items.get(i);
                    ListItem currentItem = i < latestItemList.size() ? latestItemList.get(i) : null;

                    if (newItem != currentItem) {
                        adapter.insertItem(newItem, i);
                    }
                }

                // Any adapter rows beyond the new list's length are then removed by id.
                if (latestItemList.size() > items.size()) {
                    ArrayList<ListItem> itemsToDelete = new ArrayList<>();
                    for (int i = items.size(); i < latestItemList.size(); i++) {
                        itemsToDelete.add(latestItemList.get(i));
                    }

                    for (ListItem itemToRemove : itemsToDelete) {
                        adapter.removeItemById(itemToRemove.getId());
                    }
                }
            } else if (size > items.size()) {
                //delete items
                ArrayList<ListItem> itemsToDelete = new ArrayList<>();
                // Two cursors: i walks the adapter list and j the new list; an old item that is
                // not the new item at j is queued for deletion, while a match advances j. E.g. old
                // [A,B,C] and new [A,C]: A matches (j=1), B is queued, C matches (j=2). Ids are
                // removed after the scan so the walk is not disturbed.
                for (int i = 0, j = 0; i < latestItemList.size(); i++) {
                    ListItem oldItem = latestItemList.get(i);
                    ListItem newItem = items.size() > j ? items.get(j) : null;
                    if (newItem != oldItem && oldItem != null) {
                        Logger.log("delete %s", oldItem.getName());
                        itemsToDelete.add(oldItem);
                    } else {
                        j++;
                    }
                }

                for (ListItem itemToRemove : itemsToDelete) {
                    adapter.removeItemById(itemToRemove.getId());
                }

                //add items
                if (latestItemList.size() < items.size()) {
                    for (int i = latestItemList.size(); i < items.size(); i++) {
                        adapter.insertItem(items.get(i), i);
                    }
                }
            } else if (size == items.size()) {
                // Same size: each slot whose object changed is replaced in place, without inserts
                // or removals.
                for (int i = 0; i < size; i++) {
                    ListItem oldItem = latestItemList.get(i);
                    ListItem newItem = items.get(i);

                    if (newItem != oldItem) adapter.updateItem(newItem, i);
                }
            }
        }
    }

    /**
     * Highlights the row for the view model's selected item; a null item or no adapter data clears
     * the highlight with NO_POSITION.
     */
    private void updateActiveIndex(ListItem itemInfo) {
        if (itemInfo != null && adapter.getItems() != null) {
            adapter.setSelectedPosition(adapter.indexOfItem(itemInfo));
        } else {
            adapter.setSelectedPosition(RecyclerView.NO_POSITION);
        }
    }

    /**
     * A non-null list turns selection mode on: each item is mapped to its current index and ones
     * no longer in the adapter (index below zero) are dropped, so the shown count can be smaller
     * than the list, e.g. 3 items with one deleted show 2. Null turns the mode off and clears the
     * positions.
     */
    private void updateSelectionCount(TextView txtSelectedMulti, List<ListItem> multiSelectList) {
        if (multiSelectList != null) {
            ArrayList<Integer> positions = new ArrayList<>();

            for (ListItem item : multiSelectList) {
                int index = adapter.indexOfItem(item);
                if (index >= 0) positions.add(index);
            }

            adapter.setSelectionMode(true);
            selectionBar.setVisibility(View.VISIBLE);
            adapter.setSelectedPositions(positions);
            txtSelectedMulti.setText(getResources()
                    .getString(R.string.selected, positions.size()));
        } else {
            adapter.setSelectionMode(false);
            selectionBar.setVisibility(View.GONE);
            adapter.setSelectedPositions(null);
        }
    }

    private void adjustPaddingForSheet(FrameLayout playerLayout) {
        Logger.log("StorageFileListFragment", "init behavior state %d", bottomSheet.getState());
        // Only an expanded sheet gets padding here; in other states the state callback sets it
        // when the sheet next changes.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(),
                    playerLayout.getMeasuredHeight()
            );
        }
    }

    /**
     * Entering selection mode captures the rows already selected, stops playback and collapses the
     * player, then publishes the selection and clears the playing item; leaving publishes null,
     * which updateSelectionCount turns into mode off.
     */
    public final void notifySelectionChanged(boolean selectionMode) {
        if (selectionMode) {
            List<ListItem> selected = new ArrayList<>();
            for (Integer selectedIndex : adapter.getSelectedPositions()) {
                selected.add(adapter.getItem(selectedIndex));
            }

            stopPlayback(true);

            viewModel.setDisplayedItems(selected);
            viewModel.setSelectedItem(null);
        } else {
            viewModel.setDisplayedItems(null);
        }
    }

    /**
     * Ids are sent in selected-position order; the selection is not cleared here but in
     * handleUiEvent when the view model reports EVENT_FINISHED.
     */
    public final void deleteSelectedRecords() {
        List<Long> selectedRecordIds = new ArrayList<>();

        List<Integer> positions = adapter.getSelectedPositions();

        for (int i = 0; i < positions.size(); i++) {
            selectedRecordIds.add(adapter.getItem(positions.get(i)).getId());
        }

        viewModel.deleteRecords(selectedRecordIds);
    }

    /**
     * Expands the player and starts the file, then records the tapped item so updateActiveIndex
     * highlights its row.
     */
    private void onItemClick(View view, long id, String path, int position) {
        expandItem(path);
        viewModel.setSelectedItem(adapter.getItem(position));
    }

    private void shareItem(ListItem listItem) {
        Context ctx = getContext();
        // A detached fragment has no context, so the share is skipped silently.
        if (ctx == null) return;

        if (!AppUtils.shareAudio(ctx, listItem.getPath(),
                listItem.getName(),
                listItem.getFormat())) {
            // shareAudio returning false is reported to the user with a toast.
            ToastUtils.show(ctx, R.string.please_select_record_to_share, Toast.LENGTH_LONG);
        }
    }

    /**
     * The dialog's view is not needed; the stored action is wrapped in a DeferredRewardCallback
     * and passed to the ad.
     */
    private void runShareAfterAuth(Runnable runnable, View view) {
        RewardedAdManager.getInstance()
                .show(getActivity(), new RewardedAdManager.DeferredRewardCallback(runnable));
    }

    private void openItemWith(ListItem listItem) {
        Context ctx = getContext();
        if (ctx == null) return;

        AppUtils.openAudioFile(ctx, listItem.getPath(),
                listItem.getName());
    }

    private void runOpenAfterAuth(Runnable runnable, View v) {
        RewardedAdManager.getInstance()
                .show(getActivity(), new RewardedAdManager.DeferredRewardCallback(runnable));
    }

    private void deleteItem(ListItem listItem, View v) {
        // Removes both the stored record and its file, addressed by id.
        viewModel.deleteRecordAndFile(listItem.getId());
    }

    private void renameItem(String oldName, long id, String newName) {
        // Empty input shows an error; a name equal to the old one ignoring case, e.g. "Speech" to
        // "speech", does nothing; otherwise playback stops and the sheet collapses before the view
        // model renames.
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.show(getContext(), R.string.error_rename, Toast.LENGTH_LONG);
        } else if (!oldName.equalsIgnoreCase(newName)) {
            stopPlayback(true);
            viewModel.renameItem(id, newName);
        }
    }

    /**
     * Playback always stops. The sheet is collapsed only when collapse is true.
     */
    public final void stopPlayback(boolean collapse) {
        viewModel.stopPlayback();

        if (collapse) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Dismiss callback for the rename dialog; dismissing takes no action.
     */
    public static void onRenameDismissed(DialogInterface dialog) {

    }

    /*********************************************************************************************
     * INTERNAL CLASSES
     *********************************************************************************************/

    public class LoadMoreListener extends EndlessScrollListener {

        /**
         * Accepts any layout manager type and hands it to EndlessScrollListener.
         */
        public <T extends RecyclerView.LayoutManager> LoadMoreListener(T list) {
            super(list);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            Logger.log("load more");
            viewModel.refresh();
        }
    }
}
