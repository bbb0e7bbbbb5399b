/*
 * Checks the timed-refill screen against the controller through SettingsTestBase: the times and
 * levels read from the controller show in the rows, and a time and level picked in the dialogs for
 * row 3 are sent with config. The screen is then opened again, which proves the new values came
 * back from the controller and were not just left in the old views.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Checkable;
import android.widget.TextView;

import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class DingShiBuShuiActivityTest extends SettingsTestBase {

	private static String text(DingShiBuShuiActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsReadRefillTimesAndConfigStoresTimeAndLevelPickedInDialogs() {
		// The read comes back after the screen is set up, so the test waits until row 1 shows
		// 06:30. Row 3 shows 10:30, so the hour goes up by two per row.
		DingShiBuShuiActivity screen = open(DingShiBuShuiActivity.class);
		// controller block 04: row 1 on, row n 0(6+2n):30 up to level 80
		waitUntil(() -> text(screen, R.id.tvWaterTime1).equals("06:30"));
		assertEquals("80", text(screen, R.id.tvWaterUp1));
		assertEquals("10:30", text(screen, R.id.tvWaterTime3));

		// The time dialog writes the picked hour and minute into row 3 only when its confirm
		// button is pressed, and the level dialog that follows works the same way.
		Dialog time = clickForDialog(screen, R.id.tvWaterTime3);
		((PickerView) time.findViewById(R.id.pickerHour1)).setSelected("23");
		((PickerView) time.findViewById(R.id.pickerMin1)).setSelected("45");
		time.findViewById(R.id.tvConfirm).performClick();
		Dialog water = clickForDialog(screen, R.id.tvWaterUp3);
		((PickerView) water.findViewById(R.id.pickerTempDown)).setSelected("100");
		water.findViewById(R.id.tvConfirm).performClick();
		((Checkable) screen.findViewById(R.id.Check3)).setChecked(true);
		config(screen);

		// A fresh screen reads the schedule from the controller again, so 23:45 and level 100
		// there show that config stored them.
		DingShiBuShuiActivity again = open(DingShiBuShuiActivity.class);
		waitUntil(() -> text(again, R.id.tvWaterTime3).equals("23:45"));
		assertEquals("100", text(again, R.id.tvWaterUp3));
		assertTrue(((Checkable) again.findViewById(R.id.Check3)).isChecked());
	}
}
