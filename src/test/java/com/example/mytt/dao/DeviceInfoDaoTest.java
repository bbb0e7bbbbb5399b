/*
 * Tests DeviceInfoDao against the Robolectric application's database. It covers insert, duplicate
 * insert, lookup, list and delete for one user. It also checks that lookups with a mac in upper
 * case find the device, with or without a user id. Finally it checks that closing one DAO leaves
 * another usable.
 */
package com.example.mytt.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.mytt.data.DeviceInfoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoDaoTest {

	@Test
	public void storesFindsAndDeletesADevice() {
		DeviceInfoDao dao = new DeviceInfoDao(RuntimeEnvironment.getApplication());
		DeviceInfoCache device = new DeviceInfoCache(null, "热水", "888888", "ACCF23000B01", 2,
				"r1", "r2", "r3", "r4", "r5", "r6", "r7", "r8", "r9", "13800000003");

		// The first insert returns 0, and a second insert of the same device for the same user
		// returns -1.
		assertEquals(0, dao.insertSingleData(device, "13800000003"));
		assertEquals(-1, dao.insertSingleData(device, "13800000003"));
		// The device was inserted with the mac in upper case, and the lookup in lower case finds
		// it.
		DeviceInfoCache found = dao.fetchDeviceByUserID("accf23000b01", "13800000003");
		assertEquals("热水", found.getName());
		assertEquals(2, found.getType());
		assertEquals("r9", found.getStrRelay9());
		// The duplicate insert added no second row.
		assertEquals(1, dao.queryAllDeviceByUserID("13800000003").size());

		// Delete returns the number of rows removed, which is 1 here.
		assertEquals(1, dao.deleteDataByUserID(device, "13800000003"));
		assertNull(dao.fetchDeviceByUserID("accf23000b01", "13800000003"));
	}

	@Test
	public void findsADeviceByTheMacInUpperCase() {
		DeviceInfoDao dao = new DeviceInfoDao(RuntimeEnvironment.getApplication());
		dao.insertSingleData(new DeviceInfoCache("", "设备", "ACCF23000B02", "13800000004"), "13800000004");

		// The lookup by "ACCF23000B02" returns the mac in lower case.
		assertEquals("accf23000b02", dao.fetchDeviceByUserID("ACCF23000B02", "13800000004").getMac());
		// The overload without a user id matches the same way.
		assertEquals("accf23000b02", dao.fetchDeviceByUserID("ACCF23000B02").getMac());
		dao.closeDb();
	}

	@Test
	public void closingOneDaoLeavesAnotherWorking() {
		DeviceInfoDao first = new DeviceInfoDao(RuntimeEnvironment.getApplication());
		// A second DAO is opened and closed at once, before the first one is used.
		new DeviceInfoDao(RuntimeEnvironment.getApplication()).closeDb();

		// The first DAO still inserts after the other one has closed.
		assertEquals(0, first.insertSingleData(new DeviceInfoCache("", "设备", "accf23000b03", "13800000005"),
				"13800000005"));
		assertEquals("设备", first.fetchDeviceByUserID("accf23000b03", "13800000005").getName());
		first.closeDb();
	}
}
