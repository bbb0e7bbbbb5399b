package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getChildCount() > 0);
		assertEquals(day, list.getAdapter().getCount());
		assertEquals(String.format("%02d-01", month), cell(list, 0, R.id.tvTime));
		if (day > 1) {
			// the 1st is a whole day: the stand-in counts 0.2..1.5 m³ and 2..12 kWh for it
			assertNotEquals("0.0", cell(list, 0, R.id.tvWate));
			assertNotEquals("0.0", cell(list, 0, R.id.tvEle));
			float perM3 = Float.parseFloat(cell(list, 0, R.id.tvEle)) / Float.parseFloat(cell(list, 0, R.id.tvWate));
			assertEquals(perM3, Float.parseFloat(cell(list, 0, R.id.tvDiff)), perM3 * 0.2f);
		}

		screen.findViewById(R.id.tvNian).performClick();
		waitUntil(() -> list.getAdapter().getCount() == month && list.getChildCount() > 0);
		assertEquals("1", cell(list, 0, R.id.tvTime));
	}
}
