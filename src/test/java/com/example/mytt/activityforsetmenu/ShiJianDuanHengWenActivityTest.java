/*
 * Tests ShiJianDuanHengWenActivity. It reads row 6's period and bounds, edits the stop time and
 * upper bound directly in the text views, enables the row and configures. It then expects a
 * reopened screen to read the changes back.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class ShiJianDuanHengWenActivityTest extends SettingsTestBase {

	private static String text(ShiJianDuanHengWenActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsReadPeriodsAndConfigStoresChangedRow() {
		ShiJianDuanHengWenActivity screen = open(ShiJianDuanHengWenActivity.class);
		// controller block 08: row 1 on, row n 0(6+2n):00-(8+2n):00, 40-50℃
		waitUntil(() -> text(screen, R.id.tvStartTime6).equals("16:00"));
		assertEquals("18:00", text(screen, R.id.tvStopTime6));
		assertEquals("40℃", text(screen, R.id.tvTempDown6));
		assertEquals("50℃", text(screen, R.id.tvTempUp6));

		((TextView) screen.findViewById(R.id.tvStopTime6)).setText("23:59");
		((TextView) screen.findViewById(R.id.tvTempUp6)).setText("58℃");
		((Checkable) screen.findViewById(R.id.Check6)).setChecked(true);
		// The values were set directly on the text views, so config has to take them from the
		// views as shown.
		config(screen);

		ShiJianDuanHengWenActivity again = open(ShiJianDuanHengWenActivity.class);
		// The test waits on the changed stop time because it arrives with the new read.
		waitUntil(() -> text(again, R.id.tvStopTime6).equals("23:59"));
		assertEquals("58℃", text(again, R.id.tvTempUp6));
		assertTrue(((Checkable) again.findViewById(R.id.Check6)).isChecked());
	}
}
