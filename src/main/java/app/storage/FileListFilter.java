/*
 * Picks the regular files whose names end in .rno from a folder listing, leaving out folders with
 * such names.
 */
package app.storage;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the stored list themes' render objects, the files whose names end in ".rno".
 */
final class FileListFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".rno");
    }
}
