/*
 * Tests of the Home screen and the mail screens, each starting from a fresh login as account 1
 * made in anmelden. The stub is shared by the whole class, so changes the tests cause in its data,
 * such as read marks, deleted mails and sent mails, remain for the tests that run later. Results
 * are checked both on screen and in stub.daten(), the stub's data as text, using the stamp shown
 * in a row to find that mail's record.
 */
package de.valmerel.tippspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home (greeting, rank / points, unread mails) and the mail screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeMailTest extends MitStub {
    private MainActivity main;

    @Before
    public void anmelden() {
        Stub.konto(1, "hans", "tor1");
        main = Stub.starteApp();
    }

    @Test
    public void homeZeigtBegruessungRangUndUngeleseneMails() throws Exception {
        assertEquals("Hallo Hans, willkommen zur Saison 2026/27!", Stub.text(main, R.id.Home_Beg1));
        assertEquals("Ungelesene Mails: 2", Stub.text(main, R.id.Home_Beg4));
        assertEquals("1 / 15", Stub.text(main, R.id.Home_RangPunkte_txt));
        assertEquals("Bundesliga 2026/27", Stub.text(main, R.id.Saison_Txt));

        ListView mails = Stub.liste(main, 2);
        assertEquals(2, mails.getAdapter().getCount());
        assertEquals("Von: Kalle", Stub.zelle(mails, 0, R.id.vonan));
        // The stamp identifies the mail's record in the stub data, so the write caused by the read
        // button can be found there afterwards.
        String stamp = Stub.zelle(mails, 0, R.id.stamp);

        // the read button of the first row marks that mail read; the list reloads without it
        mails.getAdapter().getView(0, null, mails).findViewById(R.id.gelesenSpeichern).performClick();
        // Once the mail is read, Home reloads its list with only one row left, and the other mail
        // moves up to row 0.
        Stub.warten(() -> ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount() == 1);
        assertEquals("Mail gelesen", ShadowToast.getTextOfLatestToast());
        assertEquals("Von: Moni", Stub.zelle((ListView) main.findViewById(android.R.id.list), 0, R.id.vonan));
        // The record with that stamp must now contain true, showing that the read mark reached the
        // stub.
        assertTrue(stub.daten().contains("mail;" + stamp + ";3;1;true;"));
    }

    @Test
    public void eingangAusgangUndLoeschen() throws Exception {
        Stub.oeffnen(main, R.id.action_mail);
        ListView eingang = Stub.liste(main, 3);
        assertEquals("Von: Kalle", Stub.zelle(eingang, 0, R.id.vonan));

        main.findViewById(R.id.ButtonAusgang).performClick();
        Stub.warten(() -> Stub.zelle((ListView) main.findViewById(android.R.id.list), 0, R.id.vonan).startsWith("An: "));
        ListView ausgang = (ListView) main.findViewById(android.R.id.list);
        // Remembered so the wait below can detect the reload that follows the delete, one row
        // shorter.
        int vorher = ausgang.getAdapter().getCount();
        String stamp = Stub.zelle(ausgang, 0, R.id.stamp);

        ausgang.getAdapter().getView(0, null, ausgang).findViewById(R.id.mailLoeschenButton).performClick();
        Stub.warten(() -> ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount() == vorher - 1);
        assertEquals("Mail gelöscht", ShadowToast.getTextOfLatestToast());
        // No record with the deleted mail's stamp may remain in the stub data.
        assertTrue(!stub.daten().contains("mail;" + stamp + ";"));
    }

    @Test
    public void mailSchreibenAnGabi() throws Exception {
        Stub.oeffnen(main, R.id.action_mail);
        Stub.liste(main, 1);
        main.findViewById(R.id.ButtonSchreiben).performClick();
        Stub.idle(300);

        // send before a recipient is picked: the picker opens and no mail goes out
        main.findViewById(R.id.ButtonTorUnten).performClick();
        // Sending with no recipient chosen opens the recipient picker instead of sending; row 1 of
        // the picker is the second player.
        Stub.idle(300);
        Dialog ohne = ShadowDialog.getLatestDialog();
        assertEquals("Gabi", Stub.zelle(((android.support.v7.app.AlertDialog) ohne).getListView(), 1, R.id.pickup_kurz));
        ohne.dismiss();

        main.findViewById(R.id.ButtonTorOben).performClick();
        Dialog auswahl = ShadowDialog.getLatestDialog();
        ListView spieler = ((android.support.v7.app.AlertDialog) auswahl).getListView();
        assertEquals("Gabi", Stub.zelle(spieler, 1, R.id.pickup_kurz));
        // A null view is enough for the click handler here; after it the recipient button shows
        // the chosen player's number and short name.
        spieler.performItemClick(null, 1, 1);
        assertEquals("2 Gabi", ((TextView) main.findViewById(R.id.ButtonTorOben)).getText().toString());

        ((EditText) main.findViewById(R.id.Mail_Edit)).setText("Tippen wir Samstag zusammen?");
        main.findViewById(R.id.ButtonTorUnten).performClick();
        // Waits until the stub has stored a record ending in the typed text, which shows the mail
        // was sent to the chosen recipient.
        Stub.warten(() -> stub.daten().contains(";1;2;false;Tippen wir Samstag zusammen?"));
        Stub.idle(200);
        // The first TextView in the confirmation dialog is its title.
        TextView titel = AnmeldungTest.finde(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
        assertEquals("Versendet", titel.getText().toString());
    }
}
