/*
 * Stand-in for the shrunk Swiss Ephemeris class swisseph.aj, written from the app's calls: what a run
 * of at leaves behind, its result lines (a()) and the library's messages; c() and b() empty them.
 */
package swisseph;

import java.util.ArrayList;

public class aj {

    final ArrayList<String> lines = new ArrayList<>();
    final StringBuilder messages = new StringBuilder();

    public ArrayList<String> a() {
        return lines;
    }

    public void b() {
        messages.setLength(0);
    }

    public void c() {
        lines.clear();
    }
}
