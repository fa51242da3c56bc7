/*
 * Round-trips files through Zipper and Unzipper, and checks that each failure comes back as false
 * instead of an exception. The first test zips two files by path, unpacks them into another
 * folder, and shows that an entry stored under a folder inside the zip is unpacked without that
 * folder. The second test covers a missing source, an unwritable target, a file that is not a zip,
 * and a missing zip.
 */
package cyd.memojang.compress;

import android.app.Application;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ZipRoundTripTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filesComeBackUnderTheirBareNames() throws Exception {
        // Unzipper takes the application and reads the zip from a Uri; a file Uri is enough here.
        Application app = RuntimeEnvironment.getApplication();
        File src = tmp.newFolder("memos");
        Files.write(new File(src, "1700b.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(src, "1700k.txt").toPath(), "V001301".getBytes());
        File zip = new File(tmp.getRoot(), "renrirel.zip");
        // Zipper's path-list constructor takes full source paths and a target path; zip() reports
        // success as true.
        assertTrue(new Zipper(new ArrayList<>(Arrays.asList(src + "/1700b.png", src + "/1700k.txt")), zip.getPath()).zip());

        File dest = tmp.newFolder("files");
        assertTrue(new Unzipper(app).unzip(dest.getPath(), Uri.fromFile(zip)));
        // Byte equality shows each entry is unpacked under its bare file name, with its exact
        // contents.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dest, "1700b.png").toPath()));
        assertEquals("V001301", new String(Files.readAllBytes(new File(dest, "1700k.txt").toPath())));

        // An entry kept in a folder inside the zip lands in the files folder itself.
        File nested = new File(tmp.getRoot(), "nested.zip");
        // Written by hand, because Zipper only stores bare names.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(nested))) {
            out.putNextEntry(new ZipEntry("memo/1800t.png"));
            // A single byte is enough; only where the entry lands is checked.
            out.write(7);
        }
        assertTrue(new Unzipper(app).unzip(dest.getPath(), Uri.fromFile(nested)));
        assertTrue(new File(dest, "1800t.png").isFile());
    }

    @Test
    public void failuresAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(tmp.getRoot(), "out.zip");
        // A source file that does not exist makes zip() return false.
        assertFalse(new Zipper(new ArrayList<>(Arrays.asList(tmp.getRoot() + "/missing.png")), zip.getPath()).zip());
        // The Uri constructor form fails the same way when the target's folder does not exist.
        assertFalse(new Zipper(app).zip(new ArrayList<>(), Uri.fromFile(new File(tmp.getRoot(), "no/such/dir.zip"))));
        File notZip = tmp.newFile("renrirel_x.zip");
        Files.write(notZip.toPath(), "not a zip".getBytes());
        // Named like a backup, but its bytes are not a zip.
        assertFalse(new Unzipper(app).unzip(tmp.getRoot().getPath(), Uri.fromFile(notZip)));
        // A missing zip is reported as false, like an unreadable one.
        assertFalse(new Unzipper(app).unzip(tmp.getRoot().getPath(), Uri.fromFile(new File(tmp.getRoot(), "gone.zip"))));
    }
}
