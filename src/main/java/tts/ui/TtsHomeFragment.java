/*
 * Inflates the TTS home layout, routes four tappable rows to other screens and keeps one text line
 * in step with the selected role. onCreateView is the only place listeners are attached: three
 * rows start activities and one opens the TelleRio dialog through the parent fragment manager. The
 * role line is fed by the shared role LiveData from ServiceLocator. It is observed with the view
 * lifecycle owner, so updates stop when the view is destroyed.
 */
package tts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.mivonia.texttospeech.activity.DownloadOfflineTTSActivity;
import com.mivonia.texttospeech.activity.MainActivity;
import com.mivonia.texttospeech.activity.SelectRoleActivity;

import app.tellerio.TelleRioFragment;

import org.mivonia.commonlibrary.model.LanguageTypes;
import org.mivonia.commonlibrary.model.RoleModel;

import app.data.ServiceLocator;

import ui.binding.OutTtsSettingBinding;

/**
 * Offline TTS home dashboard and navigation hub
 */
public class TtsHomeFragment extends Fragment {

    public OutTtsSettingBinding binding;

    /**
     * Opens the role-selection screen for TTS
     */
    private void openRoleSelectionFromHome(View v) {
        SelectRoleActivity.start(getContext());
    }

    /**
     * Opens the offline TTS voice download screen
     */
    private void openOfflineTtsDownload(View v) {
        DownloadOfflineTTSActivity.start(requireActivity());
    }

    /**
     * Shows the TTS usage/help dialog
     */
    private void openTtsUsage(View v) {
        TelleRioFragment.show(getParentFragmentManager());
    }

    /**
     * Launches the app main activity
     */
    private void openMainActivity(View v) {
        // Builds an explicit intent from the host activity; requireActivity throws
        // IllegalStateException if the fragment is detached when the row is tapped.
        Intent intent = new Intent(requireActivity(), MainActivity.class);
        requireActivity().startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = OutTtsSettingBinding.inflate(inflater, container, false);
        binding.downloadVoice.setOnClickListener(this::openOfflineTtsDownload);
        binding.llRole.setOnClickListener(this::openRoleSelectionFromHome);
        binding.llOpenMain.setOnClickListener(this::openMainActivity);
        // Held as a final local so the anonymous observer below can write to it directly.
        final TextView roleDetail = binding.tvRoleDetail;
        binding.llTelleRio.setOnClickListener(this::openTtsUsage);
        ServiceLocator.getInstance().getRoleCache().getRoleLiveData().observe(getViewLifecycleOwner(),
                new Observer<RoleModel>() {
                    @Override
                    public void onChanged(RoleModel roleModel) {
                        // The role's language array is resolved to a LanguageTypes entry and shown
                        // as name, a dash, then the display language, so a role named Narrator
                        // yields "Narrator - " followed by the localized language name.
                        String[] language = roleModel.getLanguage();
                        LanguageTypes languageTypes = LanguageTypes.getLanguageByISO3(language);
                        String name = roleModel.getRoleName();
                        roleDetail.setText(String.format("%s - %s", name,
                                languageTypes.getDisplayLanguage(getContext())));
                    }
                });
        return binding.getRoot();
    }
}
