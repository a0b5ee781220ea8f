/*
 * Prints what the app shows after login instead of checking it, and asserts nothing, so it only
 * fails if something throws. It starts its own stub rather than extending MitStub and stops it in
 * finally. Account 1's credentials come from the system properties name and passwort, falling back
 * to the shipped test account. After waiting until the Home mail list has an adapter and idling
 * 200 ms more, it collects the toolbar, the greeting lines, rank and points, and one line per mail
 * into a text block written to standard output.
 */
package de.valmerel.tippspiel;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app here, where Robolectric hosts it: starts the stub (stubs/), sets account 1
 * in the settings screen, launches MainActivity from the launcher and prints what the screen then
 * shows. Run: mvn test -Dtest=AppStart [-Dname=hans -Dpasswort=tor1]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Stub stub = Stub.starten();
        try {
            Stub.konto(1, System.getProperty("name", "hans"), System.getProperty("passwort", "tor1"));
            final MainActivity main = Stub.starteApp();
            final ListView mails = (ListView) main.findViewById(android.R.id.list);
            // Home fills its mail list asynchronously; the adapter being set is the sign that the
            // reply arrived, and the extra idle lets the remaining text views fill.
            Stub.warten(() -> mails.getAdapter() != null);
            Stub.idle(200);

            Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
            StringBuilder sb = new StringBuilder("\n==== Tippspiel ====\n");
            sb.append(toolbar.getTitle()).append('\n').append(toolbar.getSubtitle()).append("\n\n");
            for (int id : new int[]{R.id.Saison_Txt, R.id.Home_Beg1, R.id.Home_Beg2, R.id.Home_Beg3, R.id.Home_Beg4,
                    R.id.Home_Beg5}) {
                sb.append(((TextView) main.findViewById(id)).getText()).append('\n');
            }
            sb.append(((TextView) main.findViewById(R.id.Home_Rang_txt)).getText())
                    .append(((TextView) main.findViewById(R.id.Home_RangPunkte_txt)).getText()).append("\n\nMails:\n");
            for (int i = 0; i < mails.getAdapter().getCount(); i++) {
                // Each mail row is a map; the VonAn, Datum and Inhalt entries are printed, with
                // newlines in the content replaced by spaces so each mail stays on one line.
                java.util.Map<?, ?> m = (java.util.Map<?, ?>) mails.getAdapter().getItem(i);
                sb.append("  ").append(m.get("VonAn")).append("  ").append(m.get("Datum")).append("  ")
                        .append(String.valueOf(m.get("Inhalt")).replace('\n', ' ')).append('\n');
            }
            System.out.println(sb.append("===================\n"));
        } finally {
            stub.stoppen();
        }
    }
}
