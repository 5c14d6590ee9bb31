/*
 * Shows an expiry warning on top of the hosting Activity's content and keeps asking a server for
 * the subscription's expiry date. Calling the instance inflates the overlay, sets up its close
 * button for touch and remote keys, and starts a check that repeats every two seconds on the
 * main-thread Handler. Each check runs its HTTP request on a new thread, turns the returned date
 * into a short day count, and posts the visibility change back to the UI thread. Closing sets
 * jaFechou, so later checks no longer bring the overlay back with a warning, and stop cancels the
 * pending check.
 */
package com.projeto.maxrebrands

import android.content.Context
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import br.ralbelio.tfcine.R
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

class ExpiracaoView(private val ctx: Context) {
    private val handler = Handler()
    private lateinit var checker: Runnable
    /**
     * Set only by the close handlers; once true, invoke returns at once and successful checks hide
     * the overlay instead of showing it.
     */
    private var jaFechou = false

    private var layoutFundo: View? = null
    private var tvTitulo: TextView? = null
    private var tvDescricao: TextView? = null
    private var btnFechar: Button? = null

    private val apiUrl = System.getProperty("expiracao.apiUrl", "https://api.example/api/check_expire.php")
    /**
     * Computed at construction, so ctx must already give access to its content resolver.
     */
    private val macAddress: String = getFormattedMac()

    operator fun invoke() {
        if (jaFechou) return

        // ctx must be an Activity, or this cast throws ClassCastException.
        val root = (ctx as android.app.Activity).findViewById<FrameLayout>(android.R.id.content)
        // Not attached here, so the view gets layout params from root but joins it only at the
        // addView call below.
        layoutFundo = LayoutInflater.from(ctx).inflate(R.layout.expiracao_view, root, false)

        tvTitulo = layoutFundo?.findViewById(R.id.tv_titulo)
        tvDescricao = layoutFundo?.findViewById(R.id.tv_descricao)
        btnFechar = layoutFundo?.findViewById(R.id.btn_fechar)

        btnFechar?.setOnClickListener {
            layoutFundo?.visibility = View.GONE
            jaFechou = true
        }

        // Lets a remote or keyboard close the overlay with Enter or D-pad center on key down;
        // returning true consumes the event.
        btnFechar?.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            ) {
                layoutFundo?.visibility = View.GONE
                jaFechou = true
                true
            } else {
                false
            }
        }

        root.addView(layoutFundo)

        layoutFundo?.isFocusable = true
        layoutFundo?.isFocusableInTouchMode = true
        layoutFundo?.requestFocus()

        btnFechar?.isFocusable = true
        btnFechar?.isFocusableInTouchMode = true
        // Focus is requested on a later main-thread pass, after the button has been added to the
        // hierarchy.
        btnFechar?.postDelayed({ btnFechar?.requestFocus() }, 100)

        startChecking()
    }

    private fun startChecking() {
        // Each call replaces checker, so stop only cancels the most recently scheduled runnable.
        checker = object : Runnable {
            override fun run() {
                checkExpireDate()
                // Rescheduling happens right after the thread starts, not when it ends, so with
                // 4-second timeouts several requests can be in flight at once.
                handler.postDelayed(this, 2000)
            }
        }
        handler.post(checker)
    }

    private fun checkExpireDate() {
        Thread {
            try {
                val url = URL("$apiUrl?mac=$macAddress")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 4000
                conn.readTimeout = 4000
                val reader = BufferedReader(InputStreamReader(conn.inputStream))
                val sb = StringBuilder()
                reader.forEachLine { sb.append(it) }
                reader.close()
                val json = JSONObject(sb.toString())
                // A missing key gives null, which leads to a null message and a hidden overlay.
                val expireDate = json.optString("expire_date", null)
                val msg = getExpireMessage(expireDate)
                (ctx as android.app.Activity).runOnUiThread {
                    // The warning shows only when the expiry is 0 to 3 days away and the user has
                    // not closed it.
                    if (msg != null && !jaFechou) {
                        tvDescricao?.text = "Sua assinatura expira em $msg.\nRenove antes do vencimento!\n\nEntre em contato com o suporte."
                        layoutFundo?.visibility = View.VISIBLE
                    } else {
                        layoutFundo?.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                // Any failure, such as no network, a timeout or a body that is not JSON, shows the
                // error text instead.
                Log.e("ExpiracaoView", e.toString())
                (ctx as android.app.Activity).runOnUiThread {
                    tvDescricao?.text = "Erro ao consultar servidor."
                    layoutFundo?.visibility = View.VISIBLE
                }
            }
        }.start()
    }

    /**
     * Returns null for a null, empty or unparsable date, a past date, or one more than three days
     * ahead.
     */
    private fun getExpireMessage(expireDateStr: String?): String? {
        if (expireDateStr.isNullOrEmpty()) return null
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val expireDate = sdf.parse(expireDateStr) ?: return null
            val today = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            val expire = Calendar.getInstance().apply {
                time = expireDate
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // Both calendars are set to midnight, so the difference counts whole days; an expiry
            // two calendar days after today gives 2 and the text "2 dias".
            val diff = ((expire.timeInMillis - today.timeInMillis) / (1000 * 60 * 60 * 24)).toInt()
            when (diff) {
                0 -> "hoje"
                1 -> "1 dia"
                2 -> "2 dias"
                3 -> "3 dias"
                else -> null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // Formats the first 12 characters of the Android ID as a MAC-style string (AA:BB:...).
    private fun getFormattedMac(): String {
        val androidId = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: "000000000000"
        val macRaw = androidId.take(12)
        val mac = StringBuilder()
        var i = 0
        // Takes two characters per group, so an ID beginning "a1b2c3d4e5f6" becomes
        // "A1:B2:C3:D4:E5:F6".
        while (i < macRaw.length) {
            if (i > 0) mac.append(":")
            mac.append(macRaw.substring(i, i + 2))
            i += 2
        }
        return mac.toString().uppercase(Locale.ROOT)
    }

    fun stop() {
        handler.removeCallbacks(checker)
    }
}
