/*
 * Shows a QR code that encodes an identifier for the device. onCreate inflates the layout, picks
 * the identifier with getDeviceUniqueId, and uses ZXing to draw it into the ImageView pixel by
 * pixel. The identifier is the Android ID if usable, else the Wi-Fi MAC on versions below Q, else
 * a random UUID, so the last fallback changes on every launch.
 */
package com.projeto.maxrebrands

import android.graphics.Bitmap
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.util.UUID

class QRCodeWebViewActivity : AppCompatActivity() {

    private lateinit var qrCodeImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_webview)

        qrCodeImage = findViewById(R.id.qrCodeImage)

        val deviceId = getDeviceUniqueId()

        generateQRCode(deviceId)
    }

    private fun generateQRCode(text: String) {
        val writer = QRCodeWriter()
        try {
            // Asks for a 512x512 matrix, and the loops below use the size the matrix reports back.
            val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, 512, 512)
            val width = bitMatrix.width
            val height = bitMatrix.height
            // RGB_565 is enough because only black and white pixels are written.
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }
            qrCodeImage.setImageBitmap(bmp)
        } catch (e: Exception) {
            // If encoding fails, the error is printed and the ImageView stays empty.
            e.printStackTrace()
        }
    }

    private fun getDeviceUniqueId(): String {
        return try {
            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val mac = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) getMacAddress() else null
            val idCandidate = when {
                // A null or empty ID, or this one fixed value, counts as unusable.
                androidId.isNullOrEmpty() || androidId == "9774d56d682e549c" -> null
                else -> androidId
            }
            // Falls back in order: Android ID, then MAC, then a new UUID. An exception anywhere
            // returns an ERR_ value built from the current time.
            idCandidate ?: mac ?: "UUID_${UUID.randomUUID()}"
        } catch (e: Exception) {
            "ERR_${System.currentTimeMillis()}"
        }
    }

    private fun getMacAddress(): String? = try {
        val wm = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // Treats this exact address as no MAC, and any exception while reading it also gives null.
        wm.connectionInfo.macAddress.takeIf { it != "02:00:00:00:00:00" }
    } catch (_: Exception) { null }
}
