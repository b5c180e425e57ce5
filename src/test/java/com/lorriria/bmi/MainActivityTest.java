/*
 * Robolectric tests of MainActivity: unit labels chosen from the SIM country, BMI and normal-range
 * text, input validation, unit conversion, the options menu, and category boundaries. launch sets
 * the country and builds a fresh activity into the shared field. calculate types into both fields
 * and clicks the calculate button. text, drawable and marked read the screen back.
 */
package com.lorriria.bmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Each launch replaces it with a new activity, so nothing carries over from one launch to the
	 * next.
	 */
	private MainActivity activity;

	/**
	 * The country has to be set before the activity is built for it to affect the units.
	 */
	private void launch(String sim) {
		TelephonyManager tel = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tel).setSimCountryIso(sim);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void calculate(String height, String weight) {
		EditText h = activity.findViewById(R.id.heightTxt);
		EditText w = activity.findViewById(R.id.weightTxt);
		h.getText().replace(0, h.length(), height);
		w.getText().replace(0, w.length(), weight);
		activity.findViewById(R.id.calculateBtn).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String drawable(int id) {
		Drawable d = activity.findViewById(id).getBackground();
		int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
		return res == 0 ? "none" : activity.getResources().getResourceEntryName(res);
	}

	/** The marked table row as "N:drawable", or "" when no row is marked. */
	private String marked() {
		// Marks are concatenated, so two marked rows would give a string like
		// "3:bmi_green4:bmi_yellow", which none of the exact comparisons accept.
		int[] rows = {R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5, R.id.row6, R.id.row7};
		String marked = "";
		for (int i = 0; i < rows.length; i++)
			if (drawable(rows[i]).startsWith("bmi_"))
				marked += (i + 1) + ":" + drawable(rows[i]);
		return marked;
	}

	private void assertNothingShown() {
		assertEquals(View.GONE, activity.findViewById(R.id.bmiResultTxt).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bmiCorrectTxt).getVisibility());
	}

	@Test
	public void opensWithUnitsOfTheSimCountry() {
		// Built without setting any SIM country; the labels come out metric.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Height (cm)", text(R.id.heightLbl));
		assertEquals("Weight (kg)", text(R.id.weightLbl));
		assertEquals("Obesity class III", text(R.id.table_category7));
		assertNothingShown();

		launch("us");
		assertEquals("Height (in)", text(R.id.heightLbl));
		assertEquals("Weight (lbs)", text(R.id.weightLbl));
	}

	@Test
	public void calculatesBmiAndNormalRange() {
		launch("");
		// 70 / 1.75² = 70 / 3.0625 = 22.857, shown as 22.86.
		calculate("175", "70");
		assertEquals("Your BMI: 22.86", text(R.id.bmiResultTxt));
		assertEquals("Normal weight for your height: 56.7 to 76.5 kg", text(R.id.bmiCorrectTxt));
		assertEquals("3:bmi_green", marked());
		assertEquals("bmi_green", drawable(R.id.bmiResultTxt));
		// White text on the green background.
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.bmiResultTxt)).getCurrentTextColor());

		launch("us");
		// 703 × 160 / 70² = 112480 / 4900 = 22.955, shown as 22.96.
		calculate("70", "160");
		assertEquals("Your BMI: 22.96", text(R.id.bmiResultTxt));
		assertEquals("Normal weight for your height: 128.9 to 174.1 lbs", text(R.id.bmiCorrectTxt));
	}

	@Test
	public void emptyOrZeroInputShowsNothing() {
		launch("");
		// A valid result is shown first, so the checks below prove that bad input hides a previous
		// result.
		calculate("175", "70");
		calculate("", "70");
		assertEquals("Please enter height.", ((EditText) activity.findViewById(R.id.heightTxt)).getError());
		// Weight is valid here, so only the height field gets an error.
		assertNull(((EditText) activity.findViewById(R.id.weightTxt)).getError());
		assertNothingShown();

		calculate("175", "");
		assertEquals("Please enter weight.", ((EditText) activity.findViewById(R.id.weightTxt)).getError());
		assertNothingShown();

		calculate("0", "70");
		assertNothingShown();
		calculate("175", "0");
		assertNothingShown();
		// A lone "." is not a number; it shows no result, just as zero does.
		calculate(".", "70");
		assertNothingShown();
	}

	@Test
	public void changeUnitsConvertsInputsAndClearsResult() {
		launch("");
		calculate("175", "70");
		// The conversion rounds to whole numbers: 175 cm is 68.9 in, shown as "69", and 70 kg is
		// 154.3 lbs, shown as "154". Converting back gives 69 in as 175.26 cm, shown as "175", and
		// 154 lbs as 69.9 kg, shown as "70".
		activity.findViewById(R.id.changeunitsBtn).performClick();
		assertEquals("69", text(R.id.heightTxt));
		assertEquals("154", text(R.id.weightTxt));
		assertEquals("Height (in)", text(R.id.heightLbl));
		assertEquals("Weight (lbs)", text(R.id.weightLbl));
		// The result text is emptied, not only hidden.
		assertEquals("", text(R.id.bmiResultTxt));
		assertNothingShown();

		activity.findViewById(R.id.changeunitsBtn).performClick();
		assertEquals("175", text(R.id.heightTxt));
		assertEquals("70", text(R.id.weightTxt));
		assertEquals("Height (cm)", text(R.id.heightLbl));
		assertEquals("Weight (kg)", text(R.id.weightLbl));

		// A partial entry stays as typed; the other field is still converted.
		calculate(".", "70");
		// The "." cannot be parsed, so it is left as typed.
		activity.findViewById(R.id.changeunitsBtn).performClick();
		assertEquals(".", text(R.id.heightTxt));
		assertEquals("154", text(R.id.weightTxt));
	}

	@Test
	public void optionsMenuHoldsSettings() {
		launch("");
		activity.openOptionsMenu();
		Toolbar bar = activity.getWindow().findViewById(
				activity.getResources().getIdentifier("action_bar", "id", "android"));
		assertEquals("Settings", bar.getMenu().findItem(R.id.menu_settings).getTitle().toString());
	}

	@Test
	public void categoryBoundariesMarkRowAndColour() {
		launch("");
		// At 100 cm the BMI equals the weight.
		String[][] cases = {
				{"15.99", "1:bmi_red"}, {"16", "2:bmi_orange"}, {"18.49", "2:bmi_orange"},
				{"18.5", "3:bmi_green"}, {"24.99", "3:bmi_green"}, {"25", "4:bmi_yellow"},
				{"29.99", "4:bmi_yellow"}, {"30", "5:bmi_orange"}, {"34.99", "5:bmi_orange"},
				{"35", "6:bmi_orange_dark"}, {"39.99", "6:bmi_orange_dark"}, {"40", "7:bmi_red"}};
		// Each boundary is tested on both sides, and every case shows the lower bound belongs to
		// the higher category. Rows 1 and 7 share red, and rows 2 and 5 share orange.
		for (String[] c : cases) {
			calculate("100", c[0]);
			// The weight is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], marked());
			// substring(2) drops the "N:" prefix, which works only while row numbers are single
			// digits.
			assertEquals(c[0], c[1].substring(2), drawable(R.id.bmiResultTxt));
			// Only the yellow background gets black text; every other colour in these cases gets
			// white.
			assertEquals(c[0], c[1].endsWith("yellow") ? Color.BLACK : Color.WHITE,
					((TextView) activity.findViewById(R.id.bmiResultTxt)).getCurrentTextColor());
		}
	}
}
