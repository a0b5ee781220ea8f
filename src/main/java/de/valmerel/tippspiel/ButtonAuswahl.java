/*
 * A button that, when tapped, opens a dialog listing every integer from iAnfang to iEnde and shows
 * the chosen number as its own text. setAnfangEnde sets the range and setApp supplies the screen
 * sizes used to place the dialog and size its items, so both must be called before the first tap;
 * without setApp the click throws NullPointerException.
 */
package de.valmerel.tippspiel;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ButtonAuswahl extends AppCompatButton implements View.OnClickListener{
    private AppTippspiel app;
    private int iAnfang, iEnde;

    public ButtonAuswahl(Context context) {
        super(context);
        init();
    }

    public ButtonAuswahl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonAuswahl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setAnfangEnde(int iAnfang, int iEnde) {
        this.iAnfang = iAnfang;
        this.iEnde = iEnde;
    }
    public void setApp(AppTippspiel app) { this.app = app; }

    private void init() {
        setOnClickListener(this);
    }

    /**
     * Builds the strings inclusively, e.g. 3 to 6 gives 3, 4, 5, 6; with the default range 0 to 0
     * the list is just 0, and with iAnfang above iEnde it is empty.
     */
    @Override
    public void onClick(View v) {
        //Limits
        List<String> limitsList = new ArrayList<>();
        for (int i = iAnfang; i <= iEnde; i++) {
            limitsList.add(String.valueOf(i));
        }

        final StableArrayAdapter adapter = new StableArrayAdapter(getContext(), R.layout.view_pickup_item, limitsList);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("Onclick Liste", "Onclick");
                // which is the tapped position, so iAnfang + which recovers the value, e.g. 3 + 2
                // = 5.
                setText(String.valueOf(iAnfang + which));
            }
        });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

        Log.d("X", String.valueOf(getX()));
        Log.d("Y", String.valueOf(getY()));
        Log.d("Height", String.valueOf(getHeight()));
        Log.d("Width", String.valueOf(getWidth()));

        // Attributes are copied from the shown dialog and then overridden to place it near the top
        // left: x at 5% of the width, y at 22% and height at 76% of ScreenHeightT, and width at
        // 17% of the screen height.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(alertDialog.getWindow().getAttributes());
        wmlp.gravity= Gravity.TOP | Gravity.START;
        wmlp.y = (int) (app.getScreenHeightT() * 0.22);
        wmlp.x = (int) (app.getScreenWidth() * 0.05);
        wmlp.width = (int) (app.getScreenHeight() * 0.17);
        wmlp.height = (int) (app.getScreenHeightT() * 0.76);

        //Dialog oben links positionieren
        alertDialog.getWindow().setAttributes(wmlp);
    }

    private class StableArrayAdapter extends ArrayAdapter<String> {
        /**
         * Maps each item string to its position in the list.
         */
        final HashMap<String, Integer> mIdMap = new HashMap<>();

        StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View view = super.getView(position, v, parent);

            TextView tID = (TextView) view.findViewById(R.id.pickupitem);
            // Item text size is the width in dp divided by 12, truncated: 411.4 dp gives 34.
            int iTextSize = (int) (app.getScreenWidthDp() / 12);
            tID.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iTextSize);

            return view;
        }
    }
}
