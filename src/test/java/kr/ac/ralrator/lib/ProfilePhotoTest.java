/*
 * Walks the profile photo path on the card: the storage permission, picking the album in the photo
 * dialog, the picker result, the crop request and the upload. It ends by opening a new card that
 * shows the stored image. Gallery is registered under the media authority and answers any query
 * with the temp photo's path. The content resolver's shadow returns the photo's bytes for the
 * picked URI. Activity results are delivered by hand with receiveResult.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

public class ProfilePhotoTest extends AppTestBase {

    /**
     * Static because Robolectric creates the Gallery instance itself; the test sets the file
     * before the provider is registered.
     */
    static File photo;

    /** The phone's gallery: the picked photo's file path. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and the selection and returns one row whose single "_data" column holds
         * the photo file's absolute path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{photo.getAbsolutePath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void albumPhotoIsCroppedUploadedAndShownOnTheCard() throws Exception {
        // The logo PNG is copied to a temp file, which serves as the photo the user picks.
        photo = File.createTempFile("photo", ".png");
        Files.copy(new File("stubs/server/clicker/logo.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Opening an input stream on the picked URI yields the photo's bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(Files.readAllBytes(photo.toPath())));

        phoneRegistered(0);
        login("20241234", "pass1234");
        NativeIDcard card = open(NativeIDcard.class);
        card.findViewById(R.id.profileImg).performClick();
        // Tapping the photo asks for both storage permissions, in this order; the test grants them
        // and delivers the result itself with request code 1000.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(card).getLastRequestedPermission().requestedPermissions);
        shadowOf(card).getNextStartedActivity();   // the permission dialog
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(storage);
        card.onRequestPermissionsResult(1000, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals("사진선택", dialogTitle(lastDialog()));
        press(lastDialog(), R.id.dialogPositive);   // 앨범선택
        Intent album = shadowOf(card).getNextStartedActivity();
        // A cancelled pick starts nothing, so the dialog has to be opened again to choose the
        // album.
        shadowOf(card).receiveResult(album, Activity.RESULT_CANCELED, null);   // the user backs out of the album
        assertNull(shadowOf(card).getNextStartedActivity());
        card.findViewById(R.id.profileImg).performClick();
        press(lastDialog(), R.id.dialogPositive);
        album = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A picked URI leads to a crop intent on that same URI.
        shadowOf(card).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(card).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop result carries only outputX 350, and the upload is started from it.
        shadowOf(card).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 350));
        settle();   // the upload runs in the background

        JSONObject user = server.data().getJSONArray("users").getJSONObject(0);
        // The upload is stored under the student number with a .jpg name, and its image data is
        // not empty.
        assertEquals("20241234.jpg", user.getString("profileImage"));
        assertFalse(user.getString("profileImageData").isEmpty());

        // A newly opened card loads the uploaded image into profileImg.
        NativeIDcard again = open(NativeIDcard.class);
        assertNotNull(((BitmapDrawable) ((ImageView) again.findViewById(R.id.profileImg)).getDrawable()).getBitmap());
    }
}
