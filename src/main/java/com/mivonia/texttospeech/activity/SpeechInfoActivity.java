/*
 * Shows the details of one saved speech item that arrives as an intent extra under "list_item":
 * its settings and file facts as labels, its text rendered read-only in a RichEditor, and an
 * ExoPlayer for its audio when it has a file path. onCreate inflates the binding, reads the extra
 * and then calls setupViews, which hides the content and stops if there is no item. initPlayer has
 * to run before the controller is given the player. htmlContent is filled once in setupViews and
 * later read by the copy button. onDestroy releases the player only when one was built.
 */
package com.mivonia.texttospeech.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import org.jsoup.Jsoup;

import ui.binding.SpeechInfoBinding;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.ui.storage.ListItem;

import format.FileSizeFormatter;

import java.io.File;
import java.util.Locale;

import jp.wasabeef.richeditor.RichEditor;

import cache.CacheFactory;

import app.storage.FileUtils;

import toast.ToastUtils;

/**
 * 文本详情
 */
public class SpeechInfoActivity extends BaseActivity {

    /**
     * Inflated in onCreate before setupViews, which reads its views.
     */
    public SpeechInfoBinding mBinding;
    /**
     * Stays null when the extra is absent, and setupViews then hides the content.
     */
    public ListItem item;
    /**
     * Built only when the item has a non-empty path; otherwise it stays null, which onDestroy
     * checks for.
     */
    public ExoPlayer player;
    /**
     * Set in initPlayer before createMediaSourceFactory reads it.
     */
    public DataSource.Factory cacheDataSourceFactory;
    /**
     * Text shown in the editor; the copy button strips its markup before copying.
     */
    public String htmlContent;

    public static void start(Context context, ListItem item) {
        Intent intent = new Intent(context, SpeechInfoActivity.class);
        // The key must match the one onCreate reads back with getSerializable.
        intent.putExtra("list_item", item);
        context.startActivity(intent);
    }

    public final void setupViews() {
        mBinding.headerTitle.ivBack.setOnClickListener(this::onBackClick);
        mBinding.headerTitle.tvTitle.setText(R.string.info);
        View container = mBinding.container;
        RichEditor richEditor = mBinding.txtSpeech;

        // INVISIBLE keeps the layout space; returning here also leaves the copy button without a
        // listener.
        if (item == null) {
            container.setVisibility(View.INVISIBLE);
            return;
        }
        // The audio is a local file, so its Uri comes from the path; prepare starts loading before
        // the user presses play.
        if (!TextUtils.isEmpty(item.getPath())) {
            initPlayer();
            mBinding.playerController.setPlayer(player);
            MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(new File(item.getPath())));
            player.setMediaItem(mediaItem);
            player.prepare();
        }
        mBinding.txtName.setText(item.getName() == null ? "" : item.getName());
        mBinding.txtRole.setText(item.getTtsRoleName() == null ? "" : item.getTtsRoleName());
        // Speed is stored scaled by 100, so 150 shows as "1.5"; Locale.ENGLISH keeps the decimal
        // point a dot on every device locale.
        mBinding.txtSpeechSpeed.setText(String.format(Locale.ENGLISH, "%.1f", item.getTtsSpeed() / 100f));
        mBinding.txtSpeechPitch.setText(String.format(Locale.ENGLISH, "%.1f", item.getTtsPitch() / 100f));
        // The music row appears only when both the id and the name are non-empty; otherwise its
        // title and value are both hidden.
        if (!TextUtils.isEmpty(item.getTtsMusicId()) && !TextUtils.isEmpty(item.getTtsMusicName())) {
            mBinding.txtMusic.setText(item.getTtsMusicName());
        } else {
            mBinding.txtMusicTitle.setVisibility(View.GONE);
            mBinding.txtMusic.setVisibility(View.GONE);
        }

        mBinding.txtFormat.setText(item.getFormat() == null ? "" : item.getFormat());
        mBinding.txtDuration.setText(item.getDurationStr() == null ? "" : item.getDurationStr());
        mBinding.txtSize.setText(FileSizeFormatter.getInstance(this).formatSize(item.getSize()));
        mBinding.txtLocation.setText(item.getPath() == null ? "" : item.getPath());
        mBinding.txtCreated.setText(item.getCreateTimeStr() == null ? "" : item.getCreateTimeStr());

        // 设置未加载时的颜色
        richEditor.setBackgroundColor(getResources().getColor(R.color.transparent));
        // 设置编辑区域的字体大小
        richEditor.setEditorFontSize(18);
        // 设置编辑区域的字体颜色
        richEditor.setEditorFontColor(getResources().getColor(R.color.textColorPrimary));
        // 设置输入编辑框不可编辑
        richEditor.setInputEnabled(false);

        richEditor.setHighlightColors(getResources().getColor(R.color.colorOnPrimary), getResources().getColor(R.color.colorPrimary));
        richEditor.setRoleColors(getResources().getColor(R.color.textColorPrimary), getResources().getColor(R.color.colorPrimary));
        richEditor.setDelayColors(getResources().getColor(R.color.edit_background), getResources().getColor(R.color.colorPrimary));

        // Lets the read-only editor scroll inside scrolling parents.
        richEditor.setOnTouchListener(this::onEditorTouch);

        // Read once here and kept for the copy button.
        htmlContent = resolveHtml(item.getTtsTextPath());
        richEditor.setHtml(htmlContent);

        mBinding.ivCopy.setOnClickListener(this::onCopyClick);
    }

    /**
     * Copies the visible text without tags; the clip label is the item name, or "" when it has
     * none.
     */
    private void onCopyClick(View view) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        if (htmlContent != null) {
            // Jsoup parses the HTML and body().text() joins its text nodes, so "<p>Hi</p>" copies
            // as "Hi".
            String string = Jsoup.parse(htmlContent).body().text();
            ClipData mClipData = ClipData.newPlainText(item.getName() == null ? "" : item.getName(), string);
            cm.setPrimaryClip(mClipData);
            ToastUtils.show(this, R.string.copy_success, Toast.LENGTH_LONG);
        }
    }

    /**
     * While the finger is down or moving, parents are asked not to take the gesture, so the editor
     * keeps the scroll; on ACTION_UP they may intercept again.
     */
    private boolean onEditorTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mBinding.txtSpeech.requestDisallowInterceptTouchEvent(false);
        } else {
            mBinding.txtSpeech.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false leaves the event to the editor's own touch handling.
        return false;
    }

    /**
     * Returns "" when there is no text path; otherwise it returns the file's text, or the path
     * string itself when the read gives null.
     */
    public final String resolveHtml(String ttsTextPath) {
        if (ttsTextPath == null) {
            return "";
        }
        // Reads item.getTtsTextPath() rather than the parameter; setupViews passes that same
        // value.
        String content = FileUtils.readFileText(item.getTtsTextPath());
        return content == null ? ttsTextPath : content;

    }


    /**
     * Routes every data source through the cache factory, so it must be called after
     * cacheDataSourceFactory is assigned.
     */
    public final MediaSource.Factory createMediaSourceFactory() {
        return new DefaultMediaSourceFactory(this)
                .setDataSourceFactory(cacheDataSourceFactory);
    }

    public final void initPlayer() {

        cacheDataSourceFactory = CacheFactory.create(this);

        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(createMediaSourceFactory())
                .build();
        player.addListener(new PlayerListener());
        player.addAnalyticsListener(new EventLogger());
        // Passing true tells ExoPlayer to handle audio focus itself, pausing when another app
        // takes it.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
    }

    private void onBackClick(View view) {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = SpeechInfoBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        Bundle bundle = getIntent().getExtras();
        // Without the key, item stays null and setupViews hides the details.
        if (bundle != null && bundle.containsKey("list_item")) {
            item = (ListItem) bundle.getSerializable("list_item");
        }
        setupViews();
    }

    @Override
    public void onDestroy() {
        // The player only exists when the item has an audio path
        if (player != null) {
            // release frees the player's resources; it is not used after this.
            player.stop();
            player.release();
        }
        super.onDestroy();
    }

    /**
     * Surfaces playback failures, such as an unreadable audio file, as a long toast.
     */
    public class PlayerListener implements Player.Listener {
        @Override
        public void onPlayerError(PlaybackException error) {
            ToastUtils.showError(SpeechInfoActivity.this, error.getMessage(), Toast.LENGTH_LONG);
        }
    }
}
