/*
 * Shows server-supplied pages in a WebView, chosen with three buttons. Each button loads the same
 * readRegeln function with a different p1 code: 9901, 9902 or 9903. onCreateView sets the layout
 * and neighbour fragments, wires and sizes the buttons, then loads the 9901 page so the view opens
 * on the same page as the Regeln button.
 */
package de.valmerel.tippspiel;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

public class RegelnFragment extends FussballOhneListeFragment {
	private Button bRegeln;
	private Button bGewinnplan;
	private Button bKonto;
	private WebView webView;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Assigned before the super call so the inherited fields already hold this layout and the
		// neighbour names when it runs.
		iFragment = R.layout.fragment_regeln;
		strVorher = "MailFragment";
		strNachher = "HomeFragment";

		super.onCreateView(inflater, container, savedInstanceState);

		bRegeln = (Button) mLinearLayout.findViewById(R.id.ButtonRegeln);
		bRegeln.setText(R.string.Regeln); // Get Text from string.xml
		bRegeln.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.e("Onclick", "Onclick");

				GetRegeln(); // Clicked Button
			}
		});

		bKonto = (Button) mLinearLayout.findViewById(R.id.ButtonKonto);
		bKonto.setText(R.string.Bankverbindung); // Get Text from string.xml
		bKonto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.e("Onclick", "Onclick");

				GetKonto(); // Clicked Button
			}
		});

		bGewinnplan = (Button) mLinearLayout.findViewById(R.id.ButtonGewinnplan);
		bGewinnplan.setText(R.string.Gewinnplan); // Get Text from string.xml
		bGewinnplan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.e("Onclick", "Onclick");

				GetGewinnplan(); // Clicked Button
			}
		});

		AppTippspiel.setMenuNr("0000");

		setScreenDependings();

		webView = (WebView) mLinearLayout.findViewById(R.id.hilfe);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The initial scale is a percentage scaled to the screen: 360 dp at density 3 gives 90 × 3
		// = 270.
		webView.setInitialScale((int) ((c.getScreenWidthDp() / 4) * c.getScreenDensity()));
		// Loads the same URL as GetRegeln, so the first page shown matches the Regeln button.
		webView.loadUrl(c.getWebservice() + "?func=readRegeln&p1=" + "9901");

		return aktView;
	}

	/**
	 * GetRegeln, GetKonto and GetGewinnplan differ only in the p1 code, in the order 9901, 9902,
	 * 9903.
	 */
	private void GetRegeln() {
		webView.loadUrl(c.getWebservice() + "?func=readRegeln&p1=" + "9901");
	}

	private void GetKonto() {
		webView.loadUrl(c.getWebservice() + "?func=readRegeln&p1=" + "9902");
	}

	private void GetGewinnplan() {
		webView.loadUrl(c.getWebservice() + "?func=readRegeln&p1=" + "9903");
	}

	/**
	 * All three buttons are 3/10 of the side distance high; widths are 0.8, 1.1 and 0.8 times it.
	 * A side distance of 200 gives 160×60, 220×60 and 160×60.
	 */
	private void setScreenDependings() {
		final RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) bRegeln.getLayoutParams();
		Params.width = (int) (c.getStrafSeitenAbstand() * 0.8);
		Params.height = (int) (c.getStrafSeitenAbstand() / 10 * 3);
		bRegeln.setLayoutParams(Params);

		bRegeln.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 24);
		// Clears any text transformation so the label keeps the case it has in string.xml.
		bRegeln.setTransformationMethod(null);

		final RelativeLayout.LayoutParams ParamsKonto = (RelativeLayout.LayoutParams) bKonto.getLayoutParams();
		ParamsKonto.width = (int) (c.getStrafSeitenAbstand() * 1.1);
		ParamsKonto.height = (int) (c.getStrafSeitenAbstand() / 10 * 3);
		bKonto.setLayoutParams(ParamsKonto);

		bKonto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 24);
		bKonto.setTransformationMethod(null);

		final RelativeLayout.LayoutParams ParamsGewinnplan = (RelativeLayout.LayoutParams) bGewinnplan.getLayoutParams();
		ParamsGewinnplan.width = (int) (c.getStrafSeitenAbstand() * 0.8);
		ParamsGewinnplan.height = (int) (c.getStrafSeitenAbstand() / 10 * 3);
		bGewinnplan.setLayoutParams(ParamsGewinnplan);

		bGewinnplan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 24);
		bGewinnplan.setTransformationMethod(null);
	}

}
