/*
 * Contract for file filters: a description text and a per-file match test.
 */
package com.alremex.tvphoto.filters;

import androidx.annotation.NonNull;

import com.alremex.tvphoto.model.AbstractFile;

public interface FilterInterface {
    String getDescription();
    boolean matches(@NonNull AbstractFile abstractFile);
}
