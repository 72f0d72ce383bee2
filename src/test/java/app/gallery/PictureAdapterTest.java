/*
 * Robolectric tests that write files under the device storage path on the host disk, launch
 * DrawerActivity and drive its PictureAdapter through the view holders: download row and button,
 * share row and button, tapping an item, the download counter and copyPath. A test seeds statuses
 * with status(), builds the activity with start(), fetches bound rows with holder(), then checks
 * files, broadcasts, started intents and toasts through Robolectric shadows. setUp and tearDown
 * bracket each test so that only the storage folders it created are removed afterwards.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dreamrevive.statussaver.R;
import com.dreamrevive.statussaver.activity.DrawerActivity;
import com.dreamrevive.statussaver.activity.ImageViewerActivity;
import com.dreamrevive.statussaver.utils.DownloadCounter;
import com.dreamrevive.statussaver.utils.MediaSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs each job from the launcher activity over statuses folders on this machine's own disk. */
@RunWith(RobolectricTestRunner.class)
public class PictureAdapterTest {

    private static final File ROOT = new File("/storage/emulated/0");
    /**
     * Same order as DrawerActivity's folders, so the index passed to status() is the item's type.
     */
    private static final String[] STATUSES = {
            "WhatsApp/Media/.Statuses", "GBWhatsApp/Media/.Statuses", "WhatsApp Business/Media/.Statuses"};
    /**
     * Saved copies are expected under this folder, in one subfolder per type.
     */
    private static final String SAVED = "/storage/emulated/0/WhatsAppStatusesDir/Media/";
    /**
     * The top-level folders that tests or the adapter may create under ROOT; setUp checks each
     * one.
     */
    private static final String[] TOP_DIRS = {"WhatsApp", "GBWhatsApp", "WhatsApp Business", "WhatsAppStatusesDir"};

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private DrawerActivity activity;
    private final List<File> written = new ArrayList<>();

    // Robolectric does not sandbox java.io: only the folders that this test makes are removed.
    @Before
    public void setUp() {
        // A folder that already exists is left alone, so a developer's own statuses are never
        // deleted.
        for (String dir : TOP_DIRS) {
            if (!new File(ROOT, dir).exists()) {
                written.add(new File(ROOT, dir));
            }
        }
    }

    @After
    public void tearDown() {
        // Resets Glide's singleton so the next test does not reuse loaders bound to a finished
        // activity.
        Glide.tearDown();
        for (File dir : written) {
            delete(dir);
        }
        // Afterwards ROOT and each of its parents are deleted while deletion succeeds; File.delete
        // fails on a non-empty directory, so the walk stops at the first ancestor that still holds
        // something.
        for (File dir = ROOT; dir != null && dir.delete(); dir = dir.getParentFile()) { }
    }

    @Test
    public void showsTheStatusesOfEachFolderWithTheirPictures() throws IOException {
        status(0, "a.jpg");
        status(1, "b.jpg");
        status(2, "c.jpg");
        RecyclerView list = start();
        // One item per seeded file, three folders with one file each.
        assertEquals(3, list.getAdapter().getItemCount());
        // Only the first row's picture is awaited; it proves the adapter hands the file to Glide.
        awaitPicture(holder(0).picture);
    }

    @Test
    public void downloadRowCopiesIntoTheTypesFolderAndCounts() throws IOException {
        File a = status(0, "a.jpg");
        status(1, "b.jpg");
        status(2, "c.jpg");
        start();
        // Rows 0, 1 and 2 hold the type 0, 1 and 2 files, given the folder-by-folder order.
        for (int i = 0; i < 3; i++) {
            holder(i).downloadLayout.performClick();
        }
        assertTrue(new File(SAVED + "WhatsApp/a.jpg").isFile());
        // The type 1 copy goes into a folder named GWAActivity, as the assertion expects.
        assertTrue(new File(SAVED + "GWAActivity/b.jpg").isFile());
        assertTrue(new File(SAVED + "WhatsAppBusiness/c.jpg").isFile());
        assertTrue(ShadowToast.showedToast(a.getPath()));
        assertTrue(ShadowToast.showedToast("Picture Saved"));
        // Three downloads leave the counter at 3, and its toast is the last one shown.
        assertEquals("3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadButtonSavesAndScansPicturesAndVideos() throws IOException {
        status(0, "a.jpg");
        status(1, "b.mp4");
        start();
        holder(0).downloadButton.performClick();
        holder(1).downloadButton.performClick();
        List<Intent> scans = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Exactly one media scanner broadcast is expected per download, for the picture and for
        // the video alike.
        assertEquals(2, scans.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(0).getAction());
        assertEquals(SAVED + "WhatsApp/a.jpg", scans.get(0).getData().getPath());
        assertEquals(SAVED + "GWAActivity/b.mp4", scans.get(1).getData().getPath());
        for (Intent scan : scans) {
            assertTrue(new File(scan.getData().getPath()).isFile());
        }
        // Two actions, so the counter toast reads "2".
        assertEquals("2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensAChooserForThePictureOrVideo() throws IOException {
        File a = status(0, "a.jpg");
        File b = status(1, "b.mp4");
        start();
        holder(0).shareLayout.performClick();
        // The row share is checked on the picture; the button share is checked on the video below.
        assertShared("image/jpg", a);
        holder(1).shareButton.performClick();
        assertShared("video/mp4", b);
        assertEquals("2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherFilesAreCountedButNeitherSavedByTheButtonNorShared() throws IOException {
        // status() writes JPEG bytes even here, so the adapter is expected to decide by the .txt
        // extension rather than by content.
        status(0, "a.txt");
        start();
        holder(0).downloadButton.performClick();
        holder(0).shareLayout.performClick();
        holder(0).shareButton.performClick();
        assertFalse(new File(SAVED + "WhatsApp/a.txt").exists());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // None of the three clicks saved, scanned or shared anything, yet each one counted, giving
        // "3".
        assertEquals("3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensTheViewerOnThePicture() throws IOException {
        status(0, "a.jpg");
        File b = status(2, "b.jpg");
        start();
        // Position 1 holds the type 2 file, since folder 1 is empty here.
        holder(1).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(b.getPath(), open.getStringExtra("image"));
        // The "type" extra carries the folder type of b, 2, as a string.
        assertEquals("2", open.getStringExtra("type"));
        assertEquals("1", open.getStringExtra("atype"));
        // The viewer is built from the very intent the adapter started, to check it shows the
        // picture.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        awaitPicture(viewer.findViewById(R.id.image_viewer));
    }

    @Test
    public void countTurnsPastMaxCountAndReachesEachSaverOnce() throws IOException {
        start();
        PictureAdapter adapter = (PictureAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        List<String> received = new ArrayList<>();
        // The same saver is added twice; the four received entries for four recordDownload calls
        // show it is notified only once per call.
        MediaSaver saver = (counter, context) -> received.add(counter);
        adapter.addSaver(saver);
        adapter.addSaver(saver);

        adapter.recordDownload();
        assertEquals("1", DownloadCounter.getSavedCount(activity));
        // Stored count goes 1, set to 6, then 7, then wraps to "0", then 1; the saver receives 1,
        // 7, 7 and 1, so the call that wraps still passes 7 on.
        adapter.saveCount(6);
        adapter.recordDownload();
        adapter.recordDownload();
        assertEquals("0", DownloadCounter.getSavedCount(activity));
        adapter.recordDownload();
        assertEquals(List.of("1", "7", "7", "1"), received);
        // One toast per recordDownload call.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPathCopiesAFolderTreeAndLeavesNothingOnAFailure() throws IOException {
        File dir = temp.newFolder("dir");
        write(new File(dir, "a.jpg"), "aa");
        write(new File(dir, "sub/b.mp4"), "bb");
        File target = temp.newFolder("target");
        // An empty list is enough, since copyPath works only on the two paths it is given.
        PictureAdapter adapter = new PictureAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());

        adapter.copyPath(dir.getPath(), target.getPath());
        // The source folder is copied as a whole under target, keeping its subfolder; both files
        // hold two bytes.
        assertEquals(2, new File(target, "dir/a.jpg").length());
        assertEquals(2, new File(target, "dir/sub/b.mp4").length());
        adapter.copyPath(new File(temp.getRoot(), "missing").getPath(), target.getPath());
        // Two toasts are expected over both calls, and nothing named after the missing source
        // appears in target.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(new File(target, "missing").exists());
    }

    private RecyclerView start() {
        activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        return activity.findViewById(R.id.recycler_view);
    }

    private PictureAdapter.PictureHolder holder(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Scrolling and idling the main looper runs a layout pass, so the holder is bound before
        // it is looked up; otherwise findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (PictureAdapter.PictureHolder) list.findViewHolderForAdapterPosition(position);
    }

    private void assertShared(String type, File file) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // Glide decodes off the main thread and posts the result to the paused main looper.
    private static void awaitPicture(ImageView view) {
        // Up to 500 rounds of 10 ms, about five seconds, before the drawable is declared missing.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull(view.getDrawable());
    }

    private static File status(int type, String name) throws IOException {
        File file = new File(ROOT, STATUSES[type] + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 JPEG at quality 90 gives Glide a file it can decode, whatever extension
            // the name has.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Uses the default charset; with ASCII text such as "aa" the file is two bytes long.
            out.write(text.getBytes());
        }
    }

    /**
     * Depth first: children go before their folder, because File.delete fails on a non-empty
     * directory.
     */
    private static void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
