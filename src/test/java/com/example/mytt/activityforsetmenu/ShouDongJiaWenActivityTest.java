/*
 * Sets the heating temperature on ShouDongJiaWenActivity, configures it, and waits for a reopened
 * screen to show the value from the controller.
 */
package com.example.mytt.activityforsetmenu;

import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class ShouDongJiaWenActivityTest extends SettingsTestBase {

	@Test
	public void configStoresHeatingTemperatureAndScreenReadsItBack() {
		ShouDongJiaWenActivity screen = open(ShouDongJiaWenActivity.class);
		((PickerView) screen.findViewById(R.id.pickerTemp)).setSelected("72℃");
		// config waits for the "设置成功" toast before the second screen opens.
		config(screen);

		ShouDongJiaWenActivity again = open(ShouDongJiaWenActivity.class);
		// the screen starts at 55℃ and shows 72℃ only from the controller's block 06
		waitUntil(() -> ((PickerView) again.findViewById(R.id.pickerTemp)).getNowSelectValue().equals("72℃"));
	}
}
