/*
 * Shows a QR code that encodes a colon-separated, MAC-style ID built from the device's Android ID,
 * and polls an HTTP endpoint with that ID. When the JSON reply has exists true, it launches the
 * app's start activity and ends the process. Construction builds the ID and starts polling.
 * onSizeChanged renders the QR bitmap at the view's size, and onDraw scales and centers it. Ticks
 * are scheduled on a Handler bound to the constructing thread's Looper, but each network check
 * runs on its own new thread.
 */
package com.projeto.maxrebrands;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class QRCodeView extends View {

    private String qrContent;
    private String macLikeId;
    private Bitmap qrBitmap;
    private Handler handler = new Handler();

    /**
     * The endpoint can be replaced through the qrcode.checkUrl system property; otherwise the
     * built-in address is used.
     */
    private final String checkUrl = System.getProperty("qrcode.checkUrl", "https://device-check.example/api/check_mac.php");

    public QRCodeView(Context context) {
        super(context);
        init(context);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Gera o MAC-like único
        macLikeId = generateMacLikeId(context);
        // The QR payload is exactly the generated ID, the same value sent to the server.
        qrContent = macLikeId;

        // Inicia verificação periódica
        startCheckingLoop(context);
    }

    private void startCheckingLoop(Context context) {
        // The first check runs after 2000 ms. The runnable then reposts itself, so checks repeat
        // every two seconds for as long as the process lives, because nothing here stops them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMacAddress(context);
                handler.postDelayed(this, 2000); // 2 segundos
            }
        }, 2000);
    }

    private void checkMacAddress(Context context) {
        new Thread(() -> {
            try {
                // The ID is sent as the mac query parameter.
                URL url = new URL(checkUrl + "?mac=" + macLikeId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(4000);
                conn.setReadTimeout(4000);

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();

                JSONObject response = new JSONObject(sb.toString());
                // A missing exists key or a non-boolean value counts as false, so polling simply
                // continues.
                boolean exists = response.optBoolean("exists", false);

                if (exists) {
                    restartApp(context);
                }

            } catch (Exception e) {
                // Network, HTTP or JSON failures are only logged, and the next tick tries again.
                Log.e("QRCodeView", "Erro na verificação: " + e.getMessage());
            }
        }).start();
    }

    private void restartApp(Context context) {
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Exit runs even when no launch intent exists, so the process ends in both cases.
        System.exit(0);
    }

    private String generateMacLikeId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ID, or one equal to this fixed value, is replaced by 32 random hex digits, so
            // that device gets a new ID on each construction.
            if (androidId == null || androidId.equals("9774d56d682e549c")) {
                androidId = UUID.randomUUID().toString().replace("-", "");
            }
            // Only hex digits are kept, in upper case. Only the first 12 are used later.
            String cleanId = androidId.replaceAll("[^A-Fa-f0-9]", "").toUpperCase(Locale.ROOT);
            if (cleanId.length() < 12) {
                // For example, ab12 becomes AB1200000000.
                cleanId = (cleanId + "000000000000").substring(0, 12);
            }
            StringBuilder mac = new StringBuilder();
            // Pairs are joined with colons, so AB1200000000 becomes AB:12:00:00:00:00.
            for (int i = 0; i < 12; i += 2) {
                mac.append(cleanId.charAt(i)).append(cleanId.charAt(i + 1));
                if (i < 10) mac.append(":");
            }
            return mac.toString();
        } catch (Exception e) {
            return "00:00:00:00:00:00";
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size would make encoding pointless, so no bitmap is rendered until the view has
        // real dimensions.
        if (w > 0 && h > 0) {
            generateQRCode(qrContent, w, h);
        }
    }

    private void generateQRCode(String content, int width, int height) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // The QR code is square, so a 800x600 view yields a 600x600 matrix.
            int qrSize = Math.min(width, height);
            if (qrSize <= 0) qrSize = 1;
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, qrSize, qrSize);
            Bitmap bmp = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.RGB_565);
            for (int x = 0; x < qrSize; x++) {
                for (int y = 0; y < qrSize; y++) {
                    // Every pixel is set one by one from the matrix, black for set modules and
                    // white otherwise.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            qrBitmap = bmp;
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the bitmap is cleared, so onDraw shows nothing.
            qrBitmap = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (qrBitmap != null) {
            float scaleX = (float) getWidth() / qrBitmap.getWidth();
            float scaleY = (float) getHeight() / qrBitmap.getHeight();
            // The smaller ratio keeps the square inside the view. With a 800x600 view and a 600 px
            // bitmap, scale is 1, dx is 100 and dy is 0, which centers it horizontally.
            float scale = Math.min(scaleX, scaleY);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            float dx = (getWidth() - qrBitmap.getWidth() * scale) / 2;
            float dy = (getHeight() - qrBitmap.getHeight() * scale) / 2;
            matrix.postTranslate(dx, dy);
            canvas.drawBitmap(qrBitmap, matrix, null);
        }
    }
}
