/*
 * Hosts the app's main screen: a fragment container switched from a navigation drawer, whose
 * content depends on a server login for one of up to three stored accounts. onCreate builds the
 * toolbar, drawer and help button, and may pick the account from the launching intent's action.
 * onStart measures the screen, applies any pending fragment id and calls Login. A successful login
 * fills the shared AppTippspiel state, sets the toolbar titles, decides whether live polling runs
 * and shows the screen held in iFragmentID through ChangeFragment. While polling is on, checkTore
 * asks the server every ten seconds for new goals, reloads live screens and shows a goal dialog;
 * onPause stops the polling and onDestroy reports device data after a login.
 */
package de.valmerel.tippspiel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FussballFragment.OnFragmentInteractionListener,
        FussballOhneListeFragment.OnFragmentInteractionListener
{
    private NavigationView navigationView;
    private Toolbar toolbar;
    /**
     * Shared application state object; it is reassigned from the application context in onStart
     * and in setInvisible.
     */
    private AppTippspiel app;
    /**
     * Menu item id of the screen currently shown. It starts at action_home, survives
     * onStop/onStart, and is read by checkTore to decide which screens reload after a goal and by
     * Login to restore the screen after each login.
     */
    private int iFragmentID;
    /**
     * Application context, refreshed in onStart; it is also used to build the account adapter and
     * the help WebView.
     */
    private Context context;

    /**
     * Intent actions that preselect an account at launch; onCreate maps KONTO1..3 to Account1..3
     * before onStart logs in.
     */
    private static final String ACTION_KONTO1 = "de.valmerel.tippspiel.KONTO1";
    private static final String ACTION_KONTO2 = "de.valmerel.tippspiel.KONTO2";
    private static final String ACTION_KONTO3 = "de.valmerel.tippspiel.KONTO3";

    /**
     * Handler bound to the thread that creates the activity; it carries the delayed polling
     * runnable.
     */
    private final Handler MyHandler = new Handler();
    /**
     * Backing list of the account dialog's adapter; it is cleared and refilled on every
     * showAccounts call, so opening the dialog repeatedly does not stack duplicate rows.
     */
    private final ArrayList<HashMap<String, String>> AccountListe = new ArrayList<>();

    /**
     * One tick of the goal polling loop. checkTore posts it again itself while refresh is on, so
     * the loop continues until refresh turns off or onPause removes the pending tick.
     */
    private final Runnable runnable = new Runnable() {
        public void run() {
            checkTore();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The application context is cast to AppTippspiel, the shared state that every later step
        // reads and writes.
        context = getApplicationContext();
        app = (AppTippspiel) context;


        // The installed version name is stored for the toolbar subtitle and the device report; if
        // the package lookup fails, it is not set here.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            app.setAppVersion(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("Main", "Kein Package Info");
        }

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Bundesliga Tippspiel");
        // The title is read back right after setting it, so the loop below can recognise the
        // toolbar's title view by its text.
        final String title = (String) toolbar.getTitle();

        // Titel-TextView der Toolbar suchen und zur Kontoauswahl klickbar machen
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            final View v = toolbar.getChildAt(i);
            Log.d("Schleife " + String.valueOf(i), v.getClass().getName());
            // Only a child of exactly this class whose text equals the title qualifies; the title
            // view exists at this point because setTitle was called first. The listener stays on
            // the same view when Login later changes the title text, so the title keeps opening
            // the account dialog.
            if ("android.support.v7.widget.AppCompatTextView".equals(v.getClass().getName()))
            {
                Log.d("Schleife a", title);
                final AppCompatTextView tv = (AppCompatTextView) v;
                Log.d("Schleife b", (String) tv.getText());
                if (tv.getText().equals(title))
                {
                    Log.d("Schleife x", "true2");
                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            showAccounts();
                        }
                    });
                }
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button; syncState sets the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The question-mark button opens the server help page; onStart decides whether it is
        // visible.
        FloatingActionButton fabFragezeichen = (FloatingActionButton) findViewById(R.id.fbFragezeichen);
        fabFragezeichen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showHilfe();
            }
        });

        // Home is the default screen until onStart or a drawer click changes it.
        iFragmentID = R.id.action_home;

        Log.d("*******I*******", getIntent().getAction());
        // An account is chosen here only for the three known actions; any other action keeps
        // whatever account AppTippspiel already holds. Because onCreate runs before onStart, the
        // choice is in place when Login reads it.
        if (ACTION_KONTO1.equals(getIntent().getAction()))
        {
            app.setAccount("Account1");
        }
        if (ACTION_KONTO2.equals(getIntent().getAction()))
        {
            app.setAccount("Account2");
        }
        if (ACTION_KONTO3.equals(getIntent().getAction()))
        {
            app.setAccount("Account3");
        }

        Log.d("Main", "onCreate Z");
    }

    @Override
    protected void onStart()
    {
        // This runs on every return to the foreground, so screen metrics, the pending screen and
        // the login are refreshed each time, not only at creation.
        super.onStart();

        Log.d("Main", "onStart A");

        context = getApplicationContext();
        app = (AppTippspiel) context;

        // Measured before Login, so the fragment shown after a successful login can use the stored
        // screen sizes.
        setScreen(app);

        // A nonzero next-fragment id is a one-shot request: it becomes the current screen and is
        // reset to 0, so a later restart keeps the current screen instead.
        if (app.getNextFragment() != 0)
        {
            iFragmentID = app.getNextFragment();
            app.setNextFragment(0);
        }

        Log.d("Main", "onStart vor Login");

        // The fragment is replaced only from Login's success handler, not here.
        Login();

        FloatingActionButton fabFragezeichen = (FloatingActionButton) findViewById(R.id.fbFragezeichen);
        // Login's last step has just set the help flag from the sonst_help preference. With
        // sonst_help true the button is hidden, and with it false or unset the button is shown,
        // until a login response writes the flag again.
        if (app.getHelp())
        {
            fabFragezeichen.show();
            Log.d("****Start*****", "Show");
        } else
        {
            fabFragezeichen.hide();
            Log.d("****Start*****", "Hide");
        }
        Log.d("Main", "onStart Z");

    }

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer consumes the back press; the default back handling runs only when the
        // drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause()
    {
        Log.d("MainActivity", "onPause");

        // Removing the pending tick stops the polling loop while the activity is not in the
        // foreground; polling restarts through setRefreshFussball after the next successful login.
        MyHandler.removeCallbacks(runnable);

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // A player number above 0 is set only by a successful login, so the device report is sent
        // only for a logged-in player.
        if (app.getSpielerNr() > 0)
        {
            writeHandy();
        }
        super.onDestroy();
    }

    /**
     * Asks the server whether goals have fallen and reacts to the answer. It is the body of the
     * polling runnable and reposts that runnable itself while refresh is on.
     */
    private void checkTore()
    {
        // The last closed matchday from the login response is sent as p1, e.g.
        // func=checkTore&p1=12.
        String queryString = "func=checkTore&p1=" + String.valueOf(app.getLastClose());

        Log.d("checkTore", "A");

        HttpClient.get(app, queryString, null, new JsonHttpResponseHandler()
        {

            @Override
            public void onStart()
            {
                // called before request is started
                Log.d("checkTore", "Start");
            }

            @Override
            public void onFinish()
            {
                Log.d("checkTore", "Finish");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error)
            {
                Log.d("checkTore", "Fail");
                Log.d("checkTore", responseBody);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                Log.d("checkTore", "Success");
                try
                {
                    Log.d("Ergebnis", response.toString());
                    // ok must be the exact string true; any other value leaves the screen and the
                    // refresh flag untouched.
                    if (response.getString("ok").equals("true"))
                    {
                        // A running value of false turns refresh off. The polling loop then ends
                        // when the reschedule check or setRefreshFussball next reads the flag.
                        if (response.getString("running").equals("false"))
                        {
                            Log.d("Succsess", "running false");
                            app.setRefresh(false);
                        }
                        String returnMsg = response.getString("msg");
                        // msg has three kinds of value: no means no new goal, refresh means reload
                        // silently, and any other text is the goal message shown in the dialog.
                        if (returnMsg.equals("no"))
                        {
                            Log.d("Succsess", "kein Tor");
                        } else
                        {
                            Log.d("Succsess", "Toooor");
                            // Only the matchday, ranking and league table screens are rebuilt.
                            // ChangeFragment recreates the current screen and also resets the
                            // ten-second timer.
                            if ((iFragmentID == R.id.action_spieltag)
                                    || (iFragmentID == R.id.action_rangliste)
                                    || (iFragmentID == R.id.action_tabelle)
                                    )
                            {
                                ChangeFragment(iFragmentID);
                            }

                            if (returnMsg.equals("refresh"))
                            {
                                Log.d("Refresh", "keine Meldung");
                            } else
                            {
                                TorDialog(returnMsg);
                            }
                        }
                    }
                } catch (JSONException e)
                {
                    Log.d("checkTore", "JSONException");
                    e.printStackTrace();
                }
            }

        });
        // The flag is read once the request has been issued, outside onSuccess, so a running=false
        // answer from this request affects a later scheduling decision rather than this one. The
        // delay is in milliseconds.
        if (app.getRefresh())
        {
            MyHandler.postDelayed(runnable, 10000);
        }
    }

    /**
     * Shows the goal dialog, with the server message as large, yellow, centred text. setTextSize
     * without a unit is in sp, so a screen width of 360 dp gives 36 sp.
     */
    private void TorDialog(String Msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIcon(R.drawable.tippspiel_ball);
        builder.setTitle("T o r  f \u00fc r :");
        TextView textview = new TextView(getApplicationContext());
        float fTextSize = app.getScreenWidthDp() / 10;
        textview.setTextSize(fTextSize);
        textview.setTextColor(getResources().getColor(R.color.yellow));
        textview.setText(Msg);
        textview.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(textview);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a dialog listing the stored accounts and logs in again with the one tapped. Account 1
     * is always listed, even with an empty name; accounts 2 and 3 are listed only when their user
     * name is not empty.
     */
    private void showAccounts()
    {
        AlertDialog.Builder laBuilder = new AlertDialog.Builder(this);
        LayoutInflater laInflater = getLayoutInflater();
        View laView = laInflater.inflate(R.layout.accountdialog, null);
        laBuilder.setView(laView);
        final AlertDialog dAccount = laBuilder.create();
        int iTextSize;

        TextView tv = new TextView(app);
        tv.setText(R.string.auswahl_konten);
        // The title size is a twentieth of the screen width in dp, cast to int, so a width of 360
        // gives 18 sp.
        iTextSize = (int) (app.getScreenWidthDp() / 20);
        tv.setTextSize(iTextSize);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        dAccount.setCustomTitle(tv);

        AccountListe.clear();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        //Account 1 lesen
        HashMap<String, String> konto1Map = new HashMap<>();
        // Account and Spieler both hold the user name; only Spieler, URL and Path are bound to the
        // row views by the adapter below.
        konto1Map.put("Account", preferences.getString("prefUserName1", ""));
        konto1Map.put("Spieler", preferences.getString("prefUserName1", ""));
        konto1Map.put("URL", preferences.getString("prefVerbindungURL1", ""));
        konto1Map.put("Path", preferences.getString("prefVerbindungPath1", ""));
        AccountListe.add(konto1Map);
        //Account 2 lesen
        String konto2 = preferences.getString("prefUserName2", "");
        if (!konto2.isEmpty())
        {
            HashMap<String, String> konto2Map = new HashMap<>();
            konto2Map.put("Account", preferences.getString("prefUserName2", ""));
            konto2Map.put("Spieler", preferences.getString("prefUserName2", ""));
            konto2Map.put("URL", preferences.getString("prefVerbindungURL2", ""));
            konto2Map.put("Path", preferences.getString("prefVerbindungPath2", ""));
            AccountListe.add(konto2Map);
        }
        //Account 3 lesen
        String konto3 = preferences.getString("prefUserName3", "");
        if (!konto3.isEmpty())
        {
            HashMap<String, String> konto3Map = new HashMap<>();
            konto3Map.put("Account", preferences.getString("prefUserName3", ""));
            konto3Map.put("Spieler", preferences.getString("prefUserName3", ""));
            konto3Map.put("URL", preferences.getString("prefVerbindungURL3", ""));
            konto3Map.put("Path", preferences.getString("prefVerbindungPath3", ""));
            AccountListe.add(konto3Map);
        }

        // The from and to arrays match by index: Spieler goes to R.id.Spieler, URL to R.id.URL and
        // Path to R.id.Path.
        MyAdapter adapter = new MyAdapter(context, AccountListe,
                R.layout.accountdialog_item,
                new String[]{"Spieler", "URL", "Path"},
                new int[]{R.id.Spieler, R.id.URL, R.id.Path});

        // Bind to our new adapter.
        ListView lvEinstellungen = (ListView) laView.findViewById(android.R.id.list);
        lvEinstellungen.setAdapter(adapter);

        lvEinstellungen.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // The tapped row position maps straight to an account name: row 0 to Account1, row
                // 1 to Account2, row 2 to Account3.
                switch (position)
                {
                    case 0:
                        app.setAccount("Account1");
                        break;
                    case 1:
                        app.setAccount("Account2");
                        break;
                    case 2:
                        app.setAccount("Account3");
                        break;
                    default:
                        break;
                }
                // Login reads the account from AppTippspiel, so it must follow setAccount; the
                // dialog closes without waiting for the server's answer.
                Login();
                dAccount.cancel();
            }
        });
        dAccount.show();
    }


    /**
     * Scales each account row to the screen: SimpleAdapter binds the texts, then the name line
     * gets a fixed height and larger text than the URL and path lines.
     */
    private class MyAdapter extends SimpleAdapter
    {

        MyAdapter(Context context, List<? extends Map<String, ?>> data,
                  int resource, String[] from, int[] to)
        {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // here, you can manipulate your view how you want.
            View aView = super.getView(position, convertView, parent);
            int iEintragHoehe;

            // The row height is a twentieth of the usable screen height in pixels, e.g. 1680 / 20
            // = 84 px. The cast below requires the name view's layout params to be LinearLayout
            // params.
            iEintragHoehe = app.getScreenHeight() / 20;

            TextView tv;
            // Text sizes are set in dip: a screen width of 360 dp gives about 16 dip for the name
            // and 12 dip for the URL and path.
            float fTextSize = app.getScreenWidthDp() / 22;
            float fTextSize2 = app.getScreenWidthDp() / 30;

            tv = (TextView) aView.findViewById(R.id.Spieler);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fTextSize);
            LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            tvParams.height = iEintragHoehe;
            tv.setLayoutParams(tvParams);

            tv = (TextView) aView.findViewById(R.id.URL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fTextSize2);
            tv = (TextView) aView.findViewById(R.id.Path);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fTextSize2);

            return aView;
        }
    }

    /**
     * Hides the two device menu items when the tore flag is false; with the flag true, the menu
     * keeps them. If either item is missing from the menu, the exception is caught and the flag is
     * set to false.
     */
    private void setInvisible(NavigationView pNavigationView)
    {
        app = (AppTippspiel) getApplicationContext();
        Menu menu = pNavigationView.getMenu();
        Log.d("Menu", "no Admin vorher");
        if (!app.getTore())
        {
            Log.d("Menu", "no Admin innen");
            try
            {
                menu.findItem(R.id.action_geraete_admin).setVisible(false);
                menu.findItem(R.id.action_geraete).setVisible(false);
            } catch (Exception p_Ex)
            {
                Log.d("Menu", "no Admin exception");
                app.setTore(false);
            }
        }
        Log.d("Menu", "no Admin nachher");

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        Log.d("Main", "onNavigationItemSelected");
        // Settings and totals open their own activities with CLEAR_TOP, the imprint and account
        // choice open dialogs, and every other id is treated as a fragment screen. Returning true
        // marks the item as selected.
        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            Intent intentSampleAction = new Intent(MainActivity.this, EinstellungenActivity.class);
            intentSampleAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentSampleAction);
        } else if (id == R.id.action_total)
        {
            Intent intentSampleAction = new Intent(MainActivity.this, TotalActivity.class);
            intentSampleAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentSampleAction);
        } else if (id == R.id.action_impressum)
        {
            showImpressum();
        } else if (id == R.id.action_account)
        {
            showAccounts();
        } else
        {
            ChangeFragment(id);
        }

        // The drawer is closed for every item, including those that start another activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Starts or stops the visible side of live polling. With refresh on, it replaces any pending
     * tick with one due in ten seconds and shows the ball button. Otherwise it only hides the
     * button, and the loop ends once checkTore stops reposting.
     */
    void setRefreshFussball()
    {
        FloatingActionButton fabFussball = (FloatingActionButton) findViewById(R.id.fbFussball);

        if (app.getRefresh())
        {
            // Removing the pending tick first keeps at most one tick waiting, so repeated screen
            // changes do not start parallel polling loops.
            MyHandler.removeCallbacks(runnable);
            MyHandler.postDelayed(runnable, 10000);
            fabFussball.show();
        } else
        {
            fabFussball.hide();
        }
    }

    /**
     * Maps a drawer menu id to a new fragment instance and swaps it into the fragment_dummy
     * container; an unknown id falls back to the home screen. iFragmentID is stored before the
     * mapping, so an unknown id is still remembered as the current one.
     */
    private void ChangeFragment(int id)
    {
        Fragment fragment;

        // Every screen change also resets the polling timer and the ball button.
        setRefreshFussball();

        iFragmentID = id;

        Log.d("ChangeFragment", "*************************");

        if (id == R.id.action_home)
        {
            fragment = new HomeFragment();
        } else if (id == R.id.action_spieltag)
        {
            fragment = new SpieltagFragment();
        } else if (id == R.id.action_tipp)
        {
            fragment = new TippFragment();
        } else if (id == R.id.action_rangliste)
        {
            fragment = new RanglisteFragment();
        } else if (id == R.id.action_tabelle)
        {
            fragment = new TabelleFragment();
        } else if (id == R.id.action_spieler)
        {
            fragment = new SpielerFragment();
        } else if (id == R.id.action_spielerliste)
        {
            fragment = new SpielerlisteFragment();
        } else if (id == R.id.action_geraete)
        {
            fragment = new GeraeteFragment();
        } else if (id == R.id.action_geraete_admin)
        {
            fragment = new AdminGeraeteFragment();
        } else if (id == R.id.action_regeln)
        {
            fragment = new RegelnFragment();
        } else if (id == R.id.action_mail)
        {
            fragment = new MailFragment();
        } else if (id == R.id.action_spiel77)
        {
            fragment = new Spiel77Fragment();
        } else
        {
            fragment = new HomeFragment();
        }

        // replace removes whatever fragments the container held, so only the new screen fragment
        // remains in it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_dummy, fragment);
        ft.commit();
    }

    /**
     * Stores the full and usable screen sizes on the app object and applies the status bar
     * preference. The usable height is the pixel height minus the toolbar height, and minus the
     * status bar height when sonst_status is true: e.g. 1920 - 168 - 72 = 1680 with the status bar
     * shown, or 1920 - 168 = 1752 in full screen.
     */
    private void setScreen(AppTippspiel pApp)
    {

        DisplayMetrics dm;

        Log.d("SetScreen", "onCreate A");

        dm = new DisplayMetrics();
        // getMetrics fills in the display size in pixels and the density, which showHilfe later
        // uses for the help view's zoom.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        pApp.setScreenHeightT(dm.heightPixels);
        pApp.setScreenWidth(dm.widthPixels);

        int mActionBarHeight = getActionBarHeight();
        Integer screenHeight = dm.heightPixels - mActionBarHeight;

        pApp.setScreenDensity(dm.density);

        Integer StatusBarHeight = getStatusBarHeight();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(pApp);
        // sonst_status true keeps the status bar visible and so takes its height off the usable
        // area; false or unset switches the window to full screen.
        if (preferences.getBoolean("sonst_status", false))
        {
            screenHeight = screenHeight - StatusBarHeight;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else
        {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        pApp.setScreenHeight(screenHeight);

        Log.d("ScreenHeight", String.valueOf(pApp.getScreenHeight()));
    }

    /**
     * Returns the toolbar height declared in its layout params, not a measured height. A layout
     * that declares wrap_content or match_parent yields the negative framework constant instead of
     * pixels.
     */
    private int getActionBarHeight()
    {
        int actionBarHeight = toolbar.getLayoutParams().height;
        Log.d("********", Integer.toString(actionBarHeight));
        return actionBarHeight;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; if the resource is not found,
     * the id is 0 and the result stays 0.
     */
    private int getStatusBarHeight()
    {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("StatusBarHeight ", Integer.toString(result));
        return result;
    }

    /**
     * Loads the chosen account's credentials and server settings and sends a login request. On
     * success it copies the player's profile and season data into AppTippspiel before showing the
     * current screen. Every failure records an error code and opens the settings screen so the
     * account can be corrected.
     */
    private void Login()
    {
        Log.d("Login", "Login A");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // Legacy single-account settings are first moved into account 1, so the default branch
        // below can read them.
        checkOldSettings(prefs);

        String strName, strPasswort, strVUrl, strVPfad;

        Log.d("********", app.getAccount());

        // Account2 and Account3 are matched ignoring case; any other value, including Account1,
        // uses the first account's keys.
        if (app.getAccount().equalsIgnoreCase("Account2"))
        {
            strName = prefs.getString("prefUserName2", "");
            strPasswort = prefs.getString("prefUserPass2", "");
            // When no URL is stored, the default host is used; a missing path becomes an empty
            // string. URL and path are stored on AppTippspiel before the request is issued.
            strVUrl = prefs.getString("prefVerbindungURL2", "tipp-server.example");
            strVPfad = prefs.getString("prefVerbindungPath2", "");
            AppTippspiel.setURL(strVUrl);
            AppTippspiel.setPath(strVPfad);
        } else if (app.getAccount().equalsIgnoreCase("Account3"))
        {
            strName = prefs.getString("prefUserName3", "");
            strPasswort = prefs.getString("prefUserPass3", "");
            strVUrl = prefs.getString("prefVerbindungURL3", "tipp-server.example");
            strVPfad = prefs.getString("prefVerbindungPath3", "");
            AppTippspiel.setURL(strVUrl);
            AppTippspiel.setPath(strVPfad);
        } else
        {
            strName = prefs.getString("prefUserName1", "");
            strPasswort = prefs.getString("prefUserPass1", "");
            strVUrl = prefs.getString("prefVerbindungURL1", "tipp-server.example");
            strVPfad = prefs.getString("prefVerbindungPath1", "");
            AppTippspiel.setURL(strVUrl);
            AppTippspiel.setPath(strVPfad);
        }
        // Name and password go as parameters, so that the client encodes them.
        String queryString = "func=login";
        Log.d("Login", "func=login&p1=" + strName);

        // The error code is reset before the request, so a code from an earlier attempt is not
        // read while this one is pending.
        app.setError(0);
        HttpClient.get(app, queryString, new RequestParams("p1", strName, "p2", strPasswort), new JsonHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                Log.d("Login", "onStart");
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                Log.d("Login", "onFinish");
            }

            @Override
            public void onRetry(int retryNo)
            {
                super.onRetry(retryNo);
                Log.d("Login", "onRetry");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.d("Login", "onFailure");
                Log.d("Error-MSG", String.valueOf(throwable.getMessage()));
                // Error codes: 1 when the failure message is Not Found, 2 for other failures with
                // a text body and for a response with ok false, and 3 for a JSON error response or
                // a success body that cannot be read.
                if ("Not Found".equals(throwable.getMessage()))
                    app.setError(1);
                else
                    app.setError(2);
                StartEinstellungen();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.d("Login", "onFailure jo ****");
                Log.d("Error-MSG", String.valueOf(throwable.getMessage()));
                app.setError(3);
                StartEinstellungen();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.d("Login", "onSuccess");
                Log.d("Login2", "onSuccess");
                Log.d("Login3", "onSuccess");
                Log.d("Login", response.toString());
                app.setError(0);
                try
                {
                    // Each getX call below throws JSONException when its key is missing or has the
                    // wrong type. That skips the remaining fields and leads to error code 3, while
                    // the fields already set are kept.
                    if (response.getBoolean("ok") == true)
                    {
                        // NR is padded to two digits before it is appended to the SPEZIS list: NR
                        // 7 with SPEZIS 3,12 gives 3,12,07, while NR 123 stays 123.
                        String TmpNrString = String.valueOf(response.getInt("NR"));
                        //Führende 0 einfügen
                        if (TmpNrString.length() == 1)
                            TmpNrString = "0" + TmpNrString;


                        app.setSpielerNr(response.getInt("NR"));
                        app.setVorname(response.getString("VORNAME"));
                        app.setSpezis(response.getString("SPEZIS") + "," + TmpNrString);
                        app.setTore(response.getBoolean("TORE"));
                        app.setBezahlt(response.getBoolean("AKTIV"));
                        app.setHelp(response.getBoolean("AKTIV"));
                        app.setSaison(response.getInt("SAISON"));
                        app.setSaisonTxt(response.getString("SAISONTXT"));
                        app.setGelbphase(response.getInt("GELBPHASE"));
                        app.setSpieltagAnfang(response.getInt("SPIELTAGANFANG"));
                        app.setSpieltagEnde(response.getInt("SPIELTAGENDE"));
                        app.setLastClose(response.getInt("SPT_LAST_CLOSE"));
                        app.setFirstOpen(response.getInt("SPT_FIRST_OPEN"));
                        // Only an SPT_KRITISCH value of exactly 1 counts as critical; 0 or any
                        // other number clears the flag.
                        if (response.getInt("SPT_KRITISCH") == 1)
                            app.setKritisch(true);
                        else
                            app.setKritisch(false);

                        app.setAnzSpieltageErfasst(response.getInt("ANZSPIELTAGEERFASST"));

                        app.setPunkte(response.getString("Punkte"));
                        app.setRang(String.valueOf(response.getInt("Rang")));
                        app.setClub(response.getString("Clubname"));

                        app.setBeg1(response.getString("Beg1"));
                        app.setBeg2(response.getString("Beg2"));
                        app.setBeg3(response.getString("Beg3"));
                        app.setBeg4(response.getString("Beg4"));
                        app.setBeg5(response.getString("Beg5"));


                        // This runs after setTore, so the device menu items are hidden according
                        // to this login's flag.
                        setInvisible(navigationView);

                        // The title becomes the club name followed by the player number in
                        // brackets, and the subtitle adds the app version after a V.
                        String s = app.getClub() + " (" + app.getSpielerNr() + ")";
                        toolbar.setTitle(s);
                        TextView tvheader = (TextView) navigationView.getHeaderView(0).findViewById(R.id.text1);
                        tvheader.setText(app.getClub());
                        s = getString(R.string.header_text2) + " (V" + app.getAppVersion() + ")";
                        toolbar.setSubtitle(s);

                        // isNull is true both for a missing running key and for a JSON null, and
                        // either way polling stays off; only the exact string true turns it on.
                        if (response.isNull("running"))
                        {
                            app.setRefresh(false);
                        } else
                        {
                            if (response.getString("running").equals("true"))
                            {
                                Log.d("Running", "true");
                                app.setRefresh(true);
                            } else
                            {
                                Log.d("Running", "false");
                                app.setRefresh(false);
                            }
                        }

                        // The call sits in its own try, so an exception there is logged and the
                        // screen below is still shown.
                        try
                        {
                            onPostResume();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            Log.d("Login", "onPostResume");
                        }

                        // This is where the screen chosen in onStart, or kept from before a
                        // re-login, is actually shown. Through setRefreshFussball it also starts
                        // polling when running was true.
                        ChangeFragment(iFragmentID);
                    } else
                    {
                        Log.d("Login", "Später Failure");
                        app.setError(2);
                        StartEinstellungen();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.d("Login", "Json exception");
                    Log.d("Login2", "Json exception");
                    app.setError(3);
                    StartEinstellungen();
                }

            }
        });
        // The help flag is set from sonst_help once the request has been issued, and a true
        // preference turns help off. A successful login response writes the flag again from AKTIV.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        if (preferences.getBoolean("sonst_help", false))
            app.setHelp(false);
        else
            app.setHelp(true);
    }

    /**
     * Moves settings saved under the unnumbered legacy keys into account 1. The first four reads
     * only log which legacy keys are absent. The move happens only when account 1's name, password
     * and path are all empty; its URL is not checked.
     */
    private void checkOldSettings(SharedPreferences prefs)
    {
        String strName, strPasswort, strVUrl, strVPfad, strCheck;

        strName = prefs.getString("prefUserName", "notExist");
        strCheck = "notExist";
        if (strName.equalsIgnoreCase(strCheck))
        {
            Log.d("checkOld strName", "notExist");
        }
        strPasswort = prefs.getString("prefUserPass", "notExist");
        strCheck = "notExist";
        if (strPasswort.equalsIgnoreCase(strCheck))
        {
            Log.d("checkOld strPasswort", "notExist");
        }
        strVUrl = prefs.getString("prefVerbindungURL", "notExist");
        strCheck = "notExist";
        if (strVUrl.equalsIgnoreCase(strCheck))
        {
            Log.d("checkOld strURL", "notExist");
        }
        strVPfad = prefs.getString("prefVerbindungPath", "notExist");
        strCheck = "notExist";
        if (strVPfad.equalsIgnoreCase(strCheck))
        {
            Log.d("checkOld strPath", "notExist");
        }

        String acc1name = prefs.getString("prefUserName1", "");
        String acc1pass = prefs.getString("prefUserPass1", "");
        String acc1url = prefs.getString("prefVerbindungURL1", "");
        String acc1path = prefs.getString("prefVerbindungPath1", "");
        Log.d("checkOldSettings", acc1name);
        Log.d("checkOldSettings", acc1url);
        Log.d("checkOldSettings", acc1path);

        // Alte Einstellungen ohne Kontonummer in Konto 1 übernehmen
        if (acc1name.isEmpty() &&acc1pass.isEmpty()&&
                acc1path.isEmpty())
        {
            acc1name = prefs.getString("prefUserName", "");
            acc1pass = prefs.getString("prefUserPass", "");
            // A missing legacy URL is replaced by the default host, so account 1 always gets a URL
            // value.
            acc1url = prefs.getString("prefVerbindungURL", "tipp-server.example");
            acc1path = prefs.getString("prefVerbindungPath", "");

            Log.d("checkOldSettings inside", acc1name);
            Log.d("checkOldSettings inside", acc1url);
            Log.d("checkOldSettings inside", acc1path);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("prefUserName1", acc1name);
            editor.putString("prefUserPass1", acc1pass);
            editor.putString("prefVerbindungURL1", acc1url);
            editor.putString("prefVerbindungPath1", acc1path);
            // apply writes the account 1 keys. The same editor then removes the legacy keys and
            // commit writes that synchronously, so the legacy values are read only once.
            editor.apply();

            editor.remove("prefUserName");
            editor.remove("prefUserPass");
            editor.remove("prefVerbindungURL");
            editor.remove("prefVerbindungPath");
            editor.commit();
        }
    }

    /**
     * Opens the settings screen after a failed login. CLEAR_TOP closes any activities above an
     * existing settings instance in the task instead of stacking another copy on top.
     */
    private void StartEinstellungen()
    {
        Intent intentSampleAction = new Intent(MainActivity.this, EinstellungenActivity.class);
        intentSampleAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentSampleAction);
    }

    /**
     * The no-title feature has to be requested before setContentView adds content, otherwise the
     * window rejects the request.
     */
    private void showImpressum()
    {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.impressum, null);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Loads a help page from the web service into a WebView dialog, with p1 carrying the current
     * menu number. The initial scale is a percentage: a width of 360 dp at density 3 gives (360 /
     * 4) * 3 = 270.
     */
    private void showHilfe()
    {
        WebView wv;
        wv = new WebView(context);
        wv.setInitialScale((int) ((app.getScreenWidthDp() / 4) * app.getScreenDensity()));
        String p1 = "&p1=" + app.getMenuNr();
        String url = app.getWebservice() + "?func=readHelpApp" + p1;
        Log.d("URL",url);
        wv.loadUrl(url);
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(wv);
        dialog.show();
    }

    private void writeHandy()
    {
        // Build.MODEL is the device model name. Spaces become hyphens because the value goes into
        // the query string as is, e.g. Pixel 4a becomes Pixel-4a.
        String manufacturer = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        manufacturer = manufacturer.replace(' ', '-');
        String queryString = "func=updateHandy&p1=" + app.getSpielerNr() + "&p2=" + manufacturer + "&p3=" + version + "&p4=" + app.getAppVersion();
        // p5 to p7 report the full pixel height, the usable height computed by setScreen, and the
        // width.
        queryString = queryString + "&p5=" + app.getScreenHeightT() + "&p6=" + app.getScreenHeight()+ "&p7=" + app.getScreenWidth();

        // The report is fire and forget: failures are ignored, and success is only logged when ok
        // is true.
        HttpClient.get(app, queryString, null, new JsonHttpResponseHandler()
        {

            @Override
            public void onStart()
            {
                // called before request is started
            }

            @Override
            public void onFinish()
            {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error)
            {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    if (response.getBoolean("ok"))
                        Log.d("Handy", response.toString());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fragment interaction callbacks are accepted and ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri)
    {

    }
}
