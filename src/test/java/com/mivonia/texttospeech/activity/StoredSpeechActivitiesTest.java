/*
 * Checks two screens against three seeded storage records: the details screen of one saved speech,
 * and the audio picker that other apps reach through a GET_CONTENT request for audio. Each test
 * starts from freshly reset stores holding the same three records, so list positions and expected
 * texts line up with that seed. The picker tests drive the activity's view model until it settles,
 * lay out the window so list rows get bound, click rows and header buttons, and then read the
 * result the activity hands back.
 */
package com.mivonia.texttospeech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.texttospeech.ui.storage.ListItem;
import com.mivonia.texttospeech.ui.storage.StorageTestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.storage.AppUtils;
import com.mivonia.texttospeech.ui.storage.ListItemMapper;
import recordings.Record;

/** The details screen of a saved speech, and the audio picker other apps start. */
@RunWith(RobolectricTestRunner.class)
public class StoredSpeechActivitiesTest {
    /**
     * The seeded records, in the order the seed returns them; index 0 is the one whose details
     * read "newest".
     */
    private List<Record> records;

    @Before
    public void setUp() throws Exception {
        // Clears the stores before seeding so records left by an earlier test don't shift list
        // positions or counts.
        StorageTestData.resetStores();
        records = StorageTestData.seedThree();
    }

    @Test
    public void speechInfoShowsDetailsAndCopiesPlainText() {
        ListItem item = ListItemMapper.toListItem(records.get(0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeechInfoActivity.class)
                .putExtra("list_item", item);
        SpeechInfoActivity info = Robolectric.buildActivity(SpeechInfoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("newest", info.mBinding.txtName.getText().toString());
        assertEquals("Joanna", info.mBinding.txtRole.getText().toString());
        assertEquals("1.5", info.mBinding.txtSpeechSpeed.getText().toString());
        assertEquals("1.2", info.mBinding.txtSpeechPitch.getText().toString());
        assertEquals("Rain", info.mBinding.txtMusic.getText().toString());
        assertEquals("wav", info.mBinding.txtFormat.getText().toString());
        assertEquals(records.get(0).getPath(), info.mBinding.txtLocation.getText().toString());
        // Size and creation time depend on the file and the clock, so only their presence is
        // checked.
        assertFalse(info.mBinding.txtSize.getText().toString().isEmpty());
        assertFalse(info.mBinding.txtCreated.getText().toString().isEmpty());
        assertEquals("<p>Hello <b>newest</b></p>", info.mBinding.txtSpeech.getHtml());
        // The player must already hold a media item for the record's file once setup and the idle
        // main looper have run.
        assertNotNull("the player gets the file", info.player.getCurrentMediaItem());

        // The copy icon puts plain text on the clipboard: the HTML "<p>Hello <b>newest</b></p>"
        // becomes "Hello newest", with its tags dropped.
        info.mBinding.ivCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello newest", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void getContentAudioReturnsTheChosenRecordUri() throws Exception {
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        // Resolving through the package manager proves the manifest routes an openable audio
        // GET_CONTENT request to AudioSelectActivity.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0);
        assertEquals(AudioSelectActivity.class.getName(), resolved.activityInfo.name);

        AudioSelectActivity picker = Robolectric.buildActivity(AudioSelectActivity.class, request).setup().get();
        // The list is filled from the view model, so its pending work has to run before the rows
        // can be counted.
        StorageTestData.drain(picker.viewModel);
        layout(picker);
        assertEquals(3, picker.adapter.getItemCount());
        // The expected header pattern for the seeded records: a header shows on rows 0 and 2 and
        // is hidden on row 1.
        assertEquals(View.VISIBLE, holder(picker, 0).headerText.getVisibility());
        assertEquals(View.GONE, holder(picker, 1).headerText.getVisibility());
        assertEquals(View.VISIBLE, holder(picker, 2).headerText.getVisibility());
        // The confirm button stays disabled until a row is chosen, and choosing row 1 enables it.
        assertFalse(picker.binding.commonHeader.tvRight.isEnabled());

        holder(picker, 1).contentView.performClick();
        assertTrue(picker.binding.commonHeader.tvRight.isEnabled());
        picker.binding.commonHeader.tvRight.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries the file URI that AppUtils.getFileUri builds for record 1's path,
        // plus a read grant so the calling app can open it.
        assertEquals(AppUtils.getFileUri(picker, records.get(1).getPath()), result.getData());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void backFromThePickerCancels() throws Exception {
        // This request has no OPENABLE category, so the back button is checked on a plain audio
        // GET_CONTENT request.
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
        AudioSelectActivity picker = Robolectric.buildActivity(AudioSelectActivity.class, request).setup().get();
        StorageTestData.drain(picker.viewModel);
        picker.binding.commonHeader.ivBack.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    /**
     * Forces a measure and layout pass at an exact 1080 by 1920 size after running pending
     * main-thread work, so the RecyclerView binds holders for the positions that fit.
     */
    private static void layout(Activity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Lays out again before each lookup, because findViewHolderForAdapterPosition finds only
     * holders that are attached after layout, and returns null for a position that is not on
     * screen.
     */
    private static AudioSelectActivity.AudioViewHolder holder(AudioSelectActivity picker, int position) {
        layout(picker);
        RecyclerView.ViewHolder holder = picker.recyclerView.findViewHolderForAdapterPosition(position);
        return (AudioSelectActivity.AudioViewHolder) holder;
    }
}
