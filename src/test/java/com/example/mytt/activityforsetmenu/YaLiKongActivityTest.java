/*
 * Tests YaLiKongActivity's four pressure and delay pickers. The first test reads them, changes
 * them all, configures and reads them back. The second test repeats the read and config under a
 * locale whose decimal mark is a comma.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;

import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import org.junit.Test;

import java.util.Locale;

public class YaLiKongActivityTest extends SettingsTestBase {

	private static PickerView picker(YaLiKongActivity a, int id) {
		return (PickerView) a.findViewById(id);
	}

	@Test
	public void showsReadBlockAndConfigStoresChangedValues() {
		YaLiKongActivity screen = open(YaLiKongActivity.class);
		// controller block 0d: 2.1bar, 3.0bar, 5 s, 0.5bar
		waitUntil(() -> picker(screen, R.id.pickerStop).getNowSelectValue().equals("3.0bar"));
		assertEquals("2.1bar", picker(screen, R.id.pickerStart).getNowSelectValue());
		assertEquals("5秒", picker(screen, R.id.pickerYanShi).getNowSelectValue());
		assertEquals("0.5bar", picker(screen, R.id.pickerBaoHu).getNowSelectValue());

		picker(screen, R.id.pickerStart).setSelected("1.5bar");
		picker(screen, R.id.pickerStop).setSelected("4.0bar");
		picker(screen, R.id.pickerYanShi).setSelected("12秒");
		picker(screen, R.id.pickerBaoHu).setSelected("0.3bar");
		// All four pickers change, so each field's write is checked.
		config(screen);

		YaLiKongActivity again = open(YaLiKongActivity.class);
		waitUntil(() -> picker(again, R.id.pickerStart).getNowSelectValue().equals("1.5bar"));
		assertEquals("4.0bar", picker(again, R.id.pickerStop).getNowSelectValue());
		assertEquals("12秒", picker(again, R.id.pickerYanShi).getNowSelectValue());
		assertEquals("0.3bar", picker(again, R.id.pickerBaoHu).getNowSelectValue());
	}

	@Test
	public void commaDecimalLocaleStillMatchesReplyAndConfigures() {
		Locale locale = Locale.getDefault();
		// Locale.GERMANY formats decimals with a comma. The picker still has to show "3.0bar" with
		// a point, and config still has to be acknowledged.
		Locale.setDefault(Locale.GERMANY);
		try {
			YaLiKongActivity screen = open(YaLiKongActivity.class);
			waitUntil(() -> picker(screen, R.id.pickerStop).getNowSelectValue().equals("3.0bar"));
			config(screen);
		} finally {
			// The default locale is restored even if an assertion fails, so later tests run under
			// the usual one.
			Locale.setDefault(locale);
		}
	}
}
