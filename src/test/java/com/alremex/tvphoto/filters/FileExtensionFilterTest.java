package com.alremex.tvphoto.filters;

import com.alremex.tvphoto.model.AbstractFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileExtensionFilterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void foldersAndMatchingFilesPass() throws Exception {
        File root = folder.getRoot();
        new File(root, "sub").mkdir();
        new File(root, "Favs.TXT").createNewFile();
        new File(root, "notes.txt.bak").createNewFile();
        AbstractFile[] files = AbstractFile.fromLocalPath(root).getFiles();
        FilterInterface filter = new FileExtensionFilter("txt");

        assertEquals("Favs.TXT", files[0].getTitle());
        assertTrue(filter.matches(files[0]));
        assertFalse(filter.matches(files[1]));
        assertTrue(files[2].isDirectory());
        assertTrue(filter.matches(files[2]));
    }

    @Test
    public void uriIsThePlainPathAndFilesListOnlyFolders() throws Exception {
        File dir = folder.newFolder("My Album");
        AbstractFile file = AbstractFile.fromLocalAbstractFile(AbstractFile.fromLocalPath(dir));
        assertEquals(dir.getAbsolutePath(), file.getUri().toString());
        assertEquals(dir.getAbsolutePath(), file.getUri().getPath());
        assertEquals(0, file.getFiles().length);
        assertNull(AbstractFile.fromLocalPath(folder.newFile("a.txt")).getFiles());
    }
}
