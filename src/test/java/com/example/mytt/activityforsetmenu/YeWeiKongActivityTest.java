/*
 * Tests YeWeiKongActivity. It reads the lower and upper level pickers, sets 50 and 100,
 * configures, and waits for a reopened screen to read them back.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;

import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class YeWeiKongActivityTest extends SettingsTestBase {

	private static PickerView picker(YeWeiKongActivity a, int id) {
		return (PickerView) a.findViewById(id);
	}

	@Test
	public void showsReadBlockAndConfigStoresChangedValues() {
		YeWeiKongActivity screen = open(YeWeiKongActivity.class);
		// controller block 0b: level 20..80 (the screen starts at 20..50)
		waitUntil(() -> picker(screen, R.id.pickerUp).getNowSelectValue().equals("80"));
		assertEquals("20", picker(screen, R.id.pickerDown).getNowSelectValue());

		picker(screen, R.id.pickerDown).setSelected("50");
		picker(screen, R.id.pickerUp).setSelected("100");
		config(screen);

		YeWeiKongActivity again = open(YeWeiKongActivity.class);
		waitUntil(() -> picker(again, R.id.pickerUp).getNowSelectValue().equals("100"));
		// The lower level is checked once the upper one has arrived from the same read.
		assertEquals("50", picker(again, R.id.pickerDown).getNowSelectValue());
	}
}
