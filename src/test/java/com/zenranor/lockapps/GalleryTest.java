/*
 * Tests the hidden-media store under AppLock on external storage. It covers camera capture into
 * it, the gallery of folders, the photo and video viewers with share, export, move and trash,
 * importing photos from a media-store album, and restoring or deleting from trash. Tests write
 * real files under the Robolectric storage root, click views, and then check which files remain
 * along with the intents, dialogs and toasts produced. setUp makes AsyncTask work run inline, so a
 * click followed by an idle of the main looper leaves file changes complete. One test swaps in its
 * own executor to observe a move before its copy runs. The Media provider answers MediaStore
 * queries from rows that the test adds.
 */
package com.zenranor.lockapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jsibbold.zoomage.ZoomageView;
import com.zenranor.lockapps.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The external storage directory of the current test; every relative path such as
     * AppLock/Image is resolved against it.
     */
    File root;

    @Before
    public void setUp() throws Exception {
        root = Environment.getExternalStorageDirectory();
        // FileProvider keeps the storage root of the first test in a static cache; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Runs each AsyncTask's background work on the calling thread as soon as it is executed.
        // Results posted back to the main thread still need the looper to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * An 8x8 red bitmap compressed as JPEG at quality 90, a small image that viewers and import
     * can decode.
     */
    static byte[] jpegBytes() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    File write(String rel, byte[] data) throws Exception {
        File f = new File(root, rel);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    File jpeg(String rel) throws Exception {
        return write(rel, jpegBytes());
    }

    /**
     * 3000 zero bytes. Video content is only copied, never decoded, and the export test checks
     * that the copy keeps these 3000 bytes.
     */
    File video(String rel) throws Exception {
        return write(rel, new byte[3000]);
    }

    String[] list(String rel) {
        String[] names = new File(root, rel).list();
        // File.list gives null for a missing path or a plain file, so an empty array stands in for
        // "nothing there" and length checks still work.
        return names == null ? new String[0] : names;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity with that action or class name, past any others. */
    static Intent next(Activity a, String what) {
        // Reads this activity's queue of started intents, dropping intents that don't match. It
        // throws when nothing matches, so a missing start fails right at the search.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (what.equals(i.getAction())
                    || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + what);
    }

    static <T extends Activity> T open(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Opens the activity of that class that from most recently queued, passing along its extras.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return open(cls, next(from, cls.getName()));
    }

    static <T extends Activity> T view(Class<T> cls, File f) {
        // Viewers take the hidden file's path in the "id" extra.
        return open(cls, new Intent().putExtra("id", f.getPath()));
    }

    static Dialog click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        // ShadowDialog returns the latest dialog shown by anything, so if the click shows none, an
        // earlier dialog comes back.
        return ShadowDialog.getLatestDialog();
    }

    static void checkShare(Activity a, String type) {
        a.findViewById(R.id.shar_btb).performClick();
        // Share wraps an ACTION_SEND in a chooser, and the stream must be a content uri from the
        // app's FileProvider authority rather than a file path.
        Intent send = next(a, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenranor.lockapps.provider", uri.getAuthority());
    }

    @Test
    public void captureSavesPhotosAndAimsVideosIntoTheVault() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Each row holds a screen, its photo button id and its video button id; both screens must
        // behave the same.
        Object[][] screens = {{main, R.id.cam_btn, R.id.video_btn}, {gallery, R.id.action_c, R.id.action_b}};
        for (Object[] s : screens) {
            Activity a = (Activity) s[0];
            a.findViewById((int) s[1]).performClick();
            Intent photo = next(a, MediaStore.ACTION_IMAGE_CAPTURE);
            Uri out = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // the camera writes its photo to the given uri
            shadowOf(a.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(jpegBytes()));
            // A successful capture leaves exactly one .sjpg file in AppLock/Image.
            shadowOf(a).receiveResult(photo, Activity.RESULT_OK, null);
            String[] images = list("AppLock/Image");
            assertEquals(1, images.length);
            assertTrue(images[0].endsWith(".sjpg"));
            // Deleting the hidden photo, and later the emptied folders, leaves storage as it was
            // for the next step and the next screen.
            assertTrue(new File(root, "AppLock/Image/" + images[0]).delete());
            // the public entry the camera wrote to goes once the photo is hidden, or when it is cancelled
            a.findViewById((int) s[1]).performClick();
            Intent cancelled = next(a, MediaStore.ACTION_IMAGE_CAPTURE);
            shadowOf(a).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
            // Both the uri of the kept photo and the uri of the cancelled capture must have been
            // deleted from the resolver.
            assertTrue(shadowOf(a.getContentResolver()).getDeletedUris()
                    .containsAll(Arrays.asList(out, cancelled.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));

            a.findViewById((int) s[2]).performClick();
            Uri video = next(a, MediaStore.ACTION_VIDEO_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("com.zenranor.lockapps.provider", video.getAuthority());
            // Unlike the photo, the video is recorded straight into the app's provider, at a .smp4
            // name under AppLock/Video.
            assertTrue(video.getPath(), video.getPath().matches(".*/AppLock/Video/[^/]+\\.smp4"));
            // the camera app records into the given uri, on a fresh storage
            try (OutputStream o = a.getContentResolver().openOutputStream(video)) {
                o.write(new byte[] {1, 2, 3});
            }
            File recorded = new File(root, "AppLock/Video/" + video.getLastPathSegment());
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(recorded.toPath()));
            assertTrue(recorded.delete() && recorded.getParentFile().delete());

            // where AppLock can't be made the camera is not opened
            assertTrue(new File(root, "AppLock/Image").delete() && new File(root, "AppLock").delete());
            // A plain file named AppLock stops the folders from being created.
            File blocked = write("AppLock", new byte[0]);
            // Clearing the queue means the null check below sees only what this click started.
            shadowOf(a).clearNextStartedActivities();
            a.findViewById((int) s[2]).performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals("Storage not available", ShadowToast.getTextOfLatestToast());
            assertTrue(blocked.delete());
        }
    }

    @Test
    public void galleryListsFoldersMakesNewOnesAndOpensOne() throws Exception {
        // Only subfolders of AppLock/Folder become tiles, so the loose AppLock/Image/b.sjpg is not
        // counted and the grid holds one.
        File inFolder = jpeg("AppLock/Folder/Trip/a.sjpg");
        jpeg("AppLock/Image/b.sjpg");
        GalleryActivity g = open(GalleryActivity.class, new Intent());
        GridView grid = g.findViewById(R.id.recycle_view);
        assertEquals(1, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("Trip", ((TextView) tile.findViewById(R.id.folder_name)).getText().toString());

        tile.performClick();
        CameraActivity c = follow(g, CameraActivity.class);
        // The folder's tile opens CameraActivity with the absolute paths of that folder's files.
        assertEquals(Arrays.asList(inFolder.getAbsolutePath()), c.filePaths);

        Dialog d = click(g, R.id.action_a);
        ((EditText) d.findViewById(R.id.text_pass)).setText(" Work ");
        d.findViewById(R.id.pla_btn).performClick();
        assertTrue(new File(root, "AppLock/Folder/Work").isDirectory());
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(g.fileNames.contains("Work"));
    }

    @Test
    public void hiddenFilesOpenInTheirViewer() throws Exception {
        File photo = jpeg("AppLock/Image/1.sjpg");
        File clip = video("AppLock/Video/2.smp4");
        jpeg("AppLock/Folder/Trip/3.sjpg");
        GalleryActivity g = open(GalleryActivity.class, new Intent());
        g.findViewById(R.id.camera_btn).performClick();
        CameraActivity c = follow(g, CameraActivity.class);
        GridView grid = c.findViewById(R.id.grid_view);
        // The camera button lists the loose image and video, two items; the file inside a named
        // folder is left out.
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Position and id are both i. The .smp4 clip opens VideoFullActivity, the photo opens
            // FullDetailsActivity, and each receives its own path in "id".
            grid.performItemClick(null, i, i);
            String path = (String) grid.getAdapter().getItem(i);
            Class<?> viewer = path.equals(clip.getAbsolutePath()) ? VideoFullActivity.class : FullDetailsActivity.class;
            assertEquals(path, next(c, viewer.getName()).getStringExtra("id"));
        }
        assertTrue(c.filePaths.contains(photo.getAbsolutePath()));
    }

    /** A stand-in for the device's media store: rows of display name, path and album. */
    public static class Media extends ContentProvider {
        /**
         * Order of the values in each row; indexOf maps a projected column to its slot, and a
         * projection naming any other column would index -1 and throw.
         */
        static final List<String> COLUMNS = Arrays.asList("_display_name", "_data", "bucket_display_name");
        List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : rows) {
                // With selection args only rows whose album equals the first arg are returned; for
                // example, "Camera" gives p1 and p2. Without args every row is returned, including
                // one whose album is null.
                if (args == null || args[0].equals(row[2])) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row[COLUMNS.indexOf(projection[i])];
                    }
                    c.addRow(values);
                }
            }
            return c;
        }

        /**
         * Only query is used by these tests; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * RecyclerView rows are tapped through touch events: a down and an up at the child's centre 50
     * ms apart, then an idle so the posted click runs.
     */
    static void tap(RecyclerView rv, int position) {
        View child = rv.getChildAt(position);
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void importHidesTheSelectedPhotosOfAnAlbum() throws Exception {
        File p1 = jpeg("DCIM/Camera/p1.jpg");
        File p2 = jpeg("DCIM/Camera/p2.jpg");
        File other = jpeg("Pictures/Shots/s.jpg");
        Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        media.rows.add(new String[]{"p1.jpg", p1.getPath(), "Camera"});
        media.rows.add(new String[]{"s.jpg", other.getPath(), "Shots"});
        media.rows.add(new String[]{"p2.jpg", p2.getPath(), "Camera"});
        // A row with no album must not produce an album entry.
        media.rows.add(new String[]{"root.jpg", other.getPath(), null});

        GalleryActivity g = open(GalleryActivity.class, new Intent());
        g.findViewById(R.id.action_d).performClick();
        AddItemActivity albums = follow(g, AddItemActivity.class);
        // Camera appears once for its two photos, and the album-less row is left out.
        assertEquals(Arrays.asList("Camera", "Shots"), albums.albumNames);
        ((ListView) albums.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        Intent open = next(albums, ItemActivity.class.getName());
        assertEquals("Camera", open.getStringExtra("name"));

        ItemActivity items = open(ItemActivity.class, open);
        // Lets the album's photos load into the RecyclerView before rows are counted.
        idle();
        RecyclerView rv = items.findViewById(R.id.recycle_view);
        assertEquals(2, rv.getChildCount());
        tap(rv, 0);
        tap(rv, 1);
        // Taps select row 0, select row 1, then unselect row 1, leaving only the first photo
        // chosen and the counter at "1".
        tap(rv, 1);
        String selected = items.imageNames.get(0);
        assertEquals(Arrays.asList(selected), ItemActivity.selectedPaths);
        assertEquals("1", ((TextView) items.findViewById(R.id.num_coun)).getText().toString());
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.check_mark).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.check_mark).getVisibility());

        // a copy that can't be written keeps its original
        File blocked = write("AppLock", new byte[0]);
        items.findViewById(R.id.import_img).performClick();
        idle();
        assertTrue(new File(selected).exists());
        assertEquals("Import failed", ShadowToast.getTextOfLatestToast());
        assertTrue(blocked.delete());

        // the copy takes a name no hidden image has yet: all but one are taken
        File vault = new File(root, "AppLock/Image");
        vault.mkdirs();
        // Takes Image-0 to Image-9998, so after import the folder holds 10000 files and the new
        // copy must be at Image-9999.
        for (int n = 0; n < 9999; n++) {
            new File(vault, "Image-" + n + ".sjpg").createNewFile();
        }
        items.findViewById(R.id.import_img).performClick();
        idle();
        assertEquals(10000, list("AppLock/Image").length);
        assertTrue(new File(vault, "Image-9999.sjpg").length() > 0);
        // Import moves the chosen photo: the original goes, while the unchosen photo stays.
        assertFalse(new File(selected).exists());
        assertTrue(new File(items.imageNames.get(1)).exists());
        // selectedPaths is static and would carry this selection into other tests.
        ItemActivity.selectedPaths.clear();
    }

    @Test
    public void photoViewerShowsSharesExportsMovesAndTrashes() throws Exception {
        new File(root, "AppLock/Folder/Trip").mkdirs();
        File photo = jpeg("AppLock/Image/1.sjpg");
        FullDetailsActivity a = view(FullDetailsActivity.class, photo);
        ZoomageView zoom = a.findViewById(R.id.myZoomageView);
        // The image loads away from the main looper, so the test sleeps and idles up to 500 times,
        // about five seconds, until a drawable is set.
        for (int i = 0; i < 500 && zoom.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(zoom.getDrawable());

        checkShare(a, "image/*");
        a.findViewById(R.id.exp_btn).performClick();
        // Export writes one copy under export and toasts its absolute path.
        String[] exported = list("export");
        assertEquals(1, exported.length);
        assertTrue(ShadowToast.showedToast("Export " + new File(root, "export/" + exported[0]).getAbsolutePath()));

        // Confirming delete moves the photo into AppLock/Trash instead of erasing it.
        click(a, R.id.del_btnn).findViewById(R.id.pla_btn).performClick();
        assertEquals(1, list("AppLock/Trash").length);
        assertFalse(photo.exists());

        File second = jpeg("AppLock/Image/2.sjpg");
        Dialog d = click(view(FullDetailsActivity.class, second), R.id.move_btn);
        ListView folders = d.findViewById(R.id.list_view);
        // The move dialog lists existing folders, and choosing Trip moves the photo there.
        assertEquals("Trip", folders.getAdapter().getItem(0));
        folders.performItemClick(null, 0, 0);
        assertEquals(1, list("AppLock/Folder/Trip").length);
        assertFalse(second.exists());

        File third = jpeg("AppLock/Image/3.sjpg");
        d = click(view(FullDetailsActivity.class, third), R.id.move_btn);
        ((EditText) d.findViewById(R.id.text_pass)).setText("New");
        d.findViewById(R.id.pla_btn).performClick();
        assertEquals(1, list("AppLock/Folder/New").length);
        assertFalse(third.exists());
    }

    @Test
    public void videoViewerSharesExportsMovesAndTrashes() throws Exception {
        new File(root, "AppLock/Folder/Trip").mkdirs();
        File clip = video("AppLock/Video/1.smp4");
        VideoFullActivity a = view(VideoFullActivity.class, clip);
        checkShare(a, "video/*");
        a.findViewById(R.id.exp_btn).performClick();
        // The export copy is posted back through the main looper, so it needs an idle before the
        // folder is checked.
        idle();
        String[] exported = list("export");
        assertEquals(1, exported.length);
        File copy = new File(root, "export/" + exported[0]);
        assertEquals(3000, copy.length());
        assertTrue(ShadowToast.showedToast("Export " + copy.getAbsolutePath()));

        click(view(VideoFullActivity.class, clip), R.id.del_btnn).findViewById(R.id.pla_btn).performClick();
        idle();
        // Confirming delete moves the clip into AppLock/Trash.
        assertEquals(1, list("AppLock/Trash").length);
        assertFalse(clip.exists());

        File second = video("AppLock/Video/2.smp4");
        Dialog d = click(view(VideoFullActivity.class, second), R.id.move_btn);
        List<Runnable> background = new ArrayList<>();
        // Background tasks are now queued instead of run, so the state before the copy can be
        // checked.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ((ListView) d.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        // the copy runs off the main thread
        assertTrue(second.exists());
        assertEquals(1, background.size());
        // Running the queued copy and idling completes the move into Trip and removes the source.
        background.get(0).run();
        idle();
        assertEquals(1, list("AppLock/Folder/Trip").length);
        assertFalse(second.exists());
    }

    @Test
    public void trashRestoresToTheRightFolderOrDeletes() throws Exception {
        jpeg("AppLock/Trash/1.sjpg");
        video("AppLock/Trash/save_2.smp4");
        File gone = jpeg("AppLock/Trash/3.sjpg");
        GalleryActivity g = open(GalleryActivity.class, new Intent());
        g.findViewById(R.id.trash_btn).performClick();
        TrashActivity t = follow(g, TrashActivity.class);
        ListView list = t.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        // Positive restores and negative deletes for good. Restored files keep their names and go
        // to AppLock/Image for .sjpg and AppLock/Video for .smp4.
        String[][] steps = {{"1.sjpg", "restore"}, {"save_2.smp4", "restore"}, {"3.sjpg", "delete"}};
        for (String[] s : steps) {
            // Positions are looked up by name because the list order is the activity's own.
            int i = t.fileNames.indexOf(s[0]);
            list.performItemClick(null, i, i);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            d.getButton(s[1].equals("restore") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        }
        assertTrue(new File(root, "AppLock/Image/1.sjpg").exists());
        assertTrue(new File(root, "AppLock/Video/save_2.smp4").exists());
        assertFalse(gone.exists());
        // Both restored and deleted entries leave the trash list, which ends empty.
        assertEquals(0, list.getAdapter().getCount());
    }
}
