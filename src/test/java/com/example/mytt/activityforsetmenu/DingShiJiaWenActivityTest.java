/*
 * Checks the timed-heating screen: the times and temperatures read from the controller show in the
 * rows, and config sends whatever the row 4 views hold. The test edits the TextViews directly,
 * without dialogs, so config must read its values from the views. Opening the screen again then
 * confirms the controller stored them.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class DingShiJiaWenActivityTest extends SettingsTestBase {

	private static String text(DingShiJiaWenActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsReadHeatingTimesAndConfigStoresChangedRow() {
		DingShiJiaWenActivity screen = open(DingShiJiaWenActivity.class);
		// controller block 07: row 1 on, row n 0(6+2n):30 to 50℃
		waitUntil(() -> text(screen, R.id.tvWaterTime1).equals("06:30"));
		assertEquals("50℃", text(screen, R.id.tvTemp1));
		assertEquals("12:30", text(screen, R.id.tvWaterTime4));

		((TextView) screen.findViewById(R.id.tvWaterTime4)).setText("05:05");
		((TextView) screen.findViewById(R.id.tvTemp4)).setText("65℃");
		((Checkable) screen.findViewById(R.id.Check4)).setChecked(true);
		config(screen);

		// A second screen loads row 4 from the controller, so 05:05 at 65℃, enabled, proves config
		// wrote them.
		DingShiJiaWenActivity again = open(DingShiJiaWenActivity.class);
		waitUntil(() -> text(again, R.id.tvWaterTime4).equals("05:05"));
		assertEquals("65℃", text(again, R.id.tvTemp4));
		assertTrue(((Checkable) again.findViewById(R.id.Check4)).isChecked());
	}
}
