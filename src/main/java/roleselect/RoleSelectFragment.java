/*
 * Shows one page of the role picker. newInstance packs the group index and four row-visibility
 * flags into the fragment's arguments; onCreate reads them back and fetches a RoleSelectViewModel
 * keyed by that index. onCreateView wires the search field to viewModel.setFilter and observes the
 * ViewModel: role lists go to showRoles, while selection and resource changes only redraw the
 * rows. Each RoleViewHolder.bind works out download progress from the role's resources and then
 * calls bindButton to choose the button's label and state. Button taps go to onSelectClicked,
 * whose branches follow the same status checks as bindButton.
 */
package roleselect;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.liulishuo.filedownloader.FileDownloader;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.activity.AppendRoleActivity;
import com.mivonia.texttospeech.activity.DownloadedRoleActivity;

import org.mivonia.commonlibrary.model.LanguageTypes;
import org.mivonia.commonlibrary.model.ResourceModel;
import org.mivonia.commonlibrary.model.RoleGender;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.commonlibrary.widget.progressbutton.AnimDownloadProgressButton;

import java.util.ArrayList;
import java.util.List;

import app.data.ServiceLocator;
import app.helper.DownloadStatusHelper;
import app.roleselect.RoleSelectViewModel;
import callback.MusicActivityCallback;
import format.FileSizeFormatter;
import ui.binding.RoleItemBinding;
import ui.binding.FragmentSelectRoleBinding;

/**
 * One page of the role picker: the roles of one group, filtered by the search text. A row plays
 * the role's sample, downloads or cancels its voice resources, and selects it (AppendRoleActivity
 * gets the role back instead). On DownloadedRoleActivity only roles with downloaded resources are
 * listed and the row button deletes them.
 */
public class RoleSelectFragment extends Fragment {
    /**
     * newInstance and onCreate both use these argument keys, so they must match. A missing key
     * reads back as false or 0.
     */
    private static final String ARG_GROUP = "group_index";
    private static final String ARG_GENDER = "show_gender";
    private static final String ARG_LANGUAGE = "show_language";
    private static final String ARG_DESCRIPTION = "show_description";
    private static final String ARG_PLAY = "show_play";

    /**
     * The binding is null before onCreateView and after onDestroyView, so code reached from
     * callbacks must check it.
     */
    public FragmentSelectRoleBinding binding;
    public RoleSelectViewModel viewModel;
    public RoleAdapter adapter;
    /**
     * Copied from the arguments in onCreate and read by every bind call, so a change applies only
     * to rows bound afterwards.
     */
    public boolean showGender, showLanguage, showDescription, showPlay;

    /**
     * The values travel in the arguments Bundle because the framework restores arguments when it
     * recreates a fragment through its no-argument constructor. Fields set directly here would be
     * lost.
     */
    public static RoleSelectFragment newInstance(int groupIndex, boolean showGender, boolean showLanguage,
                                                 boolean showDescription, boolean showPlay) {
        RoleSelectFragment fragment = new RoleSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP, groupIndex);
        args.putBoolean(ARG_GENDER, showGender);
        args.putBoolean(ARG_LANGUAGE, showLanguage);
        args.putBoolean(ARG_DESCRIPTION, showDescription);
        args.putBoolean(ARG_PLAY, showPlay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        showGender = args.getBoolean(ARG_GENDER);
        showLanguage = args.getBoolean(ARG_LANGUAGE);
        showDescription = args.getBoolean(ARG_DESCRIPTION);
        showPlay = args.getBoolean(ARG_PLAY);
        int groupIndex = args.getInt(ARG_GROUP);
        // The ViewModel is scoped to this fragment, so it outlives view recreation and
        // configuration changes. Its key is the group index as text, for example "2" for the third
        // page. setGroupIndex runs on every onCreate, including after recreation.
        viewModel = new ViewModelProvider(this).get(String.valueOf(groupIndex), RoleSelectViewModel.class);
        viewModel.setGroupIndex(groupIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSelectRoleBinding.inflate(inflater, container, false);
        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // With change animations off, the frequent notifyDataSetChanged calls during download
        // progress update rows in place instead of cross-fading them.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        adapter = new RoleAdapter();
        recyclerView.setAdapter(adapter);
        // Only afterTextChanged acts: every edit sends the whole current text, which may be empty,
        // to the ViewModel's filter.
        binding.searchView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewModel.setFilter(s.toString());
            }
        });
        // These observers are bound to the view lifecycle, so they stop at onDestroyView and are
        // registered again on the next onCreateView. Selection and resource changes redraw all
        // rows without reloading the list.
        viewModel.getRoles().observe(getViewLifecycleOwner(), this::showRoles);
        viewModel.getSelectedRole().observe(getViewLifecycleOwner(), role -> adapter.notifyDataSetChanged());
        viewModel.getResource().observe(getViewLifecycleOwner(), res -> adapter.notifyDataSetChanged());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public boolean isDownloadedScreen() {
        return getActivity() instanceof DownloadedRoleActivity;
    }

    /**
     * True for a role that has voice resources and all of them are on the device.
     */
    public static boolean hasDownloadedResources(RoleModel role) {
        // A null or empty resource array gives false, so roles without resources never appear on
        // the downloaded screen.
        return role.getModelResources() != null && role.getModelResources().length > 0
                && DownloadStatusHelper.isDownloaded(DownloadStatusHelper.getStatus(role));
    }

    /**
     * On the downloaded screen this builds a new list and leaves the ViewModel's list untouched.
     * For example, 5 roles with 2 fully downloaded shows 2 rows. An empty result swaps the list
     * for the empty text. If the selected role is among the shown rows, the list scrolls to it;
     * this test uses RoleModel.equals.
     */
    private void showRoles(List<RoleModel> roles) {
        if (binding == null) return;
        List<RoleModel> shown = roles;
        if (isDownloadedScreen()) {
            shown = new ArrayList<>();
            for (RoleModel role : roles) {
                if (hasDownloadedResources(role)) {
                    shown.add(role);
                }
            }
        }
        adapter.setRoles(shown);
        boolean empty = shown.isEmpty();
        binding.emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        RoleModel selected = viewModel.getSelectedRole().getValue();
        if (selected != null && shown.contains(selected)) {
            binding.recyclerView.scrollToPosition(shown.indexOf(selected));
        }
    }

    /**
     * Reloads this page's roles; pages without a view skip it.
     */
    public void refreshList() {
        // Pages whose view has not been created yet, or has been destroyed, are skipped. They load
        // fresh roles through their observers when their view is next created.
        if (binding != null && viewModel != null) {
            viewModel.refreshList();
        }
    }

    /**
     * The checks run in a set order. The downloading test must come before the not-downloaded
     * test, because a role still downloading is also not downloaded. In the other order, a tap
     * would queue the download again instead of cancelling it.
     */
    private void onSelectClicked(RoleModel role) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (isDownloadedScreen()) {
            viewModel.deleteRole(role);
            // RESULT_OK only tells the launching screen that roles were deleted; the activity
            // stays open.
            activity.setResult(Activity.RESULT_OK);
            return;
        }
        int status = DownloadStatusHelper.getStatus(role);
        if (DownloadStatusHelper.isDownloading(DownloadStatusHelper.getStatuses(role))) {
            viewModel.cancelDownloads(role);
            // Redrawing at once takes the buttons out of the downloading state.
            adapter.notifyDataSetChanged();
        } else if (!DownloadStatusHelper.isDownloaded(status)) {
            viewModel.queueDownloads(role);
        } else if (activity instanceof AppendRoleActivity) {
            ((AppendRoleActivity) activity).returnSelectedRole(role);
        } else {
            // Selection goes to the app-wide role cache, not to this page's ViewModel. The
            // selected-role observer then redraws the rows.
            ServiceLocator.getInstance().getRoleCache().selectRole(role);
        }
    }

    @SuppressWarnings("unchecked")
    private void onPlayClicked(RoleModel role) {
        // A host activity that does not implement MusicActivityCallback makes the play button do
        // nothing. The cast assumes RoleModel as the callback's type argument.
        if (getActivity() instanceof MusicActivityCallback) {
            ((MusicActivityCallback<RoleModel>) getActivity()).playSample(role);
        }
    }

    /**
     * setRoles keeps the given list object rather than a copy, and redraws every row.
     */
    public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.RoleViewHolder> {
        public List<RoleModel> roles = new ArrayList<>();

        public void setRoles(List<RoleModel> roles) {
            this.roles = roles;
            notifyDataSetChanged();
        }

        @Override
        public RoleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RoleViewHolder(RoleItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(RoleViewHolder holder, int position) {
            holder.bind(roles.get(position));
        }

        @Override
        public int getItemCount() {
            return roles.size();
        }

        public class RoleViewHolder extends RecyclerView.ViewHolder {
            public final RoleItemBinding binding;
            public RoleModel role;

            public RoleViewHolder(RoleItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                // The listeners are set once per holder and read the role field when clicked. A
                // recycled holder therefore acts on the role it was last bound to.
                binding.btnPlay.setOnClickListener(v -> onPlayClicked(role));
                binding.btnSelect.setOnClickListener(v -> onSelectClicked(role));
            }

            public void bind(RoleModel role) {
                this.role = role;
                binding.tvName.setText(role.getRoleName());
                binding.btnPlay.setVisibility(showPlay ? View.VISIBLE : View.GONE);

                LanguageTypes language = LanguageTypes.getLanguageByISO3(role.getLanguage());
                binding.tvLanguage.setText(language.getDisplayLanguage(requireContext()));
                binding.tvLanguage.setVisibility(showLanguage ? View.VISIBLE : View.GONE);
                binding.lineLanguage.setVisibility(showLanguage ? View.VISIBLE : View.GONE);

                binding.tvSex.setText(RoleGender.getValueByType(role.getGenderAndAgeDes()).getResId());
                binding.tvSex.setVisibility(showGender ? View.VISIBLE : View.GONE);

                // A finished resource counts its full size; any other resource counts the bytes
                // FileDownloader reports for its download id. Example: 10 MB downloaded plus 6 MB
                // of a 30 MB file gives soFar 16 MB and total 40 MB.
                long total = 0;
                long soFar = 0;
                if (role.getModelResources() != null) {
                    for (ResourceModel res : role.getModelResources()) {
                        total += res.getDownloadSize();
                        soFar += DownloadStatusHelper.isDownloaded(DownloadStatusHelper.getStatus(res))
                                ? res.getDownloadSize() : FileDownloader.getImpl().getSoFar(res.getDownloadId());
                    }
                }
                // When total is 0, as for a role without resources, the size texts stay hidden
                // even if showDescription is true.
                int descriptionVisibility = showDescription && total > 0 ? View.VISIBLE : View.GONE;
                FileSizeFormatter sizes = FileSizeFormatter.getInstance(requireContext());
                binding.tvSizeTitle.setVisibility(descriptionVisibility);
                binding.tvSizeNum.setVisibility(descriptionVisibility);
                binding.tvSizeTotalNum.setVisibility(descriptionVisibility);
                binding.tvSizeNum.setText(sizes.formatSize(soFar));
                binding.tvSizeTotalNum.setText(" / " + sizes.formatSize(total));

                bindButton(role, soFar, total);
            }

            /**
             * Colours are reset on every bind because the not-downloaded branch changes the
             * background and text colour. Without the reset, a recycled row would keep those
             * colours.
             */
            private void bindButton(RoleModel role, long soFar, long total) {
                int primary = getResources().getColor(R.color.colorPrimary);
                int onPrimary = getResources().getColor(R.color.colorOnPrimary);
                binding.btnSelect.setProgressBtnBackgroundColor(primary);
                binding.btnSelect.setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.colorPrimaryVariant));
                binding.btnSelect.setTextColor(onPrimary);
                binding.btnSelect.setTextCoverColor(onPrimary);
                if (isDownloadedScreen()) {
                    binding.btnSelect.setState(AnimDownloadProgressButton.NORMAL);
                    binding.btnSelect.setCurrentText(getString(R.string.delete));
                } else if (DownloadStatusHelper.isDownloading(DownloadStatusHelper.getStatuses(role))) {
                    binding.btnSelect.setState(AnimDownloadProgressButton.DOWNLOADING);
                    // soFar * 100 is computed as a long before the cast, and a total of 0 gives 0.
                    // Example: 16 MB of 40 MB gives 1600 / 40 = 40 %.
                    binding.btnSelect.setProgressText("", total > 0 ? (int) (soFar * 100 / total) : 0);
                } else if (!DownloadStatusHelper.isDownloaded(DownloadStatusHelper.getStatus(role))) {
                    binding.btnSelect.setState(AnimDownloadProgressButton.NORMAL);
                    binding.btnSelect.setProgressBtnBackgroundColor(getResources().getColor(R.color.grey_200_a70));
                    binding.btnSelect.setTextColor(primary);
                    binding.btnSelect.setCurrentText(getString(R.string.download));
                } else {
                    binding.btnSelect.setState(AnimDownloadProgressButton.NORMAL);
                    // The selected role is matched by reference here, while showRoles matches it
                    // with equals.
                    boolean selected = role == viewModel.getSelectedRole().getValue();
                    binding.btnSelect.setCurrentText(getString(selected ? R.string.role_selected : R.string.select));
                }
            }
        }
    }
}
