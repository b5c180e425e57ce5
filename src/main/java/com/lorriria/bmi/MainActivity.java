/*
 * Runs a body-mass-index calculator screen that reads height and weight in centimetres and
 * kilograms or in inches and pounds, and shows the index, a healthy weight range and a highlighted
 * row in a seven-row table. The shared units field is set from the SIM country at startup and
 * flipped by the units button. The button first converts any typed values, then relabels the
 * fields and hides the old result. calculate() always works in metres and kilograms, converting
 * imperial input first, then passes a row number and colour to markTableRange.
 */
package com.lorriria.bmi;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class MainActivity extends Activity {

	/**
	 * Colours for the result text; markTableRange picks each row's drawable from the row number
	 * alone, not from this value.
	 */
	public enum bmi_color {
		red,
		darkOrange,
		orange,
		yellow,
		green
	}
	
	/**
	 * Centimetres per inch: divide to go from centimetres to inches, multiply to go back.
	 */
	final float HEIGHT_MULTI = 2.54f;
	/**
	 * Kilograms per pound, used the same way for weight.
	 */
	final float WEIGHT_MULTI = 0.4535924f;
	final static int UNITS_METRIC = 0;
	final static int UNITS_IMPERIAL = 1;	
	
	/**
	 * Holds UNITS_METRIC or UNITS_IMPERIAL; the labels, the conversions and calculate() all branch
	 * on it.
	 */
	int units=UNITS_METRIC;
	
	EditText heightTxt;
	EditText weightTxt;
	TextView bmiResultTxt;
	TextView bmiCorrectTxt;
	
	TextView heightLbl;
	TextView weightLbl;
	
	Button calculateBtn;
	Button changeunitsBtn;
	
	RelativeLayout row1;
	RelativeLayout row2;
	RelativeLayout row3;
	RelativeLayout row4;
	RelativeLayout row5;
	RelativeLayout row6;
	RelativeLayout row7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initControls, since findViewById searches it.
		setContentView(R.layout.activity_main);
		initControls();
	}
	
	private void initControls() {
		// Set before updateUnits at the end of this method, so the labels match the default units
		// on first show.
		units=getDefaultUnitBasingOnCountry();
		
		heightTxt=findViewById(R.id.heightTxt);
		weightTxt=findViewById(R.id.weightTxt);
		bmiResultTxt=findViewById(R.id.bmiResultTxt);		
		bmiCorrectTxt=findViewById(R.id.bmiCorrectTxt);

		heightLbl=findViewById(R.id.heightLbl);
		weightLbl=findViewById(R.id.weightLbl);
		
		row1=findViewById(R.id.row1);
		row2=findViewById(R.id.row2);
		row3=findViewById(R.id.row3);
		row4=findViewById(R.id.row4);
		row5=findViewById(R.id.row5);
		row6=findViewById(R.id.row6);
		row7=findViewById(R.id.row7);
		
		calculateBtn=findViewById(R.id.calculateBtn);
		calculateBtn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	calculate();		    	
		    }
		});
		
		changeunitsBtn=findViewById(R.id.changeunitsBtn);
		changeunitsBtn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	changeUnits();
		    }
		});
		
		updateUnits();		
	}

	private int getDefaultUnitBasingOnCountry() {
		int defaultUnits=UNITS_METRIC;
		
		TelephonyManager tel = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Upper-casing lets the codes below match however the SIM reports them.
        String simCountry = tel.getSimCountryIso().toUpperCase();
        if(simCountry.equals("US") || simCountry.equals("GB") || simCountry.equals("IE")|| simCountry.equals("MY")|| simCountry.equals("HK"))
        {
        	//Countries which uses Inches instead of cm
        	defaultUnits=UNITS_IMPERIAL;
        }
        
        return defaultUnits;
	}

	private void changeUnits() {
		// The old value is kept so changeEnteredValues knows which way to convert.
		int old_units=units;

		if(units!=UNITS_METRIC)
		{
			units=UNITS_METRIC;
		}
		else
		{
			units=UNITS_IMPERIAL;
		}
		
		// Runs before the labels change, so the typed numbers and the labels switch together; the
		// result is then hidden because it was shown in the old units.
		changeEnteredValues(old_units,units);
		updateUnits();
		resetAllExceptInputs();
	}

	private void updateUnits() {
		// Any value other than the two constants leaves the labels as they are.
		if(units==UNITS_METRIC)
		{
			heightLbl.setText(R.string.height_metric);
			weightLbl.setText(R.string.weight_metric);		
		}
		else if(units==UNITS_IMPERIAL)
		{
			heightLbl.setText(R.string.height_imperial);
			weightLbl.setText(R.string.weight_imperial);			
		}		
	}

	private void changeEnteredValues(int old_units,int new_units) {
		// US format gives a point as the decimal mark, so the text can be parsed back with
		// Float.parseFloat.
		Locale locale = Locale.US;
		DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance(locale);
		// Rounds to whole numbers, so one switch from 180 cm gives 70.87, shown as "71" in;
		// switching back gives 180.34, shown as "180".
		nf.applyPattern("#0");
		
		float tmp=0f;
		String value;
		
		value=heightTxt.getText().toString();
		if(value.length()>0)
		{
			// A partial entry that is not a number, such as ".", is left as typed.
			try
			{
				tmp=Float.parseFloat(value);
				if(old_units==UNITS_METRIC)
				{
					tmp=tmp/HEIGHT_MULTI;
					heightTxt.setText(nf.format(tmp));
				}
				else if(old_units==UNITS_IMPERIAL)
				{
					tmp=tmp*HEIGHT_MULTI;
					heightTxt.setText(nf.format(tmp));
				}
			}
			catch(NumberFormatException e)
			{
			}
		}

		value=weightTxt.getText().toString();
		if(value.length()>0)
		{
			try
			{
				tmp=Float.parseFloat(value);
				if(old_units==UNITS_METRIC)
				{
					// For example 80 kg divided by 0.4535924 is 176.37, shown as "176" lb.
					tmp=tmp/WEIGHT_MULTI;
					weightTxt.setText(nf.format(tmp));
				}
				else if(old_units==UNITS_IMPERIAL)
				{
					tmp=tmp*WEIGHT_MULTI;
					weightTxt.setText(nf.format(tmp));
				}
			}
			catch(NumberFormatException e)
			{
			}
		}
	}	

	/**
	 * Only the result views are cleared; a row highlight stays until the next markTableRange call.
	 */
	private void resetAllExceptInputs() {
		bmiResultTxt.setText("");
		bmiCorrectTxt.setText("");
		
		bmiResultTxt.setVisibility(TextView.GONE);
		bmiCorrectTxt.setVisibility(TextView.GONE);		
	}

	private void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The focused view supplies the window token, so the keyboard is hidden only when
		// something has focus.
		if(inputManager!=null && this.getCurrentFocus()!=null)
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		// Both fields lose focus so a later requestFocus in calculate() can move focus to the
		// empty field.
		heightTxt.clearFocus();
		weightTxt.clearFocus();		
	}
	
	private void calculate() {
		resetAllExceptInputs();
		hideKeyboard();
		boolean isok=true;
		// Only the first empty field gets an error, because of the else-if.
		if(heightTxt.getText().length()==0)
		{
			isok=false;
			heightTxt.setError("Please enter height.");
			heightTxt.requestFocus();
		}
		else if(weightTxt.getText().length()==0)
		{
			isok=false;
			weightTxt.setError("Please enter weight.");
			weightTxt.requestFocus();
		}
		if(isok)
		{
			//Prepare vars
			float height=0f;
			float weight=0f;
			try
			{
				// Height is turned into hundredths: centimetres become metres, and inches become a
				// value that the multiplication below turns into metres, since 70 in gives 0.70 ×
				// 2.54 = 1.778 m.
				height=Float.parseFloat(heightTxt.getText().toString())/100;
				weight=Float.parseFloat(weightTxt.getText().toString());
			}
			catch(NumberFormatException e)
			{
			}
			// A zero in either field, or a partial entry that is not a number such as ".", shows
			// no result and no row mark, because both views were hidden above.
			if(height!=0 && weight!=0)
			{
				//Make sure we always use metric for calculation
				if(units==UNITS_IMPERIAL)
				{
					height=height*HEIGHT_MULTI;
					weight=weight*WEIGHT_MULTI;
				}
				// Example: 180 cm and 81 kg give 81 / (1.8 × 1.8) = 25.0, which marks row 4 in
				// yellow.
				float bmiVal=0f;
				//Calculate BMI
				bmiVal=weight/(height*height);
				
				//Format
				Locale locale = Locale.US;
				DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance(locale);
				nf.applyPattern("#0.##");

				bmiResultTxt.setText(getString(R.string.bmi_result) + " " + nf.format(bmiVal));
				
				//Calculate correct weight min
				float min_multi=1;
				float max_multi=1;
				// Pounds per kilogram, so the range comes out in the same unit as the weight
				// field.
				if(units==UNITS_IMPERIAL)
				{
					min_multi=2.204623f;
					max_multi=2.204623f;
				}
				// The minimum is rounded up and the maximum rounded down to one decimal so that
				// both shown bounds stay inside the range; for 1.8 m, 18.495 × 3.24 = 59.92
				// becomes 60.0 and 24.99 × 3.24 = 80.97 becomes 80.9.
				float min=(float) Math.ceil(10*(float) (18.495*height*height*min_multi))/10;
				float max=(float) Math.floor(10*(float) (24.99*height*height*max_multi))/10;

				DecimalFormat nf2 = (DecimalFormat) NumberFormat.getInstance(locale);
				nf2.applyPattern("#0.#");

				//Display correct weight range
				String correct_weight_displaystring = getString(R.string.bmi_correct);
				// The resource string must contain the %min, %max and %unit markers; any that are
				// missing are simply not filled in.
				correct_weight_displaystring = correct_weight_displaystring.replace("%min", nf2.format(min));
				correct_weight_displaystring = correct_weight_displaystring.replace("%max", nf2.format(max));
				String weight_unit=getString(R.string.weight_unit_metric);
				if(units==UNITS_IMPERIAL)
					weight_unit=getString(R.string.weight_unit_imperial);
				correct_weight_displaystring = correct_weight_displaystring.replace("%unit",weight_unit);
				
				bmiCorrectTxt.setText(correct_weight_displaystring);
				
				bmiResultTxt.setVisibility(TextView.VISIBLE);
				bmiCorrectTxt.setVisibility(TextView.VISIBLE);
				
				//Mark appropriate row in table based on calculated BMI
				if(bmiVal<16)
				{
					//Severe Thinness (Red)
					markTableRange(1,bmi_color.red);
				}
				else if(bmiVal>=16 && bmiVal<=18.49)					
				{
					//Underweight (Orange)
					markTableRange(2,bmi_color.orange);
				}
				else if(bmiVal>18.49 && bmiVal<25)
				{
					//Normal Ranges (Green)
					markTableRange(3,bmi_color.green);
				}
				else if(bmiVal>=25 && bmiVal<30)
				{
					//Overweight (Yellow)
					markTableRange(4,bmi_color.yellow);
				}
				else if(bmiVal>=30 && bmiVal<35)
				{
					//Obesity Class I (Orange)
					markTableRange(5,bmi_color.orange);
				}
				else if(bmiVal>=35 && bmiVal<40)
				{
					//Obesity Class II (Dark Orange)
					markTableRange(6,bmi_color.darkOrange);
				}
				else if(bmiVal>=40)
				{
					//Obesity Class III (Red)
					markTableRange(7,bmi_color.red);					
				}
				
			}
		}
	}

	private void clear() {
		
		row1.setBackgroundResource(R.color.white);
		row2.setBackgroundResource(R.color.white);
		row3.setBackgroundResource(R.color.white);
		row4.setBackgroundResource(R.color.white);
		row5.setBackgroundResource(R.color.white);
		row6.setBackgroundResource(R.color.white);
		row7.setBackgroundResource(R.color.white);
	}

	public void markTableRange(int rowid,bmi_color brush) {
		// All rows are reset to white first so that only one row is marked at a time; a row number
		// outside 1 to 7 leaves them all white.
		clear();
		
		//Mark appropriate row in table based on calculated BMI
		switch(rowid)
		{
		        case 1:
					row1.setBackgroundResource(R.drawable.bmi_red);
		                break;
		        case 2:
					row2.setBackgroundResource(R.drawable.bmi_orange);
		                break;
		        case 3:
					row3.setBackgroundResource(R.drawable.bmi_green);
		                break;
		        case 4:
					row4.setBackgroundResource(R.drawable.bmi_yellow);
		                break;
		        case 5:
					row5.setBackgroundResource(R.drawable.bmi_orange);
		                break;
		        case 6:
					row6.setBackgroundResource(R.drawable.bmi_orange_dark);
		                break;
		        case 7:
					row7.setBackgroundResource(R.drawable.bmi_red);
		                break;
		}
		
		// Yellow gets black text while every other colour gets white.
		switch(brush)
		{
			case red:{
					bmiResultTxt.setBackgroundResource(R.drawable.bmi_red);
					bmiResultTxt.setTextColor(getResources().getColor(R.color.white));
					break;
				}
			case darkOrange:{
					bmiResultTxt.setBackgroundResource(R.drawable.bmi_orange_dark);
					bmiResultTxt.setTextColor(getResources().getColor(R.color.white));
					break;
				}
			case orange:{
					bmiResultTxt.setBackgroundResource(R.drawable.bmi_orange);
					bmiResultTxt.setTextColor(getResources().getColor(R.color.white));
					break;
				}
			case yellow:{
					bmiResultTxt.setBackgroundResource(R.drawable.bmi_yellow);
					bmiResultTxt.setTextColor(getResources().getColor(R.color.black));
					break;
				}
			case green:{
					bmiResultTxt.setBackgroundResource(R.drawable.bmi_green);
					bmiResultTxt.setTextColor(getResources().getColor(R.color.white));
					break;
				}
			default:{
					bmiResultTxt.setBackgroundResource(R.drawable.bmi_green);
					bmiResultTxt.setTextColor(getResources().getColor(R.color.white));
				}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
}
