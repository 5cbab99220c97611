package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import google.GooglePages;

@RunWith(RobolectricTestRunner.class)
public class GooglePagesTest extends AppTestBase {

    private GooglePages google;

    @Before
    public void startGooglePages() throws Exception {
        File data = File.createTempFile("store-data", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/server/google/store-data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        google = GooglePages.start(data, new File("target/google-pages.p12"), "testpass".toCharArray());
    }

    @After
    public void stopGooglePages() {
        google.stop();
    }

    @Test
    public void aNewerStoreVersionAtStartOffersTheUpdateTheSameVersionDoesNot() throws Exception {
        Main main = open(Main.class);
        Dialog update = dialogTitled("최신버전이 있습니다.\n업데이트하시겠습니까?");
        assertNotNull(update);
        press(update, R.id.dialogPositive);
        assertEquals("market://details?id=kr.ac.ralrator.lib", shadowOf(main).getNextStartedActivity().getData().toString());

        google.data().getJSONObject("apps").put("kr.ac.ralrator.lib", "2024.12.17.01");
        open(Main.class);
        assertNull(dialogTitled("최신버전이 있습니다.\n업데이트하시겠습니까?"));
    }
}
