/*
 * Menu for one device. It receives a DeviceInfoCache as the serializable extra "device", and each
 * of the sixteen rows rl1 to rl16 starts its own settings activity with that device passed on
 * under the same key. All rows share one click handler that builds a fresh intent for each tap,
 * and tvDelete simply closes the menu.
 */
package com.example.mytt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.mytt.activityforsetmenu.DingShiBuShuiActivity;
import com.example.mytt.activityforsetmenu.DingShiJiaWenActivity;
import com.example.mytt.activityforsetmenu.DingShiKongActivity;
import com.example.mytt.activityforsetmenu.GuanDaoActivity;
import com.example.mytt.activityforsetmenu.SheBeiMiaoShuLowActivity;
import com.example.mytt.activityforsetmenu.ShiJianDuanBuShuiActivity;
import com.example.mytt.activityforsetmenu.ShiJianDuanHengWenActivity;
import com.example.mytt.activityforsetmenu.ShouDongBuShuiActivity;
import com.example.mytt.activityforsetmenu.ShouDongJiaWenActivity;
import com.example.mytt.activityforsetmenu.WenChaActivity;
import com.example.mytt.activityforsetmenu.WenKong1Activity;
import com.example.mytt.activityforsetmenu.WenKong2Activity;
import com.example.mytt.activityforsetmenu.YaLiKongActivity;
import com.example.mytt.activityforsetmenu.YeWeiKongActivity;
import com.example.mytt.activityforsetmenu.YiBiaoJiLiangActivity;
import com.example.mytt.activityforsetmenu.YuSheBaoJingActivity;
import com.example.mytt.data.DeviceInfoCache;
import com.valnotix.smarthotwater.R;

public class SetMenuActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Read once in onCreate and reused unchanged for every row tap, so all target screens get the
	 * same device object this menu received.
	 */
	private DeviceInfoCache nowDevice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setmenu);
		nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
		findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each row registers this activity as its listener. A row left out here would never open
		// its screen, even if onClick had a case for it.
		findViewById(R.id.rl1).setOnClickListener(this);
		findViewById(R.id.rl2).setOnClickListener(this);
		findViewById(R.id.rl3).setOnClickListener(this);
		findViewById(R.id.rl4).setOnClickListener(this);
		findViewById(R.id.rl5).setOnClickListener(this);
		findViewById(R.id.rl6).setOnClickListener(this);
		findViewById(R.id.rl7).setOnClickListener(this);
		findViewById(R.id.rl8).setOnClickListener(this);
		findViewById(R.id.rl9).setOnClickListener(this);
		findViewById(R.id.rl10).setOnClickListener(this);
		findViewById(R.id.rl11).setOnClickListener(this);
		findViewById(R.id.rl12).setOnClickListener(this);
		findViewById(R.id.rl13).setOnClickListener(this);
		findViewById(R.id.rl14).setOnClickListener(this);
		findViewById(R.id.rl15).setOnClickListener(this);
		findViewById(R.id.rl16).setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		// A new intent for every tap, carrying the device under the key "device" so each target
		// screen can read it the way this menu read it.
		Intent intent = new Intent();
		intent.putExtra("device",nowDevice);
		// The mapping from row to screen goes by view id only, so moving rows around in the layout
		// does not change which activity a row opens.
		switch (view.getId()) {
		case R.id.rl1:
			intent.setClass(mContext, WenChaActivity.class);
			break;
		case R.id.rl2:
			intent.setClass(mContext, GuanDaoActivity.class);
			break;
		case R.id.rl3:
			intent.setClass(mContext, ShouDongBuShuiActivity.class);
			break;
		case R.id.rl4:
			intent.setClass(mContext, DingShiBuShuiActivity.class);
			break;
		case R.id.rl5:
			intent.setClass(mContext, ShiJianDuanBuShuiActivity.class);
			break;	
		case R.id.rl6:
			intent.setClass(mContext, ShouDongJiaWenActivity.class);
			break;
		case R.id.rl7:
			intent.setClass(mContext, DingShiJiaWenActivity.class);
			break;
		case R.id.rl8:
			intent.setClass(mContext, ShiJianDuanHengWenActivity.class);
			break;
		case R.id.rl9:
			intent.setClass(mContext, WenKong1Activity.class);
			break;
		case R.id.rl10:
			intent.setClass(mContext, WenKong2Activity.class);
			break;
		case R.id.rl11:
			intent.setClass(mContext, YeWeiKongActivity.class);
			break;
		case R.id.rl12:
			intent.setClass(mContext, DingShiKongActivity.class);
			break;
		case R.id.rl13:
			intent.setClass(mContext, YaLiKongActivity.class);
			break;	
		case R.id.rl14:
			intent.setClass(mContext, YiBiaoJiLiangActivity.class);
			break;
		case R.id.rl15://预设报警值
			intent.setClass(mContext, YuSheBaoJingActivity.class);
			break;
		case R.id.rl16://设备描述
			intent.setClass(mContext, SheBeiMiaoShuLowActivity.class);
			break;

		default:
			break;
		}
		// Only the sixteen registered row ids reach this handler, and each of them has a case
		// above, so every launch here has its target class set.
		startActivity(intent);
	}
}
