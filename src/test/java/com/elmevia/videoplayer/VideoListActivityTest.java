/*
 * Runs VideoListActivity under Robolectric against a MediaStoreProvider registered for
 * MediaStore.AUTHORITY, which each test fills through insert before launching. The helpers read
 * the laid-out rows, drive the long-press menu and its confirmation dialog, check the VIEW intent
 * that a choice starts, and count rows straight in the provider. Tests cover order and size text,
 * the empty view, tapping, the menu, confirmed deletes and a delete pending across recreation.
 */
package com.elmevia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import mediastore.MediaStoreProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    private MediaStoreProvider mLibrary;
    /**
     * Set by launch and kept so a test can recreate the activity and reach the new instance
     * through get.
     */
    private ActivityController<VideoListActivity> mController;

    @Before
    public void setUp() {
        // A new provider is registered before each test, and its unnamed database lives in memory,
        // so every test starts with an empty library.
        mLibrary = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Inserts one mp4 video straight into the provider and returns the row id taken from the item
     * URI that insert returns.
     */
    private long addVideo(String title, long size) {
        ContentValues values = new ContentValues();
        values.put(Video.Media.TITLE, title);
        values.put(Video.Media.SIZE, size);
        values.put(Video.Media.MIME_TYPE, "video/mp4");
        return ContentUris.parseId(mLibrary.insert(Video.Media.EXTERNAL_CONTENT_URI, values));
    }

    private VideoListActivity launch() {
        mController = Robolectric.buildActivity(VideoListActivity.class).setup();
        return mController.get();
    }

    /** Each row's title and size, as the list shows them. */
    private static List<String> rows(VideoListActivity activity) {
        // Only the child views currently laid out are read, so this sees the rows the list has
        // drawn, in screen order.
        ListView list = activity.getListView();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            result.add(((TextView) row.findViewById(R.id.title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.size)).getText());
        }
        return result;
    }

    /**
     * Long-clicks the row laid out at position and returns the shadow of the newest alert dialog,
     * which the test expects to be the menu that click opened.
     */
    private static ShadowAlertDialog longPress(VideoListActivity activity, int position) {
        activity.getListView().getChildAt(position).performLongClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the click and the list's requery on the change, which wait on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent assertWatchStarted(VideoListActivity activity, long id) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://media/external/video/media/" + id, intent.getDataString());
        return intent;
    }

    private int libraryCount() {
        // Queries the provider directly rather than through the activity, so it counts the rows
        // really left in the table; the cursor is closed on return.
        try (Cursor cursor = mLibrary.query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void listsEveryVideoByTitleWithItsSizeInBinaryUnits() {
        // Rows go in out of order and must come back sorted by title. A size exactly at a unit
        // boundary stays in the smaller unit (1024 gives "1024 bytes", GB gives "1024MB"), while
        // larger sizes are truncated into the next unit (1025 gives "1KB", 1572864 gives "1MB", 3
        // GB plus 1 gives "3GB").
        addVideo("Echo", 3 * VideoListActivity.GB + 1);
        addVideo("Alpha", 1024);
        addVideo("Delta", VideoListActivity.GB);
        addVideo("Bravo", 1025);
        addVideo("Charlie", 1572864);

        assertEquals(Arrays.asList("Alpha 1024 bytes", "Bravo 1KB", "Charlie 1MB", "Delta 1024MB",
                "Echo 3GB"), rows(launch()));
    }

    @Test
    public void showsNoVideosOnceTheQueryHasAnswered() {
        // No video is added, so the empty view must be visible once the activity's query returns
        // no rows.
        View empty = launch().findViewById(android.R.id.empty);

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No videos", ((TextView) empty).getText().toString());
    }

    @Test
    public void tapWatchesThatVideoInThePlayer() {
        addVideo("Alpha", 1);
        long id = addVideo("Bravo", 1);
        VideoListActivity activity = launch();
        ListView list = activity.getListView();

        // Position 1 is Bravo because rows are sorted by title; its adapter id is passed as a real
        // tap would.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        Intent intent = assertWatchStarted(activity, id);
        // resolveType asks the provider's getType, which yields the "video/mp4" stored by
        // addVideo; with that type set, resolveActivity matches the intent as the system would and
        // must pick the player activity.
        intent.setDataAndType(intent.getData(), intent.resolveType(activity));
        assertEquals(VideoPlayerActivity.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void longPressOffersWatchAndDeleteUnderTheTitle() {
        addVideo("Alpha", 1);
        long id = addVideo("Bravo", 1);
        VideoListActivity activity = launch();

        ShadowAlertDialog menu = longPress(activity, 1);
        assertEquals("Bravo", menu.getTitle().toString());
        assertEquals("Watch", menu.getAdapter().getItem(0).toString());
        assertEquals("Delete", menu.getAdapter().getItem(1).toString());

        menu.clickOnItem(0);
        assertWatchStarted(activity, id);
    }

    @Test
    public void deleteRemovesTheVideoOnlyOnceConfirmed() {
        addVideo("Alpha", 1);
        addVideo("Bravo", 1);
        VideoListActivity activity = launch();

        // Menu item 1 is Delete, which only opens a confirmation; cancelling it must leave both
        // rows.
        longPress(activity, 0).clickOnItem(1);
        assertEquals("Delete this video?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, libraryCount());

        // Position 0 is Alpha, so confirming removes it, and because press idles the looper the
        // list has already requeried down to Bravo.
        longPress(activity, 0).clickOnItem(1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, libraryCount());
        assertEquals(Arrays.asList("Bravo 1 bytes"), rows(activity));
    }

    @Test
    public void pendingDeleteSurvivesRecreationThatClosesTheOldList() {
        addVideo("Alpha", 1);
        addVideo("Bravo", 1);
        // Chooses Delete for Bravo, then keeps the old list's cursor to check that recreation
        // closes it.
        longPress(launch(), 1).clickOnItem(1);
        Cursor listed = ((CursorAdapter) mController.get().getListAdapter()).getCursor();

        mController.recreate();
        assertTrue(listed.isClosed());
        // Android shows a managed dialog again after recreation; Robolectric's showDialog keeps
        // none to restore, so the test does that step.
        mController.get().showDialog(VideoListActivity.DIALOG_DELETE_CONFIRMATION);
        // Confirming on the new instance must delete Bravo, the video chosen before recreation,
        // leaving Alpha as the only row.
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Alpha 1 bytes"), rows(mController.get()));
        assertEquals(1, libraryCount());
    }
}
