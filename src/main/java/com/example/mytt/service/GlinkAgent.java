/*
 * Process-wide singleton that lets UI code reach the TCP service through the IGlinkTcpFacade
 * binder. bind runs once: it registers a receiver for four service broadcast actions and starts
 * and binds GlinkTcpService with the application context. Each public request is wrapped in a
 * Call; call runs it at once when the facade is bound, otherwise queues it in mPending and
 * triggers binding, and onServiceConnected drains the queue in order. Incoming broadcasts become
 * callbacks on every GlinkNetListener added through addXlinkListener.
 */
package com.example.mytt.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.example.mytt.BaseApplication;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.GetBindDeviceListListener;
import com.example.mytt.interFace.GetRadomNumListener;
import com.example.mytt.interFace.GlinkNetListener;
import com.example.mytt.interFace.IGlinkTcpFacade;
import com.example.mytt.interFace.LoginListener;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.QueryDeviceStateListener;
import com.example.mytt.interFace.QueryShuiDianDataListener;
import com.example.mytt.interFace.RegisterListener;
import com.example.mytt.interFace.SendPipeListener;
import com.example.mytt.interFace.SetUnitInfoListener;
import com.example.mytt.interFace.SubDeviceListener;
import com.example.mytt.interFace.UnBindDeviceListener;
import com.example.mytt.interFace.UpdatePwdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 界面调用的服务代理：启动并绑定 GlinkTcpService，把调用转给 IGlinkTcpFacade（绑定完成前的调用先排队），
 * 并把服务的广播转成 GlinkNetListener 回调
 */
public class GlinkAgent {

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static GlinkAgent instance;
	/**
	 * A non-null value marks that bind has already run; it always holds the application context.
	 */
	private Context mContext;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; call reads it under
	 * this object's lock.
	 */
	private IGlinkTcpFacade mFacade;
	/**
	 * Requests made before the binder arrived, in arrival order; only touched under this object's
	 * lock.
	 */
	private final List<Call> mPending = new ArrayList<>();
	/**
	 * CopyOnWriteArraySet lets the receiver iterate while other threads add listeners, and adding
	 * the same listener twice keeps one entry.
	 */
	private final Set<GlinkNetListener> mListeners = new CopyOnWriteArraySet<>();

	/**
	 * One deferred facade operation; any exception it throws, including remote failures, is caught
	 * in invoke.
	 */
	private interface Call {
		void run(IGlinkTcpFacade facade) throws Exception;
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			List<Call> calls;
			synchronized (GlinkAgent.this) {
				// asInterface returns the local object or a binder proxy, depending on whether the
				// service runs in this process.
				mFacade = IGlinkTcpFacade.Stub.asInterface(service);
				// The queue is copied and cleared under the lock but run after releasing it, so
				// queued binder calls do not hold the lock.
				calls = new ArrayList<>(mPending);
				mPending.clear();
			}
			for (Call call : calls) {
				invoke(call);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Later requests queue again; bind returns at once because mContext is set, so they
			// wait until the system reconnects the binding and onServiceConnected drains them.
			mFacade = null;
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String content = intent.getStringExtra("DATA_CONTENT_RECEIVER");
			String mac = intent.getStringExtra("DATA_MACADRESS_RECEIVER");
			// Every registered listener receives each broadcast; the filter admits only the four
			// actions checked below.
			for (GlinkNetListener listener : mListeners) {
				if ("BUNDLE_KEY_ONOPEN_DATA".equals(action)) {
					listener.onOpen();
				} else if ("BUNDLE_KEY_ONCLOSED_DATA".equals(action)) {
					// A missing error code arrives as -1.
					listener.onClose(intent.getIntExtra("DATA_ERROR_CODE", -1), intent.getStringExtra("DATA_ERROR_REASON"));
				} else if ("BUNDLE_KEY_RECEIVER_DATA_WAN".equals(action)) {
					listener.onTextMessageByWan(content, mac);
				} else if ("BUNDLE_KEY_RECEIVER_DATA_LAN".equals(action)) {
					listener.onTextMessageByLan(content, mac);
				}
			}
		}
	};

	public static synchronized GlinkAgent getInstance() {
		if (instance == null) {
			instance = new GlinkAgent();
		}
		return instance;
	}

	/**
	 * Repeated calls do nothing once a non-null context has been bound.
	 */
	public static void init(Context context) {
		getInstance().bind(context);
	}

	private synchronized void bind(Context context) {
		// Prevents registering the receiver and binding the service twice.
		if (mContext != null || context == null) {
			return;
		}
		mContext = context.getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BUNDLE_KEY_ONOPEN_DATA");
		filter.addAction("BUNDLE_KEY_ONCLOSED_DATA");
		filter.addAction("BUNDLE_KEY_RECEIVER_DATA_WAN");
		filter.addAction("BUNDLE_KEY_RECEIVER_DATA_LAN");
		// From API 33 the exported flag can be given; RECEIVER_NOT_EXPORTED lets only this app's
		// own broadcasts reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
		Intent intent = new Intent(mContext, GlinkTcpService.class);
		// Started as well as bound, so the service keeps running after the binding is released.
		mContext.startService(intent);
		// Binding completes asynchronously; mFacade stays null until onServiceConnected, so
		// requests in between are queued.
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	private void call(Call call) {
		synchronized (this) {
			// The check and enqueue share the lock onServiceConnected uses to set the facade and
			// take the queue, so no request is lost between them.
			if (mFacade == null) {
				mPending.add(call);
				// 未经 init 直接进入的界面：用应用上下文绑定
				bind(BaseApplication.getInstance());
				return;
			}
		}
		// Runs outside the lock so a slow binder call does not block other callers.
		invoke(call);
	}

	private void invoke(Call call) {
		try {
			// Any exception, including RemoteException, is only logged; the listener passed with
			// the request gets nothing from this path.
			call.run(mFacade);
		} catch (Exception e) {
			Log.e("GlinkAgent", "调用服务失败：" + e);
		}
	}

	public void addXlinkListener(GlinkNetListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Like every public request below, this wraps one facade method in a Call, so it runs now or
	 * waits in the queue until binding completes; the listener is passed through unchanged.
	 */
	public void loginUser(final String user, final String pwd, final LoginListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.loginUser(user, pwd, listener);
			}
		});
	}

	public void registerUser(final String user, final String pwd, final String code, final RegisterListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.registerUser(user, pwd, code, listener);
			}
		});
	}

	public void getRadomNum(final String phone, final boolean isLogin, final GetRadomNumListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.getRadomNum(phone, isLogin, listener);
			}
		});
	}

	/**
	 * Maps to the facade method named updatePwd.
	 */
	public void updateNewPwd(final String user, final String newPwd, final String code, final UpdatePwdListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.updatePwd(user, newPwd, code, listener);
			}
		});
	}

	/**
	 * If the service is not bound yet this is queued, so the connect starts only once binding
	 * finishes.
	 */
	public void startTcpConnect() {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.startTcpConnect();
			}
		});
	}

	/**
	 * Queued requests keep their order, so a start followed by a stop before binding runs in that
	 * order.
	 */
	public void stopTcpConnect() {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.stopTcpConnect();
			}
		});
	}

	public void getBindDeviceList(final GetBindDeviceListListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.getBindDeviceList(listener);
			}
		});
	}

	/**
	 * Maps to the facade method named subDevice.
	 */
	public void gotoSubDevice(final String mac, final SubDeviceListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.subDevice(mac, listener);
			}
		});
	}

	/**
	 * The list reference is captured, so changes the caller makes before a queued call runs are
	 * seen by the service call.
	 */
	public void queryDeviceState(final List<GDevice> list, final QueryDeviceStateListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.queryDeviceState(list, listener);
			}
		});
	}

	public void unBindDevice(final String mac, final UnBindDeviceListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.unBindDevice(mac, listener);
			}
		});
	}

	public void updateDeviceName(final String mac, final String name, final UpdatePwdListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.updateDeviceName(mac, name, listener);
			}
		});
	}

	public void updateRelayName(final String mac, final int relayNo, final String name, final UpdatePwdListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.updateRelayName(mac, relayNo, name, listener);
			}
		});
	}

	public void setUnitInfo(final String mac, final boolean isRead, final String desc, final SetUnitInfoListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.setUnitInfo(mac, isRead, desc, listener);
			}
		});
	}

	public void getShuiDianData(final String mac, final boolean isMonth, final QueryShuiDianDataListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.getShuiDianData(mac, isMonth, listener);
			}
		});
	}

	/**
	 * Maps to facade.sendMsg; GDevice and MessageEntity are both Parcelable, so they can cross the
	 * binder.
	 */
	public void sendPipeData(final GDevice device, final MessageEntity entity, final SendPipeListener listener) {
		call(new Call() {
			public void run(IGlinkTcpFacade facade) throws Exception {
				facade.sendMsg(device, entity, listener);
			}
		});
	}
}
