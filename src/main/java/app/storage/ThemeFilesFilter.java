/*
 * Matches a theme's .rno file together with the three layer images whose names come from replacing
 * ".rno".
 */
package app.storage;

import java.io.File;
import java.io.FileFilter;

final class ThemeFilesFilter implements FileFilter {
    final String name;

    ThemeFilesFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean accept(File file) {
        // Example: "sea.rno" also accepts sea_back.webp, sea_middle.webp and sea_front.webp; a
        // name without ".rno" matches only itself.
        return file.getName().equals(name)
                || file.getName().equals(name.replace(".rno", "_back.webp"))
                || file.getName().equals(name.replace(".rno", "_middle.webp"))
                || file.getName().equals(name.replace(".rno", "_front.webp"));
    }
}
