/*
 * Checks two static formatting helpers of PhotoPagerActivity directly, with sample files written
 * into a JUnit TemporaryFolder that is removed after each test.
 */
package com.alremex.tvphoto.activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** The formatting rules of the pager's info panel. */
@RunWith(RobolectricTestRunner.class)
public class PagerRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exposureTimesReadAsFractionsOrSecondsAndAFraction() {
        // 0.004 s reads as 1/250. Whole seconds get the '' mark, and a remainder follows as a
        // fraction: 2.5 gives 2'' 1/2.
        assertEquals("1/250", PhotoPagerActivity.formatExposureTime(0.004));
        assertEquals("2''", PhotoPagerActivity.formatExposureTime(2));
        assertEquals("2'' 1/2", PhotoPagerActivity.formatExposureTime(2.5));
    }

    @Test
    public void fileSizesReadInKilobytesThenMegabytes() throws Exception {
        File small = folder.newFile();
        Files.write(small.toPath(), new byte[3000]);
        // 3000 / 1024 = 2.93 reads as 2 KB, so the value is cut down rather than rounded.
        assertEquals("2 KB", PhotoPagerActivity.getFileSizeLabel(small));
        File big = folder.newFile();
        Files.write(big.toPath(), new byte[3 * 1024 * 1024]);
        // Exactly 3 * 1024 * 1024 bytes switches the unit to megabytes.
        assertEquals("3 MB", PhotoPagerActivity.getFileSizeLabel(big));
    }
}
