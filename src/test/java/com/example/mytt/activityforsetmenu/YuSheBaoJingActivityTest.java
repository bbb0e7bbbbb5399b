/*
 * Tests YuSheBaoJingActivity's alarm settings. It reads the block, changes the level and pressure
 * texts, enables alarm 8, configures, and expects a reopened screen to read the changes back.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

import org.junit.Test;

public class YuSheBaoJingActivityTest extends SettingsTestBase {

	private static TextView value(YuSheBaoJingActivity a, int id) {
		return (TextView) a.findViewById(id);
	}

	@Test
	public void showsReadBlockAndConfigStoresChangedValues() {
		YuSheBaoJingActivity screen = open(YuSheBaoJingActivity.class);
		// controller block 0e: alarm 1 on; 10℃, 45℃, 20%, 50℃, 60℃, 60℃, 50%, 0.8bar
		waitUntil(() -> ((Checkable) screen.findViewById(R.id.Check1)).isChecked());
		assertEquals("45℃", value(screen, R.id.tvGuanDao).getText().toString());
		assertEquals("0.8bar", value(screen, R.id.tvYaLi).getText().toString());

		value(screen, R.id.tvShuiWei).setText("80%");
		// The values are set straight on the text views, which config sends as shown.
		value(screen, R.id.tvYaLi).setText("1.2bar");
		((Checkable) screen.findViewById(R.id.Check8)).setChecked(true);
		config(screen);

		YuSheBaoJingActivity again = open(YuSheBaoJingActivity.class);
		// The test waits on the pressure, then checks the level and the box from the same read.
		waitUntil(() -> value(again, R.id.tvYaLi).getText().toString().equals("1.2bar"));
		assertEquals("80%", value(again, R.id.tvShuiWei).getText().toString());
		assertTrue(((Checkable) again.findViewById(R.id.Check8)).isChecked());
	}
}
