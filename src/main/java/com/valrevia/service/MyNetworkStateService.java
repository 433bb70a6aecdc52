/*
 * Reacts to connectivity events from its NetworkStateService base. A lost network shows a toast,
 * and any network change loads the server's card, sign and public keys. initServerKey reads these
 * keys from the local database and copies them into Runtime when all three are present. Otherwise
 * it asks ServerData to fetch them, passing mHandler; the handler's SERVER_KEY_INIT_FAILED case
 * requests the keys again until the retry count passes 3, then shows a failure toast.
 */
package com.valrevia.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valrevia.controller.ServerData;
import com.valrevia.database.DBData;
import com.valrevia.entity.MsgWhat;
import com.valrevia.entity.ServerKeyEntity;
import com.valrevia.vericard.R;

public class MyNetworkStateService extends NetworkStateService {

    /**
     * Retry counter; it is only incremented in the handler below and is not reset anywhere in this
     * class.
     */
    private int mInitServerKeyCount = 0;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the service.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MsgWhat.SERVER_KEY_INIT_FAILED: // 获取服务器密钥失败，重试
                    // Trace: the first four failures see counts 0 to 3, so each one increments and
                    // retries; the fifth sees 4 and shows the toast with msg.obj appended.
                    if(mInitServerKeyCount > 3){
                        Toast.makeText(MyNetworkStateService.this, getString(R.string.init_server_key_failed) + msg.obj,
                                Toast.LENGTH_SHORT).show();
                    }else{
                        mInitServerKeyCount ++ ;
                        ServerData.getServerKey(MyNetworkStateService.this, mHandler);
                    }

                    break;
            }

        }
    };

    @Override
    public void onNoNetwork() {
        Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNetworkChange(String netType) {
        initServerKey();

    }

    private void initServerKey() {
        /*
         * 获取服务器公钥
		 */
        //首先判断数据库是否存在服务器公钥
        ServerKeyEntity entity = DBData.getServerKey(getBaseContext());
        // If any one of the three keys is missing, all three are fetched again; entity is checked
        // first, so its fields are read only when it exists.
        if (entity == null || entity.serverSignKey == null || entity.serverPubKey == null || entity.serverCardKey == null) {
            ServerData.getServerKey(getBaseContext(), mHandler);
        } else {
            com.valrevia.base.Runtime.setServerCardKey(entity.serverCardKey);
            com.valrevia.base.Runtime.setServerSignKey(entity.serverSignKey);
            com.valrevia.base.Runtime.setServerPubKey(entity.serverPubKey);
        }
    }
}
