package com.quaberix.msgframework.ui.main;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.UUID;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest {

    /** A camera preview frame (NV21, the sensor's size) with the QR code of text in its middle on white paper. */
    static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height, side = Math.min(w, h) / 3;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 200);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (code.get(x, y)) nv21[(h - side) / 2 * w + y * w + (w - side) / 2 + x] = 20;
        return nv21;
    }

    /** The camera the scanner opened (other than old) once its preview shows on the laid-out screen. */
    static Camera cameraShowing(QRScannerActivity qr, ZXingScannerView scanner, Camera old) throws Exception {
        // the camera opens on the scanner's thread; its preview joins the screen on the main thread
        Camera[] camera = new Camera[1];
        TestSupport.waitFor(() -> (camera[0] = ReflectionHelpers.getField(scanner, "mCamera")) != null && camera[0] != old);
        View root = qr.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // the preview surface comes up (what surfaceChanged does once the system has a surface)
        CameraPreview preview = ReflectionHelpers.getField(scanner, "mPreview");
        preview.surfaceCreated(preview.getHolder());
        preview.showCameraPreview();
        assertTrue(shadowOf(camera[0]).isPreviewing());
        return camera[0];
    }

    /** The settings tab's QR login: the camera sees the browser's code, and abb tells the server who scanned it. */
    @Test
    public void scannedBrowserCode_postsAbbAndCloses() throws Exception {
        MainActivity main = MainActivityTest.openMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo(); // the phone's back camera, mounted sideways as usual
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        MainActivityTest.tab(main, R.id.navigation_profile);
        main.findViewById(R.id.tv_qr_scanner).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), intent.getComponent().getClassName());
        QRScannerActivity qr = Robolectric.buildActivity(QRScannerActivity.class, intent).setup().get();

        ZXingScannerView scanner = qr.findViewById(R.id.scanner);
        Camera camera = cameraShowing(qr, scanner, null);
        // a code that is not the browser's: the scanner starts over
        shadowOf(camera).invokePreviewCallback(frame(camera, "https://example.com/menu"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(qr.isFinishing());
        camera = cameraShowing(qr, scanner, camera);

        String browserUUID = UUID.randomUUID().toString(), qrUUID = UUID.randomUUID().toString();
        shadowOf(camera).invokePreviewCallback(frame(camera, browserUUID + "|" + qrUUID));
        TestSupport.waitFor(qr::isFinishing);
        JsonObject login = Store.get().browserLogins.get(qrUUID);
        assertEquals(AYSE, login.get("UserID").getAsString());
        assertEquals(browserUUID, login.get("BrowserUUID").getAsString());
    }

    /** No stored JWT and no network to fetch one: the scan tells so and closes. */
    @Test
    public void scannedWithoutTokenOffline_toastAndCloses() throws Exception {
        MessagingTestSupport.login(AYSE);
        MessageApplication.jwtToken = "";
        QRScannerActivity qr = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        qr.handleResult(new Result(UUID.randomUUID() + "|" + UUID.randomUUID(), null, null, BarcodeFormat.QR_CODE));
        TestSupport.waitFor(qr::isFinishing);
        assertEquals("Beklenmeyen bir hata oluştu, lütfen daha sonra tekrar deneyiniz.", ShadowToast.getTextOfLatestToast());
    }
}
