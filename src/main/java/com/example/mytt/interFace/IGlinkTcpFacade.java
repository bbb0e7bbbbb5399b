/*
 * Declares a Binder IPC contract for account, device and TCP-connection operations, with three
 * implementations: a do-nothing Default, a server-side Stub and a client-side Proxy. A caller
 * gives a service IBinder to Stub.asInterface. That returns the local object when the binder lives
 * in the same process, and otherwise wraps it in a Proxy. Each Proxy method writes the interface
 * token, its arguments and usually a listener binder into a Parcel in a fixed order, then sends it
 * under one transaction code. Stub.onTransact checks the token, reads the fields back in the same
 * order and calls the matching abstract method on the service object. A single static
 * sDefaultImpl, stored once through Stub.setDefaultImpl, handles any Proxy call whose transact
 * returns false.
 */
package com.example.mytt.interFace;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method here has a transaction code in Stub, a case in onTransact and a method in Proxy, and
 * these must agree on argument order and types. The codes are numbered in a different order from
 * these declarations, so the position of a declaration does not fix its code.
 */
public interface IGlinkTcpFacade extends IInterface
{

	void deviceRelationBind(String macA, String macB, boolean isBind,
							DeviceRelationBindListener listener) throws RemoteException;

	void getBindDeviceList(GetBindDeviceListListener listener) throws RemoteException;

	void getRadomNum(String phoneNum, boolean isLogin, GetRadomNumListener listener) throws RemoteException;

	void getShuiDianData(String mac, boolean isMonth, QueryShuiDianDataListener listener) throws RemoteException;

	/**
	 * The only method whose answer travels back in the reply parcel. All other methods return void
	 * and pass results, if any, through the listener argument.
	 */
	boolean isServiceConnected() throws RemoteException;

	void loginUser(String userName, String passWord, LoginListener listener) throws RemoteException;

	void onUpdateDevice(String mac, String oldPwd, String newPwd,
						UpdatePwdDeviceListener listener) throws RemoteException;

	/**
	 * The list is sent with writeTypedList and rebuilt with GDevice.CREATOR, so every element must
	 * be a GDevice that can write itself to a Parcel.
	 */
	void queryDeviceState(List<GDevice> list, QueryDeviceStateListener listener) throws RemoteException;

	void registerUser(String userName, String passWord, String code, RegisterListener listener) throws RemoteException;

	/**
	 * Either object may be null; the wire format carries a presence flag before each one so the
	 * stub can rebuild a null.
	 */
	void sendMsg(GDevice device, MessageEntity msg, SendPipeListener listener) throws RemoteException;

	void setUnitInfo(String mac, boolean isRead, String unitInfo, SetUnitInfoListener listener) throws RemoteException;

	/**
	 * This method and stopTcpConnect take no arguments and no listener, so the transaction carries
	 * only the interface token.
	 */
	void startTcpConnect() throws RemoteException;

	void stopTcpConnect() throws RemoteException;

	void subDevice(String deviceId, SubDeviceListener listener) throws RemoteException;

	void unBindDevice(String deviceid, UnBindDeviceListener listener) throws RemoteException;

	void updateDeviceName(String deviceId, String deviceName, UpdatePwdListener listener) throws RemoteException;

	void updatePwd(String userName, String newPwd, String code, UpdatePwdListener listener) throws RemoteException;

	void updateRelayName(String deviceGId, int relayNum, String relayName,
						 UpdatePwdListener listener) throws RemoteException;

	/**
	 * Returns this in Stub, the wrapped remote binder in Proxy, and null in Default.
	 */
	IBinder asBinder();

	//空实现，所有方法什么都不做
	class Default implements IGlinkTcpFacade
	{

		/**
		 * Like the other void methods in Default, this ignores its arguments and never calls back
		 * the listener, so a caller waiting for a callback gets none.
		 */
		@Override
		public void registerUser(String userName, String passWord, String code,
								 RegisterListener listener) throws RemoteException
		{

		}

		@Override
		public void getRadomNum(String phoneNum, boolean isLogin,
								GetRadomNumListener listener) throws RemoteException
		{

		}

		@Override
		public void updatePwd(String userName, String newPwd, String code,
							  UpdatePwdListener listener) throws RemoteException
		{

		}

		@Override
		public void updateDeviceName(String deviceId, String deviceName,
									 UpdatePwdListener listener) throws RemoteException
		{

		}

		@Override
		public void updateRelayName(String deviceGId, int relayNum,
									String relayName, UpdatePwdListener listener) throws RemoteException
		{

		}

		@Override
		public void setUnitInfo(String mac, boolean isRead, String unitInfo,
								SetUnitInfoListener listener) throws RemoteException
		{

		}

		@Override
		public void getShuiDianData(String mac, boolean isMonth,
									QueryShuiDianDataListener listener) throws RemoteException
		{

		}

		@Override
		public void loginUser(String userName, String passWord,
							  LoginListener listener) throws RemoteException
		{

		}

		@Override
		public void getBindDeviceList(GetBindDeviceListListener listener) throws RemoteException
		{

		}

		@Override
		public void subDevice(String deviceId, SubDeviceListener listener) throws RemoteException
		{

		}

		@Override
		public void unBindDevice(String deviceid,
								 UnBindDeviceListener listener) throws RemoteException
		{

		}

		@Override
		public void sendMsg(GDevice device, MessageEntity msg,
							SendPipeListener listener) throws RemoteException
		{

		}

		@Override
		public void onUpdateDevice(String mac, String oldPwd, String newPwd,
								   UpdatePwdDeviceListener listener) throws RemoteException
		{

		}

		@Override
		public void queryDeviceState(List<GDevice> list,
									 QueryDeviceStateListener listener) throws RemoteException
		{

		}

		@Override
		public void deviceRelationBind(String macA, String macB,
									   boolean isBind, DeviceRelationBindListener listener)
				throws RemoteException
		{

		}

		/**
		 * Reports false, so code that falls back on Default sees the service as not connected.
		 */
		@Override
		public boolean isServiceConnected() throws RemoteException
		{
			return false;
		}

		@Override
		public void startTcpConnect() throws RemoteException
		{

		}

		@Override
		public void stopTcpConnect() throws RemoteException
		{

		}

		@Override
		public IBinder asBinder() {
			// Default has no binder behind it, so it cannot be handed to another process as an
			// IBinder.
			return null;
		}
	}

	/**
	 * Service-side base class: a subclass supplies the real method bodies, and this class unpacks
	 * incoming transactions and dispatches them to those bodies.
	 */
	abstract class Stub extends Binder implements IGlinkTcpFacade
	{

		/**
		 * The same string is written as the token by Proxy, checked by enforceInterface in
		 * onTransact, returned for INTERFACE_TRANSACTION and used to register this object in the
		 * constructor.
		 */
		private static final String DESCRIPTOR = "com.example.mytt.interFace.IGlinkTcpFacade";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub()
		{
			// Registering here is what lets queryLocalInterface(DESCRIPTOR) return this object, so
			// asInterface can hand in-process callers the Stub directly instead of a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The codes run consecutively from FIRST_CALL_TRANSACTION; registerUser is
		 * FIRST_CALL_TRANSACTION + 0 and stopTcpConnect is + 17. Proxy and onTransact must use the
		 * same value per method, so renumbering one code means both sides must be rebuilt
		 * together.
		 */
		static final int TRANSACTION_registerUser = (IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_getRadomNum = (IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_updatePwd = (IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_updateDeviceName = (IBinder.FIRST_CALL_TRANSACTION + 3);

		static final int TRANSACTION_updateRelayName = (IBinder.FIRST_CALL_TRANSACTION + 4);

		static final int TRANSACTION_setUnitInfo = (IBinder.FIRST_CALL_TRANSACTION + 5);

		static final int TRANSACTION_getShuiDianData = (IBinder.FIRST_CALL_TRANSACTION + 6);

		static final int TRANSACTION_loginUser = (IBinder.FIRST_CALL_TRANSACTION + 7);

		static final int TRANSACTION_getBindDeviceList = (IBinder.FIRST_CALL_TRANSACTION + 8);

		static final int TRANSACTION_subDevice = (IBinder.FIRST_CALL_TRANSACTION + 9);

		static final int TRANSACTION_unBindDevice = (IBinder.FIRST_CALL_TRANSACTION + 10);

		static final int TRANSACTION_sendMsg = (IBinder.FIRST_CALL_TRANSACTION + 11);

		static final int TRANSACTION_onUpdateDevice = (IBinder.FIRST_CALL_TRANSACTION + 12);

		static final int TRANSACTION_queryDeviceState = (IBinder.FIRST_CALL_TRANSACTION + 13);

		static final int TRANSACTION_deviceRelationBind = (IBinder.FIRST_CALL_TRANSACTION + 14);

		static final int TRANSACTION_isServiceConnected = (IBinder.FIRST_CALL_TRANSACTION + 15);

		static final int TRANSACTION_startTcpConnect = (IBinder.FIRST_CALL_TRANSACTION + 16);

		static final int TRANSACTION_stopTcpConnect = (IBinder.FIRST_CALL_TRANSACTION + 17);

		/**
		 * Returns null until setDefaultImpl has succeeded once.
		 */
		public static IGlinkTcpFacade getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}

		/**
		 * Stores the first non-null impl only; afterwards it refuses every call. Example:
		 * setDefaultImpl(A) returns true, then setDefaultImpl(B) returns false and A stays.
		 * setDefaultImpl(null) returns false and changes nothing.
		 */
		public static boolean setDefaultImpl(IGlinkTcpFacade impl) {
			if (Proxy.sDefaultImpl == null && impl != null) {
				Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		/**
		 * 将服务端的binder对象转换成了符合Server接口的对象
		 * 这用来判断Binder和客户端进程是否在同一个进程
		 * 同进程直接调用，跨进程使用代理对象
		 */
		public static IGlinkTcpFacade asInterface(IBinder binder)
		{
			if(binder == null)
			{
				//说明和服务端没有连上
				return null;
			}

			//先从同一个进程获取实现这个binder接口
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);

			// The instanceof test guards the cast, so an object registered under this descriptor
			// that does not implement the interface is wrapped in a Proxy instead.
			if(iInterface != null && (iInterface instanceof IGlinkTcpFacade))
			{
				//说明Stub（binder）和远程进程binder 属于同一个进程
				return (IGlinkTcpFacade) iInterface;
			}

			//说明不是同一个进程，返回新建的一个Proxy(binder远程对象)
			return new Proxy(binder);
		}

		/**
		 * The Stub is itself the Binder, so it returns this.
		 */
		@Override
		public IBinder asBinder()
		{
			return this;
		}

		//根据客户端请求中的方法识别码编号调用相应方法。
		//参数data为客户端请求传过来的数据，参数reply用于写回结果
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			// Every case calls enforceInterface before reading any argument; it consumes and
			// checks the token Proxy wrote first. Each case then calls writeNoException, so the
			// Proxy's readException returns normally when the method did not throw.
			switch (code)
			{
				// The framework's descriptor query; it is answered with DESCRIPTOR and involves no
				// token check or service method.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}

				case TRANSACTION_registerUser:
				{
					data.enforceInterface(DESCRIPTOR);
					// Reads must follow the Proxy's write order exactly. Reading in another order,
					// such as a string where an int was written, misaligns every field after it,
					// including the listener binder, which always comes last.
					this.registerUser(data.readString(), data.readString(), data.readString(),
							RegisterListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_getRadomNum:
				{
					data.enforceInterface(DESCRIPTOR);
					// Booleans travel as ints: Proxy writes 1 or 0, and any nonzero value reads as
					// true.
					this.getRadomNum(data.readString(), (0 != data.readInt()),
							GetRadomNumListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_updatePwd:
				{
					data.enforceInterface(DESCRIPTOR);
					this.updatePwd(data.readString(), data.readString(), data.readString(),
							UpdatePwdListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_updateDeviceName:
				{
					data.enforceInterface(DESCRIPTOR);
					this.updateDeviceName(data.readString(), data.readString(),
							UpdatePwdListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_updateRelayName:
				{
					data.enforceInterface(DESCRIPTOR);
					// Read order is string, int, string, matching how Proxy.updateRelayName writes
					// deviceGId, relayNum and relayName.
					this.updateRelayName(data.readString(), data.readInt(), data.readString(),
							UpdatePwdListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_setUnitInfo:
				{
					data.enforceInterface(DESCRIPTOR);
					// Here the boolean sits between the two strings, unlike getShuiDianData where
					// it follows the single string.
					this.setUnitInfo(data.readString(), (0 != data.readInt()), data.readString(),
							SetUnitInfoListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_getShuiDianData:
				{
					data.enforceInterface(DESCRIPTOR);
					this.getShuiDianData(data.readString(), (0 != data.readInt()),
							QueryShuiDianDataListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_loginUser:
				{
					data.enforceInterface(DESCRIPTOR);
					this.loginUser(data.readString(), data.readString(),
							LoginListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_getBindDeviceList:
				{
					data.enforceInterface(DESCRIPTOR);
					// The only argument is the listener binder, read right after the token.
					this.getBindDeviceList(
							GetBindDeviceListListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_subDevice:
				{
					data.enforceInterface(DESCRIPTOR);
					this.subDevice(data.readString(),
							SubDeviceListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_unBindDevice:
				{
					data.enforceInterface(DESCRIPTOR);
					this.unBindDevice(data.readString(),
							UnBindDeviceListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_sendMsg:
				{
					data.enforceInterface(DESCRIPTOR);
					GDevice _arg0;
					// A flag of 0 means null was sent and no object bytes follow. Any other value
					// means the GDevice fields follow and CREATOR consumes them. The device must
					// be read before the message because Proxy writes them in that order.
					if (0 != data.readInt()) {
						_arg0 = GDevice.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					MessageEntity _arg1;
					// Same presence-flag scheme as the device; this read starts where GDevice's
					// createFromParcel stopped.
					if (0 != data.readInt()) {
						_arg1 = MessageEntity.CREATOR.createFromParcel(data);
					} else {
						_arg1 = null;
					}

					this.sendMsg(_arg0, _arg1,
							SendPipeListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_onUpdateDevice:
				{
					data.enforceInterface(DESCRIPTOR);
					this.onUpdateDevice(data.readString(), data.readString(), data.readString(),
							UpdatePwdDeviceListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_queryDeviceState:
				{
					data.enforceInterface(DESCRIPTOR);
					// Rebuilds the list that Proxy wrote with writeTypedList; a null list written
					// there comes back as null. The listener binder is read after the whole list.
					List<GDevice> _arg0 = data.createTypedArrayList(GDevice.CREATOR);

					this.queryDeviceState(_arg0,
							QueryDeviceStateListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_deviceRelationBind:
				{
					data.enforceInterface(DESCRIPTOR);
					// Two MAC strings, then the bind flag as an int, then the listener: the same
					// order Proxy.deviceRelationBind writes.
					this.deviceRelationBind(data.readString(), data.readString(),
							(0 != data.readInt()),
							DeviceRelationBindListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_isServiceConnected:
				{
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.isServiceConnected();
					reply.writeNoException();
					// The result goes after the no-exception marker because Proxy reads the
					// exception status first and the int second.
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case TRANSACTION_startTcpConnect: {
					data.enforceInterface(DESCRIPTOR);
					this.startTcpConnect();
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_stopTcpConnect: {
					data.enforceInterface(DESCRIPTOR);
					this.stopTcpConnect();
					reply.writeNoException();
					return true;
				}

			}
			// Codes not matched above go to Binder.onTransact, which handles the framework's own
			// codes and returns false for ones it does not know.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation used when the service is in another process. Every call is a
		 * blocking two-way transact with flags 0. Each method takes two pooled parcels and
		 * recycles them in finally, so they go back to the pool even when transact or
		 * readException throws.
		 */
		private static class Proxy implements IGlinkTcpFacade {
			private IBinder mRemote;
			/**
			 * Static, so one fallback is shared by every Proxy instance; it is written only
			 * through Stub.setDefaultImpl.
			 */
			public static IGlinkTcpFacade sDefaultImpl;

			Proxy(IBinder binder) {
				mRemote = binder;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Not part of the interface; it returns the same descriptor the stub enforces.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void registerUser(String userName, String passWord, String code,
									 RegisterListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token must be written first, because enforceInterface on the stub side
					// reads it before any argument.
					_data.writeInterfaceToken(DESCRIPTOR);
					// The argument write order here is the read order in the stub's registerUser
					// case: three strings, then the listener binder.
					_data.writeString(userName);
					_data.writeString(passWord);
					_data.writeString(code);
					// A null listener is sent as a null binder, so the listener slot is always
					// present in the parcel.
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					boolean status = mRemote.transact(TRANSACTION_registerUser, _data,
							_reply, 0);
					// When the remote side did not handle the code, the call is replayed on the
					// default implementation with the original arguments and returns without
					// reading the reply. With no default set, execution falls through to
					// readException.
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().registerUser(userName, passWord, code, listener);
						return;
					}
					// Rethrows an exception reported in the reply by the stub side; a normal
					// return means the stub reached writeNoException.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();

				}
			}

			@Override
			public void getRadomNum(String phoneNum, boolean isLogin,
									GetRadomNumListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(phoneNum);
					// isLogin becomes 1 or 0, which the stub turns back into a boolean with a
					// nonzero test.
					_data.writeInt(isLogin ? 1 : 0);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_getRadomNum, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl()
								.getRadomNum(phoneNum, isLogin, listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void updatePwd(String userName, String newPwd, String code,
								  UpdatePwdListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					_data.writeString(newPwd);
					_data.writeString(code);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_updatePwd, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().updatePwd(userName, newPwd, code,
								listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void updateDeviceName(String deviceId, String deviceName,
										 UpdatePwdListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceId);
					_data.writeString(deviceName);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_updateDeviceName, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().updateDeviceName(deviceId, deviceName,
								listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void updateRelayName(String deviceGId, int relayNum,
										String relayName, UpdatePwdListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceGId);
					// The int sits between the two strings; moving it would desynchronise the
					// stub's reads.
					_data.writeInt(relayNum);
					_data.writeString(relayName);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_updateRelayName, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().updateRelayName(deviceGId, relayNum,
								relayName, listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void setUnitInfo(String mac, boolean isRead, String unitInfo,
									SetUnitInfoListener listener) throws RemoteException {


				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(mac);
					// isRead goes between mac and unitInfo, mirroring the read order in the
					// setUnitInfo case.
					_data.writeInt(isRead ? 1 : 0);
					_data.writeString(unitInfo);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_setUnitInfo, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().setUnitInfo(mac, isRead, unitInfo,
								listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void getShuiDianData(String mac, boolean isMonth,
										QueryShuiDianDataListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(mac);
					// isMonth is written as 1 or 0 after the MAC.
					_data.writeInt(isMonth ? 1 : 0);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_getShuiDianData, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().getShuiDianData(mac, isMonth,
								listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void loginUser(String userName, String passWord,
								  LoginListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					_data.writeString(passWord);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_loginUser, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().loginUser(userName, passWord,
								listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();

				}

			}

			@Override
			public void getBindDeviceList(GetBindDeviceListListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the token and the listener binder are sent.
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_getBindDeviceList, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().getBindDeviceList(listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void subDevice(String deviceId, SubDeviceListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceId);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_subDevice, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().subDevice(deviceId, listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void unBindDevice(String deviceid,
									 UnBindDeviceListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceid);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_unBindDevice, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().unBindDevice(deviceid, listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void sendMsg(GDevice device, MessageEntity msg,
								SendPipeListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 followed by the device's fields, or just 0 for null, so the stub
					// knows whether to call GDevice.CREATOR.
					if (device != null) {
						_data.writeInt(1);
						// Flags 0 is the plain write used for call arguments.
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}

					// The message follows the device using the same flag-then-fields layout.
					if (msg != null) {
						_data.writeInt(1);
						msg.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}

					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_sendMsg, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl()
								.sendMsg(device, msg, listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void onUpdateDevice(String mac, String oldPwd, String newPwd,
									   UpdatePwdDeviceListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(mac);
					_data.writeString(oldPwd);
					_data.writeString(newPwd);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_onUpdateDevice, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onUpdateDevice(mac, oldPwd,
								newPwd, listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void queryDeviceState(List<GDevice> list,
										 QueryDeviceStateListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// writeTypedList records the element count, or a negative count for null,
					// followed by each element's fields; the stub reads this back with
					// createTypedArrayList.
					_data.writeTypedList(list);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_queryDeviceState, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().queryDeviceState(list,
								listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void deviceRelationBind(String macA, String macB,
										   boolean isBind, DeviceRelationBindListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(macA);
					_data.writeString(macB);
					// The bind flag comes after both MAC strings and before the listener.
					_data.writeInt(isBind ? 1 : 0);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					boolean status = mRemote.transact(TRANSACTION_deviceRelationBind, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().deviceRelationBind(macA, macB,
								isBind, listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public boolean isServiceConnected() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				// Assigned only on the path that reads the reply. The fallback path returns
				// directly, while finally still recycles both parcels.
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean status = mRemote.transact(TRANSACTION_isServiceConnected,
							_data, _reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().isServiceConnected();
					}
					_reply.readException();
					// Any nonzero int is taken as true; the stub writes 1 or 0.
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;

			}

			@Override
			public void startTcpConnect() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Carries only the interface token; the fallback and exception handling work
					// as in the other Proxy methods.
					boolean status = mRemote.transact(TRANSACTION_startTcpConnect, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().startTcpConnect();
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stopTcpConnect() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Same token-only transaction as startTcpConnect, under its own code,
					// FIRST_CALL_TRANSACTION + 17.
					boolean status = mRemote.transact(TRANSACTION_stopTcpConnect, _data,
							_reply, 0);
					if (!status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().stopTcpConnect();
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}
}
