package de.valmerel.tippspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Total: all players' tips of a matchday, its pickers, the Spezis filter, swipes and help. */
@RunWith(RobolectricTestRunner.class)
public class TotalTest {
    private Stub stub;

    @After
    public void stubStoppen() throws Exception {
        stub.stoppen();
    }

    /** Logs in as hans and opens Total from the drawer. */
    private ActivityController<TotalActivity> total(String daten) throws Exception {
        stub = Stub.starten(daten);
        Stub.konto(1, "hans", "tor1");
        MainActivity main = Stub.starteApp();
        Stub.oeffnen(main, R.id.action_total);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TotalActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TotalActivity> ctl = Robolectric.buildActivity(TotalActivity.class, intent).setup();
        ctl.windowFocusChanged(true);
        return ctl;
    }

    private static LinearLayout spalten(Activity total, int anzahl) {
        LinearLayout list2 = (LinearLayout) total.findViewById(R.id.list2);
        Stub.warten(() -> list2.getChildCount() == anzahl);
        return list2;
    }

    private static String titel(LinearLayout list2, int spalte) {
        return ((TextView) ((LinearLayout) list2.getChildAt(spalte)).getChildAt(0)).getText().toString();
    }

    private static void waehlen(Activity a, int knopf, int eintrag) {
        a.findViewById(knopf).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, eintrag, eintrag);
    }

    @Test
    public void tippsAllerSpielerMitAuswahlUndFilter() throws Exception {
        TotalActivity t = total(Stub.geliefert()).get();
        LinearLayout list2 = spalten(t, 6);
        ListView links = Stub.liste(t, 13);
        assertEquals("Fr 20:30 Augsburg - Leipzig", Stub.zelle(links, 1, R.id.spiele));
        assertEquals("2:3", Stub.zelle(links, 1, R.id.spiele_erg));
        assertEquals("15", ((Button) t.findViewById(R.id.SpieltagAuswahlTotal)).getText().toString());
        // sorted by points: hans and gabi (15) first; the distribution column first of all
        assertEquals("Tipp", titel(list2, 0));
        assertEquals("Hansi", titel(list2, 1));
        assertEquals("Gabi", titel(list2, 2));

        // Spezis: own column and the Spezis 02 and 04 stay
        t.findViewById(R.id.SpeziAuswahlTotal).performClick();
        Stub.warten(() -> list2.getChildCount() == 4);
        assertEquals("Moni", titel(list2, 3));

        // sort by name, then matchday 14
        waehlen(t, R.id.SortAuswahlTotal, 3);
        Stub.warten(() -> "Gabi".equals(titel(list2, 1)));
        waehlen(t, R.id.SpieltagAuswahlTotal, 0);
        Stub.warten(() -> "Fr 20:30 Köln - Leipzig".equals(Stub.zelle((ListView) t.findViewById(android.R.id.list), 1, R.id.spiele)));
    }

    @Test
    public void wischenInDerLinkenListeOeffnetTabelleUndRangliste() throws Exception {
        AppTippspiel app = (AppTippspiel) RuntimeEnvironment.getApplication();
        ActivityController<TotalActivity> ctl = total(Stub.geliefert());
        spalten(ctl.get(), 6);
        // outside the left list nothing happens
        Stub.wischen(ctl.get()::dispatchTouchEvent, 300, 150, 300);
        assertEquals(0, app.getNextFragment());
        // a double tap in it
        long z = android.os.SystemClock.uptimeMillis();
        int[][] tipps = {{0, android.view.MotionEvent.ACTION_DOWN}, {50, android.view.MotionEvent.ACTION_UP},
                {150, android.view.MotionEvent.ACTION_DOWN}, {200, android.view.MotionEvent.ACTION_UP}};
        for (int[] e : tipps) {
            ctl.get().dispatchTouchEvent(android.view.MotionEvent.obtain(z + e[0] / 150 * 150, z + e[0], e[1], 50, 300, 0));
        }
        assertEquals("Double Tap", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        Stub.wischen(ctl.get()::dispatchTouchEvent, 110, 5, 300);
        assertEquals(R.id.action_tabelle, app.getNextFragment());
        assertTrue(ctl.get().isFinishing());
        MainActivity main = Stub.starteApp();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_dummy) instanceof TabelleFragment);

        ActivityController<TotalActivity> zweite = Robolectric.buildActivity(TotalActivity.class).setup();
        zweite.windowFocusChanged(true);
        Stub.wischen(zweite.get()::dispatchTouchEvent, 5, 110, 300);
        assertEquals(R.id.action_rangliste, app.getNextFragment());
    }

    @Test
    public void hilfeUndKritischerSpieltag() throws Exception {
        TotalActivity t = total(Stub.geliefert().replace("verein;Kritisch;0", "verein;Kritisch;1")).get();
        TextView meldung = AnmeldungTest.finde(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
        assertEquals("Noch keine freigegebenen Daten.", meldung.getText().toString());

        t.findViewById(R.id.fbFragezeichen).performClick();
        WebView wv = AnmeldungTest.finde(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("https://www.localhost/club/appV52index.php?func=readHelpApp&p1=0303", shadowOf(wv).getLastLoadedUrl());
    }
}
