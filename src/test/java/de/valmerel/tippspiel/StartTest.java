package de.valmerel.tippspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void ohneKontoScheitertDieAnmeldungMitFehler3() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        Intent next = null;
        long ende = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < ende) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(main).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("EinstellungenActivity wurde nicht gestartet", next);
        assertEquals(EinstellungenActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(EinstellungenActivity.class, next).setup();
        Dialog fehler = ShadowDialog.getLatestDialog();
        assertEquals("Account1", ((TextView) fehler.findViewById(R.id.errAccount)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dbError3),
                ((TextView) fehler.findViewById(R.id.errText)).getText().toString());
    }
}
