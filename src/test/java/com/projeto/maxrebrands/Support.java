/*
 * Shared test helpers. A local HTTP server records every query and replies with one settable body;
 * runUiPost waits for a background result to be posted to the main looper; decode reads a QR code
 * out of a bitmap. The server's handler runs on the server's own threads, so its state is shared
 * with the test thread.
 */
package com.projeto.maxrebrands;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** The tests' own HTTP server on 127.0.0.1, which records each query and gives one answer. */
final class Support {
  final HttpServer server;
  /**
   * Filled on the server's threads and drained by the test thread, so a blocking queue hands
   * queries across.
   */
  final BlockingQueue<String> queries = new LinkedBlockingQueue<>();
  /**
   * Volatile, so that a new answer set by the test is seen by the next request the handler serves.
   */
  volatile String answer = "{}";

  Support() throws IOException {
    // Port 0 takes any free port; url() reads back the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // A request with no query string is recorded with "?null".
      queries.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
      byte[] body = answer.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
  }

  String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  String nextQuery() throws InterruptedException {
    // The wait is up to 5 s, after which the test fails with the message below.
    String query = queries.poll(5, TimeUnit.SECONDS);
    assertNotNull("no request reached the server", query);
    return query;
  }

  /** Waits until a view's network thread posts to the main looper, then runs what it posted. */
  static void runUiPost() throws InterruptedException {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // The loop waits up to 100 × 50 ms = 5 s for something to be posted. If nothing arrives,
    // idle() below runs nothing and the caller's checks decide.
    for (int i = 0; i < 100 && looper.isIdle(); i++) {
      Thread.sleep(50);
    }
    looper.idle();
  }

  /** Reads the QR code in a bitmap; transparent pixels count as white. */
  static String decode(Bitmap bitmap) throws Exception {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    int[] pixels = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    for (int i = 0; i < pixels.length; i++) {
      // Transparent pixels are 0, which the reader would treat as black, so they become white to
      // give the code its light quiet zone.
      if (pixels[i] == 0) pixels[i] = Color.WHITE;
    }
    // QRCodeReader throws if the bitmap holds no readable code.
    return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
        new RGBLuminanceSource(w, h, pixels)))).getText();
  }
}
