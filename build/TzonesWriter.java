/*
 * Build helper (not part of the app, not a test): writes src/main/res/raw/tzones, the
 * Java-serialized HashMap<String, LocaleData> that Servers.setServersFromConfig reads to place the
 * user's time zone. Every java.util.TimeZone id maps to the coordinates of its row in the system's
 * tz table (zone1970.tab, then zone.tab); ids without a row map to 0.0, 0.0.
 *
 * It must write with the LocaleData class the app ships (same name, fields, serialVersionUID), so
 * run it against the compiled app classes, from the project folder:
 *   mvn -B -o -q compile      (or compile LocaleData.kt alone with kotlin-compiler into a folder)
 *   java -cp target/classes:$HOME/.m2/repository/org/jetbrains/kotlin/kotlin-stdlib/2.1.0/kotlin-stdlib-2.1.0.jar \
 *        build/TzonesWriter.java src/main/res/raw/tzones [/usr/share/zoneinfo]
 */

import mirilor.com.live.wallpaper.pixel4d.objects.LocaleData;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.TimeZone;

public class TzonesWriter {

    public static void main(String[] args) throws Exception {
        // The optional second argument picks the zoneinfo folder; without it the usual system path
        // is used.
        String zoneInfo = args.length > 1 ? args[1] : "/usr/share/zoneinfo";
        HashMap<String, double[]> rows = new HashMap<>();
        // zone1970.tab is read first, so with putIfAbsent its row wins for an id that both tables
        // list.
        for (String table : new String[]{"zone1970.tab", "zone.tab"}) {
            Path p = Path.of(zoneInfo, table);
            // A missing table is skipped; if both are missing, every id gets 0.0, 0.0.
            if (!Files.exists(p)) continue;
            for (String line : Files.readAllLines(p)) {
                // Comment and blank lines are skipped; every other line must have at least three
                // tab-separated columns.
                if (line.startsWith("#") || line.isBlank()) continue;
                String[] cols = line.split("\t");
                // The third column is the zone id and the second its coordinates.
                rows.putIfAbsent(cols[2], parseIso6709(cols[1]));
            }
        }
        HashMap<String, LocaleData> zones = new HashMap<>();
        int found = 0;
        // The keys are the ids known to the JVM that runs this tool.
        for (String id : TimeZone.getAvailableIDs()) {
            double[] c = rows.get(id);
            // found counts the ids that have a table row, for the summary line.
            if (c != null) found++;
            zones.put(id, c == null ? new LocaleData(id, 0.0, 0.0) : new LocaleData(id, c[0], c[1]));
        }
        // try-with-resources closes the stream, which flushes the serialized map to the file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(args[0]))) {
            out.writeObject(zones);
        }
        System.out.println(zones.size() + " zones, " + found + " with coordinates -> " + args[0]);
    }

    /** "+DDMM[SS]+DDDMM[SS]" to {latitude, longitude} in degrees. */
    static double[] parseIso6709(String s) {
        // Searching from index 1 skips the latitude's own sign, and the absent sign gives -1, so
        // max picks the longitude's sign: for "-3352+15113" split is 5.
        int split = Math.max(s.indexOf('+', 1), s.indexOf('-', 1));
        return new double[]{degrees(s.substring(0, split), 2), degrees(s.substring(split), 3)};
    }

    static double degrees(String part, int degreeDigits) {
        String d = part.substring(1);
        // Example: "+15113" with 3 degree digits gives 151 + 13/60 ≈ 151.2167; "-3352" gives 33 +
        // 52/60 ≈ 33.8667, which is negated below.
        double value = Integer.parseInt(d.substring(0, degreeDigits))
                + Integer.parseInt(d.substring(degreeDigits, degreeDigits + 2)) / 60.0
                + (d.length() > degreeDigits + 2 ? Integer.parseInt(d.substring(degreeDigits + 2)) / 3600.0 : 0.0);
        return part.charAt(0) == '-' ? -value : value;
    }
}
