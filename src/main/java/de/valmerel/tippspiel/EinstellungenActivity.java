/*
 * Shows the app's settings from R.xml.einstellungen in a PreferenceActivity, with a Toolbar
 * inserted above the preference list. onCreate builds the toolbar, applies the XML defaults and
 * fills in every summary through initSummary and updatePrefSummary. onResume registers this
 * activity as the change listener and onPause removes it, so onSharedPreferenceChanged only runs
 * while the screen is in front. Each change refreshes that preference's summary and re-applies the
 * fullscreen and help settings. A pending error code held by the application object is shown once
 * as a dialog on resume and then reset to 0.
 */
package de.valmerel.tippspiel;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Setting Kontrolle
 */

public class EinstellungenActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The application object, cast in onCreate. It is the shared source for the version, error
     * code, screen width, account text and help flag used below.
     */
    private AppTippspiel c;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application context to be an AppTippspiel; any other type throws
        // ClassCastException here.
        c = (AppTippspiel) getApplicationContext();
        addPreferencesFromResource(R.xml.einstellungen);

        //Toolbar to an existing container
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        LayoutInflater inflater = LayoutInflater.from(this);
        // The root used here is the list view's third ancestor, and the cast requires it to be a
        // LinearLayout. Passing root supplies the layout parameters, while false keeps the bar
        // detached, so the addView below decides where it goes.
        Toolbar bar = (Toolbar) inflater.inflate(R.layout.activity_einstellungen, root, false);

        root.addView(bar, 0); // insert at top

        // Produces, for example, the header text followed by " (V:2.1)" when getAppVersion returns
        // 2.1.
        bar.setSubtitle(getString(R.string.header_text2) + " (V:" + c.getAppVersion() + ")");
        bar.setLogo(R.mipmap.ic_launcher);
        bar.inflateMenu(R.menu.toolbar_menu_einstellungen);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button
                finish();
            }
        });

        // Clicks are matched by the item's title text "Hilfe", not by its id. Returning false
        // reports every click as not consumed.
        bar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Log.d("MenuItem:", menuItem.toString());
                // Handle the menu item clicks
                if(menuItem.getTitle().equals("Hilfe"))
                    showHilfe();

                return false;
            }

        });

        // Standardwerte setzen, falls aus irgend einem Grund Fehlerausgang.
        // Wirkt nur beim allerersten Start des Programms, danach nicht mehr.
        PreferenceManager.setDefaultValues(this, R.xml.einstellungen, false);

        //init alle Summarys.
        for (int i = 0; i < this.getPreferenceScreen().getPreferenceCount(); i++) {
            // Only PreferenceCategory children are recursed into. A nested PreferenceScreen
            // reaches updatePrefSummary, which ignores it, so the three account screens are walked
            // separately below.
            initSummary(this.getPreferenceScreen().getPreference(i));
        }

        // Each of the keys "account1" to "account3" must name a PreferenceScreen in the XML; if
        // findPreference returned null, getPreferenceCount would throw.
        PreferenceScreen prefScr = (PreferenceScreen) this.findPreference("account1");
        for (int i = 0; i < prefScr.getPreferenceCount(); i++) {
            initSummary(prefScr.getPreference(i));
        }
        prefScr = (PreferenceScreen) this.findPreference("account2");
        for (int i = 0; i < prefScr.getPreferenceCount(); i++) {
            initSummary(prefScr.getPreference(i));
        }
        prefScr = (PreferenceScreen) this.findPreference("account3");
        for (int i = 0; i < prefScr.getPreferenceCount(); i++) {
            initSummary(prefScr.getPreference(i));
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        // The title shows the stored first path, or "No Path" when nothing has been saved yet.
        bar.setTitle(sharedPrefs.getString("prefVerbindungPath1", "No Path"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Anmelden.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Prüfe Nachricht-Leiste
        boolean bHide = sharedPrefs.getBoolean("sonst_status", false);
        // With the default false, the window goes fullscreen; only a stored true shows the status
        // bar. The same rule is applied again in onSharedPreferenceChanged.
        if (!bHide) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Prüfe auf DB Fehler und gebe Fehlermeldung aus.
        Log.d("*****Error****", String.valueOf(c.getError()));
        // Returns at once when the code is 0, so most resumes show nothing.
        showFehler(c.getError());

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Abmelden.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for a key that is not on this screen, and updatePrefSummary
        // then does nothing because no instanceof check matches.
        updatePrefSummary(findPreference(key));
        // Prüfe Nachricht-Leiste
        boolean bHide = sharedPreferences.getBoolean("sonst_status", false);
        if (!bHide) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //Prüfe Help
        bHide = sharedPreferences.getBoolean("sonst_help", false);
        // The stored value is inverted: "sonst_help" true calls setHelp(false), and false or
        // absent calls setHelp(true).
        if (bHide) {
            c.setHelp(false);
        } else {
            c.setHelp(true);
        }
    }


    /**
     * Initialisieren einer einzelnen Preference aus der PreferenceScreen.
     * Hinweis: Rekursiver Aufruf zum Durchlaufen der PreferenceCategories
     * einer PreferenceScreen nötig.
     *
     * @param p Die Preference welche initialisiert werden soll.
     */
    private void initSummary(Preference p) {
        // Categories only group items, so their children are visited recursively; every other
        // preference gets its summary set directly.
        if (p instanceof PreferenceCategory) {
            PreferenceCategory pCat = (PreferenceCategory) p;
            for (int i = 0; i < pCat.getPreferenceCount(); i++) {
                initSummary(pCat.getPreference(i));
            }
        } else {
            updatePrefSummary(p);
        }
    }

    /**
     * Setzen von Summarys nach Eintraben der Daten in die Preferenzen.
     *
     * @param p Preference, welche "eingetragen" wurde.
     */
    private void updatePrefSummary(Preference p) {
        // Shows the entry's display label, not the stored value. It is null when the value matches
        // no entry.
        if (p instanceof ListPreference) {
            ListPreference listPref = (ListPreference) p;
            p.setSummary(listPref.getEntry());
        }
        // Keys starting with "prefUserPass" keep their summary unchanged. The URL and path values
        // are passed to the static setters both during the initial summary pass and on every edit,
        // so AppTippspiel holds the current values once this screen has been opened.
        if (p instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) p;
            //Passwort wird aus Sicherheitsgründen nicht angezeigt
            if (!p.getKey().startsWith("prefUserPass")) {
                p.setSummary(editTextPref.getText());
            }
            // gibt nur die Basis-URL in die Klasse
            if (p.getKey().equals("prefVerbindungURL"))
                AppTippspiel.setURL(editTextPref.getText());
            // gibt alle für den Path notwendigen Daten in die Klasse
            if (p.getKey().equals("prefVerbindungPath"))
                AppTippspiel.setPath(editTextPref.getText());

        }
    }

    /**
     * ********************** Methode um Fehlermeldungen anzuzeigen ***********************************
     */
    private void showFehler(int iError) {
        // An error code of 0 means there is no error.
        if (iError == 0)
            return;
        Log.d("SchowFehler", String.valueOf(iError));
        final Dialog dialog = new Dialog(this);
        // ohne Titel
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Layout zuweisen
        LayoutInflater inflater = getLayoutInflater();
        dialog.setContentView(inflater.inflate(R.layout.fehler, null));
        Log.d("c.getScreenWidth", String.valueOf(c.getScreenWidthDp()));
        // Setze Account
        TextView txtTitle = (TextView) dialog.findViewById(R.id.errAccount);
        // Text sizes scale with the screen width in dp, in the default sp unit. For example, 360
        // dp gives 22.5 for the account line and about 16.4 for the message.
        txtTitle.setTextSize(c.getScreenWidthDp().floatValue() / 16.0f);
        txtTitle.setTextColor(getResources().getColor(R.color.yellow));
        txtTitle.setText(c.getAccount());
        // Setze Fehlertext
        TextView text = (TextView) dialog.findViewById(R.id.errText);
        text.setTextSize(c.getScreenWidthDp().floatValue() / 22.0f);
        text.setTextColor(getResources().getColor(R.color.green_background));
        // Codes 1 to 3 select a message. Any other nonzero code leaves whatever text the layout
        // defines.
        switch (iError) {
            case 1:
                text.setText(R.string.dbError1);
                break;
            case 2:
                text.setText(R.string.dbError2);
                break;
            case 3:
                text.setText(R.string.dbError3);
                break;
        }
        // Reset before showing, so the same error is not reported again on the next resume.
        c.setError(0);
        dialog.show();

    }

    private void showHilfe() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Hilfe");

        TextView tv = new TextView(getApplicationContext());
        // At a width of 360 dp this gives a text size of 18.
        tv.setTextSize(c.getScreenWidthDp().floatValue() / 20.0f);

        String message = "";
        message += "\n\n";
        message += "Die Felder Name und Passwort sind Pflicht.";
        message += "\n\n";
        message += " URL ist vorgegeben, und sollte nur auf Anforderung des Administrators geändert werde. ";
        message += "\n\n";
        message += " Club Name ist der Wert, den Ihr in der Browser-Eingabezeile nach dem '.de'  zwischen den beiden Slashes ( / ) sehen könnt.";

        tv.setText(message);
        alertDialog.setView(tv);
        alertDialog.create().show();

    }


}
