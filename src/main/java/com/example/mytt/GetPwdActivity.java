/*
 * Resets a password using a verification code, on the register layout with its title and button
 * relabelled. The user enters an 11-character account name and requests a code through
 * GlinkAgent.getRadomNum, which starts a 60-step countdown on the request label and blocks repeat
 * requests through the label's Boolean tag. The code returned by the server is kept in
 * strHttpRequestNum, and a submit goes ahead only when the typed code matches it. On success,
 * result 300 carries the new user and password back to the caller.
 */
package com.example.mytt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mytt.interFace.GetRadomNumListener;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.UpdatePwdListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.view.LoadingDialog;
import com.valnotix.smarthotwater.R;

/**
 * 找回密码页面
 *
 */
public class GetPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText m_edUser,m_edPwd,m_edYanZheng;//用户名，密码，验证码输入框
	private TextView m_tvGetYanZheng,m_tvTitleName;//获取验证码,页面标题头
	private Button btnRegister;
	/**
	 * Holds the desc string from a successful getRadomNum reply and stays "" until then.
	 */
	private String strHttpRequestNum="";//服务器返回的验证码
	private LoadingDialog loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user);
		initUI();
	}
	
	private void initUI(){
		loading=new LoadingDialog(this, R.style.LoadingDialogStyle);
		m_edUser=this.findViewById(R.id.edUser);
		m_edYanZheng=this.findViewById(R.id.edYanZheng);
		m_edPwd=this.findViewById(R.id.edPwd);
		m_tvGetYanZheng=this.findViewById(R.id.tvGetYanZheng);
		m_tvTitleName=this.findViewById(R.id.tvTitleName);
		btnRegister=this.findViewById(R.id.btnRegister);
		m_tvTitleName.setText(mContext.getString(R.string.login_zhaohui));
		// True means a code may be requested. runnableTime sets it to false during the countdown
		// and back to true at the end, and onClick relies on it being set here when it casts the
		// tag.
		m_tvGetYanZheng.setTag(true);
		btnRegister.setText(mContext.getString(R.string.xiugai_mima));

		findViewById(R.id.tvBack).setOnClickListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);
		findViewById(R.id.llParent).setOnClickListener(this);
		m_tvGetYanZheng.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llParent:
			InputMethodManager inputMgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		case R.id.tvBack:
			// Back also returns 300 but with no data. Only the success path attaches newUser and
			// newPwd.
			this.setResult(300, null);
			this.finish();
			break;

		case R.id.tvGetYanZheng:
			String user = m_edUser.getText().toString();
			boolean isState = (boolean) m_tvGetYanZheng.getTag();
			if (isState) {
				// Only the length is checked, so any 11 characters pass.
				if (user.equals("") || user.length() != 11) {
					Toast.makeText(mContext, mContext.getString(R.string.shuru_zhengque_shouji), Toast.LENGTH_SHORT).show();
				} else {
					// The countdown starts before the server replies. The first run decrements to
					// 59 at once, so the label shows 59 down to 1, then unlocks one second after
					// showing 1.
					timeCount=60;//倒数60s
					handler.post(runnableTime);
					getRadomNum(user);
				}
			}else{
				return;
			}
			break;
			
		case R.id.btnRegister:
			String user1 = m_edUser.getText().toString();
			String yanZhengMa = m_edYanZheng.getText().toString();
			String pwd=m_edPwd.getText().toString();
			
			if(user1.equals("") || pwd.equals("")){//验证密码是否为空？
				Toast.makeText(mContext, mContext.getString(R.string.login_zhangmi), Toast.LENGTH_SHORT).show();
			}else{
				// Rejects an empty code first, so the initial "" in strHttpRequestNum can never
				// count as a match.
				if (!yanZhengMa.equals("") && yanZhengMa.equals(strHttpRequestNum)) {
					loading.show();
					GlinkAgent.getInstance().updateNewPwd(user1, pwd, yanZhengMa, updatePwdListener);
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.yanzhengma_cuowu), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	UpdatePwdListener updatePwdListener=new UpdatePwdListener() {
		
		@Override
		public void onUpdatePwd(MessageEntity msgEntity, int state, String errorStr)
				throws RemoteException {
			// Dismissed before either outcome, so a failure leaves the form editable with the
			// server's errorStr shown.
			loading.dismiss();
			if(state==1){
				Toast.makeText(mContext, mContext.getString(R.string.xiugai_chenggong), Toast.LENGTH_SHORT).show();
				Intent intent=new Intent();
				intent.putExtra("newUser", m_edUser.getText().toString());
				intent.putExtra("newPwd", m_edPwd.getText().toString());
				GetPwdActivity.this.setResult(300, intent);
				GetPwdActivity.this.finish();	
			}else{
				Toast.makeText(mContext, errorStr, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public IBinder asBinder() {
			// Any call to asBinder closes the loading dialog and returns null.
			loading.dismiss();
			return null;
		}
	};
	
	/**
	 * 用于验证码倒计时的延迟执行
	 */
	Handler handler=new Handler()
	{
		// Handles no messages. It serves only as the queue that runs runnableTime every 1000 ms.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	private int timeCount=0;//计数变量
	Runnable runnableTime=new Runnable() {
			@Override
			public void run() {
				// The count is checked after decrementing. Setting timeCount to 0 from elsewhere
				// makes the next tick go to -1 and take the reset branch.
				timeCount--;
				if(timeCount>0){
					GetPwdActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_tvGetYanZheng.setTag(false);
							m_tvGetYanZheng.setText(timeCount+mContext.getString(R.string.chongxin_huoqu));
						}
					});
					// The runnable posts itself again only while the count is positive, so the
					// loop ends on its own.
					handler.postDelayed(runnableTime, 1000);
				}else{
					GetPwdActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_tvGetYanZheng.setTag(true);
							m_tvGetYanZheng.setText(mContext.getString(R.string.yanzheng_ma));
						}
					});
					
				}
			}
		};
	
	
	private void getRadomNum(String userName){
		GlinkAgent.getInstance().getRadomNum(userName, false,new GetRadomNumListener() {
			
			@Override
			public void onGetRadomNum(MessageEntity msgEntity, int state,
					String desc) throws RemoteException {
				if (state == 1) {
					// On success desc holds the code. On failure it holds the message shown, and
					// the countdown is cut short.
					strHttpRequestNum=desc;
					Toast.makeText(mContext, mContext.getString(R.string.yanzhengma_yifasong), Toast.LENGTH_SHORT).show();
				} else {
					timeCount=0;
					Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public IBinder asBinder() {
				Toast.makeText(mContext, mContext.getString(R.string.intent_error), Toast.LENGTH_SHORT).show();
				// Zeroing the count ends the countdown at its next tick, so a new request can be
				// made after this error toast.
				timeCount=0;
				return null;
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a countdown that is still running so it cannot post itself again after the
		// activity is destroyed.
		handler.removeCallbacks(runnableTime);
	}
	
	
}
