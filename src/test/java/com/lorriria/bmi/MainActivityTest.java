package com.lorriria.bmi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	private void launch(String sim) {
		TelephonyManager tel = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tel).setSimCountryIso(sim);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void assertNothingShown() {
		assertEquals(View.GONE, activity.findViewById(R.id.bmiResultTxt).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bmiCorrectTxt).getVisibility());
	}

	@Test
	public void opensWithUnitsOfTheSimCountry() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Height (cm)", text(R.id.heightLbl));
		assertEquals("Weight (kg)", text(R.id.weightLbl));
		assertEquals("Obesity class III", text(R.id.table_category7));
		assertNothingShown();

		launch("us");
		assertEquals("Height (in)", text(R.id.heightLbl));
		assertEquals("Weight (lbs)", text(R.id.weightLbl));
	}
}
