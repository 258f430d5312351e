/*
 * Shows one music group as a vertical list whose rows can be played, downloaded, selected or
 * deleted. onCreate reads the section index and the downloaded-only flag from the arguments and
 * gets a MusicViewModel for that index. onCreateView observes the view model's group LiveData, and
 * each emission builds a new MusicAdapter over the whole group or, when filtered, over its
 * completed HTTP downloads. Each adapter subscribes to the shared current-music and download-event
 * LiveData and redraws the rows those events touch. Each row picks its button state from the
 * downloader status and whether the final or temp file exists, and download clicks may pass
 * through a rewarded-ad prompt first.
 */
package app.alsalin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.SpeechApplication;
import com.mivonia.texttospeech.model.MusicModel;
import com.mivonia.texttospeech.model.MusicModelGroup;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import downloads.DownloadTracker;

import dialog.AlertDialogs;
import app.helper.DownloadStatusHelper;

import callback.MusicActivityCallback;

import org.mivonia.commonlibrary.model.ResourceModel;
import org.mivonia.commonlibrary.utils.TimeUtil;
import org.mivonia.commonlibrary.widget.progressbutton.AnimDownloadProgressButton;

import ads.RewardedAdManager;

import ui.binding.MusicItemBinding;
import ui.binding.SelectMusicBinding;

import format.FileSizeFormatter;

/**
 * Fragment containing a list of music models belonging to one group.
 * A new instance is provided via {@link #newInstance(int, boolean)}, specifying the section
 * number and whether to show the group filtered to only downloads or not.
 */
public class MusicGroupFragment extends Fragment {
    /**
     * Set in onCreateView, so it is null until the view exists; refreshList checks for that.
     */
    public SelectMusicBinding binding;
    public MusicViewModel     viewModel;
    /**
     * Read from the arguments in onCreate; when true, rows show a Delete button and the file size,
     * and clicking it removes the download instead of selecting.
     */
    public boolean            onlyDownloaded;

    /**
     * Inner class that reads the fragment's viewModel and onlyDownloaded, so it can only be built
     * after onCreate has set the view model.
     */
    public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
        /**
         * Either the group's own list or a filtered copy built in updateList.
         */
        public List<MusicModel> models;

        /**
         * Last value received from the current-music LiveData; rows are compared to it by
         * reference, not equals.
         */
        public MusicModel selectedModel;
        /**
         * Pixel sizes resolved in the constructor; the first row gets edgeMargin on top, the last
         * row gets it at the bottom, and rows before the last get itemMargin below.
         */
        public int edgeMargin = 0;
        public int itemMargin = 0;

        /**
         * One listener serves both the play and select buttons; onClick tells them apart by view
         * identity.
         */
        public class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public MusicItemBinding binding;
            public MusicModel       music;

            public MusicViewHolder(MusicItemBinding binding) {
                super(binding.getRoot());

                this.binding = binding;

                binding.btnPlay.setOnClickListener(this);
                binding.btnSelect.setOnClickListener(this);
            }

            /**
             * Wrapped as a Runnable so runAfterAd can either call it at once or defer it until an
             * ad rewards the user.
             */
            private void startDownload() {
                viewModel.download(music);
            }

            /**
             * The download runs only from AdConfirmListener.onRewardEarned, so dismissing the ad
             * early leaves the item undownloaded.
             */
            private void onAdConfirmed(Runnable runnable, View view) {
                RewardedAdManager.getInstance().show(requireActivity(), new AdConfirmListener(this, runnable));
            }

            /**
             * Does nothing, so choosing No closes the dialog without downloading.
             */
            public static void noOp(View v) {} // listener for the dialog's negative button

            /**
             * Holders are recycled, so bind first resets the shared fields, then sets the button
             * from the resource's path type and download state.
             */
            public void bind(final MusicModel model, boolean selected) {
                music = model;
                binding.getRoot().setSelected(selected);
                binding.tvName.setText(model.getMusicName());
                binding.tvDuration.setText(TimeUtil.formatDuration(false, model.getDuration()));
                // Resets state left by a previous item; the bind methods below then recolour and
                // relabel the button.
                binding.btnSelect.setEnabled(true);
                binding.tvSizeNum.setVisibility(View.GONE);

                // HTTP resources need a download; assets ship with the app and count as ready at
                // once.
                if (ResourceModel.PATH_TYPE.HTTP.getType().equals(music.getResourceModel().getPathType())) {

                    // In-flight states (pending, started, connected) draw progress from the
                    // downloader's soFar/total counts even before any file appears on disk.
                    int status = DownloadStatusHelper.getStatus(music.getResourceModel());
                    if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                        bindDownloadingState(status, FileDownloader.getImpl().getSoFar(music.getResourceModel().getDownloadId()), FileDownloader.getImpl().getTotal(music.getResourceModel().getDownloadId()), music.getResourceModel().getDownloadSize());
                    } else {
                        //  a finished or partial file is on disk
                        if (new File(music.getResourceModel().getDownloadPath()).exists() || new File(DownloadTracker.getTempPath(music.getResourceModel().getDownloadPath())).exists()) {
                            // With a final or temp file present, completed means ready, progress
                            // means still writing, and any other status (for example paused or
                            // error) shows Download with the partial counts.
                            if (status == FileDownloadStatus.completed) {
                                bindSelectedState(selected, music.getResourceModel().getDownloadSize());
                            } else if (status == FileDownloadStatus.progress) {
                                bindDownloadingState(status, FileDownloader.getImpl().getSoFar(music.getResourceModel().getDownloadId()), FileDownloader.getImpl().getTotal(music.getResourceModel().getDownloadId()), music.getResourceModel().getDownloadSize());
                            } else {
                                bindNotDownloadedState(status, FileDownloader.getImpl().getSoFar(music.getResourceModel().getDownloadId()), FileDownloader.getImpl().getTotal(music.getResourceModel().getDownloadId()), music.getResourceModel().getDownloadSize());
                            }
                            //  show download
                        } else {
                            // No file on disk at all, so progress is drawn as zero whatever the
                            // status says.
                            bindNotDownloadedState(status, 0L, 0L, music.getResourceModel().getDownloadSize());
                        }
                    }
                } else if (ResourceModel.PATH_TYPE.ASSETS.getType().equals(music.getResourceModel().getPathType())) {
                    // Asset items have no file size to show, hence 0; path types other than HTTP
                    // and ASSETS keep only the reset fields above.
                    bindSelectedState(selected, 0);
                }
            }

            /**
             * With an ad ready, asks the user first and downloads only after the reward; with none
             * ready, requests a load for next time and downloads straight away.
             */
            public final void runAfterAd() {
                Runnable startDownload = this::startDownload;
                if (RewardedAdManager.getInstance().isAdAvailable()) {
                    AlertDialogs.showDialog(requireActivity(), -1, getString(R.string.btn_ok), getString(R.string.btn_no), getString(R.string.advertisements), getString(R.string.show_download_music_ad), -1, true, view -> onAdConfirmed(startDownload, view), MusicViewHolder::noOp);

                } else {
                    RewardedAdManager.getInstance().loadAd();
                    startDownload.run();
                }
            }

            /**
             * Used for items that are playable now, either completed downloads or assets.
             */
            public void bindSelectedState(boolean selected, long downloadSize) {
                binding.btnSelect.setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.colorPrimaryVariant));
                binding.btnSelect.setProgressBtnBackgroundColor(getResources().getColor(R.color.colorPrimary));
                binding.btnSelect.setTextColor(getResources().getColor(R.color.colorOnPrimary));
                binding.btnSelect.setTextCoverColor(getResources().getColor(R.color.colorOnPrimary));
                binding.btnSelect.setState(AnimDownloadProgressButton.NORMAL);
                // In downloaded-only mode the button means Delete and the stored size is shown;
                // otherwise it toggles between Select and Unselect.
                if (onlyDownloaded) {
                    binding.btnSelect.setCurrentText(getString(R.string.delete));
                    binding.tvSizeNum.setVisibility(View.VISIBLE);
                    binding.tvSizeNum.setText(FileSizeFormatter.getInstance(SpeechApplication.getContext()).formatSize(downloadSize));
                } else {
                    binding.btnSelect.setCurrentText(getString(selected ? R.string.un_select : R.string.select));
                }
            }

            /**
             * status is not read here; only the two counts set the bar, and downloadSize sets the
             * size label.
             */
            public void bindDownloadingState(int status, long downloadedSize, long totalSize, long downloadSize) {
                binding.tvSizeNum.setVisibility(View.VISIBLE);
                binding.btnSelect.setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.colorPrimaryVariant));
                binding.btnSelect.setProgressBtnBackgroundColor(getResources().getColor(R.color.colorPrimary));
                binding.btnSelect.setTextColor(getResources().getColor(R.color.colorOnPrimary));
                binding.btnSelect.setTextCoverColor(getResources().getColor(R.color.colorOnPrimary));
                binding.btnSelect.setState(AnimDownloadProgressButton.DOWNLOADING);
                // Float division gives a percentage, e.g. 2,500,000 of 10,000,000 bytes gives
                // 25.0, passed on as 25; with both counts 0 the result is NaN, which the int cast
                // turns into 0.
                float percent = (float) downloadedSize / totalSize * 100;
                binding.btnSelect.setProgressText("", (int) percent);
                // Shows the resource's declared size, not the bytes received so far.
                binding.tvSizeNum.setText(FileSizeFormatter.getInstance(SpeechApplication.getContext()).formatSize(downloadSize));
            }

            /**
             * Greys the button and labels it Download; only downloadSize from the parameters is
             * used.
             */
            public void bindNotDownloadedState(int status, long downloadedSize, long totalSize, long downloadSize) {
                binding.btnSelect.setState(AnimDownloadProgressButton.NORMAL);
                binding.btnSelect.setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.navigation_default));
                binding.btnSelect.setProgressBtnBackgroundColor(getResources().getColor(R.color.grey_200_a70));
                binding.btnSelect.setTextColor(getResources().getColor(R.color.colorPrimary));
                binding.btnSelect.setTextCoverColor(getResources().getColor(R.color.colorPrimary));
                binding.btnSelect.setCurrentText(getString(R.string.download));
                binding.tvSizeNum.setVisibility(View.VISIBLE);
                binding.tvSizeNum.setText(FileSizeFormatter.getInstance(SpeechApplication.getContext()).formatSize(downloadSize));

            }

            /**
             * Play and select are told apart by comparing the clicked view with the two bound
             * buttons.
             */
            @Override
            public void onClick(View v) {
                if (v == binding.btnSelect) {
                    // In downloaded-only mode the click deletes: the host activity gets RESULT_OK,
                    // and the view model clears the file and reloads the group, dropping the row.
                    if (onlyDownloaded) {
                        Intent data = new Intent();
                        getActivity().setResult(Activity.RESULT_OK, data);
                        viewModel.removeMusic(music);
                        return;
                    }
                    // Status is read fresh at click time rather than from what bind drew.
                    int status = DownloadStatusHelper.getStatus(music.getResourceModel());
                    // A completed item toggles selection; clicking the selected item passes null,
                    // which clears the selection.
                    if (status == FileDownloadStatus.completed) {
                        //  select this music model
                        viewModel.setCurrentMusic((selectedModel == music) ? null : music);
                    } else if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                        // Pending, started and connected downloads are cancelled, deleting what
                        // was fetched.
                        viewModel.cancelDownload(music);
                    } else {
                        // With a file on disk, an active progress state cancels, while any other
                        // state restarts the download through the ad prompt.
                        if (new File(music.getResourceModel().getDownloadPath()).exists() || new File(DownloadTracker.getTempPath(music.getResourceModel().getDownloadPath())).exists()) {
                            if (status == FileDownloadStatus.progress) {
                                viewModel.cancelDownload(music);
                            } else {
                                runAfterAd();
                            }
                        } else {
                            // No file on disk, so the download starts, possibly after an ad.
                            runAfterAd();
                        }
                    }
                } else if (v == binding.btnPlay) {
                    // Play only works when the host activity implements MusicActivityCallback;
                    // otherwise the click is ignored.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MusicActivityCallback) {
                        ((MusicActivityCallback) activity).playSample(music);
                    }
                }
            }
        }

        /**
         * Marks both the old and the new selected row for redraw; the rebinds happen on the next
         * layout pass and so already see the new selectedModel.
         */
        private void onSelectedChanged(final MusicModel newModel) {
            if (selectedModel != null) {
                notifyItemChanged(models.indexOf(selectedModel));
            }

            notifyItemChanged(models.indexOf(newModel));
            selectedModel = newModel;
        }

        /**
         * Redraws every row whose resource has the download id in the event.
         */
        private void onDownloadChanged(ResourceModel resourceModel) {
            refreshDownloadItem(resourceModel);
        }

        public MusicAdapter(List<MusicModel> models) {
            this.models = models;

            // Observers are tied to the fragment's lifecycle, so they stop when the fragment is
            // destroyed. The previous adapter's observers are removed first, as it is discarded.
            viewModel.getCurrentMusic().removeObservers(MusicGroupFragment.this);
            viewModel.getResourceEvents().removeObservers(MusicGroupFragment.this);
            // Both LiveData instances come from the view model, the current-music one from the
            // shared music cache; observe delivers the current value once the fragment is started,
            // which sets selectedModel for the first bind.
            viewModel.getCurrentMusic().observe(MusicGroupFragment.this, (model) -> onSelectedChanged(model));
            viewModel.getResourceEvents().observe(MusicGroupFragment.this, (model) -> onDownloadChanged(model));
            // The dp resources are turned into pixels once per adapter rather than on each bind.
            edgeMargin = getResources().getDimensionPixelSize(R.dimen.dp15);
            itemMargin = getResources().getDimensionPixelSize(R.dimen.dp10);
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // attachToParent is false because the RecyclerView attaches item views itself.
            return new MusicViewHolder(MusicItemBinding.inflate(layoutInflater, parent, false));
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, int position) {
            MusicModel model = models.get(position);
            // Selection is decided by reference equality with selectedModel.
            holder.bind(model, model == selectedModel);
            // Layout params are changed only when they differ, so recycled rows that already hold
            // the right margins trigger no extra layout request.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // For three rows: row 0 gets top 15dp and bottom 10dp, row 1 top 0 and bottom 10dp,
            // row 2 top 0 and bottom 15dp; a single row takes this first branch, so its bottom is
            // 10dp.
            if (position == 0) {
                if (params.topMargin != edgeMargin || params.bottomMargin != itemMargin) {
                    params.topMargin = edgeMargin;
                    params.bottomMargin = itemMargin;
                    holder.itemView.setLayoutParams(params);
                }
            } else if (position == getItemCount() - 1) {
                // Last row: edge margin at the bottom and none on top.
                if (params.bottomMargin != edgeMargin || params.topMargin != 0) {
                    params.bottomMargin = edgeMargin;
                    params.topMargin = 0;
                    holder.itemView.setLayoutParams(params);
                }
            } else {
                // Middle rows: item spacing below only.
                if (params.bottomMargin != itemMargin || params.topMargin != 0) {
                    params.bottomMargin = itemMargin;
                    params.topMargin = 0;
                    holder.itemView.setLayoutParams(params);
                }
            }
        }

        /**
         * Scans the whole list and notifies every row sharing the download id, not only the first
         * match.
         */
        public void refreshDownloadItem(ResourceModel downModel) {
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).getResourceModel().getDownloadId() == downModel.getDownloadId()) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Runs on each emission of the group LiveData and replaces the adapter each time, so rows
     * always reflect the latest list.
     */
    private void updateList(TextView emptyView, RecyclerView recyclerView, MusicModelGroup listModel) {
        List<MusicModel> models;

        // The filtered copy keeps only HTTP items whose download is completed, so asset items
        // never appear here.
        if (onlyDownloaded) {
            models = new ArrayList<>();
            for (MusicModel model : listModel.getList()) {
                if (ResourceModel.PATH_TYPE.HTTP.getType().equals(model.getResourceModel().getPathType())) {
                    if (DownloadStatusHelper.getStatus(model.getResourceModel()) == FileDownloadStatus.completed) {
                        models.add(model);
                    }
                }
            }
        } else {
            // Unfiltered mode uses the group's list object itself, not a copy.
            models = listModel.getList();
        }

        // An empty or missing list hides the RecyclerView and shows the empty-text view.
        if (models == null || models.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The new adapter's constructor removes the previous adapter's observers before adding
            // its own.
            recyclerView.setAdapter(new MusicAdapter(models));
            //  scroll to current selected item
            MusicModel currentMusic = viewModel.getCurrentMusic().getValue();
            // Scrolls only when the selected music belongs to this list, so other pages keep their
            // position.
            if (currentMusic != null && models.contains(currentMusic)) {
                recyclerView.scrollToPosition(models.indexOf(currentMusic));
            }
        }
    }

    /**
     * Creates a new instance of the fragment given arguments.
     *
     * @param index          The section number the viewpager is assigning to this fragment.
     * @param onlyDownloaded Whether this fragment should show absolutely all songs in its group
     *                       or only the ones that have been downloaded.
     */
    public static MusicGroupFragment newInstance(int index, boolean onlyDownloaded) {
        // Arguments go in a Bundle, so the fragment system can restore them when it re-creates the
        // fragment.
        MusicGroupFragment fragment = new MusicGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        bundle.putBoolean(ARG_ONLY_DOWNLOADED, onlyDownloaded);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to index 1 when the fragment has no arguments.
        int selectedIndex = 1;

        if (getArguments() != null) {
            selectedIndex = getArguments().getInt(ARG_SECTION_NUMBER);
            onlyDownloaded = getArguments().getBoolean(ARG_ONLY_DOWNLOADED);
        }

        // The view model is scoped to this fragment and keyed by the index string, so it survives
        // configuration changes along with the fragment.
        viewModel = new ViewModelProvider(this).get(String.valueOf(selectedIndex), MusicViewModel.class);
        // The flag is set before the index because the group mapping reads onlyDownloaded when it
        // runs for that index.
        viewModel.setOnlyDownloaded(onlyDownloaded);
        viewModel.setSelectedIndex(selectedIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SelectMusicBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        RecyclerView recyclerView = binding.recyclerView;
        TextView emptyView = binding.emptyText;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Turning off change animations lets each progress-driven notifyItemChanged redraw the row
        // in place instead of cross-fading.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // Observing with the view lifecycle owner ties the subscription to this view, so a
        // re-created view does not add a second observer.
        viewModel.getGroups().observe(getViewLifecycleOwner(), (listModel) -> updateList(emptyView, recyclerView, listModel));

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Keys shared by newInstance and onCreate for the arguments Bundle.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_ONLY_DOWNLOADED = "only_downloaded";

    /**
     * Rebinds every row from current download and selection state; does nothing before the view
     * exists or while the empty view is shown, since no adapter is set then.
     */
    public void refreshList() {
        if (binding != null && binding.recyclerView != null && binding.recyclerView.getAdapter() != null) {
            binding.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
