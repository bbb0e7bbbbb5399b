/*
 * Tests ShuJuTongJiActivity's statistics. The day chart's highest and total texts must be
 * consistent. The month tab's total must hold the day total. Touching the last bar of the day
 * electricity chart draws one numeric label above that bar.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.mytt.view.Histogram31View;
import com.valnotix.smarthotwater.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;

public class ShuJuTongJiActivityTest extends SettingsTestBase {

	private static String text(ShuJuTongJiActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The number in "最高：1.23m³" / "总计：4.56kwh". */
	private static float number(ShuJuTongJiActivity a, int id, String unit) {
		// This reads a label such as "最高：1.23m³".
		String s = text(a, id);
		assertTrue(s, s.endsWith(unit));
		// The label's first three characters are cut off, then the unit. For example, "总计：4.56kwh"
		// leaves "4.56".
		return Float.parseFloat(s.substring(3, s.length() - unit.length()));
	}

	@Test
	public void chartsDaysAndMonthsWithHighestAndTotalAndTheTouchedLastBarShowsItsValue() {
		ShuJuTongJiActivity screen = start(ShuJuTongJiActivity.class);
		// the day items are read under "Day_createTime", then the month query follows
		waitUntil(() -> text(screen, R.id.tvShuiZongJi).endsWith("m³"));
		float dayTotal = number(screen, R.id.tvShuiZongJi, "m³");
		float dayMax = number(screen, R.id.tvShuiZuiGao, "m³");
		// The highest day cannot exceed the total, and it is at least the average over 31 bars.
		// When the total is under 1, the upper limit is 1. For a total of 12.4, the highest lies
		// between 0.4 and 12.4.
		assertTrue(dayMax <= Math.max(1, dayTotal) && dayMax >= dayTotal / 31);
		// The electricity total may fall at most 1 below the highest day.
		assertTrue(number(screen, R.id.tvDianZongJi, "kwh") >= number(screen, R.id.tvDianZuiGao, "kwh") - 1);

		// the month chart: this year's total holds this month's
		waitUntil(() -> {
			// The click is repeated inside the poll because the month data may arrive after the
			// first click.
			screen.findViewById(R.id.tvShuiYue).performClick();
			// "总计：1.00m³" is excluded as a month total so the test does not pass on that value.
			return !text(screen, R.id.tvShuiZongJi).equals("总计：1.00m³")
					&& number(screen, R.id.tvShuiZongJi, "m³") >= dayTotal - 0.01f;
		});
		// After the month tab, only the month water chart is visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.yueYongShui).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.riYongShui).getVisibility());

		// touching the 31st bar of the day chart draws its value above it
		Histogram31View chart = (Histogram31View) screen.findViewById(R.id.riYongDian).findViewById(R.id.viewDate31);
		// The gap between 31 bars is the width minus 5 dp, split into 30 spaces. A 320 px chart at
		// density 1 gives (320 − 5) / 30 = 10.
		int padding = (chart.getWidth() - (int) (5 * screen.getResources().getDisplayMetrics().density + 0.5f)) / 30;
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		// One draw, then 3 s of main-looper time pass before the touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		long t = SystemClock.uptimeMillis();
		// The x of 30·padding + 2 is just right of the 31st bar's slot.
		chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, padding * 30 + 2, 10, 0));
		chart.draw(canvas);
		ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
		// The only text drawn has to be the touched bar's label.
		assertEquals(1, drawn.getTextHistoryCount());
		ShadowCanvas.TextHistoryEvent label = drawn.getDrawnTextEvent(0);
		// With padding 10 the label's x has to be above 290 and at most 300.
		assertTrue(label.x <= padding * 30 && label.x > padding * 29);
		// parseFloat throws if the label is not a number, which fails the test.
		Float.parseFloat(label.text);
	}
}
