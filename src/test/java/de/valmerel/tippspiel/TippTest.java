package de.valmerel.tippspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Tipp screen: matches, deadline and traffic light of the first open matchday, the matchday
 * picker, and tipping, which needs a paid player (AKTIV) and an open matchday.
 */
@RunWith(RobolectricTestRunner.class)
public class TippTest {
    private Stub stub;

    @After
    public void stubStoppen() throws Exception {
        stub.stoppen();
    }

    /** The shipped data, with hans (Nr 1) paid, as only a test may set it. */
    private static String datenHansBezahlt() throws Exception {
        return Stub.geliefert()
                .replace("0171 1000001;02,04;false;true", "0171 1000001;02,04;true;true");
    }

    private MainActivity tippSchirm(String daten, String name, String passwort) throws Exception {
        stub = Stub.starten(daten);
        Stub.konto(1, name, passwort);
        MainActivity main = Stub.starteApp();
        Stub.oeffnen(main, R.id.action_tipp);
        Stub.liste(main, 9);
        return main;
    }

    private static int ampel(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.Tipp_Ampel)).getDrawable()).getCreatedFromResId();
    }

    private static Dialog tippDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.toreheim) != null ? d : null;
    }

    @Test
    public void tippListeUndSpieltagAuswahl() throws Exception {
        MainActivity main = tippSchirm(datenHansBezahlt(), "gabi", "elfer2");
        assertEquals("Fr 15.01.2027", Stub.text(main, R.id.Tipp_Datum));
        assertEquals("Abgabeschluss: 15.01.2027 20:30", Stub.text(main, R.id.Tipp_Schluss));
        assertEquals(R.drawable.ampel_gruen, ampel(main));
        ListView l = (ListView) main.findViewById(android.R.id.list);
        assertEquals("Hoffenheim", Stub.zelle(l, 0, R.id.verein1));

        // the picker offers 14..17 and reloads the chosen matchday
        main.findViewById(R.id.Spieltag_Auswahl).performClick();
        ListView auswahl = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, auswahl.getAdapter().getCount());
        auswahl.performItemClick(null, 3, 3);
        Stub.warten(() -> "Fr 22.01.2027".equals(Stub.text(main, R.id.Tipp_Datum)));
        assertEquals("17", ((Button) main.findViewById(R.id.Spieltag_Auswahl)).getText().toString());

        // gabi has not paid: a tap on a match does nothing
        l.performItemClick(null, 0, 0);
        Stub.idle(100);
        assertNull(tippDialog());
    }

    @Test
    public void bezahlterSpielerGibtEinenTippAb() throws Exception {
        MainActivity main = tippSchirm(datenHansBezahlt(), "hans", "tor1");
        ListView l = (ListView) main.findViewById(android.R.id.list);
        assertEquals("2:1", Stub.zelle(l, 2, R.id.tipp));

        l.performItemClick(null, 2, 2);
        Dialog d = tippDialog();
        assertEquals(2, ((NumberPicker) d.findViewById(R.id.toreheim)).getValue());
        ((NumberPicker) d.findViewById(R.id.toreheim)).setValue(3);
        ((NumberPicker) d.findViewById(R.id.toregast)).setValue(0);
        d.findViewById(R.id.Update).performClick();

        Stub.warten(() -> "3:0".equals(Stub.zelle((ListView) main.findViewById(android.R.id.list), 2, R.id.tipp)));
        assertTrue(stub.daten().contains("tipp;1;16;1:1,0:1,3:0,"));
    }

    @Test
    public void roteAmpelSperrtDenTipp() throws Exception {
        MainActivity main = tippSchirm(datenHansBezahlt(), "hans", "tor1");
        Stub.spieltagWaehlen(main, 1);
        Stub.warten(() -> "Fr 11.12.2026".equals(Stub.text(main, R.id.Tipp_Datum)));
        assertEquals(R.drawable.ampel_rot, ampel(main));

        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Stub.idle(100);
        assertNull(tippDialog());
    }

    @Test
    public void gelbeAmpelInDerGelbphase() throws Exception {
        MainActivity main = tippSchirm(datenHansBezahlt().replace("verein;Gelbphase;48", "verein;Gelbphase;100000"),
                "hans", "tor1");
        assertEquals(R.drawable.ampel_gelb, ampel(main));
        // yellow still allows a tip
        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        assertFalse(tippDialog() == null);
    }
}
