/*
 * Checks NengHaoTongJiActivity's energy table. The day view has one row per day of the current
 * month up to today. The kWh-per-m³ column has to agree with the rounded water and electricity
 * cells. Tapping the year tab switches to one row per month up to the current month.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class NengHaoTongJiActivityTest extends SettingsTestBase {

	private static String cell(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void listsEveryDayOfTheMonthThenEveryMonthOfTheYear() {
		NengHaoTongJiActivity screen = start(NengHaoTongJiActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lvEnergy);
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_MONTH);
		int month = now.get(Calendar.MONTH) + 1;
		// getChildAt needs laid-out rows, so the test waits for both the loading dialog to close
		// and the list to have children.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getChildCount() > 0);
		// The row count is today's day of month; on the 17th that is 17 rows.
		assertEquals(day, list.getAdapter().getCount());
		// In March the first row reads "03-01".
		assertEquals(String.format("%02d-01", month), cell(list, 0, R.id.tvTime));
		// On the 1st of the month the day is still running, so its values are not checked.
		if (day > 1) {
			// the 1st is a whole day: the stand-in counts 0.2..1.5 m³ and 2..12 kWh for it
			assertNotEquals("0.0", cell(list, 0, R.id.tvWate));
			assertNotEquals("0.0", cell(list, 0, R.id.tvEle));
			// each cell is rounded to 0.1, so kWh/m³ lies between the ratios of the rounding bounds
			float ele = Float.parseFloat(cell(list, 0, R.id.tvEle));
			float water = Float.parseFloat(cell(list, 0, R.id.tvWate));
			float perM3 = Float.parseFloat(cell(list, 0, R.id.tvDiff));
			// For example, ele 5.0 and water 1.0 give bounds of about 4.95/1.05 − 0.05 ≈ 4.66 and
			// 5.05/0.95 + 0.05 ≈ 5.37.
			assertTrue(perM3 >= (ele - 0.05f) / (water + 0.05f) - 0.05f);
			assertTrue(perM3 <= (ele + 0.05f) / (water - 0.05f) + 0.05f);
		}

		screen.findViewById(R.id.tvNian).performClick();
		// In May there are 5 rows, and the first one is labelled "1".
		waitUntil(() -> list.getAdapter().getCount() == month && list.getChildCount() > 0);
		assertEquals("1", cell(list, 0, R.id.tvTime));
	}
}
