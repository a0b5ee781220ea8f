/*
 * Tests of the list and web screens, each starting from a fresh login as account 1 against the
 * stub shared by the class. Screens are opened through the drawer, a list is awaited with
 * Stub.liste, and cells are read with Stub.zelle. farbe, textFarbe and hintergrund compare colours
 * of freshly built rows with colour resources. liste() looks the list up again on every call so
 * that waits after a sort or reload read the list currently on screen.
 */
package de.valmerel.tippspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Rangliste, Tabelle, Spiel77, Spieler, Spielerliste, Regeln and the device lists, as hans. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest extends MitStub {
    private MainActivity main;

    @Before
    public void anmelden() {
        Stub.konto(1, "hans", "tor1");
        main = Stub.starteApp();
    }

    /**
     * Resolves a colour resource to its ARGB value so it can be compared with the colours the rows
     * carry.
     */
    private static int farbe(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static int textFarbe(ListView l, int zeile, int id) {
        // getView with a null convertView builds a new row for that position, so the colour is the
        // one the adapter assigns, independent of the rows on screen.
        return ((TextView) l.getAdapter().getView(zeile, null, l).findViewById(id)).getCurrentTextColor();
    }

    private ListView liste() {
        return (ListView) main.findViewById(android.R.id.list);
    }

    @Test
    public void ranglisteSummeUndSpieltag() {
        Stub.oeffnen(main, R.id.action_rangliste);
        ListView l = Stub.liste(main, 5);
        assertEquals("Hansi", Stub.zelle(l, 0, R.id.kurz));
        assertEquals("15", Stub.zelle(l, 1, R.id.punkte));
        assertEquals("1", Stub.zelle(l, 1, R.id.pos));
        // The difference column can be negative.
        assertEquals("-8", Stub.zelle(l, 3, R.id.diff));
        // own row and the Spezis 02 and 04 in colour, the others black
        assertEquals(farbe(R.color.yellow), textFarbe(l, 0, R.id.kurz));
        // Rows 0 and 1 are drawn in yellow, row 2 in black, as the comment above describes.
        assertEquals(farbe(R.color.yellow), textFarbe(l, 1, R.id.kurz));
        assertEquals("Kalle", Stub.zelle(l, 2, R.id.kurz));
        assertEquals(Color.BLACK, textFarbe(l, 2, R.id.kurz));

        // matchday 15 alone
        main.findViewById(R.id.SummierenAuswahl).performClick();
        // The toggle switches from summed points to a single matchday; the wait ends when row 0
        // shows a different player, and the toggle's label then reads "Spieltag".
        Stub.warten(() -> "Kalle".equals(Stub.zelle(liste(), 0, R.id.kurz)));
        assertEquals("Spieltag", ((TextView) main.findViewById(R.id.SummierenAuswahl)).getText().toString());
        assertEquals("12", Stub.zelle(liste(), 0, R.id.punkte));

        // matchday 14 alone
        Stub.spieltagWaehlen(main, 0);
        // Choosing the first entry of the matchday picker reloads the list; the wait ends when row
        // 0 shows 6 points.
        Stub.warten(() -> "6".equals(Stub.zelle(liste(), 0, R.id.punkte)));
    }

    @Test
    public void tabelleMitZonen() {
        Stub.oeffnen(main, R.id.action_tabelle);
        // Row 0 is the header, so the 18 team rows are positions 1 to 18.
        ListView l = Stub.liste(main, 19);
        assertEquals("Sp", Stub.zelle(l, 0, R.id.spiele));
        assertEquals("1", Stub.zelle(l, 1, R.id.nr));
        assertEquals("2", Stub.zelle(l, 1, R.id.spiele));
        // Indexed by row: entry 0 stands for the header and is skipped by the loop starting at 1;
        // rows 1 to 4, 5 and 6 are checked against the zone colours, rows 16 and 18 below.
        int[] zonen = {0, R.color.champsliga, R.color.champsliga, R.color.champsliga, R.color.champsliga,
                R.color.euroliga, R.color.euroligarel};
        for (int i = 1; i < zonen.length; i++) {
            assertEquals(farbe(zonen[i]), hintergrund(l, i));
        }
        assertEquals(farbe(R.color.relegation), hintergrund(l, 16));
        assertEquals(farbe(R.color.abstieg), hintergrund(l, 18));
    }

    private static int hintergrund(ListView l, int zeile) {
        // Assumes the number cell's background is a plain ColorDrawable; another drawable would
        // make the cast throw.
        return ((ColorDrawable) l.getAdapter().getView(zeile, null, l).findViewById(R.id.nr).getBackground()).getColor();
    }

    @Test
    public void antwortNachDemVerlassenDesSchirms() throws Exception {
        // Rangliste, Tabelle and Spieltag left for Home before their reply arrives
        for (int schirm : new int[] {R.id.action_rangliste, R.id.action_tabelle, R.id.action_spieltag}) {
            // The stub holds its replies, so each screen's request is still open when the test
            // switches to Home; weiter in finally releases them even if opening a screen fails.
            stub.anhalten();
            try {
                Stub.oeffnen(main, schirm);
                Stub.oeffnen(main, R.id.action_home);
            } finally {
                stub.weiter();
            }
            // After the late replies are processed, Home must still be the shown fragment.
            Stub.liste(main, 0);
            Stub.idle(300);
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_dummy) instanceof HomeFragment);
    }

    @Test
    public void spiel77UndTagessieg() {
        Stub.oeffnen(main, R.id.action_spiel77);
        ListView l = Stub.liste(main, 3);
        assertEquals("Tagessieg", Stub.zelle(l, 0, R.id.tagessieg_kurz));
        assertEquals("14", Stub.zelle(l, 1, R.id.spieltag_nr));
        assertEquals("23", Stub.zelle(l, 1, R.id.spiel77_nr));
        assertEquals("Kalle", Stub.zelle(l, 2, R.id.tagessieg_kurz));
        assertEquals("12", Stub.zelle(l, 2, R.id.tagessieg_summe));
        // the best matchday's sum in the Tagessieg colour
        assertEquals(farbe(R.color.yellow), textFarbe(l, 2, R.id.tagessieg_summe));
        // Only the best matchday's sum is coloured; row 1 keeps black text.
        assertEquals(Color.BLACK, textFarbe(l, 1, R.id.tagessieg_summe));
    }

    @Test
    public void spielerDatenLadenUndSpeichern() throws Exception {
        Stub.oeffnen(main, R.id.action_spieler);
        // The player data arrives asynchronously; the first name being filled shows that the load
        // finished.
        Stub.warten(() -> "Hans".equals(((EditText) main.findViewById(R.id.E_VorName)).getText().toString()));
        assertEquals("02,04", ((EditText) main.findViewById(R.id.E_Spezi)).getText().toString());
        ((EditText) main.findViewById(R.id.E_Tel)).setText("0171 2222222");
        main.findViewById(R.id.ButtonTorUnten).performClick();
        // Saving must write the changed phone number into the stub data next to the unchanged
        // Spezi field.
        Stub.warten(() -> stub.daten().contains("hans.bauer@example.org;0171 2222222;02,04"));

        Stub.oeffnen(main, R.id.action_home);
        Stub.oeffnen(main, R.id.action_spieler);
        // Leaving and reopening the screen reloads the data, which must now hold the new number.
        Stub.warten(() -> "0171 2222222".equals(((EditText) main.findViewById(R.id.E_Tel)).getText().toString()));

        // saving with the server gone says so
        stub.stoppen();
        try {
            // With the stub stopped the save fails, and the wait ends on the failure toast.
            main.findViewById(R.id.ButtonTorUnten).performClick();
            Stub.warten(() -> "Fehler: Spieler nicht gespeichert".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Starts a new stub with the shipped data and makes it the class's shared stub, so the
            // saved phone number is gone for the tests that follow.
            stub = Stub.starten();
        }
    }

    @Test
    public void spielerlisteSortiert() {
        Stub.oeffnen(main, R.id.action_spielerliste);
        Stub.liste(main, 5);
        assertEquals("Hansi", Stub.zelle(liste(), 0, R.id.kurz));
        // Each pair holds a sort button's id, kept as a string to fit the array, and the short
        // name expected in row 0 after that sort.
        String[][] sortierungen = {{"" + R.id.KurzAuswahlSpielerliste, "Gabi"}, {"" + R.id.VornameAuswahlSpielerliste, "Toni"},
                {"" + R.id.NachnameAuswahlSpielerliste, "Hansi"}, {"" + R.id.NrAuswahlSpielerliste, "Hansi"}};
        // Kurz: Gabi first; Vorname: Anton (Toni) first; Name: Bauer (Hansi) first; Nr: 1
        for (String[] s : sortierungen) {
            main.findViewById(Integer.parseInt(s[0])).performClick();
            // The wait ends once row 0 shows the expected short name after the sort.
            Stub.warten(() -> s[1].equals(Stub.zelle(liste(), 0, R.id.kurz)));
        }
        assertEquals("Bauer", Stub.zelle(liste(), 0, R.id.name));
    }

    @Test
    public void spielerlisteImDemoClubOhneNamen() {
        Stub.konto(1, "hans", "tor1");
        // Overrides the path konto wrote for slot 1; the app is then started again so it uses the
        // Demo path.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("prefVerbindungPath1", "Demo").commit();
        main = Stub.starteApp();
        Stub.oeffnen(main, R.id.action_spielerliste);
        Stub.liste(main, 5);
        // In the Demo club first and last names show only their initial followed by asterisks,
        // while the short name stays readable.
        assertEquals("H*****", Stub.zelle(liste(), 0, R.id.vorname));
        assertEquals("B*****", Stub.zelle(liste(), 0, R.id.name));
        assertEquals("Hansi", Stub.zelle(liste(), 0, R.id.kurz));
    }

    @Test
    public void regelnBankverbindungGewinnplan() throws Exception {
        Stub.oeffnen(main, R.id.action_regeln);
        Stub.idle(200);
        WebView wv = (WebView) main.findViewById(R.id.hilfe);
        // The Regeln screen loads readRegeln with a p1 value per page; each button switches the
        // WebView to its page, and the last click returns to the first page.
        String basis = "https://www.localhost/club/appV52index.php?func=readRegeln&p1=";
        assertEquals(basis + "9901", shadowOf(wv).getLastLoadedUrl());
        main.findViewById(R.id.ButtonKonto).performClick();
        assertEquals(basis + "9902", shadowOf(wv).getLastLoadedUrl());
        assertTrue(Stub.laden(basis + "9902").contains("Bankverbindung"));
        main.findViewById(R.id.ButtonGewinnplan).performClick();
        assertEquals(basis + "9903", shadowOf(wv).getLastLoadedUrl());
        assertTrue(Stub.laden(basis + "9903").contains("Gewinnplan"));
        main.findViewById(R.id.ButtonRegeln).performClick();
        assertEquals(basis + "9901", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void geraeteUndGeraeteAdminMitGemeldetemGeraet() throws Exception {
        // the device is reported when MainActivity is destroyed
        ActivityController<MainActivity> alt = Robolectric.buildActivity(MainActivity.class, Stub.launcher()).setup();
        Stub.liste(alt.get(), 0); // Home's mail list loaded: its request no longer under way when destroyed
        // Destroying this extra activity makes the app report the device, which appears in the
        // stub data as a geraet record for player 1 with the device model, spaces replaced by
        // hyphens.
        alt.pause().stop().destroy();
        Stub.warten(() -> stub.daten().contains("geraet;1;" + android.os.Build.MODEL.replace(' ', '-') + ";"));

        Stub.oeffnen(main, R.id.action_geraete);
        ListView l = Stub.liste(main, 5);
        assertEquals("Höhe", Stub.zelle(l, 0, R.id.screenH));
        boolean gefunden = false;
        // Starts at 1 because row 0 is the header row.
        for (int i = 1; i < l.getAdapter().getCount(); i++) {
            gefunden |= Stub.zelle(l, i, R.id.name).equals(android.os.Build.MODEL.replace(' ', '-'));
        }
        assertTrue(gefunden);

        Stub.oeffnen(main, R.id.action_geraete_admin);
        Stub.liste(main, 4);
        // Each sort button reorders the device list; each wait ends when row 0, or row 1 for the
        // OS sort, shows the value expected for that order.
        main.findViewById(R.id.KurzAuswahlGerAdmin).performClick();
        Stub.warten(() -> "Gabi".equals(Stub.zelle(liste(), 0, R.id.kurz)));
        main.findViewById(R.id.NrAuswahlGerAdmin).performClick();
        Stub.warten(() -> "1".equals(Stub.zelle(liste(), 0, R.id.nr)));
        main.findViewById(R.id.NameAuswahlGerAdmin).performClick();
        Stub.warten(() -> "Galaxy-S21".equals(Stub.zelle(liste(), 0, R.id.name)));
        main.findViewById(R.id.OSAuswahlGerAdmin).performClick();
        // the Name sort also starts with OS 13; the OS sort puts Pixel-7 (14) second
        Stub.warten(() -> "13".equals(Stub.zelle(liste(), 0, R.id.os)) && "Pixel-7".equals(Stub.zelle(liste(), 1, R.id.name)));
        main.findViewById(R.id.AppAuswahlGerAdmin).performClick();
        Stub.warten(() -> "6.7".equals(Stub.zelle(liste(), 0, R.id.app)));
    }
}
