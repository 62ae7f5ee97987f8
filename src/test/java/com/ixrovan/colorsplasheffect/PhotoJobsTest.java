/*
 * Exercises the jobs that move pictures between the editor and storage: picking from the gallery
 * or camera, and decoding with sampling and EXIF rotation. It also covers saving the frame to the
 * DCIM save folder, the storage permission requests that hold those jobs back, sharing a saved
 * file, and My Creations with its multi-select delete. Each test points external and public
 * storage at one emptied folder under target, so files written by the app and by the test meet in
 * one place.
 */
package com.ixrovan.colorsplasheffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixrovan.colorsplasheffect.shape.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The DCIM folder named after app_name, where saves are expected to land.
     */
    private File saveFolder;

    @Before
    public void publicFoldersLiveOnOneExternalStorageAsOnADevice() throws Exception {
        // FileProvider keeps its roots for the whole run, so every test gets the same, emptied, storage
        Path external = Paths.get("target", "external-storage").toAbsolutePath();
        if (Files.exists(external)) {
            try (Stream<Path> files = Files.walk(external)) {
                // Paths are deleted deepest first, so each folder is already empty when its own
                // delete runs.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // Both roots point at the same folder, so the public DCIM folder sits inside external
        // storage as it does on a device.
        ShadowEnvironment.setExternalStorageDirectory(external);
        ShadowEnvironment.setExternalStoragePublicDirectory(external);
        saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), app.getString(R.string.app_name));
    }

    /**
     * Writes a red PNG of the given size into the app cache and returns its file.
     */
    private File picture(String name, int width, int height) throws Exception {
        return Pictures.write(new File(app.getCacheDir(), name), width, height, Pictures.RED);
    }

    @Test
    public void galleryPickLoadsThePictureAndCancelOrCancelledResultChangeNothing() throws Exception {
        MainActivity editor = Pictures.openEditor();
        editor.findViewById(R.id.newBtn).performClick();
        // Cancel closes the source dialog without asking for any result.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());

        editor.findViewById(R.id.newBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_item).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery pick is an ACTION_PICK started with request code 4398. A cancelled result
        // must keep the current bitmap object.
        assertEquals(4398, pick.requestCode);

        Bitmap before = editor.photoInPhotoEffectView.mpImageBitmap;
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, editor.photoInPhotoEffectView.mpImageBitmap);

        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("pick.png", 64, 48))));
        // A file Uri is enough as the picked data. After queued work runs, the 64-pixel-wide
        // picture is loaded and the sampled pixel draws grey.
        Pictures.idle(200);
        assertEquals(64, editor.photoInPhotoEffectView.mpImageBitmap.getWidth());
        assertTrue(Pictures.isGrey(Pictures.draw(editor.photoInPhotoEffectView).getPixel(5, 5)));
    }

    @Test
    public void largePicturesAreSampledAndExifRotationIsApplied() throws Exception {
        Bitmap large = MainActivity.loadBitmapFromUri(app, Uri.fromFile(picture("large.png", 2600, 2600)));
        // A 2600 by 2600 picture must come back about a third of its side wide: 866 pixels, give
        // or take one.
        assertEquals(2600 / 3, large.getWidth(), 1);

        File jpeg = new File(app.getCacheDir(), "rotated.jpg");
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        // A 40 by 20 JPEG tagged ROTATE_90 must load turned, 20 wide and 40 tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap rotated = MainActivity.loadBitmapFromUri(app, Uri.fromFile(jpeg));
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());

        // before API 24 a gallery or camera pick's content uri is read for its rotation too
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "rotated.jpg");
        photo.getParentFile().mkdirs();
        Files.copy(jpeg.toPath(), photo.toPath());
        Uri content = FileProvider.getUriForFile(app, "com.ixrovan.colorsplasheffect.provider", photo);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 23 through reflection and restored in finally, since it is a static
        // field that every later test would see.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            rotated = MainActivity.loadBitmapFromUri(app, content);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(20, rotated.getWidth());
    }

    @Test
    public void cameraWritesThroughTheFileProviderUriAndThePictureIsLoaded() throws Exception {
        MainActivity editor = Pictures.openEditor();
        // Registering a handler for ACTION_IMAGE_CAPTURE lets the camera choice find an app to
        // start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());
        editor.findViewById(R.id.newBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_item).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(4399, capture.requestCode);
        // The camera is asked, with request code 4399, to write to a Uri from the app's
        // FileProvider. The test writes a 30 by 50 picture at DCIM/ColorSplash/.temp/temp.jpg, and
        // the result carries no data. A loaded width of 30 therefore shows the editor reads that
        // file itself.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ixrovan.colorsplasheffect.provider", output.getAuthority());
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ColorSplash/.temp/temp.jpg");
        Pictures.write(photo, 30, 50, Pictures.RED);

        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Pictures.idle(200);
        assertEquals(30, editor.photoInPhotoEffectView.mpImageBitmap.getWidth());
    }

    /**
     * A minimal resolve entry naming one activity, enough for the package manager query to match
     * the capture intent.
     */
    private static ResolveInfo cameraApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "Camera";
        return info;
    }

    @Test
    public void saveWritesTheFrameToTheSaveFolderAndOpensShare() throws Exception {
        MainActivity editor = Pictures.openEditorWith(picture("save.png", 64, 48));
        editor.findViewById(R.id.saveBtn).performClick();
        // Save shows a dialog first; about two seconds of queued work then let the save finish.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Pictures.idle(2100);

        // The saved file is passed to ShareActivity as savedImagePath, lies directly in the save
        // folder and has the frame's exact size. It is announced by a media scanner broadcast, and
        // the editor finishes.
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("savedImagePath"));
        assertEquals(saveFolder, saved.getParentFile());
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        View frame = editor.findViewById(R.id.main_layout);
        assertEquals(frame.getWidth(), written.getWidth());
        assertEquals(frame.getHeight(), written.getHeight());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withoutStoragePermissionStartNewAndSaveAskAndOnlyAGrantedAnswerRunsThem() {
        // Storage is not granted here: opening asks with code 5123 and loads no picture, New asks
        // with 4396, and Save asks with 4397. None of them shows a dialog or creates the save
        // folder.
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        Pictures.idle(200);
        assertEquals(5123, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertNull(editor.photoInPhotoEffectView.mpImageBitmap);
        editor.findViewById(R.id.newBtn).performClick();
        assertEquals(4396, shadowOf(editor).getLastRequestedPermission().requestCode);
        editor.findViewById(R.id.saveBtn).performClick();
        assertEquals(4397, shadowOf(editor).getLastRequestedPermission().requestCode);
        Pictures.idle(2100);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(saveFolder.exists());

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied answer to the save request still writes nothing.
        editor.onRequestPermissionsResult(4397, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(saveFolder.exists());

        Pictures.grantStorage();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // After granting, each code's granted answer runs the job it held back: 5123 loads the
        // picture, 4396 opens the source dialog, and 4397 saves and opens the share screen.
        editor.onRequestPermissionsResult(5123, storage, granted);
        assertNotNull(editor.photoInPhotoEffectView.mpImageBitmap);
        editor.onRequestPermissionsResult(4396, storage, granted);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clears the starts recorded so far, so the next started intent read is the one from the
        // save.
        shadowOf(editor).clearNextStartedActivities();
        editor.onRequestPermissionsResult(4397, storage, granted);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("savedImagePath")).exists());
    }

    @Test
    public void saveBeforeTheFrameHasASizeOrThatCannotWriteAsksToTryLater() throws Exception {
        Pictures.grantStorage();
        // Only create() runs, so the frame was never laid out and has no size. Saving must then
        // show txt_try_later and start nothing.
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).create().get();
        editor.findViewById(R.id.saveBtn).performClick();
        Pictures.idle(2100);
        assertEquals(app.getString(R.string.txt_try_later), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // a file stands where the save folder should be, so nothing can be written there
        saveFolder.getParentFile().mkdirs();
        assertTrue(saveFolder.createNewFile());
        ShadowToast.reset();
        editor = Pictures.openEditor();
        editor.findViewById(R.id.saveBtn).performClick();
        Pictures.idle(2100);
        assertEquals(app.getString(R.string.txt_try_later), ShadowToast.getTextOfLatestToast());
        // A failed write also ends with txt_try_later, closes the dialog shown by save, starts
        // nothing and keeps the editor open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void shareShowsThePictureSendsItAndBackGoesToMoreAppsFromSave() throws Exception {
        File saved = Pictures.write(new File(saveFolder, "1000.jpg"), 20, 20, Pictures.RED);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("savedImagePath", saved.getPath())).setup().get();
        // The share screen shows the file named by savedImagePath. btnShare sends it as an
        // ACTION_SEND stream Uri from the app's FileProvider, wrapped in a chooser.
        assertNotNull(((ImageView) share.findViewById(R.id.iv_saved)).getDrawable());

        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixrovan.colorsplasheffect.provider", stream.getAuthority());

        // Back from this share screen opens More Apps with fromSave set to true and finishes; back
        // there then finishes More Apps itself.
        share.onBackPressed();
        Intent moreApps = shadowOf(share).getNextStartedActivity();
        assertTrue(moreApps.getBooleanExtra("fromSave", false));
        assertTrue(share.isFinishing());
        MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class, moreApps).setup().get();
        more.onBackPressed();
        assertTrue(more.isFinishing());
    }

    /**
     * Writes an 8 by 8 red file per name into the save folder, opens My Creations as the
     * launcher's button starts it, and lets the list load.
     */
    private MyCreatedPhotos openMyCreations(String... saved) throws Exception {
        for (String name : saved) {
            Pictures.write(new File(saveFolder, name), 8, 8, Pictures.RED);
        }
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        launcher.findViewById(R.id.btnMyCreations).performClick();
        MyCreatedPhotos photos = Robolectric.buildActivity(MyCreatedPhotos.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        Pictures.idle(100);
        return photos;
    }

    @Test
    public void myCreationsSaysThereAreNoneWithoutTheFolder() throws Exception {
        MyCreatedPhotos photos = openMyCreations();
        // Without the save folder, the no-photos text shows, and back simply finishes.
        assertEquals(View.VISIBLE, photos.findViewById(R.id.txtNoPhotos).getVisibility());
        photos.onBackPressed();
        assertTrue(photos.isFinishing());
    }

    @Test
    public void myCreationsListsNewestFirstAndOpensAPicture() throws Exception {
        MyCreatedPhotos photos = openMyCreations("100.jpg", "300.jpg", "200.jpg");
        RecyclerView grid = photos.findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Files written in the order 100, 300, 200 put 300.jpg at position 0, so the list follows
        // the names, highest first, not the order they were written. A tap opens that file in
        // ShareFromGalleryActivity.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(photos).getNextStartedActivity();
        assertEquals(ShareFromGalleryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(new File(saveFolder, "300.jpg").getPath(), open.getStringExtra("savedImagePath"));

        ShareFromGalleryActivity share = Robolectric.buildActivity(ShareFromGalleryActivity.class, open).setup().get();
        // Back from this share screen finishes without starting any other screen.
        share.onBackPressed();
        assertTrue(share.isFinishing());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void multiSelectSelectAllBackAndConfirmedDelete() throws Exception {
        MyCreatedPhotos photos = openMyCreations("100.jpg", "200.jpg", "300.jpg");
        RecyclerView grid = photos.findViewById(R.id.recyclerView);
        MyCreatedPhotos.GalleryRecycler adapter = (MyCreatedPhotos.GalleryRecycler) grid.getAdapter();
        View delete = photos.findViewById(R.id.menu_delete);
        View selectAll = photos.findViewById(R.id.menu_multi);

        // A long click starts selection and shows delete, and adapter.getData() holds the selected
        // items. Taps add or remove one item, and select all toggles between every item and none;
        // none also hides delete.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, adapter.getData().size());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, adapter.getData().size());

        selectAll.performClick();
        assertEquals(3, adapter.getData().size());
        selectAll.performClick();
        assertEquals(0, adapter.getData().size());
        assertEquals(View.GONE, delete.getVisibility());

        Pictures.idle(100);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Back during selection clears it instead of leaving the screen.
        photos.onBackPressed();
        assertEquals(0, adapter.getData().size());
        assertFalse(photos.isFinishing());

        Pictures.idle(100);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        delete.performClick();
        // Delete only asks at first. The file is removed after the positive button, leaving the
        // other two files and two items in the list.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(new File(saveFolder, "300.jpg").exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pictures.idle(10);
        assertFalse(new File(saveFolder, "300.jpg").exists());
        assertArrayEquals(new String[]{"100.jpg", "200.jpg"}, sorted(saveFolder.list()));
        assertEquals(2, adapter.getItemCount());
    }

    /**
     * Sorts in place, because File.list gives names in no guaranteed order.
     */
    private static String[] sorted(String[] names) {
        java.util.Arrays.sort(names);
        return names;
    }
}
