/*
 * Accepts only files whose name equals the given name exactly, with case counted.
 */
package app.storage;

import java.io.File;
import java.io.FileFilter;

final class ExistsNameFilter implements FileFilter {
    final String name;
    ExistsNameFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean accept(File file) {
        return file.getName().equals(name);
    }
}
