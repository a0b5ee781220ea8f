/*
 * Shows points and rank for two configured accounts on a home-screen widget. onUpdate rebuilds a
 * shared static RemoteViews for each widget id with account names and tap targets, and applies
 * text sizes based on screen width. It then starts one asynchronous request per account. Each
 * successful response writes that account's rank and points into the same views and pushes them
 * again. onReceive turns any broadcast that carries extras, including the refresh button's, into a
 * full update of every instance, so updateAppWidget must always build views before the Login
 * callbacks write into it.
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
public class TippWidget2 extends AppWidgetProvider {

    final static private String ACTION_KONTO1 = "de.valmerel.tippspiel.KONTO1";
    final static private String ACTION_KONTO2 = "de.valmerel.tippspiel.KONTO2";
    /**
     * Shared by every method and every widget instance; each updateAppWidget call replaces it, so
     * a callback that completes later writes into whichever object is current at that moment.
     */
    static private RemoteViews views;

    /**
     * Hold the last successfully fetched values, overwritten by each response whichever account it
     * belongs to.
     */
    static private String strPunkte;
    static private String strRang;

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        views = new RemoteViews(context.getPackageName(), R.layout.tipp_widget_2);

        SharedPreferences preferenzen = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string when no name is stored, so the account button then shows no text.
        String strUserName1 = preferenzen.getString("prefUserName1", "");
        String strUserName2 = preferenzen.getString("prefUserName2", "");

        views.setTextViewText(R.id.ButtonKonto1, strUserName1);
        views.setTextViewText(R.id.ButtonKonto2, strUserName2);

        // Pending Intent für jeweiliges Konto
        Intent configIntent = new Intent(context, MainActivity.class);
        // The distinct actions let MainActivity tell which account was tapped, and also make the
        // two intents differ, so both getActivity calls with request code 0 yield separate
        // PendingIntents.
        configIntent.setAction(ACTION_KONTO1);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
        views.setOnClickPendingIntent(R.id.BereichKonto1, pendingIntent);


        // Pending Intent für jeweiliges Konto
        Intent configIntent2 = new Intent(context, MainActivity.class);
        configIntent2.setAction(ACTION_KONTO2);

        PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, configIntent2, 0);
        views.setOnClickPendingIntent(R.id.BereichKonto2, pendingIntent2);


        // Pending Intent für die Aktualisierung

        Intent intentUpdate = new Intent(context, TippWidget2.class);
        // Broadcast back to this provider; because it carries an extra, onReceive turns a tap on
        // Refresh into an update of all instances.
        intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the id
        // stored is the one from the most recent call.
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context,0,intentUpdate,PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.Refresh, pendingIntent3);


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }






    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {

            Log.d("onUpdate appWidgetId",String.valueOf(appWidgetId));

            updateAppWidget(context, appWidgetManager, appWidgetId);
            // Applies the width-based text sizes to the freshly built views before the
            // asynchronous requests start writing into them.
            onAppWidgetOptionsChanged(context,appWidgetManager,appWidgetId,appWidgetManager.getAppWidgetOptions(appWidgetId));


            // Two independent requests; each callback fills only the fields of its own account.
            Login(context,"Account1",appWidgetManager,appWidgetId);
            Login(context,"Account2",appWidgetManager,appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Aufruf wenn das App Widget zum letzten Mal zerstört ist
    }

    @Override
    public void onEnabled(Context context) {
        // Aufruf wenn das App Widget zum ersten Mal auf dem Homescreen angelegt ist
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts first; the extras check below then runs for
        // any intent with extras, such as the refresh intent, which holds a single widget id.
        super.onReceive(context,intent);

        Log.d("onReceive appWidgetId","Start");


        if (intent.getExtras() != null) {

            Log.d("onReceive appWidgetId","Extras");

            AppWidgetManager am = AppWidgetManager.getInstance(context);

            // Looks up every id of this provider, so one refresh tap updates all placed instances.
            ComponentName thisWidget = new ComponentName(context.getPackageName(),TippWidget2.class.getName());

            int[] widgetIds = am.getAppWidgetIds(thisWidget);
            onUpdate(context, am, widgetIds);


        }


    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // adjust the font size to the screen width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Width in dp; e.g. 1080 px at density 3.0 gives 360 dp, so textSize is 360/22 ≈ 16.4 dp
        // and the account buttons get 0.7 × 16.4 ≈ 11.5 dp.
        float screenWidth = displayMetrics.widthPixels / displayMetrics.density;
        float textSize;
        // general rule of thumbs divide by 22
        // 70% of the textsize for the button text
        textSize = screenWidth / 22;
        // After a restart of the process the options can change before any update.
        if (views == null)
            views = new RemoteViews(context.getPackageName(), R.layout.tipp_widget_2);
        // These sizes are only stored in views and not pushed here; they reach the screen with the
        // next updateAppWidget call, such as a successful Login response.
        views.setTextViewTextSize(R.id.ButtonKonto1, TypedValue.COMPLEX_UNIT_DIP, (float) (textSize * 0.7));
        views.setTextViewTextSize(R.id.Widget_Punkte1, TypedValue.COMPLEX_UNIT_DIP, textSize);
        views.setTextViewTextSize(R.id.Widget_Rang1, TypedValue.COMPLEX_UNIT_DIP, textSize);
        views.setTextViewTextSize(R.id.L_Widget_Punkte1, TypedValue.COMPLEX_UNIT_DIP, textSize);
        views.setTextViewTextSize(R.id.L_Widget_Rang1, TypedValue.COMPLEX_UNIT_DIP, textSize);
        views.setTextViewTextSize(R.id.ButtonKonto2, TypedValue.COMPLEX_UNIT_DIP, (float) (textSize * 0.7));
        views.setTextViewTextSize(R.id.Widget_Punkte2, TypedValue.COMPLEX_UNIT_DIP, textSize);
        views.setTextViewTextSize(R.id.Widget_Rang2, TypedValue.COMPLEX_UNIT_DIP, textSize);

    }


    /**
     * Reads credentials and server settings for one account, then sends an asynchronous request
     * with p1 as user name and p2 as password; the result arrives only through the handler below.
     */
    private static void Login(final Context context,final String KontoNr, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        boolean bAccount2=true;

        Log.d("Login", "Login A");

        SharedPreferences preferenzen = PreferenceManager.getDefaultSharedPreferences(context);

        String strURL;
        String strPath;
        String strUserName;
        String strUserPass;
        String strRequest;

        Log.d("***Widget*****",KontoNr);

        // Any value other than "Account2" (case-insensitive) selects account 1's preferences.
        if (KontoNr.equalsIgnoreCase("Account2")) {
            bAccount2 = true;

        }else
        {
            bAccount2=false;
        }



        if (bAccount2) {
            strUserName = preferenzen.getString("prefUserName2", "");
            strUserPass = preferenzen.getString("prefUserPass2", "");
            // A default host is used when no URL is stored; the path defaults to empty.
            strURL = preferenzen.getString("prefVerbindungURL2", "widget-server.example");
            strPath = preferenzen.getString("prefVerbindungPath2", "");
        } else
        {
            strUserName = preferenzen.getString("prefUserName1", "");
            strUserPass = preferenzen.getString("prefUserPass1", "");
            strURL = preferenzen.getString("prefVerbindungURL1", "widget-server.example");
            strPath = preferenzen.getString("prefVerbindungPath1", "");
        }


        strRequest = "func=widget";
        Log.d("Widget Login","func=widget&p1="+strUserName);


        // Returns immediately; the callbacks run after Login and onUpdate have finished.
        HttpClientWidget.get(context, strURL, strPath, strRequest,new RequestParams("p1", strUserName, "p2", strUserPass),new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                Log.d("Widget Login","onStart");

            }

            @Override
            public void onFinish() {

                Log.d("Widget Login","onFinish");

            }

            public void onRetry(int retryNo) {
                // called when request is retried
                super.onRetry(retryNo);
                Log.d("Widget Login","onRetry");


            }

            // Failure with a plain string body is only logged; the widget keeps its previous
            // values.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t)
            {

                // response = String Body des Servers
                // t = Throwable um Fehler herauszufinden
                // headers = Header des Servers
                // statusCode = Http Statuscode des Servers
                Log.d("Widget Login","onFailure");

                Log.d("Error-MSG", String.valueOf(t.getMessage()));


            }
            // Failure with a JSON body is likewise only logged.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse)
            {
                Log.d("Widget Login","onFailure jo ****");

            }


            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jo) {
                Log.d("Widget Login","onSuccess");
                Log.d("Widget Login", jo.toString());


                try {
                    // Fields change only when "ok" is true; a missing key or wrong type throws
                    // JSONException, caught below. Rang is read as an int and turned into text,
                    // while Punkte is taken as a string.
                    if (jo.getBoolean("ok")==true)
                    {

                        strPunkte=jo.getString("Punkte");
                        strRang=String.valueOf(jo.getInt("Rang"));

                        Log.d("Widget Login", strPunkte);
                        Log.d("Widget Login", strRang);

                        // Repeats Login's account check to pick which pair of fields to fill.
                        if (KontoNr.equalsIgnoreCase("Account2")){
                            views.setTextViewText(R.id.Widget_Rang2, strRang);
                            views.setTextViewText(R.id.Widget_Punkte2, strPunkte);

                        }else
                        {
                            views.setTextViewText(R.id.Widget_Rang1, strRang);
                            views.setTextViewText(R.id.Widget_Punkte1, strPunkte);
                        }
                        // Pushes the whole shared views, including the text sizes and any values
                        // already set for the other account.
                        appWidgetManager.updateAppWidget(appWidgetId, views);



                    }else
                    {
                        // The server answered with ok false, so nothing on the widget changes.
                        Log.d("Widget Login","Sp\u00e4ter Failure");


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Widget Login","Json exception");

                }

            }



        });


    }

}
