/*
 * Login screen that signs a user in through GlinkAgent, filling the fields from the launching
 * intent or from saved preferences, and logging in by itself after a short delay when a saved
 * password exists. onCreate sets up the agent, the views and a receiver for socket events, then
 * picks where the credentials come from. The login button and the delayed handler both call
 * loginUser with the shared loginListener. That listener either shows the error or saves the
 * credentials, copies them into GlinkTcpService and opens the device list. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.example.mytt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mytt.interFace.LoginListener;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.service.GlinkTcpService;
import com.example.mytt.view.LoadingDialog;
import com.valnotix.smarthotwater.R;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText m_edUser, m_edPwd;
    private ImageView m_imgPwd;
    /**
     * Starts true, is replaced by the intent extra in onCreate, and is read only by the handler to
     * decide whether the delayed login runs.
     */
    private boolean isAutoLogin = true;
    private String returnUser = "", returnPwd = "";
    private LoadingDialog loading;
    private TextView tvYinSi;
    private CheckBox cbYinSi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The agent must be initialised before any getInstance call, including the listener
        // registration on the next line and every later login or stop call.
        GlinkAgent.init(BaseApplication.getInstance());//初始化agent
        GlinkAgent.getInstance().addXlinkListener(BaseApplication.getInstance());//添加回调到application
        initUI();
        // Registered here and paired with the unregister in onDestroy.
        bindReceiver();
        isAutoLogin = getIntent().getBooleanExtra("isAutoLogin", true);
        // getStringExtra gives null when the extra is absent, which the null check below relies
        // on.
        returnUser = getIntent().getStringExtra("glinkTcpUser");
        returnPwd = getIntent().getStringExtra("glinkTcpPwd");
        SharedPreferences pre = getSharedPreferences("SharedPreferencesTest", MODE_PRIVATE);//用来保存和读取用户名和密码
        String preUser = pre.getString("SharedPreferencesUser", "");
        String prePwd = pre.getString("SharedPreferencesPwd", "");
        // With no saved password, the fields come from the intent extras. The user field falls
        // back to the saved user only when no user extra was passed. For example, with saved user
        // "a", no saved password and no extras, the user field shows "a" and the password field is
        // empty.
        if (prePwd == null || prePwd.equals("")) {
            m_edUser.setText(returnUser);
            m_edPwd.setText(returnPwd);
            if (returnUser == null) {
                m_edUser.setText(preUser);
            }
        } else {
            m_edUser.setText(preUser);
            m_edPwd.setText(prePwd);
            // Only this branch schedules auto-login. The handler ignores the value 111 and acts on
            // any message after the 500 ms delay.
            handler.sendEmptyMessageDelayed(111, 500);
        }
    }

    private void initUI() {
        loading = new LoadingDialog(LoginActivity.this, R.style.LoadingDialogStyle);//进度条提示框
        m_edUser = findViewById(R.id.edUser);
        m_edPwd = findViewById(R.id.edPwd);
        m_imgPwd = findViewById(R.id.imgPwdState);
        // The tag holds the password visibility state, false meaning hidden. onClick casts it to
        // boolean, so it must be set before any tap.
        m_imgPwd.setTag(false);
        cbYinSi = findViewById(R.id.cbYinSi);

        m_imgPwd.setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvRegistUser).setOnClickListener(this);
        findViewById(R.id.llParent).setOnClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvGetPwd).setOnClickListener(this);
        findViewById(R.id.tvYinSi).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SOCKET_ON_CONNECTED");
        intentFilter.addAction("SOCKET_ON_COLSED");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("SOCKET_ON_CONNECTED")) {
                loading.dismiss();
            } else if (action.equals("SOCKET_ON_COLSED")) {
                loading.dismiss();
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // The privacy checkbox is checked first, so an unticked box blocks login even with
                // both fields filled.
                if (!cbYinSi.isChecked()) {
                    Toast.makeText(LoginActivity.this, mContext.getString(R.string.yinsi_fuwu), Toast.LENGTH_SHORT).show();
                    return;
                }
                String user = m_edUser.getText().toString();
                String pwd = m_edPwd.getText().toString();
                // The loading dialog is shown only after both checks pass, so an early return
                // leaves nothing to dismiss.
                if (user.equals("") || pwd.equals("")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_zhangmi), Toast.LENGTH_SHORT).show();
                    return;
                }
                loading.show();
                GlinkAgent.getInstance().loginUser(user,pwd,loginListener);
                break;
            case R.id.imgPwdState:
                // Each tap flips the tag and switches between plain and masked text, with the
                // matching icon.
                boolean b = (boolean) m_imgPwd.getTag();
                if (!b) {
                    m_edPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    m_imgPwd.setTag(true);
                    m_imgPwd.setImageResource(R.drawable.img_pwd_show);
                } else {
                    m_edPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    m_imgPwd.setTag(false);
                    m_imgPwd.setImageResource(R.drawable.img_pwd_hide);
                }
                break;

            case R.id.llParent:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the background closes the soft keyboard.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            case R.id.tvBack:
                finish();
                break;

            case R.id.tvGetPwd:
                // Both child screens use request code 100, and onActivityResult does not check
                // either code.
                startActivityForResult(new Intent(LoginActivity.this, GetPwdActivity.class), 100);
                break;

            case R.id.tvRegistUser:
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 100);
                break;

            case R.id.tvYinSi:
                startActivity(new Intent(mContext,ServerInfoActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data overwrites both fields. A missing extra yields null, which leaves that
        // field empty.
        if (data != null) {
            String returnUser = data.getStringExtra("newUser");
            String returnPwd = data.getStringExtra("newPwd");
            m_edUser.setText(returnUser);
            m_edPwd.setText(returnPwd);
        }
    }


    /**
     * Shared by manual and automatic login, so both paths end in the same success or error
     * handling.
     */
    LoginListener loginListener = new LoginListener() {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onLoginUser(MessageEntity msg, int code, String message) throws RemoteException {
            loading.dismiss();
            // Only code 2 is treated as failure. Every other code takes the success path.
            if (code == 2) {
                Log.e("", "HTTP，登录接口，访问异常：" + message);
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            } else {
                // Saving the password here makes the next onCreate take the auto-login branch.
                SharedPreferences pre = getSharedPreferences("SharedPreferencesTest", MODE_PRIVATE);
                SharedPreferences.Editor editor = pre.edit();
                editor.putString("SharedPreferencesUser", m_edUser.getText().toString());
                editor.putString("SharedPreferencesPwd", m_edPwd.getText().toString());
                editor.commit();
                GlinkTcpService.NowUser = m_edUser.getText().toString();
                GlinkTcpService.NowPwd = m_edPwd.getText().toString();
                startActivity(new Intent(LoginActivity.this, DeviceListActivity.class));
                // Finishing removes the login screen, so going back from the device list does not
                // return here.
                finish();
            }
        }
    };


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int KeyCode = event.getKeyCode();
        int action = event.getAction();
        // Only the ACTION_DOWN of Back stops the TCP connection, so one press triggers it once.
        // The event is still passed on, so normal back handling continues.
        if (KeyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
            GlinkAgent.getInstance().stopTcpConnect();
        }

        return super.dispatchKeyEvent(event);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isAutoLogin) {
                loading.show();
                GlinkAgent.getInstance().loginUser(m_edUser.getText().toString(), m_edPwd.getText().toString(), loginListener);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in bindReceiver.
        unregisterReceiver(mBroadcastReceiver);
    }
}
