/*
 * Tests WenKong2Activity. It reads the start and stop temperatures, sets new ones, configures, and
 * waits for a reopened screen to show them.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;

import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class WenKong2ActivityTest extends SettingsTestBase {

	private static PickerView picker(WenKong2Activity a, int id) {
		return (PickerView) a.findViewById(id);
	}

	@Test
	public void showsReadBlockAndConfigStoresChangedValues() {
		WenKong2Activity screen = open(WenKong2Activity.class);
		// controller block 0a: 45℃/55℃ (the screen starts at 50℃/55℃)
		waitUntil(() -> picker(screen, R.id.pickerStart).getNowSelectValue().equals("45℃"));
		assertEquals("55℃", picker(screen, R.id.pickerStop).getNowSelectValue());

		picker(screen, R.id.pickerStart).setSelected("30℃");
		picker(screen, R.id.pickerStop).setSelected("35℃");
		config(screen);

		WenKong2Activity again = open(WenKong2Activity.class);
		// The picker starts at 50℃ again, so 30℃ appears only after the read.
		waitUntil(() -> picker(again, R.id.pickerStart).getNowSelectValue().equals("30℃"));
		assertEquals("35℃", picker(again, R.id.pickerStop).getNowSelectValue());
	}
}
