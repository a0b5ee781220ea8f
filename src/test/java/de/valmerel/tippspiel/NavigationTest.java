/*
 * Checks the swipe order between screens. wischen sends a horizontal swipe to the current
 * fragment's root view and idles until the fragment transaction has run; folge swipes once per
 * expected class and checks the fragment shown after each swipe.
 */
package de.valmerel.tippspiel;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Swiping between the screens in the order the fragments name their neighbours. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends MitStub {
    private static Fragment aktuell(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_dummy);
    }

    /** A swipe over the top edge of the screen, where no list or button takes the touch. */
    private static void wischen(MainActivity main, boolean nachLinks) {
        // A left swipe moves from x 250 to 20, a right swipe from 20 to 250.
        Stub.wischen(aktuell(main).getView()::dispatchTouchEvent, nachLinks ? 250 : 20, nachLinks ? 20 : 250, 2);
        Stub.idle(400);
    }

    private static void folge(MainActivity main, boolean nachLinks, Class<?>... schirme) {
        for (Class<?> schirm : schirme) {
            wischen(main, nachLinks);
            assertEquals(schirm, aktuell(main).getClass());
        }
    }

    @Test
    public void wischenFolgtDerReiheDerSchirme() {
        Stub.konto(1, "hans", "tor1");
        MainActivity main = Stub.starteApp();
        assertEquals(HomeFragment.class, aktuell(main).getClass());
        // Swiping right on Home leaves Home in place.
        folge(main, false, HomeFragment.class);
        folge(main, true, TippFragment.class, SpieltagFragment.class, RanglisteFragment.class, Spiel77Fragment.class,
                TabelleFragment.class, TippFragment.class);
        folge(main, false, TabelleFragment.class, Spiel77Fragment.class);

        Stub.oeffnen(main, R.id.action_spieler);
        // Starting from Spieler, swiping left passes Spielerliste, Mail and Regeln and reaches
        // Home, so this chain joins the first one.
        folge(main, true, SpielerlisteFragment.class, MailFragment.class, RegelnFragment.class, HomeFragment.class);
        folge(main, true, TippFragment.class);
        Stub.oeffnen(main, R.id.action_regeln);
        // Right swipes from Regeln walk the same chain backwards, and from Spieler they reach
        // Tabelle.
        folge(main, false, MailFragment.class, SpielerlisteFragment.class, SpielerFragment.class, TabelleFragment.class);
    }
}
