/*
 * Tests the live goal check with a stub of its own instead of MitStub's, because the data is
 * changed: the last match of the last closed matchday is moved to kick off half an hour before the
 * stub's current time, so it counts as running. The test advances the main looper by 10 s to fire
 * the timer, has the stub record a goal through its updateTore URL, and after the next tick
 * expects the goal dialog naming the team and a reloaded Spieltag list.
 */
package de.valmerel.tippspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Live goals: while a match of the last closed matchday runs, checkTore asks every 10 s. */
@RunWith(RobolectricTestRunner.class)
public class LiveToreTest {
    private static Stub stub;

    @BeforeClass
    public static void stubStarten() throws Exception {
        // the last match of matchday 15 kicked off half an hour before the stub's time
        stub = Stub.starten(Stub.geliefert()
                .replace("spiel;15;9;2026-12-13;17:30;Frankfurt;Union;0:4", "spiel;15;9;2026-12-16;11:30;Frankfurt;Union;0:1")
                + "verein;Jetzt;2026-12-16 12:00\n");
    }

    @AfterClass
    public static void stubStoppen() throws Exception {
        stub.stoppen();
    }

    @Test
    public void torImStubZeigtTorDialogUndLaedtNeu() throws Exception {
        Stub.konto(1, "gabi", "elfer2");
        MainActivity main = Stub.starteApp();
        // A match is running, so the refresh flag is set right after login.
        assertTrue(((AppTippspiel) main.getApplication()).getRefresh());
        Stub.oeffnen(main, R.id.action_spieltag);
        Stub.liste(main, 10);
        // The football button shows on the Spieltag screen while live goals are being checked.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fbFussball).getVisibility());

        // nothing new: the timer asks, no dialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // idleFor moves the main looper's clock 10 s ahead so the timer's posted work runs; the
        // following idle gives the reply time to arrive.
        Stub.idle(500);
        assertEquals(null, torDialog());

        // the results editor enters a goal for Frankfurt
        Stub.laden("https://www.localhost/club/appV52index.php?func=updateTore&p1=HeimPlus&p2=15&p3=9");
        // Next tick after the goal was recorded; the wait ends when the goal dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Stub.warten(() -> torDialog() != null);
        // The team name is the first TextView inside the dialog's custom panel.
        TextView team = AnmeldungTest.finde(torDialog().findViewById(android.support.v7.appcompat.R.id.customPanel),
                TextView.class);
        assertEquals("Frankfurt", team.getText().toString());
        // Spieltag reloaded with the new result
        Stub.warten(() -> "1:1".equals(Stub.zelle((ListView) main.findViewById(android.R.id.list), 9, R.id.ergebnis)));
    }

    /** The shown dialog titled "T o r  f ü r :", if any. */
    private static Dialog torDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView titel = (TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            // Matches the title exactly, letter spacing included, with ü written as a Unicode
            // escape.
            if (titel != null && titel.getText().toString().equals("T o r  f \u00fc r :")) return d;
        }
        return null;
    }
}
