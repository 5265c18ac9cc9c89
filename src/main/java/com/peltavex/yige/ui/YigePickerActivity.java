/*
 * Shows one of three pickers chosen by the KEY_PICKER_TYPE extra (0 city, 1 birth date, 2 sex; any
 * other value shows none) and gathers the picked value into resultIntent. Each picker's change
 * listener rewrites KEY_OPERATION_SUCCESS, so that extra exists only after the user has changed a
 * value. Reflection on private fields of the platform pickers restyles their dividers and lays the
 * date spinners out as equal columns. If those fields are absent, the pickers keep their default
 * look. OK hands resultIntent back and Cancel finishes without setting a result.
 */
package com.peltavex.yige.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.widget.CitySelecter;

import java.lang.reflect.Field;

public class YigePickerActivity extends BaseActivity
		implements
			View.OnClickListener {
	View ok, cancel;
	DatePicker datePicker;
	NumberPicker sexPicker;
	CitySelecter cityPicker;

	public final int DEFAULT_BIRTH_YEAR = 1990;
	public final int DEFAULT_BIRTH_MONTH = 1;
	public final int DEFAULT_BIRTH_DAY = 1;
	public final int dividerColor = Color.rgb(204, 204, 204);

	public final int DEFAULT_SEX = 0;

	public int sex;
	public String city;
	public int birthYear;
	public int birthMonth;
	public int birthDay;

	/**
	 * Holds the picker type, set by the init method that ran, and the latest picked value written
	 * by that picker's listener.
	 */
	public Intent resultIntent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_sex_date_selecter);
		ok = findViewById(R.id.picker_operation_ok);
		cancel = findViewById(R.id.picker_operation_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);

		Intent intent = getIntent();
		final int type = intent.getIntExtra("KEY_PICKER_TYPE", 0);
		if (type == 0) {
			initCityPicker();
		} else if (type == 1) {
			initBirthPicker();
		} else if (type == 2) {
			initSexPicker();
		}
	}

	public void initCityPicker() {
		resultIntent.putExtra("KEY_PICKER_TYPE", 0);
		cityPicker = (CitySelecter) findViewById(R.id.city_picker);
		cityPicker.setVisibility(View.VISIBLE);
		cityPicker.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				city = cityPicker.getSelectedCity();
				resultIntent.putExtra("KEY_OPERATION_SUCCESS", city);
			}
		});
		// All three inner wheels of the city selector get the same grey divider with a height
		// value of 1.
		setDividerColorAndHeight(cityPicker.provincePicker, dividerColor, 1);
		setDividerColorAndHeight(cityPicker.cityPicker, dividerColor, 1);
		setDividerColorAndHeight(cityPicker.countyPicker, dividerColor, 1);
	}

	public void initBirthPicker() {
		resultIntent.putExtra("KEY_PICKER_TYPE", 1);
		Intent intent = getIntent();
		int year = intent.getIntExtra("KEY_BIRTH_YEAR", DEFAULT_BIRTH_YEAR);
		// The extra is a 1-based month while DatePicker counts months from 0, and the listener
		// adds the 1 back. Example: KEY_BIRTH_MONTH 3 opens the picker on index 2, and picking the
		// 7th of that month in 1995 stores "1995-3-7", with no zero padding.
		int month = intent.getIntExtra("KEY_BIRTH_MONTH",
				DEFAULT_BIRTH_MONTH) - 1;
		int day = intent.getIntExtra("KEY_BIRTH_DAY", DEFAULT_BIRTH_DAY);
		DatePicker.OnDateChangedListener dateChangeListener = new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				birthYear = year;
				birthMonth = monthOfYear + 1;
				birthDay = dayOfMonth;
				// This local shadows the birthDay field, so the day is read through
				// YigePickerActivity.this.
				String birthDay = birthYear + "-" + birthMonth + "-"
						+ YigePickerActivity.this.birthDay;
				resultIntent.putExtra("KEY_OPERATION_SUCCESS", birthDay);
			}
		};
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		datePicker.setVisibility(View.VISIBLE);
		datePicker.init(year, month, day, dateChangeListener);
		// Dates after the current moment cannot be picked.
		datePicker.setMaxDate(System.currentTimeMillis());
		resetDatePicker(datePicker);
	}

	public void initSexPicker() {
		resultIntent.putExtra("KEY_PICKER_TYPE", 2);
		Intent intent = getIntent();
		int sex = intent.getIntExtra("KEY_SEX", DEFAULT_SEX);
		sexPicker = (NumberPicker) findViewById(R.id.sex_picker);
		sexPicker.setVisibility(View.VISIBLE);
		// The labels come from R.array.sex and are indexed by the values 0 and 1. The result is
		// the index as text, such as "1".
		String[] sexs = getResources().getStringArray(R.array.sex);
		sexPicker.setDisplayedValues(sexs);
		sexPicker.setMaxValue(1);
		sexPicker.setMinValue(0);
		sexPicker.setValue(sex);
		// Blocking descendant focus keeps the inner text field from taking focus, so the value is
		// changed by scrolling the wheel.
		sexPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		sexPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				YigePickerActivity.this.sex = newVal;
				resultIntent.putExtra("KEY_OPERATION_SUCCESS",
						YigePickerActivity.this.sex + "");
			}
		});
		setDividerColorAndHeight(sexPicker, dividerColor, 1);
	}

	public void finish() {
		super.finish();
	}

	// 设备绘制三个NumberPickers
	public void resetDatePicker(DatePicker datePicker) {
		// Reaches DatePicker's private mSpinners row. Each NumberPicker is re-added with width 0
		// and weight 1, so under a weight sum of 3 the spinners share the width equally, and other
		// children are hidden. A reflection failure stops the restyling at that point and leaves
		// the rest as it was.
		try {
			Field f_mSpinners = DatePicker.class.getDeclaredField("mSpinners");
			f_mSpinners.setAccessible(true);
			LinearLayout mSpinners = (LinearLayout) f_mSpinners.get(datePicker); // LinearLayout
			mSpinners.requestLayout();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			mSpinners.setLayoutParams(lp);
			mSpinners.setWeightSum(3);
			mSpinners.setOrientation(LinearLayout.HORIZONTAL);
			int count = mSpinners.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = mSpinners.getChildAt(i);
				if (v instanceof NumberPicker) {
					// Re-adding at the same index keeps the child order, so the loop's indices
					// still point at the next child.
					mSpinners.removeView(v);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT);
					params.weight = 1;
					mSpinners.addView(v, i, params);
					setDividerColorAndHeight((NumberPicker) v, dividerColor, 1);
					((ViewGroup) v)
							.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				} else {
					v.setVisibility(View.GONE);
				}
				v.requestLayout();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Writes NumberPicker's private divider drawable and divider height; size is stored as the raw
	 * height value. If either field is missing, the exception is swallowed and the picker keeps
	 * its own divider.
	 */
	private void setDividerColorAndHeight(NumberPicker picker, int color,
			int size) {
		try {
			Field f_selectionDivider = NumberPicker.class
					.getDeclaredField("mSelectionDivider");
			Field f_selectionDividerHeight = NumberPicker.class
					.getDeclaredField("mSelectionDividerHeight");
			f_selectionDivider.setAccessible(true);
			f_selectionDividerHeight.setAccessible(true);

			ColorDrawable colorDrawable = new ColorDrawable(color);
			f_selectionDivider.set(picker, colorDrawable);
			f_selectionDividerHeight.set(picker, size);
		} catch (Exception e) {
		}
	}

	/**
	 * With OK, KEY_OPERATION_SUCCESS is missing from the result if the user changed nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view == cancel) {
			finish();
		} else if (view == ok) {
			setResult(RESULT_CANCELED, resultIntent);
			finish();
		}
	}
}
