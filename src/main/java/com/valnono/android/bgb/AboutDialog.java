/*
 * The About dialog opened from the main menu. It shows the layout "about" with the raw text
 * "info" in info_text and the raw text "legal" in legal_text.
 */
package com.valnono.android.bgb;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import java.util.Scanner;

public class AboutDialog extends Dialog {

	public AboutDialog(Context context) {
		super(context);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.info_text)).setText(readRawText(R.raw.info));
		((TextView) findViewById(R.id.legal_text)).setText(readRawText(R.raw.legal));
	}

	/**
	 * Reads a whole raw resource as UTF-8 text; "\\A" makes the scanner return everything at once.
	 */
	private String readRawText(int rawId) {
		Scanner scanner = new Scanner(getContext().getResources().openRawResource(rawId), "UTF-8");
		String text = scanner.useDelimiter("\\A").next();
		scanner.close();
		return text;
	}
}
