package de.valmerel.tippspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Spieltag: results, tips and points of a closed matchday; the goal dialog of the results editor. */
@RunWith(RobolectricTestRunner.class)
public class SpieltagTest extends MitStub {
    private static MainActivity spieltag(String name, String passwort) {
        Stub.konto(1, name, passwort);
        MainActivity main = Stub.starteApp();
        Stub.oeffnen(main, R.id.action_spieltag);
        Stub.liste(main, 10);
        return main;
    }

    private static String ergebnis(MainActivity main, int zeile) {
        return Stub.zelle((ListView) main.findViewById(android.R.id.list), zeile, R.id.ergebnis);
    }

    @Test
    public void wertungDesLetztenSpieltagsUndAuswahl() {
        MainActivity main = spieltag("gabi", "elfer2");
        Stub.warten(() -> Stub.text(main, R.id.Spieltag_Rang).equals("Rang: 1"));
        assertEquals("Spieltag: 11", Stub.text(main, R.id.Spieltag_Summe));
        assertEquals("Gesamt: 15", Stub.text(main, R.id.Spieltag_Gesamt));
        assertEquals("Fr 11.12.2026", Stub.text(main, R.id.Spieltag_Datum));
        ListView l = (ListView) main.findViewById(android.R.id.list);
        assertEquals("Augsburg", Stub.zelle(l, 1, R.id.verein1));
        assertEquals("0:1", Stub.zelle(l, 1, R.id.tipp));
        assertEquals("2:3", Stub.zelle(l, 1, R.id.ergebnis));
        assertEquals("2", Stub.zelle(l, 1, R.id.punkte));

        // a tap shows date and teams, read-only for a player without the results right
        l.performItemClick(null, 1, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Leipzig", ((TextView) d.findViewById(R.id.gast)).getText().toString());
        assertEquals(null, d.findViewById(R.id.TorHeim));

        Stub.spieltagWaehlen(main, 0);
        Stub.warten(() -> Stub.text(main, R.id.Spieltag_Summe).equals("Spieltag: 4"));
        assertEquals("Gesamt: 4", Stub.text(main, R.id.Spieltag_Gesamt));
    }

    private static void torKnopf(MainActivity main, int zeile, int knopf, String danach) {
        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, zeile, zeile);
        View b = ShadowDialog.getLatestDialog().findViewById(knopf);
        assertNotNull(b);
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
        Stub.warten(() -> danach.equals(ergebnis(main, zeile)));
    }

    @Test
    public void toreEintragenAlsErgebnisVerwalter() throws Exception {
        MainActivity main = spieltag("hans", "tor1");
        assertEquals("3:2", ergebnis(main, 2));
        torKnopf(main, 2, R.id.TorHeim, "4:2");
        torKnopf(main, 2, R.id.TorGastMinus, "4:1");
        torKnopf(main, 2, R.id.InitNull, "");
        torKnopf(main, 2, R.id.Init, "0:0");
        torKnopf(main, 2, R.id.TorGast, "0:1");
        assertTrue(stub.daten().contains("spiel;15;2;2026-12-12;15:30;Hoffenheim;Wolfsburg;0:1"));

        // with no result only "0:0" is offered; at 0 goals no "-1"
        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, d.findViewById(R.id.TorHeimMinus).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.TorGastMinus).getVisibility());
    }
}
