/*
 * Test screen for JPush that shows device and app identifiers, initialises JPush and registers the
 * current user as the push alias. Its buttons init, stop and resume push and fetch the
 * registration ID. Push messages arrive as in-process broadcasts on MESSAGE_RECEIVED_ACTION, and
 * MessageReceiver turns them into text for the msg_rec field. The receiver is registered in
 * onCreate and unregistered in onDestroy, and the static isForeground flag is true only between
 * onResume and onPause.
 */
package com.example.mytt.testpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.example.mytt.service.GlinkTcpService;
import com.valnotix.smarthotwater.R;

public class TestPushActivity extends InstrumentedActivity implements View.OnClickListener {
	/**
	 * Action code that SetAlias puts into the tag/alias bean to request that the alias be set.
	 */
	public static final int ACTION_SET = 2;
	private TextView mRegId;
	private MessageReceiver mMessageReceiver;
	private EditText msgText;
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	/**
	 * Static, so it holds the state set by whichever instance last ran onResume or onPause.
	 */
	public static boolean isForeground = false;
	/**
	 * MessageReceiver handles only intents with this action, and they must be sent through
	 * LocalBroadcastManager because the receiver is registered there.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// initView runs before the receiver is registered, so msgText is already bound when the
		// first message can arrive.
		initView();
		registerMessageReceiver(); // used for receive msg
		Logger.d("TestPushActivity", "[ExampleApplication] onCreate");
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// The alias is set after JPushInterface.init and uses the value of GlinkTcpService.NowUser
		// at this moment.
		SetAlias();
	}

	private void initView(){
        String deviceId = ExampleUtil.getImei(getApplicationContext(), "");
        if (null != deviceId) {
        	TextView imeiView = findViewById(R.id.tv_imei);
        	imeiView.setText("IMEI: " + deviceId);
        }
        TextView appKeyView = findViewById(R.id.tv_appkey);
        String appKey = ExampleUtil.getAppKey(getApplicationContext());
        // Falls back to a fixed error label when no app key can be read, so the view never shows
        // null.
        if(appKey == null){
        	appKey = "AppKey异常";
        }
        appKeyView.setText("AppKey: " + appKey);
        mRegId = findViewById(R.id.tv_regId);
        mRegId.setText("RegId:");
        String packageName = getPackageName();
        TextView packageView = findViewById(R.id.tv_package);
        packageView.setText("PackageName: " + packageName);
        String androidId = ExampleUtil.getDeviceId(getApplicationContext());
        TextView deviceIdView = findViewById(R.id.tv_device_id);
        deviceIdView.setText("deviceId:" + androidId);
        String  version =  ExampleUtil.GetVersion(getApplicationContext());
        TextView versionView = findViewById(R.id.tv_version);
        versionView.setText("Version: " + version);
        mInit = findViewById(R.id.init);
        mInit.setOnClickListener(this);
        mStopPush = findViewById(R.id.stopPush);
        mStopPush.setOnClickListener(this);
		mResumePush = findViewById(R.id.resumePush);
		mResumePush.setOnClickListener(this);
		mGetRid = findViewById(R.id.getRegistrationId);
		mGetRid.setOnClickListener(this);
		mSetting = findViewById(R.id.setting);
		mSetting.setOnClickListener(this);
		msgText = findViewById(R.id.msg_rec);
	}

	@Override
	public void onClick(View v){
        switch(v.getId()){
	        case R.id.init:
	        	init();
	        	break;
			case R.id.stopPush:
				JPushInterface.stopPush(getApplicationContext());
				break;
			case R.id.resumePush:
				JPushInterface.resumePush(getApplicationContext());
				break;
			case R.id.getRegistrationId:
				String rid = JPushInterface.getRegistrationID(getApplicationContext());
				// An empty ID means registration has not completed, so the alias request is sent
				// again and a toast reports the failure.
				if(!rid.isEmpty()){
					mRegId.setText("RegId:" + rid);
				}else{
					Log.d("TestPushActivity", "id为空，重新注册！");
					SetAlias();
					Toast.makeText(this, "Get registration fail, JPush init failed!", Toast.LENGTH_SHORT).show();
				}
				break;
	        default:
	        	break;
        }
	}
	private Button mInit,mStopPush, mResumePush,mGetRid, mSetting;

	private void init(){
		// Passes the application context, while onCreate passes the activity itself.
		JPushInterface.init(getApplicationContext());
	}
    //设置别名
    private void SetAlias(){
		// Builds a set-alias request from NowUser and hands it to TagAliasOperatorHelper with 0 as
		// its integer argument. A later change to NowUser has no effect until this runs again.
		TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
		tagAliasBean.action= ACTION_SET;
		tagAliasBean.alias = GlinkTcpService.NowUser;
		tagAliasBean.isAliasAction = true;
		TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(),0, tagAliasBean);
    }

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered, so no message reaches a destroyed
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Builds one line for the message and adds a line for extras only when
				// ExampleUtil.isEmpty reports them not empty. For message hi with no extras, the
				// text is message : hi followed by a newline. Any exception here is caught and the
				// message is dropped.
				if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					String message = intent.getStringExtra(KEY_MESSAGE);
					String extras = intent.getStringExtra(KEY_EXTRAS);
					StringBuilder showMsg = new StringBuilder();
					showMsg.append(KEY_MESSAGE + " : " + message + "\n");
					if (!ExampleUtil.isEmpty(extras)) {
						showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
					}
					setCustomMsg(showMsg.toString());
				}
			} catch (Exception e) {
			}
		}
	}

	private void setCustomMsg(String msg){
		// msgText is bound in initView, and the field is made visible each time text is set.
		if (null != msgText) {
			msgText.setText(msg);
			msgText.setVisibility(android.view.View.VISIBLE);
		}
	}
}
