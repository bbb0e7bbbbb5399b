/*
 * Tests ShiJianDuanBuShuiActivity. The first test reads row 2 and changes the temperature and
 * hysteresis through the dialog, plus the upper level. After config it checks that a reopened
 * screen and its dialog show the new values. The second test opens the temperature dialog while
 * the controller is offline.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class ShiJianDuanBuShuiActivityTest extends SettingsTestBase {

	private static String text(ShiJianDuanBuShuiActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsReadPeriodsAndConfigStoresTemperatureWithHysteresis() {
		ShiJianDuanBuShuiActivity screen = open(ShiJianDuanBuShuiActivity.class);
		// controller block 05: row n 0(6+2n):00-(8+2n):00, level 20-80, 45℃, hysteresis 5℃
		waitUntil(() -> text(screen, R.id.tvStartTime2).equals("08:00"));
		assertEquals("10:00", text(screen, R.id.tvStopTime2));
		assertEquals("20", text(screen, R.id.tvWaterDown2));
		assertEquals("80", text(screen, R.id.tvWaterUp2));
		assertEquals("45℃", text(screen, R.id.tvTemp2));

		Dialog temp = clickForDialog(screen, R.id.tvTemp2);
		// The dialog opens preselected on the hysteresis from the read block.
		assertEquals("5℃", ((PickerView) temp.findViewById(R.id.pickerHuiCha)).getNowSelectValue());
		((PickerView) temp.findViewById(R.id.pickerTempDown)).setSelected("60℃");
		((PickerView) temp.findViewById(R.id.pickerHuiCha)).setSelected("8℃");
		temp.findViewById(R.id.tvConfirm).performClick();
		((TextView) screen.findViewById(R.id.tvWaterUp2)).setText("100");
		config(screen);

		ShiJianDuanBuShuiActivity again = open(ShiJianDuanBuShuiActivity.class);
		waitUntil(() -> text(again, R.id.tvTemp2).equals("60℃"));
		assertEquals("100", text(again, R.id.tvWaterUp2));
		// The reread dialog has to preselect the stored hysteresis, not 5℃.
		Dialog reread = clickForDialog(again, R.id.tvTemp2);
		assertEquals("8℃", ((PickerView) reread.findViewById(R.id.pickerHuiCha)).getNowSelectValue());
	}

	@Test
	public void temperatureDialogOpensBeforeTheDeviceAnswers() {
		// With the controller offline no read acknowledgement comes, so start is used instead of
		// open.
		cloudstub.CloudServer.setOnline(mac, false);
		ShiJianDuanBuShuiActivity screen = start(ShiJianDuanBuShuiActivity.class);

		Dialog temp = clickForDialog(screen, R.id.tvTemp1);
		// With no reply, this 5℃ comes from the screen itself rather than from the device.
		assertEquals("5℃", ((PickerView) temp.findViewById(R.id.pickerHuiCha)).getNowSelectValue());
	}
}
