/*
 * Lists background music tracks in tabbed groups, previews a chosen track in an ExoPlayer shown in
 * a bottom sheet, and shows a banner ad. onCreate reads isDownloaded, which subclasses override to
 * list only downloaded tracks, then builds the player before the views, because setupViews
 * attaches that player to the player view. In the full list, the toolbar opens the downloaded
 * screen and refreshes the pager when that screen returns RESULT_OK. playSample, the
 * MusicActivityCallback method, picks a downloaded file, a cached asset copy or a remote URL for
 * the track. onPause, onResume and onDestroy drive the banner, and onDestroy also releases the
 * player.
 */
package com.mivonia.texttospeech.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.model.MusicModel;
import com.mivonia.texttospeech.model.MusicModelGroup;
import com.mivonia.texttospeech.model.MusicType;

import cache.CacheFactory;

import app.storage.StorageUtils;

import assets.Downloader;

import app.alsalin.ui.MusicPagerAdapter;

import java.io.File;
import java.util.List;

import app.helper.DownloadStatusHelper;

import callback.MusicActivityCallback;

import org.mivonia.commonlibrary.model.ResourceModel;

import ads.BannerAdManager;

import com.google.android.gms.ads.AdSize;

import toast.ToastUtils;

import app.data.ServiceLocator;

import databinding.SelectMusicBinding;

import logging.Logger;

public class SelectMusicActivity extends BaseAdActivity implements MusicActivityCallback<MusicModel> {
    public SelectMusicBinding binding;
    /**
     * Copied from isDownloaded in onCreate; when true, the downloaded link is hidden, and the
     * value is also passed to the pager adapter.
     */
    public boolean downloaded;
    public TabLayoutMediator tabLayoutMediator;
    public MusicPagerAdapter pagerAdapter;
    public AdView adView;
    /**
     * Must be set before createMediaSourceFactory runs, because that method reads this field.
     */
    public DataSource.Factory dataSourceFactory;
    public ExoPlayer player;

    /**
     * Assigned in setupViews; playSample expands it, so a preview needs setupViews to have run.
     */
    public BottomSheetBehavior<FrameLayout> bottomSheetBehavior;

    public static void start(Context context) {
        Intent intent = new Intent(context, SelectMusicActivity.class);
        context.startActivity(intent);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Uses the launcher registered in setupViews, so the result reaches DownloadResultCallback.
     */
    private void onDownloadedClicked(ActivityResultLauncher<Intent> downloadResultLauncher,
                                     View v) {
        downloadResultLauncher.launch(new Intent(this, DownloadedMusicActivity.class));
    }

    @Override
    public void playSample(MusicModel musicModel) {
        int downloadStatus = DownloadStatusHelper.getStatus(musicModel.getResourceModel());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Stopping halts any track still playing; with play-when-ready set, the new item starts as
        // soon as prepare has loaded it.
        player.stop();
        player.setPlayWhenReady(true);
        // play the downloaded copy
        if (downloadStatus == DownloadStatusHelper.COMPLETED) {
            player.setMediaItem(
                    MediaItem.fromUri(Uri.fromFile(new File(musicModel.getResourceModel().getDownloadPath()))));
        } else if (ResourceModel.PATH_TYPE.ASSETS.getType()
                                             .equals(musicModel.getResourceModel().getPathType())) {
            // Asset tracks are copied once into the cache folder for role-test-play and played
            // from that file; an asset path such as a/b.mp3 maps to role-test-play/a/b.mp3 and is
            // reused on later taps.
            File cacheFile = new File(StorageUtils.getCacheFile(this, "role-test-play"),
                    musicModel.getResourceModel().getPath());
            if (!cacheFile.exists()) {
                Downloader.copyFromAssets(this, musicModel.getResourceModel().getPath(),
                        cacheFile.getAbsolutePath());
            }
            player.setMediaItem(MediaItem.fromUri(Uri.fromFile(cacheFile)));
        } else {
            // Any other path is parsed as a URI, on the configured file host.
            player.setMediaItem(MediaItem.fromUri(Uri.parse(app.net.ServerUrls.fileUrl(musicModel.getResourceModel().getPath()))));
        }
        // prepare must follow setMediaItem; without it, the player stays idle and nothing plays.
        player.prepare();

    }

    /**
     * Hook for subclasses; the base screen lists every track, and onCreate reads the value once.
     */
    public boolean isDownloaded() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setupViews because the title, the downloaded link and the pager adapter all
        // depend on it.
        downloaded = isDownloaded();
        binding = SelectMusicBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initPlayer();
        setupViews();
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed and the player is stopped and released before super.onDestroy,
        // freeing the player's decoders and audio focus.
        BannerAdManager.getInstance().destroyBanner(adView);
        player.stop();
        player.release();
        super.onDestroy();

    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume.
        BannerAdManager.getInstance().pauseBanner(adView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BannerAdManager.getInstance().resumeBanner(adView);
    }

    public final void initPlayer() {
        dataSourceFactory = CacheFactory.create(this);
        player = new ExoPlayer.Builder(this).setMediaSourceFactory(createMediaSourceFactory()).build();
        player.addListener(new PlayerListener());
        player.addAnalyticsListener(new EventLogger());
        // Passing true lets the player manage audio focus, so it reacts when another app starts
        // playing sound.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
    }

    public final MediaSource.Factory createMediaSourceFactory() {
        return new DefaultMediaSourceFactory(this)
                .setDataSourceFactory(dataSourceFactory);
    }

    public final void setupViews() {
        // The groups and the current track come from the shared music cache; the current track is
        // null when nothing is set.
        List<MusicModelGroup> groups = ServiceLocator.getInstance().getMusicCache().getGroups();
        MusicModel currentPlay = ServiceLocator.getInstance().getMusicCache().getMusicLiveData().getValue();
        binding.toolbar.ivBack.setOnClickListener(this::onBackClicked);
        if (downloaded) {
            binding.toolbar.tvTitle.setText(R.string.title_activity_downloaded);
            binding.toolbar.tvRight.setVisibility(View.GONE);
        } else {
            // Registered only for the full list, during onCreate, since registerForActivityResult
            // must be called before the activity is started.
            ActivityResultLauncher<Intent> downloadResultLauncher =
                    registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                            new DownloadResultCallback());
            binding.toolbar.tvTitle.setText(R.string.title_activity_select_music);
            binding.toolbar.tvRight.setText(R.string.title_activity_downloaded);
            binding.toolbar.tvRight.setVisibility(View.VISIBLE);
            binding.toolbar.tvRight.setOnClickListener((v) -> {
                onDownloadedClicked(downloadResultLauncher, v);
            });
        }
        // The adapter and bindTabTitle use the same groups list, which keeps tab positions and
        // pages aligned.
        pagerAdapter = new MusicPagerAdapter(this, groups, downloaded);
        ViewPager2 pager = binding.viewPager;
        pager.setAdapter(pagerAdapter);
        // The two true flags make the mediator follow adapter changes and smooth-scroll when a tab
        // is tapped.
        tabLayoutMediator = new TabLayoutMediator(
                binding.tabLayout, pager, true, true,
                (tab, position) -> bindTabTitle(groups, tab, position));
        tabLayoutMediator.attach();
        // Opens the first group whose list contains the current track, compared with equals. For
        // example, a track in groups.get(2) selects tab 2; if no group contains it, tab 0 is used.
        if (currentPlay != null) {
            int tabIndex = 0;
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i)
                         .getList()
                         .contains(currentPlay)) {
                    tabIndex = i;
                    break;
                }
            }
            pager.setCurrentItem(tabIndex);
        }
        CardView bottomSheet = binding.bottomSheet;
        // Attaches the player built in initPlayer so the sheet shows its controls.
        binding.playerView.setPlayer(player);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                Logger.debug("SelectMusicActivity", "onStateChanged %d", newState);
                // keep the pager's content clear of the sheet unless it is collapsed
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // For example, a sheet measured at 300 px gives the pager 300 px of bottom
                    // padding while expanded, and 0 once it collapses.
                    pager.setPadding(pager.getPaddingLeft(), pager.getPaddingTop(),
                            pager.getPaddingRight(), 0);
                } else {
                    pager.setPadding(pager.getPaddingLeft(), pager.getPaddingTop(),
                            pager.getPaddingRight(), bottomSheet.getMeasuredHeight());
                }
            }
        });
        // The banner fills the width and wraps its height inside adContainer; the returned view is
        // kept for the pause, resume and destroy calls.
        adView = BannerAdManager.getInstance().createBanner(this, AdSize.FULL_BANNER, binding.adContainer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * position indexes groups directly, so the tab count must match the list the adapter was built
     * from.
     */
    public static void bindTabTitle(List<MusicModelGroup> groups, TabLayout.Tab tab, int position) {
        MusicModelGroup group = groups.get(position);
        // The group id maps to a MusicType, whose string resource becomes the tab label.
        tab.setText(MusicType.getValueByType(group.getGroupId()).getStrId());
    }

    /**
     * Reloads the pager's fragments only when the downloaded screen returns RESULT_OK; any other
     * result changes nothing.
     */
    public class DownloadResultCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                if (pagerAdapter != null) {
                    pagerAdapter.refreshFragments();
                }
            }
        }
    }

    public class PlayerListener implements Player.Listener {

        @Override
        public void onPlayerError(PlaybackException exception) {
            // Playback errors are shown as a long toast with the exception's message; the next
            // playSample call stops the player and loads a new item.
            ToastUtils.show(SelectMusicActivity.this, exception.getMessage(), Toast.LENGTH_LONG);

        }
    }
}
