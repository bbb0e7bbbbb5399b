/*
 * Tests ShouDongBuShuiActivity. The test reads the lower and upper levels, drags the lower picker
 * to 80 and checks the upper picker is pushed to 100. It then configures and reads both back on a
 * reopened screen.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;

import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class ShouDongBuShuiActivityTest extends SettingsTestBase {

	@Test
	public void showsReadLevelsAndScrolledLowerLevelPushesUpperAboveIt() {
		ShouDongBuShuiActivity screen = open(ShouDongBuShuiActivity.class);
		PickerView down = (PickerView) screen.findViewById(R.id.pickerDown);
		PickerView up = (PickerView) screen.findViewById(R.id.pickerUp);
		// controller block 03: 20 / 80
		waitUntil(() -> up.getNowSelectValue().equals("80"));
		assertEquals("20", down.getNowSelectValue());

		// once the reply is in, a lower level of 80 leaves only 100 above it
		userScroll(down, "80");
		// userScroll moves the picker through touch events rather than setSelected, so the
		// screen's reaction to a user's drag is what moves the upper picker.
		assertEquals("100", up.getNowSelectValue());
		config(screen);

		ShouDongBuShuiActivity again = open(ShouDongBuShuiActivity.class);
		PickerView againDown = (PickerView) again.findViewById(R.id.pickerDown);
		// The lower value comes from the new read, not from the earlier screen.
		waitUntil(() -> againDown.getNowSelectValue().equals("80"));
		assertEquals("100", ((PickerView) again.findViewById(R.id.pickerUp)).getNowSelectValue());
	}
}
