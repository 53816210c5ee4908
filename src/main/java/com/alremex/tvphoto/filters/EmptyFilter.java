/*
 * Filter that accepts every file and describes itself with a prompt to select a file.
 */
package com.alremex.tvphoto.filters;

import com.alremex.tvphoto.model.AbstractFile;

public class EmptyFilter implements FilterInterface {
    @Override
    public String getDescription() {

        return "Select a file";

    }

    @Override
    public boolean matches(final AbstractFile abstractFile) {
        return true;
    }
}
