/*
 * Home-screen widget that shows the first account's user name and, after a server login, its
 * points and rank. onUpdate handles each widget id: updateAppWidget builds a fresh RemoteViews
 * with the name and click intents and pushes it, onAppWidgetOptionsChanged adds text sizes to it,
 * and Login requests the scores and pushes the views again on success. All instances share one
 * static RemoteViews, so each step works on whatever views the latest updateAppWidget built. Taps
 * on the widget open MainActivity, and the refresh button broadcasts an update back to this
 * provider.
 */
package de.valmerel.tippspiel;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class TippWidget1 extends AppWidgetProvider {
    // Member Variablen
    private static String strPunkte;
    private static String strRang;
    /**
     * Shared by every widget id and by pending login callbacks; updateAppWidget replaces it, so a
     * late callback writes into the newest views object.
     */
    private static RemoteViews views;


    /**
     * Action put on the intent that a tap on the widget body sends to MainActivity.
     */
    private static final String ACTION_KONTO1 = "de.valmerel.tippspiel.KONTO1";


    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        views = new RemoteViews(context.getPackageName(), R.layout.tipp_widget_1);
        String strName;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset preference shows an empty name.
        strName = settings.getString("prefUserName1", "");
        views.setTextViewText(R.id.ButtonKonto1, strName);


        // Intent für das Klicken auf das Konto
        Intent i = new Intent(context, MainActivity.class);
        // Haltet den Zusammenhang zwischen diesen Pending intent und der Action fest
        i.setAction(ACTION_KONTO1);

        // Request code 0 and no flags: with the same action and target, all instances share one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
        views.setOnClickPendingIntent(R.id.WidgetAll, pendingIntent);

        // Intent für das Klicken auf das Refresh
        Intent iRefresh = new Intent(context, TippWidget1.class);
        iRefresh.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        iRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intents that differ only in extras match, so with request code 0 and FLAG_UPDATE_CURRENT
        // every instance shares one broadcast carrying the last id set; onReceive refreshes all
        // instances anyway.
        PendingIntent piRefresh = PendingIntent.getBroadcast(context, 0, iRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.Refresh, piRefresh);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            Log.d("onUpdate appWidgetId", String.valueOf(appWidgetId));
            updateAppWidget(context, appWidgetManager, appWidgetId);
            // Applies text sizes to the views just built; they reach the screen only with the next
            // updateAppWidget call, which here is the one after a successful login.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);

            // The account label is only logged; name, password, URL and path all come from the
            // preferences ending in 1.
            Login(context, "Account1", appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.d("onReceive appWidgetId", "Start");

        // Any broadcast with extras, including the refresh button's, refreshes every instance of
        // this provider rather than only the id in the intent.
        if (intent.getExtras() != null) {
            Log.d("onReceive appWidgetId", "Extras");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), TippWidget1.class.getName()));
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }


    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    // Textgrößen abhängig von der Bildschirmbreite setzen
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions){

        final DisplayMetrics displayMetrics = new DisplayMetrics();

        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        // e.g. 1080 pixels at density 3 is 360 dp, giving 360 / 22 ≈ 16.4 dp for points and rank
        // and 0.6 of that, about 9.8 dp, for the account label.
        float textSize = widthDp/22.0f;
        // After a restart of the process the options can change before any update.
        if (views == null)
            views = new RemoteViews(context.getPackageName(), R.layout.tipp_widget_1);


        // "Konto:"
        views.setTextViewTextSize(R.id.ButtonKonto1, TypedValue.COMPLEX_UNIT_DIP, (float) (textSize * 0.6));

        // Punkte und Rang
        views.setTextViewTextSize(R.id.Widget_Punkte1, TypedValue.COMPLEX_UNIT_DIP, textSize );
        views.setTextViewTextSize(R.id.Widget_Rang1, TypedValue.COMPLEX_UNIT_DIP, textSize );

        views.setTextViewTextSize(R.id.L_Widget_Punkte1, TypedValue.COMPLEX_UNIT_DIP, textSize);
        views.setTextViewTextSize(R.id.L_Widget_Rang1, TypedValue.COMPLEX_UNIT_DIP, textSize);

    }

    private static void Login(Context context, final String KontoNr, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        Log.d("Login", "Login A");
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Log.d("***Widget*****", KontoNr);

        String str;
        String strName = settings.getString("prefUserName1", "");
        String strPass = settings.getString("prefUserPass1", "");
        String strURL = settings.getString("prefVerbindungURL1","tippspiel.example");
        String strPath = settings.getString("prefVerbindungPath1","");


        str = "func=widget";
        Log.d("Widget Login", "func=widget" + "&p1=" + strName);

        // User name and password go as request parameters p1 and p2 next to func=widget; a usable
        // response carries ok, Punkte and Rang.
        HttpClientWidget.get(context, strURL, strPath,str, new RequestParams("p1", strName, "p2", strPass), new JsonHttpResponseHandler() {
            @Override
            public void onStart() {             // Wird aufgerufen, wenn eine Verbindung aufgebaut wird
                Log.d("Widget Login", "onStart");
            }
            @Override
            public void onFinish() {            // Wird aufgerufen, wenn eine Verbindung geschlossen wird
                Log.d("Widget Login", "onFinish");
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("Widget Login", "onRetry");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                Log.d("Widget Login", "onFailure");
                Log.d("Error-MSG", String.valueOf(e.getMessage()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject jo) {
                Log.d("Widget Login", "onFailure jo ****");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jo) {
                Log.d("Widget Login", "onSuccess");
                Log.d("Widget Login",  jo.toString() );
                try {
                    // A false ok or a missing key skips the second push, so the widget keeps what
                    // updateAppWidget set.
                    Boolean isLogin = jo.getBoolean("ok");

                    // Bei Failure wird nicht in diesen Code gesprungen !!!!!!!!

                    if (isLogin) {
                        // Verbleible Infos holen
                        strPunkte = jo.getString("Punkte");
                        // Rang is read as an integer and turned into text, while Punkte is taken
                        // as the server's string.
                        strRang = String.valueOf(jo.getInt("Rang"));

                        Log.d("Widget Login", strPunkte );
                        Log.d("Widget Login", strRang );

                        views.setTextViewText(R.id.Widget_Rang1, strRang );
                        views.setTextViewText(R.id.Widget_Punkte1, strPunkte);

                        // Instruct the widget manager to update the widget
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    } else{
                        Log.d("Widget Login", "Später Failure");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Widget Login", "Json exception");
                }
            }
        });
    }
}
