/*
 * A ListFragment screen that inflates the layout resource held in iFragment, draws the pitch as
 * its background and shows the season text. iFragment, strVorher and strNachher are
 * package-visible and are read in onCreateView and in the swipe handler, so they must be set
 * before the view is created. A left swipe goes to strNachher and a right swipe to strVorher. The
 * name "TotalActivity" starts that activity; any other name is loaded as a fragment class in this
 * package and replaces the one in R.id.fragment_dummy. The host must implement
 * OnFragmentInteractionListener.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fussball-Schirm mit Liste.
 *
 */

public class FussballFragment extends ListFragment {
    Context context;

    OnFragmentInteractionListener mListener;
    AppTippspiel c;
    View aktView;
    LinearLayout mLinearLayout;
    ProgressDialog pDialog;
    int iFragment;
    String strVorher, strNachher;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Variablen
        context = getActivity().getApplicationContext();
        c = (AppTippspiel) context;
        // iFragment must be a layout resource whose root is a LinearLayout, or the cast on the
        // next line throws.
        aktView = inflater.inflate(iFragment, container, false);
        mLinearLayout = (LinearLayout) aktView;

        //Wischen Schirm
        mLinearLayout.setOnTouchListener(new Wischen(context) {
            public boolean onSwipeLeft() {
                // Wischen
                if (strNachher != null) {
                    jumpToNew(strNachher);
                }
                // A swipe counts as handled even when there is no neighbour, which then leaves the
                // screen unchanged.
                return true;
            }

            public boolean onSwipeRight() {
                // Wischen
                if (strVorher != null) {
                    jumpToNew(strVorher);
                }
                return true;
            }
        });


        // Closes a progress dialog stored in pDialog, if one was set.
        if (pDialog != null)
            pDialog.dismiss();

        //Spielfeld zeichnen
        mLinearLayout.setBackground(new FussballFeldDraw(c));
        mLinearLayout.setPadding(c.getPad(), c.getPad(), c.getPad(), c.getPad());

        //Saison-Text
        String s = c.getSaisonTxt();
        TextView tv = (TextView) mLinearLayout.findViewById(R.id.Saison_Txt);
        tv.setText(s);
        // Size in dip, for example 360 / 23 ≈ 15.7 for a 360 dp wide screen.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp().floatValue() / 23.0f);

        return container;
    }

    private void jumpToNew(String schirm) {
        if (schirm.equalsIgnoreCase("TotalActivity")) {
            Intent intent = new Intent(c, TotalActivity.class);
            // CLEAR_TOP brings back an existing TotalActivity and closes the activities above it
            // in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            try {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // The class must be in this package and have a public no-argument constructor. Any
                // failure, including a missing class, is only logged and the screen stays as it
                // is.
                Fragment reactFragmentBefore =
                        (Fragment) Class.forName("de.valmerel.tippspiel." + schirm).getConstructor().newInstance();
                ft.replace(R.id.fragment_dummy, reactFragmentBefore);
                ft.commit();
            } catch (Throwable t) {
                Log.e("Fussball Swipe Nachher", t.toString());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a host that lacks the interface stops immediately with this exception.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
