/*
 * Scans QR codes from the live camera preview. The camera is opened in onResume and released in
 * onPause. The preview starts when both the camera and the preview surface exist, whichever of
 * onResume or surfaceCreated comes second. Every frame is decoded by a shared QRCodeReader until
 * one succeeds. That frame's text is then passed to ClickerWebView, and this screen finishes.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

// QR코드 읽기: 카메라 미리보기의 각 프레임을 QR 리더로 해석하고, 읽히면 웹뷰로 엽니다.
public class ClickerQrRead extends Activity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {

    LCCommon LC = new LCCommon();
    private Camera camera;
    private SurfaceHolder previewHolder;
    /**
     * Reused for every frame, so it is reset after each decode attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Set once a code is read. Frames keep arriving until onPause, and without this flag later
     * frames would start ClickerWebView again.
     */
    private boolean qrFound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LC.MenuSetting(this);
        Main.actList.add(this);
        LC.actLists = Main.actList;

        Button homeBtn = (Button) findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(this);

        SurfaceView preview = (SurfaceView) findViewById(R.id.qrPreview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A failure to open the camera, for example when it is in use, is only logged. The
            // screen then stays without a preview.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // The surface may not exist yet. In that case surfaceCreated starts the preview later.
            if (previewHolder != null) {
                startPreview();
            }
        } catch (RuntimeException e) {
            Log.d("ClickerQrRead", e.toString());
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before release so no frame reaches onPreviewFrame with a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Cleared so surfaceCreated does not start a preview on a released camera.
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(previewHolder);
            camera.startPreview();
        } catch (Exception e) {
            Log.d("ClickerQrRead", e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept for onResume, which needs the holder when the camera opens after the surface.
        previewHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume does not bind the camera to a destroyed surface.
        previewHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (qrFound || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            // Treats the whole preview frame, uncropped and unmirrored, as the luminance plane of
            // the camera's YUV data.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            // decode throws when the frame holds no readable code. Control then skips to the
            // catch, and qrFound stays false.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            qrFound = true;

            Intent intent = new Intent(this, ClickerWebView.class);
            intent.putExtra("searchpoint", LC.ReadingQrcodeType);
            // The decoded text is passed on unchanged; ClickerWebView gets the reading type
            // through "searchpoint".
            intent.putExtra("qrcodeuid", result.getText());
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // 이 프레임에는 QR코드가 없음: 다음 프레임을 기다립니다.
        } finally {
            // Runs after both a hit and a miss, clearing the reader's state before the next frame.
            reader.reset();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.homeBtn) {
            finish();
        }
    }
}
