package de.valmerel.tippspiel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: runs stubs/TippServer.java as its own process on a fresh copy of its data, and
 * drives the app the way a user does (settings screen, launcher start, waiting for the loads).
 */
final class Stub {
    final Path daten;
    private final Process prozess;

    private Stub(Path daten) throws Exception {
        this.daten = daten;
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        prozess = new ProcessBuilder(java, "stubs/TippServer.java", daten.toString())
                .redirectErrorStream(true).start();
        BufferedReader aus = new BufferedReader(new InputStreamReader(prozess.getInputStream(), StandardCharsets.UTF_8));
        String zeile;
        while ((zeile = aus.readLine()) != null && !zeile.startsWith("TippServer bereit")) {
            System.out.println("[stub] " + zeile);
        }
        assertTrue("TippServer startete nicht (Ports 443/80 frei?)", zeile != null);
        Thread log = new Thread(() -> {
            try {
                for (String z; (z = aus.readLine()) != null; ) System.out.println("[stub] " + z);
            } catch (Exception ignored) {
            }
        });
        log.setDaemon(true);
        log.start();
    }

    /** The shipped data, for tests that start the stub on a changed copy. */
    static String geliefert() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/tippspiel.daten")), StandardCharsets.UTF_8);
    }

    /** Starts the stub on a copy of the shipped data. */
    static Stub starten() throws Exception {
        return starten(geliefert());
    }

    /** Starts the stub on data given by the test itself. */
    static Stub starten(String inhalt) throws Exception {
        File f = File.createTempFile("tippspiel", ".daten");
        f.deleteOnExit();
        Files.write(f.toPath(), inhalt.getBytes(StandardCharsets.UTF_8));
        return new Stub(f.toPath());
    }

    void stoppen() throws Exception {
        prozess.destroy();
        prozess.waitFor();
    }

    /** Holds the stub (SIGSTOP), so that the app's requests wait for their replies until weiter(). */
    void anhalten() throws Exception {
        new ProcessBuilder("kill", "-STOP", String.valueOf(prozess.pid())).start().waitFor();
    }

    void weiter() throws Exception {
        new ProcessBuilder("kill", "-CONT", String.valueOf(prozess.pid())).start().waitFor();
    }

    String daten() throws Exception {
        return new String(Files.readAllBytes(daten), StandardCharsets.UTF_8);
    }

    /** Sets account n in the settings screen, as a user types it in. */
    static void konto(int n, String name, String passwort) {
        Activity einstellungen = Robolectric.buildActivity(EinstellungenActivity.class).setup().get();
        setzen(einstellungen, "prefUserName" + n, name);
        setzen(einstellungen, "prefUserPass" + n, passwort);
        setzen(einstellungen, "prefVerbindungURL" + n, "localhost");
        setzen(einstellungen, "prefVerbindungPath" + n, "club");
        einstellungen.finish();
    }

    @SuppressWarnings("deprecation")
    private static void setzen(Activity einstellungen, String key, String wert) {
        ((EditTextPreference) ((EinstellungenActivity) einstellungen).findPreference(key)).setText(wert);
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts MainActivity from the launcher and waits until the login has opened a screen. */
    static MainActivity starteApp() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        warten(() -> ((AppTippspiel) RuntimeEnvironment.getApplication()).getSpielerNr() > 0
                && main.getSupportFragmentManager().findFragmentById(R.id.fragment_dummy) != null);
        idle(300);
        return main;
    }

    /**
     * Runs the main looper until the condition holds (at most 20 s); a condition that throws,
     * e.g. on a list not loaded yet, counts as not yet.
     */
    static void warten(Callable<Boolean> bedingung) {
        long ende = System.currentTimeMillis() + 20000;
        Exception zuletzt = null;
        while (System.currentTimeMillis() < ende) {
            try {
                if (bedingung.call()) return;
                zuletzt = null;
            } catch (Exception e) {
                zuletzt = e;
            }
            idle(10);
        }
        throw new AssertionError("Zeit abgelaufen", zuletzt);
    }

    /** Runs the main looper for a while, so that replies still under way arrive. */
    static void idle(long millis) {
        long ende = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < ende) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Picks a drawer item, as a tap on it does. */
    static void oeffnen(Activity activity, int itemId) {
        android.support.design.widget.NavigationView nav =
                (android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view);
        ((android.support.design.widget.NavigationView.OnNavigationItemSelectedListener) activity)
                .onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle(50);
    }

    /** The screen's list once it holds at least the given number of rows. */
    static android.widget.ListView liste(final Activity activity, final int mindestens) {
        warten(() -> {
            android.widget.ListView l = (android.widget.ListView) activity.findViewById(android.R.id.list);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() >= mindestens;
        });
        return (android.widget.ListView) activity.findViewById(android.R.id.list);
    }

    /** Text of a view in row i of the list, as the list's adapter shows it. */
    static String zelle(android.widget.ListView l, int i, int id) {
        return ((android.widget.TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** A quick swipe from x0 to x1 at height y, as touch events handed to ziel. */
    static void wischen(java.util.function.Consumer<android.view.MotionEvent> ziel, float x0, float x1, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        ziel.accept(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
        ziel.accept(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        ziel.accept(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** Picks entry i of the matchday picker (ButtonAuswahl), as a tap on it does. */
    static void spieltagWaehlen(Activity a, int i) {
        a.findViewById(R.id.Spieltag_Auswahl).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, i, i);
    }

    /** What the stub answers to a URL the app gives a WebView. */
    static String laden(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void prefsLeeren() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }
}
