/*
 * Tests WenChaActivity. It reads the four temperature pickers, changes three of them, configures,
 * and expects a reopened screen to read them back. The antifreeze picker keeps its read value.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;

import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class WenChaActivityTest extends SettingsTestBase {

	private static PickerView picker(WenChaActivity a, int id) {
		return (PickerView) a.findViewById(id);
	}

	@Test
	public void showsReadBlockAndConfigStoresChangedValues() {
		WenChaActivity screen = open(WenChaActivity.class);
		// controller block 01: start 10, stop 4, limit 55, antifreeze 5
		waitUntil(() -> picker(screen, R.id.pickerStart).getNowSelectValue().equals("10℃"));
		assertEquals("04℃", picker(screen, R.id.pickerStop).getNowSelectValue());
		assertEquals("55℃", picker(screen, R.id.pickerXianWen).getNowSelectValue());
		// Values below 10 keep a leading zero, as in "05℃".
		assertEquals("05℃", picker(screen, R.id.pickerFangDong).getNowSelectValue());

		picker(screen, R.id.pickerStart).setSelected("12℃");
		picker(screen, R.id.pickerStop).setSelected("03℃");
		picker(screen, R.id.pickerXianWen).setSelected("70℃");
		// pickerFangDong is left at its read 05℃.
		config(screen);

		WenChaActivity again = open(WenChaActivity.class);
		// The test waits because the new values come only with the second read.
		waitUntil(() -> picker(again, R.id.pickerStart).getNowSelectValue().equals("12℃"));
		assertEquals("03℃", picker(again, R.id.pickerStop).getNowSelectValue());
		assertEquals("70℃", picker(again, R.id.pickerXianWen).getNowSelectValue());
	}
}
