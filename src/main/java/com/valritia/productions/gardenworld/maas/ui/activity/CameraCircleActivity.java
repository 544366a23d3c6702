/*
 * Shows a circular camera preview, takes a photo, saves it as a JPEG and returns its path to the
 * caller. initViews checks the camera permission and either marks it as granted or requests it.
 * startCamera, run from onResume or after a runtime grant, builds a CameraPreview for the chosen
 * camera id and installs a listener that writes each capture to a new, randomly named file. The OK
 * button returns that file path together with an image type one higher than the one received, and
 * switching cameras tears down and rebuilds the preview.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.camera.CameraListener;
import com.valritia.productions.gardenworld.maas.ui.view.camera.CameraPreview;
import com.valritia.productions.gardenworld.maas.ui.view.camera.CircleCameraLayout;
import com.valritia.productions.gardenworld.maas.ui.view.camera.CircleCameraUtil;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 圆形界面的相机, 调用前判断相机权限
 *
 */
public class CameraCircleActivity extends BaseActivity implements View.OnClickListener {

    private CircleCameraLayout rootLayout;
    private CameraPreview cameraPreview;
    private ImageView imageView;
    private static final int PERMISSION_REQUEST_CODE = 10;
    private File file;
    /**
     * file is the path of the last saved capture. It stays null until a capture is written and is
     * reset to null if writing fails; OK then finishes without a result.
     */
    private String temName;

    private int cameraIdFront = 1; // 前置摄像头默认id即1，后置默认摄像头id即0
    private int cameraIdBack = 0;
    /**
     * The camera in use, starting with the front one; switchover toggles it between the two ids
     * above.
     */
    private int cameraId = 1;

    private boolean hasPermission;
    private String[] permission = new String[]{Manifest.permission.CAMERA};

    /**
     * Set after the first start from onResume; startCamera reads it to decide whether to call
     * rootLayout.startView.
     */
    private boolean resume = false;

    public CameraCircleActivity() {
        super(R.layout.activity_circle_camera);
    }

    @Override
    protected void initViews() {

        findViewById(R.id.bt_take_photo).setOnClickListener(this);
        findViewById(R.id.bt_re_take_photo).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.switchover).setOnClickListener(this);

        rootLayout = findViewById(R.id.rootLayout);
        imageView = findViewById(R.id.image);

        // If the permission is already granted, hasPermission is set so that onResume starts the
        // camera. Otherwise the start waits for onRequestPermissionsResult.
        if (CircleCameraUtil.checkPermissionGranted(this, permission)) {
            hasPermission = true;
        } else {
            ActivityCompat.requestPermissions(this, permission, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasPermission) {
            startCamera();
            resume = true;
        }
    }

    /**
     * Releases any previous preview first, then replaces the layout's content with a new preview
     * for cameraId.
     */
    private void startCamera() {
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
        }

        cameraPreview = new CameraPreview(this, cameraId);
        Log.e("camera", "startCamera: cameraId " + cameraId);
        rootLayout.removeAllViews();
        rootLayout.setCameraPreview(cameraPreview);

        // startView is skipped only on the first start from onResume with the permission granted
        // up front: there hasPermission is true and resume is still false, because onResume sets
        // resume after this call. Later starts and starts after a runtime grant call startView.
        if (!hasPermission || resume) rootLayout.startView();

        cameraPreview.setCameraListener(new CameraListener() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    CommonTools.showShortToastString(baseApplication, "拍照成功");
                    // A fresh UUID name per capture means an earlier capture's file is not
                    // overwritten; file points only at the newest one.
                    temName = UUID.randomUUID().toString() + ".jpg";
                    // file is set before writing and cleared again if the write below fails.
                    file = new File(Constants.CAMERAIMG, temName);
                    if (file.exists()) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    FileOutputStream fos = null;
                    try {
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        // Quality 100 writes the JPEG at maximum quality. The stream is closed
                        // here and closed again in finally, where an error from the second close
                        // is ignored.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        file = null;
                        Toast.makeText(baseApplication, "拍照失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } else {
                    Toast.makeText(baseApplication, "拍照失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The buttons do nothing until a preview exists, that is, before the camera has been
        // started.
        if (cameraPreview == null) return;

        int id = v.getId();
        if (id == R.id.bt_take_photo) {
            cameraPreview.captureImage();
        } else if (id == R.id.bt_re_take_photo) {
            cameraPreview.startPreview();
        } else if (id == R.id.btnOk) {
            // With no saved photo the activity finishes without setResult, so the caller gets the
            // default canceled result.
            if (file == null) {
                finish();
                return;
            }
            Intent data = new Intent();
            data.putExtra("file", file.toString());
            // The caller must pass imageType as a decimal string, and it is returned incremented:
            // "2" comes back as "3". parseInt throws on a missing or non-numeric value.
            data.putExtra("imgType", (Integer.parseInt(getIntent().getStringExtra("imageType"))+1) + "");
            Log.d("camera", "onClick: file " + file.toString());
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.switchover) {
            // Toggles 1 to 0 or 0 to 1, then rebuilds the preview for that camera.
            cameraId = cameraId == cameraIdFront ? cameraIdBack : cameraIdFront;
            startCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera and the layout's resources when the screen is destroyed.
        if (cameraPreview != null) cameraPreview.releaseCamera();
        rootLayout.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request counts as granted only if every entry in grantResults is granted.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean granted = true;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            if (granted) { // 申请权限成功
                startCamera();
            } else { // 权限被拒绝
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("拍照需要允许权限, 是否再次开启?")
                        .setTitle("提示")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Asks again for the same permissions that were just denied; the
                                // answer comes back to this method.
                                ActivityCompat.requestPermissions(CameraCircleActivity.this,
                                        permissions, PERMISSION_REQUEST_CODE);

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Declining closes the screen without a result.
                                CameraCircleActivity.this.finish();
                            }
                        });
                builder.create().show();
            }
        }
    }

    public void onBackBtn(View v) {
        finish();
    }


    @Override
    protected void initEvents() {

    }

}
