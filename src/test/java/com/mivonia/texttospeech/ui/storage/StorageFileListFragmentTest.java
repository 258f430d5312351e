/*
 * Drives the Storage tab of MainActivity under Robolectric and checks what the list shows and what
 * each row action does to the saved records, their .wav files and their .txt files. Each test
 * seeds speeches through StorageTestData, then openTab builds the activity, switches the bottom
 * navigation to Storage, waits for the view model's storage thread with drain and lays the window
 * out so the RecyclerView binds rows. holder lays out again before every lookup, and moreAction
 * opens a row's more menu and fires one of its items. Work that ends on a background thread is
 * awaited with StorageTestData.waitFor, which idles the main looper between polls.
 */
package com.mivonia.texttospeech.ui.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.TestApp;
import com.mivonia.texttospeech.activity.MainActivity;
import com.mivonia.texttospeech.activity.SpeechInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ads.RewardedAdManager;
import app.data.ServiceLocator;
import app.storage.AppUtils;
import backend.BackendServer;
import recordings.Record;
import recordings.RecordRepository;
import recordings.RecordRepositoryImpl;

/** The Storage tab of MainActivity with three records saved on two days. */
@RunWith(RobolectricTestRunner.class)
public class StorageFileListFragmentTest {
    /**
     * Started on a new temporary folder for each test and stopped in tearDown.
     */
    private BackendServer backend;
    /**
     * Set by openTab; tests that never open the tab, such as deleteReportsAFileThatStays, leave
     * these null.
     */
    private MainActivity activity;
    private StorageFileListFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Runs before anything reaches ServiceLocator, so the repositories and FileProvider's
        // folder cache are rebuilt for this test's context instead of the previous test's.
        StorageTestData.resetStores();
        backend = TestApp.startBackend(java.nio.file.Files.createTempDirectory("files").toFile());
        TestApp.bindSpeechService();
    }

    @After
    public void tearDown() {
        // Stops this test's backend so the next setUp starts its own.
        backend.stop();
    }

    @Test
    public void emptyStorageShowsEmptyText() throws Exception {
        // Nothing is seeded, so the tab has no records to show.
        openTab();
        assertEquals(View.VISIBLE, fragment.binding.emptyText.getVisibility());
        assertEquals(View.GONE, fragment.binding.container.getVisibility());
    }

    @Test
    public void listsRecordsNewestFirstWithDayHeaders() throws Exception {
        // seedThree returns newest first, which is also the order the adapter is expected to list
        // them in.
        StorageTestData.seedThree();
        openTab();
        assertEquals(View.GONE, fragment.binding.emptyText.getVisibility());
        assertEquals(3, fragment.adapter.getItemCount());
        assertEquals("newest", holder(0).nameView.getText().toString());
        assertEquals("middle", holder(1).nameView.getText().toString());
        assertEquals("oldest", holder(2).nameView.getText().toString());
        // Row 0 opens today's group, row 1 ("middle", one hour before "newest") shares that day
        // and hides its header, and row 2 ("oldest", a day earlier) opens a new group.
        assertEquals(View.VISIBLE, holder(0).headerView.getVisibility());
        assertEquals(View.GONE, holder(1).headerView.getVisibility());
        assertEquals(View.VISIBLE, holder(2).headerView.getVisibility());
        // The two visible headers must name different days.
        assertFalse(holder(0).headerView.getText().toString().equals(holder(2).headerView.getText().toString()));
    }

    @Test
    public void tapPlaysTheRecordInTheBottomSheet() throws Exception {
        List<Record> records = StorageTestData.seedThree();
        openTab();
        // Taps the middle row, whose record is records.get(1).
        holder(1).contentView.performClick();
        // Lets the click's posted work run before the sheet state and the player are read.
        ShadowLooper.idleMainLooper();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, fragment.bottomSheet.getState());
        // The player's current item must point at the tapped record's audio file, as a file URI.
        assertEquals(Uri.fromFile(new File(records.get(1).getPath())),
                fragment.viewModel.getPlayer().getCurrentMediaItem().localConfiguration.uri);
        assertTrue(fragment.viewModel.getPlayer().getPlayWhenReady());
    }

    @Test
    public void starBookmarksAndUnbookmarksKeepingTheRecord() throws Exception {
        long id = StorageTestData.seedThree().get(0).getRecordId();
        // Read after seedThree so it is the same repository the records were saved through.
        RecordRepository repo = ServiceLocator.getInstance().getTtsRepository();
        openTab();
        holder(0).bookmarkButton.performClick();
        // The bookmark change completes off the main thread, so the test polls until the row
        // reflects it.
        StorageTestData.waitFor(() -> fragment.adapter.getItem(0).isBookmarked());
        // getRecord with true finds a record only while it is bookmarked, per these assertions;
        // with false it finds it either way.
        assertNotNull(repo.getRecord(id, true));

        // A second tap on the same star removes the bookmark.
        holder(0).bookmarkButton.performClick();
        StorageTestData.waitFor(() -> !fragment.adapter.getItem(0).isBookmarked());
        assertNull(repo.getRecord(id, true));
        assertNotNull("un-bookmark keeps the record", repo.getRecord(id, false));
        // All three rows remain, because removing a bookmark does not delete the record.
        assertEquals(3, fragment.adapter.getItemCount());
    }

    @Test
    public void renameMovesFileTextAndRecord() throws Exception {
        Record old = StorageTestData.seedThree().get(0);
        RecordRepository repo = ServiceLocator.getInstance().getTtsRepository();
        openTab();
        // Picks Rename from row 0's more menu, which shows the rename dialog read on the next
        // line.
        moreAction(0, R.id.menu_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.store_rename_input)).setText("renamed");
        // The positive button starts the rename with the text typed into the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The record is not bookmarked: the rename must still find it.
        StorageTestData.waitFor(() -> "renamed".equals(repo.getRecord(old.getRecordId(), false).getName()));
        Record renamed = repo.getRecord(old.getRecordId(), false);
        // The renamed audio stays in the same folder under the new name plus ".wav".
        File newFile = new File(new File(old.getPath()).getParentFile(), "renamed.wav");
        assertEquals(newFile.getAbsolutePath(), renamed.getPath());
        assertTrue(newFile.exists());
        assertFalse(new File(old.getPath()).exists());
        // The text file follows the audio's naming, the audio path with ".txt" appended.
        assertEquals(newFile.getAbsolutePath() + ".txt", renamed.getTtsText());
        assertTrue(new File(renamed.getTtsText()).exists());
        assertFalse(new File(old.getTtsText()).exists());
        // The list refreshes after the repository changes, so it gets its own wait.
        StorageTestData.waitFor(() -> "renamed".equals(fragment.adapter.getItem(0).getName()));
    }

    @Test
    public void deleteRemovesFileTextAndRecord() throws Exception {
        Record old = StorageTestData.seedThree().get(0);
        RecordRepository repo = ServiceLocator.getInstance().getTtsRepository();
        openTab();
        // Picks Delete from row 0's more menu, which shows a confirmation dialog.
        moreAction(0, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Three rows become two once the background delete finishes.
        StorageTestData.waitFor(() -> fragment.adapter.getItemCount() == 2);
        assertNull(repo.getRecord(old.getRecordId(), false));
        assertFalse(new File(old.getPath()).exists());
        assertFalse("the .txt goes with the file", new File(old.getTtsText()).exists());
        // "middle" moves up to position 0 after "newest" is removed.
        assertEquals("middle", fragment.adapter.getItem(0).getName());
    }

    /**
     * deleteFile reports false, rather than claiming success, when the file is still there
     * afterwards.
     */
    @Test
    public void deleteReportsAFileThatStays() {
        // The kernel refuses to unlink a /proc entry, whoever asks.
        assertFalse(ServiceLocator.getInstance().getFileRepository().deleteFile("/proc/self/status"));
    }

    @Test
    public void shareWithoutAdOpensSendChooserWithTheFileUri() throws Exception {
        Record record = StorageTestData.seedThree().get(0);
        openTab();
        // No rewarded ad is loaded, so sharing should open the chooser directly.
        assertFalse(RewardedAdManager.getInstance().isAdAvailable());
        moreAction(0, R.id.menu_share);
        // The chooser is the next activity start recorded on this activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("shared at once, no ad prompt", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file goes out as a content URI, the one AppUtils.getFileUri builds for the
        // record's path, and not as a file URI.
        assertEquals("content", uri.getScheme());
        assertEquals(AppUtils.getFileUri(activity, record.getPath()), uri);
        // The read grant lets the receiving app open that content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void infoOpensSpeechInfoWithTheItem() throws Exception {
        long id = StorageTestData.seedThree().get(0).getRecordId();
        openTab();
        // Picks Info from row 0's more menu.
        moreAction(0, R.id.menu_info);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeechInfoActivity.class.getName(), info.getComponent().getClassName());
        // The ListItem travels as a Serializable extra under "list_item" and must carry the chosen
        // record's id.
        assertEquals(id, ((ListItem) info.getSerializableExtra("list_item")).getId());
    }

    @Test
    public void longPressSelectsRowsAndDeletesThem() throws Exception {
        List<Record> records = StorageTestData.seedThree();
        RecordRepository repo = ServiceLocator.getInstance().getTtsRepository();
        openTab();
        // A long click on row 0 starts selection mode with that row selected.
        holder(0).contentView.performLongClick();
        ShadowLooper.idleMainLooper();
        layout();
        // In selection mode a plain tap on row 2 adds it to the selection instead of playing it.
        holder(2).contentView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, fragment.selectionBar.getVisibility());
        // Rows 0 and 2 are now selected.
        assertEquals(2, fragment.adapter.getSelectedPositions().size());

        // The multi-delete button asks for confirmation first, which the next line accepts.
        fragment.binding.btnDeleteMulti.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the shrink to one row and the selection bar hiding, since both follow the
        // background delete.
        StorageTestData.waitFor(() -> fragment.adapter.getItemCount() == 1 && fragment.selectionBar.getVisibility() == View.GONE);
        // Only the unselected "middle" row is left.
        assertEquals("middle", fragment.adapter.getItem(0).getName());
        assertNull(repo.getRecord(records.get(0).getRecordId(), false));
        assertNull(repo.getRecord(records.get(2).getRecordId(), false));
        assertFalse(new File(records.get(2).getPath()).exists());
        assertFalse(new File(records.get(2).getTtsText()).exists());
        // Selection mode ends once the selected rows are deleted.
        assertFalse(fragment.adapter.selectionMode);
    }

    @Test
    public void longPressByTouchStartsSelectionThatLastsPastRelease() throws Exception {
        StorageTestData.seedThree();
        openTab();
        View row = holder(0).contentView;
        // Both events share this down time, as MotionEvent expects for one gesture.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the main looper's clock 100 ms past the long-press timeout so the pending
        // long-press callback fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The release after the long press must not end the selection it started.
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.adapter.selectionMode);
        // Only the pressed row is selected.
        assertEquals(1, fragment.adapter.getSelectedPositions().size());
        assertEquals(View.VISIBLE, fragment.selectionBar.getVisibility());
    }

    @Test
    public void moreMenuOfARowMovedUpByADeleteActsOnThatRow() throws Exception {
        List<Record> records = StorageTestData.seedThree();
        openTab();
        moreAction(0, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After "newest" is removed, "oldest" moves from position 2 to position 1.
        StorageTestData.waitFor(() -> fragment.adapter.getItemCount() == 2);
        assertEquals("oldest", holder(1).nameView.getText().toString());
        // Row 1's menu must act on the record now shown there, so the id checked below is the
        // oldest record's, records.get(2).
        moreAction(1, R.id.menu_info);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the menu acted", info);
        assertEquals(records.get(2).getRecordId(), ((ListItem) info.getSerializableExtra("list_item")).getId());
    }

    @Test
    public void insertItemReportsOneRow() throws Exception {
        List<Record> records = StorageTestData.seedThree();
        // Built without any activity, so only the adapter's own notifications are checked.
        StorageAdapter adapter = new StorageAdapter(format.FileSizeFormatter.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication()));
        // Fills the adapter with "newest" and "middle" before the observer is registered, so this
        // initial load is not recorded.
        adapter.setItems(ListItemMapper.toListItems(records.subList(0, 2)), 0);
        List<int[]> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(new int[]{positionStart, itemCount});
            }
        });
        // Inserting "oldest" at position 1 should raise a single onItemRangeInserted(1, 1), not a
        // full refresh or a second event.
        adapter.insertItem(ListItemMapper.toListItem(records.get(2)), 1);
        assertEquals(1, inserted.size());
        assertEquals(1, inserted.get(0)[0]);
        assertEquals(1, inserted.get(0)[1]);
        // Two seeded rows plus the inserted one.
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void failedRenameRestoresFileAndText() throws Exception {
        Record old = StorageTestData.seedThree().get(0);
        // A repository whose record update fails, as a full disk or a locked database would.
        RecordRepositoryImpl real = (RecordRepositoryImpl) ServiceLocator.getInstance().getTtsRepository();
        // Set before the view model below is created; this subclass keeps the real data sources
        // but its updateRecord always reports failure.
        RecordRepositoryImpl.instance = new RecordRepositoryImpl(real.recordDataSource, real.trashDataSource,
                real.subscriptionDataSource, real.fileManager, real.settings) {
            @Override
            public boolean updateRecord(Record record) {
                return false;
            }
        };
        StorageViewModel viewModel = new StorageViewModel();
        // Renames the record to "other", which moves its files first and then fails on the record
        // update.
        viewModel.renameItem(old.getRecordId(), "other");
        // Waits for the rename queued on the view model's storage thread to finish.
        StorageTestData.drain(viewModel);
        File dir = new File(old.getPath()).getParentFile();
        assertTrue(new File(old.getPath()).exists());
        assertTrue("the .txt is moved back", new File(old.getTtsText()).exists());
        // Neither the new audio name nor its .txt may be left behind after the files are moved
        // back.
        assertFalse(new File(dir, "other.wav").exists());
        assertFalse(new File(dir, "other.wav.txt").exists());
        // Read through the real repository, because the record's name in the store must be
        // unchanged.
        assertEquals(old.getName(), real.getRecord(old.getRecordId(), false).getName());
        // No lifecycle owner clears this view model, so the test calls onCleared itself.
        viewModel.onCleared();
    }

    private void openTab() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the activity's start-up fragment work run before navigating.
        ShadowLooper.idleMainLooper();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.navigation_storage);
        // Runs the navigation to the Storage destination.
        ShadowLooper.idleMainLooper();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        // The NavHost's primary navigation fragment is the destination now on screen.
        fragment = (StorageFileListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Waits for the initial load posted to the storage thread, then lets its results reach the
        // main thread.
        StorageTestData.drain(fragment.viewModel);
        // Lays out once so the rows are bound before any holder is looked up.
        layout();
    }

    private void layout() {
        // Runs pending main-thread work first, so the layout sees the latest adapter contents.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Measures the decor view at an exact 1080x1920, so the RecyclerView has a real size and
        // creates holders for the rows it shows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private StorageAdapter.ItemViewHolder holder(int position) {
        layout();
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so a row that
        // is not laid out leads to a NullPointerException in the caller.
        return (StorageAdapter.ItemViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** Opens the row's "more" menu and picks the action. */
    private void moreAction(int position, int action) {
        // Opens the row's popup menu.
        holder(position).moreButton.performClick();
        // The popup just shown by the more button is the latest popup menu.
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener with the chosen item directly, instead of clicking a
        // view inside the popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(action));
        // Lets the action's posted main-thread work run before the caller checks its effects.
        ShadowLooper.idleMainLooper();
    }
}
