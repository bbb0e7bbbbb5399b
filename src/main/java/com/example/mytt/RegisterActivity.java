/*
 * Registers a user through the GlinkAgent singleton from a number typed in the user field, a
 * requested code and a password. Tapping the code label requests a code for an 11-character number
 * and starts a once-per-second countdown on the handler, which keeps the label disabled through
 * its Boolean tag. The code returned in the success callback is stored in strHttpRequestNum.
 * Registration goes ahead only when the checkbox is checked, user and password are non-empty and
 * the typed code equals the stored one. On success the entered credentials go back to the caller
 * under result code 300.
 */
package com.example.mytt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mytt.interFace.GetRadomNumListener;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.interFace.RegisterListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.view.LoadingDialog;
import com.valnotix.smarthotwater.R;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText m_edUser, m_edYanZheng, m_edPwd;
    private TextView m_tvGetYanZheng;
    private CheckBox cbYinSi;
    /**
     * Holds the code text from the last successful request, taken from the callback's desc. It
     * stays empty until one arrives, and while empty the check in onClick blocks registration.
     */
    private String strHttpRequestNum = "";
    /**
     * Callback handed to registerUser. Both of its methods dismiss the loading dialog that onClick
     * shows just before making that call.
     */
    RegisterListener registerListener = new RegisterListener() {
        @Override
        public IBinder asBinder() {
            loading.dismiss();
            return null;
        }

        @Override
        public void onRegisterUser(MessageEntity msg, int resultCode,
                                   String desc) throws RemoteException {
            loading.dismiss();
            // Only resultCode 1 counts as success. The typed user and password go back as extras
            // newUser and newPwd under result code 300. The back button sends the same code with
            // null data, so only the data intent tells a finished registration apart from leaving.
            if (resultCode == 1) {
                Toast.makeText(
                        RegisterActivity.this,
                        getString(R.string.register_zhucecheng),
                        Toast.LENGTH_SHORT).show();
                Intent intentData = new Intent();
                intentData.putExtra("newUser", m_edUser.getText().toString());
                intentData.putExtra("newPwd", m_edPwd.getText().toString());
                setResult(300, intentData);
                RegisterActivity.this.finish();
            } else {
                // Any other code shows the failure text followed by the server's desc and keeps
                // the screen open, so the user can correct the input and retry.
                Toast.makeText(
                        RegisterActivity.this,
                        getString(R.string.register_zhuceshibai) + desc,
                        Toast.LENGTH_SHORT).show();
            }
        }

    };
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register_user);
        initUI();
    }

    private void initUI() {
        loading = new LoadingDialog(this, R.style.LoadingDialogStyle);
        m_edUser = this.findViewById(R.id.edUser);
        m_edYanZheng = this.findViewById(R.id.edYanZheng);
        m_edPwd = this.findViewById(R.id.edPwd);
        m_tvGetYanZheng = this.findViewById(R.id.tvGetYanZheng);
        cbYinSi = findViewById(R.id.cbYinSi);
        // The box opens ServerInfoActivity each time it becomes checked. Unchecking opens nothing,
        // and the box state itself is read only when registering.
        cbYinSi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isCheck) {
                if (isCheck) {
                    startActivity(new Intent(mContext, ServerInfoActivity.class));
                }
            }
        });
        // The tag is a Boolean gate read in onClick: true lets a tap request a code, and false,
        // set by the countdown, makes taps do nothing. It must be set before any click, because
        // onClick casts and unboxes it without a null check.
        m_tvGetYanZheng.setTag(true);
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.llParent).setOnClickListener(this);
        m_tvGetYanZheng.setOnClickListener(this);
    }

    /**
     * Built while the activity is constructed on the main thread, so it uses the main looper and
     * runnableTime's ticks run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetYanZheng:
                String strPhone = m_edUser.getText().toString();
                if (!(Boolean) m_tvGetYanZheng.getTag()) {
                    break;
                }
                // The number must be exactly 11 characters. The countdown is posted before the
                // request is sent, so the label starts ticking while the request is still pending.
                if (!strPhone.equals("") && strPhone.length() == 11) {
                    timeCount = 60;
                    handler.post(runnableTime);
                    getRadomNum(strPhone);
                } else {
                    Toast.makeText(this,
                            mContext.getString(R.string.shuru_zhengque_shouji),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnRegister:
                // Checks run in this order: checkbox, then non-empty user and password, then the
                // code. The first one that fails shows its message and ends the click.
                if (!cbYinSi.isChecked()) {
                    Toast.makeText(this, mContext.getString(R.string.yinsi_fuwu),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                String strUser = m_edUser.getText().toString();
                String strYanZheng = m_edYanZheng.getText().toString();
                String strPwd = m_edPwd.getText().toString();
                if (strUser.equals("") || strPwd.equals("")) {
                    Toast.makeText(this, getString(R.string.login_zhangmi),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // A code must have been received before it can match
                if (strHttpRequestNum.equals("") || !strYanZheng.equals(strHttpRequestNum)) {
                    Toast.makeText(this,
                            mContext.getString(R.string.yanzhengma_cuowu),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                loading.show();
                GlinkAgent.getInstance()
                        .registerUser(strUser, strPwd, strYanZheng, registerListener);
                break;
            case R.id.tvBack:
                // Same result code as success but with null data, so the caller receives no
                // credentials.
                setResult(300, null);
                this.finish();
                break;
            case R.id.llParent:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
                break;

            default:
                break;
        }
    }

    private void getRadomNum(String strPhone) {
        GlinkAgent.getInstance().getRadomNum(strPhone, true,
                new GetRadomNumListener() {
                    @Override
                    public IBinder asBinder() {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.intent_error),
                                Toast.LENGTH_SHORT).show();
                        // Dropping to 0 makes the next tick decrement to -1 and take the reset
                        // branch. This restores the tag and label within about a second instead of
                        // waiting out the countdown.
                        timeCount = 0;
                        return null;
                    }

                    @Override
                    public void onGetRadomNum(MessageEntity msg, int resultCode,
                                              String desc) throws RemoteException {
                        if (resultCode == 1) {
                            // On success desc carries the code and replaces any earlier stored
                            // one.
                            strHttpRequestNum = desc;
                            Toast.makeText(
                                    RegisterActivity.this,
                                    mContext.getString(R.string.yanzhengma_yifasong),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            timeCount = 0;
                            Toast.makeText(RegisterActivity.this, desc,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued ticks so the countdown stops re-posting itself once the activity is
        // destroyed.
        handler.removeCallbacks(runnableTime);
    }

    /**
     * Seconds left in the countdown. A request sets it to 60, runnableTime decrements it, and the
     * failure callbacks set it to 0.
     */
    private int timeCount = 0;
    Runnable runnableTime = new Runnable() {

        @Override
        public void run() {
            // Worked example: a tap sets 60, the first tick makes it 59, shows 59 with the retry
            // text and re-posts after 1000 ms. Ticks show 59 down to 1. The tick that reaches 0
            // sets the tag back to true and restores the label about 59 seconds after the tap.
            timeCount -= 1;
            if (timeCount > 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        m_tvGetYanZheng.setTag(false);
                        m_tvGetYanZheng.setText(timeCount
                                + mContext.getString(R.string.chongxin_huoqu));
                    }
                });
                handler.postDelayed(runnableTime, 1000);
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        m_tvGetYanZheng.setTag(true);
                        m_tvGetYanZheng.setText(mContext.getString(R.string.yanzheng_ma));
                    }
                });
            }

        }
    };

}
