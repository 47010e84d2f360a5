/*
 * Accepts only files whose name equals the given name exactly; getSoundStatus uses it for its
 * lookup.
 */
package app.storage;

import java.io.File;
import java.io.FileFilter;

final class SoundNameFilter implements FileFilter {
    final String name;

    SoundNameFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean accept(File file) {
        return file.getName().equals(name);
    }
}
