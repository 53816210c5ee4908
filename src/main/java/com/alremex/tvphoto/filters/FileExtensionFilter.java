package com.alremex.tvphoto.filters;

import androidx.annotation.NonNull;

import com.alremex.tvphoto.model.AbstractFile;

import java.util.Locale;

/**
 * Accepts folders, so that the user can walk into them, and files with the given extension.
 */
public class FileExtensionFilter implements FilterInterface {
    private final String mExtension;

    public FileExtensionFilter(String extension) {
        mExtension = extension.toLowerCase(Locale.ROOT);
    }

    @Override
    public String getDescription() {
        return "Select a ." + mExtension + " file";
    }

    @Override
    public boolean matches(@NonNull AbstractFile abstractFile) {
        return abstractFile.isDirectory()
                || abstractFile.getTitle().toLowerCase(Locale.ROOT).endsWith("." + mExtension);
    }
}
