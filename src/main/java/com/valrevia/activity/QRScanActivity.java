/*
 * Reads a QR code, either live from the camera or from an image the user picks, and treats its
 * text as a phone number to look up. Both sources post READ_QR_SUCCESS with the text to one
 * handler. The handler rejects null or non-phone text with a toast; otherwise it shows a loading
 * dialog and calls ServerData.queryUser with the same handler. A reply with what 0 opens
 * SearchFriendActivity with the result, and -1 restarts the camera preview and shows the message.
 * onResume and onPause start and stop the preview and the scan animation, and scanFinish limits
 * camera reads to one per resume.
 */
package com.valrevia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.valrevia.base.BaseActivity;
import com.valrevia.controller.ServerData;
import com.valrevia.fragment.LoadingDialogFragment;
import com.valrevia.fragment.MessageDialogFragment;
import com.valrevia.imutils.ImageUtil;
import com.valrevia.imutils.StringUtils;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.StorageIntentCenter;
import com.valrevia.view.QRScanView;

public class QRScanActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener,
        View.OnClickListener {
    private QRCodeReaderView mydecoderview;
    private QRScanView scanView;
    /**
     * Set true by the first camera read and reset only in onResume, so the camera path delivers at
     * most one read per resume.
     */
    private boolean scanFinish = false;
    private LinearLayout rvClose;
    private LinearLayout rvPhoto;

    /**
     * Shared by both stages: the handler dismisses it on every message, then creates a new one
     * when a query starts.
     */
    private LoadingDialogFragment loadingDialogFragment;

    /**
     * Message code for decoded text; the server replies use 0 and -1 on the same handler.
     */
    public static final int READ_QR_SUCCESS = 200;

    public static final String SCAN_RESULT = "scan_result";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closing the dialog first means the image-decode dialog is gone before the query
            // dialog opens, and a server reply closes the query dialog.
            if (loadingDialogFragment != null) {
                loadingDialogFragment.dismiss();
                loadingDialogFragment = null;
            }
            switch (msg.what) {
                case READ_QR_SUCCESS://二维码识别成功
                    String phoneNumber = (String) msg.obj;
                    // Covers a camera read whose text is not a phone number and an image that
                    // yielded null; no query is made in either case.
                    if (phoneNumber == null || !StringUtils.isPhoneNumber(phoneNumber)) {
                        Toast.makeText(QRScanActivity.this,R.string.incorrect_phonenumber,Toast.LENGTH_LONG).show();
                    }else{
                        //向服务器查询用户信息
                        loadingDialogFragment = new LoadingDialogFragment();
                        loadingDialogFragment.show(getSupportFragmentManager(), "loading");
                        ServerData.queryUser(phoneNumber, handler);
                    }
                    break;
                // Error reply from queryUser: the preview is restarted and msg.obj is shown in a
                // dialog, with "null" text if obj is null.
                case -1:
                    mydecoderview.getCameraManager().startPreview();
                    MessageDialogFragment dialogFragment = new MessageDialogFragment();
                    dialogFragment.setMessage(msg.obj + "");
                    dialogFragment.show(getSupportFragmentManager(), "msg");
                    break;

                //服务器返回查询结果
                case 0:
                    StorageIntentCenter storageIntentCenter = new StorageIntentCenter();
                    // The server's result object is handed to SearchFriendActivity under its
                    // QUERY_USER key.
                    storageIntentCenter.putExtra(SearchFriendActivity.QUERY_USER, msg.obj);
                    storageIntentCenter.startActivity(QRScanActivity.this, SearchFriendActivity.class);
                    break;
            }
        }
    };

    @Override
    public void initRoot() {
        super.initRoot();
        setContentView(R.layout.activity_scan_qr);
        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);
        rvClose = (LinearLayout) findViewById(R.id.rvClose);
        rvClose.setOnClickListener(this);
        rvPhoto = (LinearLayout) findViewById(R.id.rvPhoto);
        rvPhoto.setOnClickListener(this);
        scanView = (QRScanView) findViewById(R.id.scanView);
    }


    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The library may report the same code repeatedly while it stays in view; this guard turns
        // that into a single message.
        if (!scanFinish) {
            scanFinish = true;
            Message message = new Message();
            message.what = READ_QR_SUCCESS;
            message.obj = text;
            handler.sendMessage(message);
        }
    }

    @Override
    public void cameraNotFound() {

    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here lets a new camera read through after returning from another screen or the
        // image picker.
        scanFinish = false;
        mydecoderview.getCameraManager().startPreview();
        // scanView.start is posted to the decoder view's queue and runs after onResume returns,
        // not inside it.
        mydecoderview.post(new Runnable() {
            @Override
            public void run() {
                scanView.start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera preview and the scan animation while the screen is not in front.
        mydecoderview.getCameraManager().stopPreview();
        scanView.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rvClose:
                finish();
                break;
            case R.id.rvPhoto:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // With RESULT_OK, the picker's data Intent is used directly, and its Uri is resolved
            // to a file path through ImageUtil.getPath.
            final String path = ImageUtil.getPath(this, data.getData());
            loadingDialogFragment = new LoadingDialogFragment();
            loadingDialogFragment.show(getSupportFragmentManager(), "loading");
            // Decoding runs off the main thread. Its result takes the same READ_QR_SUCCESS path as
            // a camera read, but it does not touch scanFinish.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String result = null;
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    result = ImageUtil.scanningImage(bitmap);
                    // The bitmap is recycled as soon as scanning finishes, since only the decoded
                    // text is sent on.
                    if (bitmap != null) bitmap.recycle();
                    Message message = new Message();
                    message.what = READ_QR_SUCCESS;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }.start();
        }
    }
}
