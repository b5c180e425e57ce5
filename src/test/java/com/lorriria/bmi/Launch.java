/*
 * Drives MainActivity under Robolectric from two system properties and prints what the screen
 * shows after each step. "sim" sets the SIM country the telephony service reports before the
 * activity is built. "tap" is a whitespace-separated script whose words type into the height and
 * weight fields, click the calculate or units button, or open the options menu. After each
 * recognised word, show idles the main looper and prints the labels, field texts and errors, any
 * visible result and range, and each table row with a bmi_ background. At the end the whole window
 * is drawn into a bitmap and saved as target/screen.png.
 */
package com.lorriria.bmi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the device's and the user's part for MainActivity, with Robolectric as the host.
 * mvn -B test -Dtest=Launch -Dsim=us -Dtap="height=70 weight=160 calculate units menu"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/**
	 * Set once in run before any helper is called; every helper reads it.
	 */
	private MainActivity activity;

	@Test
	public void run() throws Exception {
		// An absent property gives an empty country code.
		String sim = System.getProperty("sim", "");
		TelephonyManager tel = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Set before the activity is built, so the value is already in place while setup runs the
		// activity's lifecycle.
		shadowOf(tel).setSimCountryIso(sim);
		// setup drives the activity through create, start and resume and makes it visible.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		show("launch, SIM country \"" + sim + "\"");

		// An absent or blank property splits into one empty word. It matches no branch but still
		// reaches show, so the screen is printed a second time under an empty step name.
		for (String word : System.getProperty("tap", "").trim().split("\\s+")) {
			if (word.startsWith("height=")) {
				// Both prefixes are 7 characters, so "height=70" leaves "70".
				type(R.id.heightTxt, word.substring(7));
			} else if (word.startsWith("weight=")) {
				type(R.id.weightTxt, word.substring(7));
			} else if (word.equals("calculate")) {
				activity.findViewById(R.id.calculateBtn).performClick();
			} else if (word.equals("units")) {
				activity.findViewById(R.id.changeunitsBtn).performClick();
			} else if (word.equals("menu")) {
				activity.openOptionsMenu();
			} else if (!word.isEmpty()) {
				System.out.println("unknown word: " + word);
				// Skips show, so an unrecognised word prints nothing about the screen.
				continue;
			}
			show(word);
			// Runs after show has idled the looper. The window's action bar is looked up by the
			// platform id and read as a Toolbar.
			if (word.equals("menu")) {
				Toolbar bar = activity.getWindow().findViewById(
						activity.getResources().getIdentifier("action_bar", "id", "android"));
				Menu menu = bar.getMenu();
				for (int i = 0; i < menu.size(); i++)
					System.out.println("  menu item: " + menu.getItem(i).getTitle());
			}
		}

		View decor = activity.getWindow().getDecorView();
		// Uses the decor size from the layout pass that show let run; Bitmap.createBitmap throws
		// if either size is zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream does not create a
		// missing target directory.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	/** Replaces the field's text as typing does, which also takes away an error shown on it. */
	private void type(int field, String value) {
		EditText text = activity.findViewById(field);
		text.getText().replace(0, text.length(), value);
	}

	private void show(String step) {
		// Lets the main looper run what the step posted (the layout pass among it), as a device would.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + step);
		field(R.id.heightLbl, R.id.heightTxt);
		field(R.id.weightLbl, R.id.weightTxt);
		TextView result = activity.findViewById(R.id.bmiResultTxt);
		TextView range = activity.findViewById(R.id.bmiCorrectTxt);
		// The colour prints as eight hex digits of ARGB, so white text appears as FFFFFFFF.
		if (result.getVisibility() == View.VISIBLE)
			System.out.printf("  result: %s (on %s, text #%08X)%n", result.getText(),
					drawableName(result.getBackground()), result.getCurrentTextColor());
		if (range.getVisibility() == View.VISIBLE)
			System.out.println("  range: " + range.getText());
		// Rows are reported one-based, so the first id prints as row1.
		int[] rows = {R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5, R.id.row6, R.id.row7};
		for (int i = 0; i < rows.length; i++) {
			String name = drawableName(activity.findViewById(rows[i]).getBackground());
			// Only backgrounds loaded from resources whose names start with bmi_ count as a mark.
			if (name.startsWith("bmi_"))
				System.out.println("  marked: row" + (i + 1) + " (" + name + ")");
		}
	}

	private void field(int label, int field) {
		EditText text = activity.findViewById(field);
		// Prints a line like "Height (cm): "175"", followed by the error text only when the field
		// has one.
		System.out.println("  " + ((TextView) activity.findViewById(label)).getText() + ": \""
				+ text.getText() + "\"" + (text.getError() != null ? " error: " + text.getError() : ""));
	}

	private String drawableName(Drawable drawable) {
		// getCreatedFromResId gives 0 for a drawable that was not loaded from a resource; a
		// missing background is also treated as 0, and both print as "none".
		int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
		return id == 0 ? "none" : activity.getResources().getResourceEntryName(id);
	}
}
