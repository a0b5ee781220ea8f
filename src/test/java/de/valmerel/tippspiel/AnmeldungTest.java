/*
 * Robolectric tests of start-up and login against the stub that MitStub shares across the class.
 * Each test writes accounts into the default shared preferences through Stub.konto or prefs,
 * launches MainActivity and checks the toolbar, the drawer, a dialog or the next started activity.
 * finde walks a view tree depth-first and is also used by other test classes to reach dialog views
 * that have no known id. Tests that restart the stub with changed data restore a stub with the
 * shipped data in finally, so later tests see the usual accounts.
 */
package de.valmerel.tippspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start and login, account switch, old settings, the settings screen, help and Impressum. */
@RunWith(RobolectricTestRunner.class)
public class AnmeldungTest extends MitStub {
    /**
     * The same default preferences the app reads at start, so keys written here before starteApp
     * act as its settings, and migrated keys can be read back afterwards.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anmeldungZeigtClubNummerUndVersion() {
        Stub.konto(1, "hans", "tor1");
        MainActivity main = Stub.starteApp();

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The title is the club name followed by the account number in parentheses; 1 matches the
        // slot passed to konto.
        assertEquals("SV Tippfreunde 1921 (1)", toolbar.getTitle().toString());
        assertEquals("Bundesliga Tippspiel (V6.7)", toolbar.getSubtitle().toString());
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertEquals("SV Tippfreunde 1921",
                ((TextView) nav.getHeaderView(0).findViewById(R.id.text1)).getText().toString());
        // hans edits results (TORE): the device screens stay in the drawer
        assertTrue(nav.getMenu().findItem(R.id.action_geraete).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.action_geraete_admin).isVisible());
    }

    @Test
    public void ohneToreRechtSindDieGeraeteVersteckt() {
        Stub.konto(1, "gabi", "elfer2");
        MainActivity main = Stub.starteApp();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.action_geraete).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.action_geraete_admin).isVisible());
    }

    @Test
    public void falschesPasswortZeigtFehler2() {
        Stub.konto(1, "hans", "falsch");
        // Built directly from the launcher intent instead of Stub.starteApp, because after a
        // failed login the test expects the settings activity to be started next rather than a
        // usable main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Stub.launcher()).setup().get();
        Intent[] next = new Intent[1];
        // The lambda writes into a one-element array because a lambda cannot assign a local
        // variable; the wait ends on the first non-null started intent, which is then checked.
        Stub.warten(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(EinstellungenActivity.class.getName(), next[0].getComponent().getClassName());
        // Starting the settings activity with that intent is what shows the error dialog; its text
        // must equal the dbError2 resource string.
        Robolectric.buildActivity(EinstellungenActivity.class, next[0]).setup();
        Dialog fehler = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dbError2),
                ((TextView) fehler.findViewById(R.id.errText)).getText().toString());
    }

    @Test
    public void passwortMitLeerzeichenUndAmpersand() throws Exception {
        // Stops the shared stub and starts one whose data holds a password with a space, an
        // ampersand and a plus, characters with a meaning in URL queries; a player number of 1
        // afterwards shows that login still worked.
        stub.stoppen();
        stub = Stub.starten(Stub.geliefert().replace(";hans;tor1;", ";hans;tor 1&+;"));
        try {
            Stub.konto(1, "hans", "tor 1&+");
            Stub.starteApp();
            assertEquals(1, ((AppTippspiel) RuntimeEnvironment.getApplication()).getSpielerNr());
        } finally {
            // Restores a stub with the shipped data even when an assertion failed, so the
            // following tests of the class log in with the usual password.
            stub.stoppen();
            stub = Stub.starten();
        }
    }

    @Test
    public void kontowechselUeberDenTitel() {
        Stub.konto(1, "hans", "tor1");
        Stub.konto(2, "gabi", "elfer2");
        MainActivity main = Stub.starteApp();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        View titel = null;
        // The title view has no id, so it is found among the toolbar's children by the text
        // prefix; if several matched, the last one would be used.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("SV")) titel = v;
        }
        assertNotNull(titel);
        titel.performClick();
        Stub.idle(50);

        Dialog konten = ShadowDialog.getLatestDialog();
        ListView liste = (ListView) konten.findViewById(android.R.id.list);
        assertEquals(2, liste.getAdapter().getCount());
        assertEquals("gabi", Stub.zelle(liste, 1, R.id.Spieler));
        // Position 1 is the second account; after the click the title ends in "(2)" and the
        // account string becomes "Account2".
        liste.performItemClick(liste.getAdapter().getView(1, null, liste), 1, 1);
        Stub.warten(() -> "SV Tippfreunde 1921 (2)".equals(String.valueOf(toolbar.getTitle())));
        assertEquals("Account2", ((AppTippspiel) RuntimeEnvironment.getApplication()).getAccount());
    }

    @Test
    public void kontenlisteAusDemMenueZeigtNurKontenMitNamen() {
        Stub.konto(1, "hans", "tor1");
        // Slot 3 gets only a user name; with slot 1 that gives two list rows, so slot 2, which has
        // no name, is left out and the slot-3 name lands at position 1.
        prefs().edit().putString("prefUserName3", "moni").commit();
        MainActivity main = Stub.starteApp();
        Stub.oeffnen(main, R.id.action_account);
        ListView liste = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        assertEquals(2, liste.getAdapter().getCount());
        assertEquals("moni", Stub.zelle(liste, 1, R.id.Spieler));
    }

    @Test
    public void alteEinstellungenWerdenKonto1() {
        // Settings under the old keys without a slot number; after start they must appear under
        // the keys ending in 1 and the old keys must be gone.
        prefs().edit().putString("prefUserName", "hans").putString("prefUserPass", "tor1")
                .putString("prefVerbindungURL", "localhost").putString("prefVerbindungPath", "club").commit();
        Stub.starteApp();
        assertEquals("hans", prefs().getString("prefUserName1", ""));
        assertEquals("club", prefs().getString("prefVerbindungPath1", ""));
        assertFalse(prefs().contains("prefUserName"));
        assertEquals(1, ((AppTippspiel) RuntimeEnvironment.getApplication()).getSpielerNr());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void einstellungenZeigenKeinPasswort() {
        Stub.konto(1, "hans", "tor1");
        MainActivity main = Stub.starteApp();
        Stub.oeffnen(main, R.id.action_settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EinstellungenActivity.class.getName(), next.getComponent().getClassName());

        EinstellungenActivity e = Robolectric.buildActivity(EinstellungenActivity.class, next).setup().get();
        assertEquals("hans", String.valueOf(e.findPreference("prefUserName1").getSummary()));
        assertEquals("localhost", String.valueOf(e.findPreference("prefVerbindungURL1").getSummary()));
        // The password preference's summary must not reveal the stored password.
        assertNotEquals("tor1", String.valueOf(e.findPreference("prefUserPass1").getSummary()));

        // status bar and help switches
        ((android.preference.CheckBoxPreference) e.findPreference("sonst_status")).setChecked(true);
        // With the status-bar switch on, the window no longer has the full-screen flag set.
        assertEquals(0, e.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((android.preference.CheckBoxPreference) e.findPreference("sonst_help")).setChecked(true);
        // Checking the help switch turns the application's help flag off, which is why the "?"
        // button is hidden at the end of the test.
        assertFalse(((AppTippspiel) RuntimeEnvironment.getApplication()).getHelp());

        // "Hilfe" in the toolbar menu, then the back arrow
        Toolbar bar = finde(e.getWindow().getDecorView(), Toolbar.class);
        ((android.support.v7.view.menu.MenuBuilder) bar.getMenu()).performItemAction(bar.getMenu().getItem(0), 0);
        // Item 0 of the settings toolbar menu is help; performing it must show a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first ImageButton found in the toolbar is taken as the back arrow; clicking it
        // finishes the settings activity.
        finde(bar, android.widget.ImageButton.class).performClick();
        assertTrue(e.isFinishing());

        // back in the app the "?" button is hidden
        MainActivity wieder = Stub.starteApp();
        assertNotEquals(View.VISIBLE, wieder.findViewById(R.id.fbFragezeichen).getVisibility());
    }

    /**
     * Pre-order search: the start view itself is returned if it matches, otherwise children are
     * searched in order and the first hit wins; null when nothing in the tree matches.
     */
    static <T extends View> T finde(View v, Class<T> klasse) {
        if (klasse.isInstance(v)) return klasse.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = finde(g.getChildAt(i), klasse);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void hilfeKnopfLaedtDieHilfeDesSchirms() throws Exception {
        Stub.konto(1, "hans", "tor1");
        MainActivity main = Stub.starteApp();
        main.findViewById(R.id.fbFragezeichen).performClick();
        WebView wv = finde(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        String url = shadowOf(wv).getLastLoadedUrl();
        // The help dialog's WebView loads a readHelpApp URL whose p1 selects the page; the same
        // URL is then fetched from the stub to check that it serves the Home help.
        assertEquals("https://www.localhost/club/appV52index.php?func=readHelpApp&p1=0101", url);
        assertTrue(Stub.laden(url).contains("<h3>Home</h3>"));
    }

    @Test
    public void impressumAusDemMenue() {
        Stub.konto(1, "hans", "tor1");
        MainActivity main = Stub.starteApp();
        Stub.oeffnen(main, R.id.action_impressum);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The Impressum dialog must show and contain at least one TextView.
        assertNotNull(finde(d.getWindow().getDecorView(), TextView.class));
    }
}
