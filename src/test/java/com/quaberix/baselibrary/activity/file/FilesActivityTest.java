/*
 * Tests FilesActivity's remote browsing through a subclass whose callService answers with a fixed
 * two-level tree and records each requested folder. The test opens the root and taps the "menus"
 * folder, expecting the request "menus/" and a ".." row first. It taps the spreadsheet and expects
 * OfficeFileDownloaderActivity to start with the file's URL. It then taps ".." and expects a new
 * root request and a two-row list.
 */
package com.quaberix.baselibrary.activity.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.activity.models.ModelFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    /**
     * Anonymous ModelFiles entry; its URL is the name under /files/ on a local address, and the
     * viewer intent carries that URL.
     */
    static ModelFiles entry(String name, boolean directory, ModelFiles.FILE_TYPES type) {
        return new ModelFiles() {
            public String getName() { return name; }
            public String getURL() { return "http://127.0.0.1:8088/files/" + name; }
            public boolean isDirectory() { return directory; }
            public FILE_TYPES getFileType() { return type; }
        };
    }

    /** A caller's screen: lists a fixed remote tree and records the folders it is asked for. */
    public static class RemoteFilesActivity extends FilesActivity {
        /**
         * Folder arguments, in call order.
         */
        final List<String> requested = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            backData = entry("..", true, ModelFiles.FILE_TYPES.DIR);
            // Loads the root, whose folder is "", as soon as the screen is created.
            callService("");
        }

        @Override
        public void callService(String folder) {
            requested.add(folder);
            // An empty folder gives the root's folder and PDF; any other folder gives the single
            // spreadsheet.
            response = folder.isEmpty()
                    ? List.of(entry("menus", true, ModelFiles.FILE_TYPES.DIR), entry("prices.pdf", false, ModelFiles.FILE_TYPES.PDF))
                    : List.of(entry("week.xls", false, ModelFiles.FILE_TYPES.XLS));
            // List.of is unmodifiable, so the adapter receives a mutable copy.
            setRecyclerView(new ArrayList<>(response));
        }
    }

    /**
     * Sends a down and an up at the row's centre so RecyclerView's own touch handling sees a tap;
     * idling first makes sure the rows are laid out.
     */
    private static void tap(RemoteFilesActivity activity, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        View child = activity.mRecyclerView.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Reads the file name shown in the given child row.
     */
    private static String rowName(RemoteFilesActivity activity, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.mRecyclerView.getChildAt(row).findViewById(R.id.library_file_name)).getText().toString();
    }

    @Test
    public void tappingFolders_browsesWithBackRow_andTappingFileOpensViewer() {
        RemoteFilesActivity activity = Robolectric.buildActivity(RemoteFilesActivity.class).setup().get();
        assertEquals("menus", rowName(activity, 0));

        tap(activity, 0);
        // The folder path is the name with a trailing slash, "menus/".
        assertEquals(List.of("", "menus/"), activity.requested);
        assertEquals("..", rowName(activity, 0));
        assertEquals("week.xls", rowName(activity, 1));

        tap(activity, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfficeFileDownloaderActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8088/files/week.xls", viewer.getStringExtra("url"));

        tap(activity, 0);
        // The ".." row asks for the root again with "".
        assertEquals(List.of("", "menus/", ""), activity.requested);
        // Two rows means the root listing has no back row.
        assertEquals(2, activity.mAdapter.getItemCount());
    }
}
