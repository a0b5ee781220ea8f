package de.valmerel.tippspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

/** The two home screen widgets: points and rank per account, refresh, and a tap opening the app. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Stub stub;

    @Before
    public void stubStarten() throws Exception {
        stub = Stub.starten();
    }

    @After
    public void stubStoppen() throws Exception {
        stub.stoppen();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widget1ZeigtPunkteUndRangUndAktualisiert() throws Exception {
        Stub.konto(1, "kalle", "abseits3");
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(TippWidget1.class, R.layout.tipp_widget_1);
        Stub.warten(() -> "14".equals(text(widgets.getViewFor(id), R.id.Widget_Punkte1)));
        assertEquals("3", text(widgets.getViewFor(id), R.id.Widget_Rang1));
        assertEquals("kalle", text(widgets.getViewFor(id), R.id.ButtonKonto1));
        assertTrue(ShadowLog.getLogsForTag("HttpClientWidget").get(0).msg.startsWith("https://"));

        // a result changes on the server; Refresh shows the new points (Kalle tipped 0:1 for match 1)
        Stub.laden("https://www.localhost/club/appV52index.php?func=updateTore&p1=Init&p2=15&p3=1");
        Stub.laden("https://www.localhost/club/appV52index.php?func=updateTore&p1=GastPlus&p2=15&p3=1");
        widgets.getViewFor(id).findViewById(R.id.Refresh).performClick();
        Stub.warten(() -> "15".equals(text(widgets.getViewFor(id), R.id.Widget_Punkte1)));

        // a tap on the widget opens the app on account 1
        widgets.getViewFor(id).findViewById(R.id.WidgetAll).performClick();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
    }

    @Test
    public void passwortMitLeerzeichenUndAmpersand() throws Exception {
        stub.stoppen();
        stub = Stub.starten(Stub.geliefert()
                .replace(";kalle;abseits3;", ";kalle;ab seits&3+;"));
        Stub.konto(1, "kalle", "ab seits&3+");
        Stub.konto(2, "kalle", "ab seits&3+");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id1 = widgets.createWidget(TippWidget1.class, R.layout.tipp_widget_1);
        int id2 = widgets.createWidget(TippWidget2.class, R.layout.tipp_widget_2);
        Stub.warten(() -> "14".equals(text(widgets.getViewFor(id1), R.id.Widget_Punkte1))
                && "14".equals(text(widgets.getViewFor(id2), R.id.Widget_Punkte2)));
    }

    @Test
    public void groesseGeaendertVorDemErstenUpdate() throws Exception {
        // a new process: no widget has been updated yet when the resize arrives
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        for (Class<? extends AppWidgetProvider> klasse : java.util.Arrays.asList(TippWidget1.class, TippWidget2.class)) {
            int id = widgets.createWidget(klasse, klasse == TippWidget1.class ? R.layout.tipp_widget_1 : R.layout.tipp_widget_2);
            java.lang.reflect.Field views = klasse.getDeclaredField("views");
            views.setAccessible(true);
            views.set(null, null);
            klasse.getDeclaredConstructor().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        }
    }

    @Test
    public void widget2ZeigtZweiKontenUndOeffnetKonto2() {
        Stub.konto(1, "hans", "tor1");
        Stub.konto(2, "gabi", "elfer2");
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(TippWidget2.class, R.layout.tipp_widget_2);
        Stub.warten(() -> "15".equals(text(widgets.getViewFor(id), R.id.Widget_Punkte1))
                && "15".equals(text(widgets.getViewFor(id), R.id.Widget_Punkte2)));
        assertEquals("1", text(widgets.getViewFor(id), R.id.Widget_Rang2));
        assertEquals("gabi", text(widgets.getViewFor(id), R.id.ButtonKonto2));

        widgets.getViewFor(id).findViewById(R.id.BereichKonto2).performClick();
        Intent start = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Stub.warten(() -> String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle()).endsWith("(2)"));
        assertEquals("Account2", ((AppTippspiel) app).getAccount());
    }
}
