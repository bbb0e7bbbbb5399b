/*
 * Checks that GuanDaoActivity shows the periods, temperature bounds and enable boxes it reads. It
 * then changes row 2's period and bounds through the time dialog and the temperature dialog,
 * enables the row and configures. A reopened screen must read back the changed row.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Checkable;
import android.widget.TextView;

import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class GuanDaoActivityTest extends SettingsTestBase {

	private static String text(GuanDaoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsReadPeriodsAndConfigStoresPeriodPickedInDialogs() {
		GuanDaoActivity screen = open(GuanDaoActivity.class);
		// controller block 02: row 1 on, row n 0(6+2n):30-0(7+2n):00, 40-45℃
		waitUntil(() -> text(screen, R.id.tvStartTime1).equals("06:30"));
		assertEquals("07:00", text(screen, R.id.tvStopTime1));
		assertEquals("08:30", text(screen, R.id.tvStartTime2));
		assertEquals("45℃", text(screen, R.id.tvTempUp2));
		assertTrue(((Checkable) screen.findViewById(R.id.Check1)).isChecked());
		assertFalse(((Checkable) screen.findViewById(R.id.Check2)).isChecked());

		Dialog time = clickForDialog(screen, R.id.tvStopTime2);
		((PickerView) time.findViewById(R.id.pickerHour1)).setSelected("22");
		((PickerView) time.findViewById(R.id.pickerMin2)).setSelected("15");
		time.findViewById(R.id.tvConfirm).performClick();
		// The temperature dialog sets both bounds of one row at once: lower from pickerTempDown
		// and upper from pickerTempUp.
		Dialog temp = clickForDialog(screen, R.id.tvTempDown2);
		((PickerView) temp.findViewById(R.id.pickerTempDown)).setSelected("30℃");
		((PickerView) temp.findViewById(R.id.pickerTempUp)).setSelected("65℃");
		temp.findViewById(R.id.tvConfirm).performClick();
		((Checkable) screen.findViewById(R.id.Check2)).setChecked(true);
		// Hour 22 replaced the start hour and kept its minutes, so 08:30 became 22:30. Minute 15
		// replaced the stop minutes and kept hour 09, so the stop became 09:15.
		assertEquals("22:30", text(screen, R.id.tvStartTime2));
		config(screen);

		GuanDaoActivity again = open(GuanDaoActivity.class);
		waitUntil(() -> text(again, R.id.tvStartTime2).equals("22:30"));
		// The stop time keeps its read hour 09 with the picked minutes 15.
		assertEquals("09:15", text(again, R.id.tvStopTime2));
		assertEquals("30℃", text(again, R.id.tvTempDown2));
		assertEquals("65℃", text(again, R.id.tvTempUp2));
		assertTrue(((Checkable) again.findViewById(R.id.Check2)).isChecked());
	}
}
