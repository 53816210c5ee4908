package com.alremex.tvphoto.model;

import android.net.Uri;

import java.io.File;
import java.util.Arrays;

/**
 * A file or folder of local storage as the pickers walk it. The URI is the plain absolute path
 * (a folder's ends in "/", as the settings store folder paths), so its string form is stored and
 * used again as a path.
 */
public class AbstractFile {
    private final File mFile;
    private AbstractFile[] mFiles;

    private AbstractFile(File file) {
        mFile = file;
    }

    public static AbstractFile fromLocalPath(File file) {
        return new AbstractFile(file);
    }

    public static AbstractFile fromLocalAbstractFile(AbstractFile file) {
        return new AbstractFile(file.mFile);
    }

    public String getTitle() {
        return mFile.getName();
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    /**
     * The folder's children sorted by name, read once so that indices stay stable; null when this
     * is not a readable folder.
     */
    public AbstractFile[] getFiles() {
        if (mFiles == null) {
            File[] children = mFile.listFiles();
            if (children == null) {
                return null;
            }
            Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            mFiles = new AbstractFile[children.length];
            for (int i = 0; i < children.length; i++) {
                mFiles[i] = new AbstractFile(children[i]);
            }
        }
        return mFiles;
    }

    public Uri getUri() {
        return Uri.parse(mFile.getAbsolutePath() + (mFile.isDirectory() ? "/" : ""));
    }
}
