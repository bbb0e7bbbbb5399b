/*
 * Lets the user view and edit the text description of the device passed in the intent under
 * "device". On open, the field is filled from the cached device, and a read request is then sent
 * through GlinkAgent.setUnitInfo with the flag true and an empty text. The Config button sends the
 * edited text with the flag false. One listener serves both requests and uses isRead to tell a
 * read reply from a write reply.
 */
package com.example.mytt.activityforsetmenu;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;

import com.example.mytt.BaseActivity;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.interFace.SetUnitInfoListener;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.view.LoadingDialog;
import com.valnotix.smarthotwater.R;

public class SheBeiMiaoShuLowActivity extends BaseActivity implements View.OnClickListener {
    private EditText m_edInfo = null;
    private DeviceInfoCache nowDevice = null;
    private LoadingDialog loadingCtr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shebeimiaoshu_low);
        loadingCtr = new LoadingDialog(this, R.style.LoadingDialogStyle);
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        initUI();
        // The dialog stays up until the listener reports the read result.
        loadingCtr.showAndTime(10);
        GlinkAgent.getInstance().setUnitInfo(nowDevice.getMac(), true, "", setUnitInfoListener);
    }

    private void initUI() {
        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvConfig).setOnClickListener(this);
        m_edInfo = findViewById(R.id.edInfo);
        // The cached value shows at once and is replaced if the device read succeeds.
        m_edInfo.setText(nowDevice.getStrUnitInfo());
    }

    SetUnitInfoListener setUnitInfoListener = new SetUnitInfoListener() {
        @Override
        public IBinder asBinder() {
            ToastMessage(mContext.getString(R.string.intent_error));
            loadingCtr.dismissAndTime();
            return null;
        }

        @Override
        public void onSetUnitInfo(String unitInfo, int iStatus, boolean isRead) throws RemoteException {
            loadingCtr.dismissAndTime();
            // Status 1 means success. A successful read overwrites the field, while a successful
            // write only confirms with a toast. On failure, the toast says read or save depending
            // on isRead.
            if (iStatus == 1) {
                if (isRead) {
                    m_edInfo.setText(unitInfo);
                } else {
                    ToastMessage(mContext.getString(R.string.baocun_chenggong));
                }
            } else {
                if (isRead) {
                    ToastMessage(mContext.getString(R.string.duqu_shibai));
                } else {
                    ToastMessage(mContext.getString(R.string.baocun_shibai));
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDelete:
                finish();
                break;
            case R.id.tvConfig:
                String strInfo = m_edInfo.getText().toString();
                // Only the exact empty string is rejected, with a prompt and no request. Text made
                // only of spaces is still sent.
                if (strInfo.equals("")) {
                    ToastMessage(mContext.getString(R.string.qingshuru_miaoshu));
                    return;
                }
                GlinkAgent.getInstance().setUnitInfo(nowDevice.getMac(), false, strInfo, setUnitInfoListener);
                break;
        }
    }
}
