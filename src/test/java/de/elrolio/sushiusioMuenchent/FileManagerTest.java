/*
 * Checks a FileManager round trip. saveFile copies a source file under a name and returns true,
 * getPathFromFileName gives where the copy landed, and readFile decodes it back as a Bitmap. A
 * source that cannot be read makes saveFile return false.
 */
package de.elrolio.sushiusioMuenchent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final FileManager fileManager = new FileManager();

    @Test
    public void savedImageIsAtItsPathAndReadsBack() {
        // The relative path resolves from the working directory, so the test expects to run from
        // the module root.
        assertTrue(fileManager.saveFile(new File("src/main/res/drawable/ic_launcher.png"), "logo.png"));

        assertTrue(new File(fileManager.getPathFromFileName("logo.png")).isFile());
        Bitmap bitmap = fileManager.readFile("logo.png");
        assertEquals(48, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
    }

    @Test
    public void saveFileAnswersFalseWhenTheCopyFails() {
        assertFalse(fileManager.saveFile(new File("does-not-exist.png"), "logo.png"));
    }
}
