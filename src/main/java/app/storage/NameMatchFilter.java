/*
 * Accepts only files whose name equals the given name exactly; hasThemeFiles uses it for its
 * lookup.
 */
package app.storage;

import java.io.File;
import java.io.FileFilter;

final class NameMatchFilter implements FileFilter {
    final String name;

    NameMatchFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean accept(File file) {
        return file.getName().equals(name);
    }
}
