/*
 * Abstract screen for picking a voice role. It builds an ExoPlayer whose media is fetched through
 * the data source factory from CacheFactory, a ViewPager2 of role groups, a bottom-sheet player
 * controller and a banner ad. Subclasses use the abstract isShow* flags and getScreenTitle to
 * decide what the header and each role item show. onCreate inflates the binding and calls
 * initPlayer before initViews, because initViews hands the player to the controller view.
 * playSample expands the sheet and streams a sample for the chosen role. The lifecycle callbacks
 * pause, resume and destroy the banner, and onDestroy also releases the player.
 */
package com.mivonia.texttospeech.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.util.EventLogger;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.model.RoleModelGroup;

import cache.CacheFactory;

import com.google.android.gms.ads.AdSize;

import app.storage.FileUtils;

import roleselect.RoleSelectAdapter;

import app.data.ServiceLocator;

import ads.BannerAdManager;

import java.util.List;

import callback.MusicActivityCallback;

import org.mivonia.commonlibrary.model.RoleModel;

import ui.binding.SelectRoleBinding;

import logging.Logger;

public abstract class BaseSelectRoleActivity extends BaseAdActivity implements MusicActivityCallback<RoleModel> {
    /**
     * Assigned in onCreate before initPlayer or initViews runs; everything in initViews reads its
     * views.
     */
    public SelectRoleBinding binding;
    /**
     * Created in initPlayer and released in onDestroy, so it cannot be used after the activity is
     * destroyed.
     */
    public ExoPlayer player;
    public AdView adView;
    /**
     * Attached to the bottomMusicPlay card in initViews; playSample dereferences it, so samples
     * can only be played after initViews.
     */
    public BottomSheetBehavior<FrameLayout> bottomSheetBehavior;
    /**
     * Null until initViews builds it, which is why ActivityResultHandler checks it before
     * refreshing.
     */
    public RoleSelectAdapter adapter;
    /**
     * Must be assigned before createMediaSourceFactory runs, since that method reads the field at
     * call time.
     */
    public DataSource.Factory cacheDataSourceFactory;

    /**
     * The isShow* flags reach RoleSelectAdapter's constructor in the order gender, language,
     * description, play button, not in the order declared here.
     */
    public abstract boolean isShowPlayButton();

    public abstract boolean isShowLanguage();

    public abstract boolean isShowGender();

    public abstract boolean isShowDescription();

    /**
     * When true, initViews registers a result launcher and shows a header action that opens
     * DownloadedRoleActivity; when false the action is hidden and nothing is registered.
     */
    public abstract boolean isShowDownloadedButton();

    public abstract String getScreenTitle();

    private void onCloseClicked(View view) {
        finish();
    }

    public final MediaSource.Factory createMediaSourceFactory() {
        return new DefaultMediaSourceFactory(this)
                .setDataSourceFactory(cacheDataSourceFactory);
    }


    /**
     * The cache factory is created first because createMediaSourceFactory, called inside the
     * builder chain, reads it.
     */
    public final void initPlayer() {

        cacheDataSourceFactory = CacheFactory.create(this);
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(createMediaSourceFactory()).build();
        player.addListener(new PlayerEventListener());
        player.addAnalyticsListener(new EventLogger());
        // The true flag makes ExoPlayer handle audio focus itself, so playback reacts when another
        // app takes focus.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
    }

    public final void initViews() {
        binding.headerTitle.ivBack.setOnClickListener(this::onCloseClicked);
        binding.headerTitle.tvTitle.setText(getScreenTitle());

        ActivityResultLauncher<Intent> launcher;
        if (isShowDownloadedButton()) {
            // registerForActivityResult must be called before the activity reaches STARTED,
            // otherwise it throws; this holds only because initViews runs from onCreate.
            launcher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultHandler());
            binding.headerTitle.tvRight.setText(R.string.title_activity_downloaded);
            binding.headerTitle.tvRight.setVisibility(View.VISIBLE);
            binding.headerTitle.tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launcher.launch(new Intent(BaseSelectRoleActivity.this, DownloadedRoleActivity.class));
                }
            });
        } else {
            binding.headerTitle.tvRight.setVisibility(View.GONE);
        }
        // Role groups and the currently selected role both come from the shared role cache; the
        // LiveData may have no value yet.
        List<RoleModelGroup> roleGroups = ServiceLocator.getInstance().getRoleCache().getRoleGroups();
        RoleModel model = ServiceLocator.getInstance().getRoleCache().getRoleLiveData().getValue();
        adapter = new RoleSelectAdapter(this, roleGroups,
                isShowGender(),
                isShowLanguage(),
                isShowDescription(),
                isShowPlayButton());
        ViewPager2 viewPager = binding.viewPager;
        viewPager.setAdapter(adapter);
        // Opens the pager on the first group that contains the current role: with groups [A, B, C]
        // and the role in B, position becomes 1. If no group contains it, the pager stays on group
        // 0.
        int position = 0;
        for (int i = 0; i < roleGroups.size(); i++) {
            if (roleGroups.get(i).getRoles().contains(model)) {
                position = i;
                break;
            }
        }
        viewPager.setCurrentItem(position);

        CardView bottomMusicPlay = binding.bottomMusicPlay;
        // initPlayer must already have run, or the controller would receive a null player.
        binding.playerController.setPlayer(player);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomMusicPlay);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Logger.debug("BaseSelectRoleActivity", "onStateChanged %d", newState);
                // Keep the pager content clear of the player sheet unless it is collapsed
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    viewPager.setPadding(viewPager.getPaddingLeft(),
                            viewPager.getPaddingTop(), viewPager.getPaddingRight(),
                            0);
                } else {
                    // Uses the sheet's measured height at the moment the state changes as the
                    // bottom padding.
                    viewPager.setPadding(viewPager.getPaddingLeft(),
                            viewPager.getPaddingTop(), viewPager.getPaddingRight(),
                            bottomSheet.getMeasuredHeight());
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The returned AdView is kept so onPause, onResume and onDestroy can pass the same banner
        // back to the manager.
        adView = BannerAdManager.getInstance().createBanner(this,
                AdSize.BANNER,
                binding.adContainer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void playSample(RoleModel item) {
        // Stopping first drops any sample still playing; with play-when-ready set, playback starts
        // by itself once prepare has buffered the new item.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        player.stop();
        player.setPlayWhenReady(true);
        // Sample URL is the server files base plus "/test_voice/" plus the role id run through
        // FileUtils.appendExtension with "mp3".
        String audioUrl = app.net.ServerUrls.files() + "/test_voice/" + FileUtils.appendExtension(item.getId(), "mp3");
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(audioUrl));

        player.setMediaItem(mediaItem);
        player.prepare();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SelectRoleBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initPlayer();
        initViews();
    }


    @Override
    public void onDestroy() {
        // The banner is torn down and the player released before super.onDestroy; the player is
        // unusable afterwards.
        BannerAdManager.getInstance().destroyBanner(adView);
        player.stop();
        player.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed only after super.onResume,
        // mirroring the lifecycle order.
        BannerAdManager.getInstance().pauseBanner(adView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BannerAdManager.getInstance().resumeBanner(adView);
    }

    // Relies on the default no-op callbacks of Player.Listener.
    public class PlayerEventListener implements Player.Listener {
    }

    /**
     * Receives the result of DownloadedRoleActivity; only RESULT_OK triggers an adapter refresh,
     * and any other code is ignored.
     */
    public class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                if (adapter != null) {
                    adapter.refresh();
                }
            }
        }
    }
}
