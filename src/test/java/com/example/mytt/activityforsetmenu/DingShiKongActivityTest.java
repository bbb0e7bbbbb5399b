/*
 * Runs DingShiKongActivity through a read, edit and write cycle. The screen opens and the
 * controller's reply fills the rows. The test then changes row 3 through the time dialog, enables
 * that row and configures. A second screen then has to show the same values after its own read.
 * The two helpers read a view's text or checked state by id.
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

public class DingShiKongActivityTest extends SettingsTestBase {

	private static String text(DingShiKongActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean checked(DingShiKongActivity a, int id) {
		return ((Checkable) a.findViewById(id)).isChecked();
	}

	@Test
	public void showsReadBlockAndConfigStoresAPeriodPickedInTheTimeDialog() {
		DingShiKongActivity screen = open(DingShiKongActivity.class);
		// controller block 0c: row n runs (4+2n):00..(6+2n):30, only row 1 enabled
		waitUntil(() -> text(screen, R.id.tvStopTime3).equals("12:30"));
		// Row 1 starts at (4+2):00, which is 06:00.
		assertEquals("06:00", text(screen, R.id.tvStartTime1));
		assertTrue(checked(screen, R.id.Check1));
		assertFalse(checked(screen, R.id.Check3));

		Dialog dialog = clickForDialog(screen, R.id.tvStopTime3);
		((PickerView) dialog.findViewById(R.id.pickerHour1)).setSelected("21");
		((PickerView) dialog.findViewById(R.id.pickerMin2)).setSelected("45");
		dialog.findViewById(R.id.tvConfirm).performClick();
		// The hour picker set the start hour to 21, giving 21:00. The minute picker changed only
		// the stop minutes, so 12:30 became 12:45.
		assertEquals("21:00", text(screen, R.id.tvStartTime3));
		assertEquals("12:45", text(screen, R.id.tvStopTime3));
		((Checkable) screen.findViewById(R.id.Check3)).setChecked(true);
		config(screen);

		// This new activity instance gets its values from a fresh read, so a match means config
		// wrote them.
		DingShiKongActivity again = open(DingShiKongActivity.class);
		waitUntil(() -> text(again, R.id.tvStartTime3).equals("21:00"));
		assertEquals("12:45", text(again, R.id.tvStopTime3));
		assertTrue(checked(again, R.id.Check3));
	}
}
