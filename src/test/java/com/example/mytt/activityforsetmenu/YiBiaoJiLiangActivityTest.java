/*
 * Tests YiBiaoJiLiangActivity. It checks that both meter readings come from the read with two
 * decimals. It also checks that the data button starts NengHaoTongJiActivity with the same device.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.mytt.data.DeviceInfoCache;
import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class YiBiaoJiLiangActivityTest extends SettingsTestBase {

	private static String text(YiBiaoJiLiangActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsBothMetersAndItsDataButtonOpensTheEnergyTable() {
		YiBiaoJiLiangActivity screen = open(YiBiaoJiLiangActivity.class);
		// block 13: little-endian hundredths; the stand-in's meters stand above 100 m³ and 1000 kWh
		waitUntil(() -> !text(screen, R.id.tvDianBiao).equals("0.00"));
		// The value needs at least three integer digits with no leading zero and two decimals, so
		// 100.00 or more.
		assertTrue(text(screen, R.id.tvShuiBiao).matches("[1-9]\\d{2,}\\.\\d\\d"));
		// Four or more integer digits means at least 1000.00.
		assertTrue(text(screen, R.id.tvDianBiao).matches("[1-9]\\d{3,}\\.\\d\\d"));

		screen.findViewById(R.id.tvShuJu).performClick();
		// getNextStartedActivity returns the intent the click started.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(NengHaoTongJiActivity.class.getName(), next.getComponent().getClassName());
		// The device extra has to carry the test's mac.
		assertEquals(mac, ((DeviceInfoCache) next.getSerializableExtra("device")).getMac());
	}
}
