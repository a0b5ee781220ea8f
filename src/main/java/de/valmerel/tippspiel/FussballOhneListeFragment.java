/*
 * The same pitch screen as FussballFragment, but built on a plain Fragment: it inflates the layout
 * in iFragment, paints the pitch background with padding and shows the season text. Both swipe
 * directions only load fragment classes by name through reflection and swap them into
 * R.id.fragment_dummy. No activity name is handled specially, so a swipe can only switch to
 * another fragment. The package-visible fields iFragment, strVorher and strNachher must be set
 * before onCreateView runs.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fussball without List.
 */

public class FussballOhneListeFragment extends Fragment {
    Context context;

    /**
     * Set in onAttach and cleared in onDetach; nothing else in this class reads it.
     */
    private OnFragmentInteractionListener mListener;
    AppTippspiel c;
    View aktView;
    LinearLayout mLinearLayout;
    ProgressDialog pDialog;
    int iFragment;
    String strVorher, strNachher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        c = (AppTippspiel) context;
        // iFragment must name a layout whose root is a LinearLayout, or the cast below throws.
        aktView = inflater.inflate(iFragment, container, false);
        mLinearLayout = (LinearLayout) aktView;

        //Wischen Schirm
        mLinearLayout.setOnTouchListener(new Wischen(context) {
            public boolean onSwipeLeft() {
                // Öffne nächsten Schirm
                if (strNachher == null) return true;
                try {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // Requires a public no-argument constructor in this package. Any Throwable,
                    // such as ClassNotFoundException, is logged under its own tag and the current
                    // fragment stays.
                    Fragment reactFragmentAfter =
                            (Fragment) Class.forName("de.valmerel.tippspiel." + strNachher).getConstructor().newInstance();
                    ft.replace(R.id.fragment_dummy, reactFragmentAfter);
                    ft.commit();
                } catch (Throwable t) {
                    Log.e("Fussball ohne Nachher", t.toString());
                }
                return true;
            }

            public boolean onSwipeRight() {
                // Öffne vorherigen Schirm
                if (strVorher == null) return true;
                try {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment reactFragmentBefore =
                            (Fragment) Class.forName("de.valmerel.tippspiel." + strVorher).getConstructor().newInstance();
                    ft.replace(R.id.fragment_dummy, reactFragmentBefore);
                    ft.commit();
                } catch (Throwable t) {
                    Log.e("Fussball ohne Vorher", t.toString());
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
        Log.d("FussballFragment", s);
        TextView tv = (TextView) mLinearLayout.findViewById(R.id.Saison_Txt);
        tv.setText(s);
        // Scales the text with the screen width in dip, for example 414 / 23 = 18.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp().floatValue() / 23.0f);

        return container;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a host that does not implement the interface throws immediately.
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
