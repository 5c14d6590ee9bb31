/*
 * Drives ExpiracaoView against a local HTTP server that answers with an expiry date a set number
 * of days ahead. The tests check the query sent, and whether the overlay is shown and with which
 * text. Each poll is posted on the main looper, does its network call off that thread, and posts
 * the result back, so each check first idles the looper and then waits for that post. A fresh
 * server and system property are set up before each test.
 */
package com.projeto.maxrebrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import br.ralbelio.tfcine.R;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExpiracaoViewTest {
  /**
   * The main looper's shadow lets the test advance the clock to fire the overlay's delayed polls.
   */
  private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
  private Support server;
  private Activity activity;
  private ExpiracaoView overlay;

  @Before
  public void startServer() throws Exception {
    server = new Support();
    // The property must be set before the overlay is built, so that it sends its queries to this
    // server.
    System.setProperty("expiracao.apiUrl", server.url("/api/check_expire.php"));
  }

  @After
  public void stopServer() {
    server.server.stop(0);
  }

  /** Adds the overlay to a new activity, with the server's date that many days ahead. */
  private TextView show(int daysAhead) throws Exception {
    // LocalDate prints as yyyy-MM-dd, e.g. "2024-05-03" style dates.
    server.answer = "{\"expire_date\":\"" + LocalDate.now().plusDays(daysAhead) + "\"}";
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
        "abcdef1234567890");
    overlay = new ExpiracaoView(activity);
    // invoke() starts the checks, idle() runs the first poll, and runUiPost waits for its result
    // to reach the UI.
    overlay.invoke();
    looper.idle();
    Support.runUiPost();
    return activity.findViewById(R.id.tv_descricao);
  }

  private static int overlayVisibility(TextView descricao) {
    // The description sits directly inside the overlay, so its parent's visibility is the
    // overlay's.
    return ((View) descricao.getParent()).getVisibility();
  }

  private void nextPoll() throws Exception {
    // Two seconds of looper time fire the next poll.
    looper.idleFor(Duration.ofSeconds(2));
    Support.runUiPost();
  }

  @Test
  public void warnsTwoDaysAhead() throws Exception {
    TextView descricao = show(2);
    // The ANDROID_ID abcdef1234567890 is expected to go out as its first twelve hex digits,
    // upper-cased and paired with colons.
    assertEquals("/api/check_expire.php?mac=AB:CD:EF:12:34:56", server.nextQuery());
    assertEquals(View.VISIBLE, overlayVisibility(descricao));
    assertEquals("Sua assinatura expira em 2 dias.", descricao.getText().toString().split("\n")[0]);
  }

  @Test
  public void hidesBeyondThreeDaysAndShowsErrorWhenServerFails() throws Exception {
    TextView descricao = show(10);
    // Ten days ahead is beyond the warning window, so the overlay stays hidden.
    assertEquals(View.GONE, overlayVisibility(descricao));
    server.server.stop(0);
    // With the server gone, the next poll fails, and the overlay reappears with the error text.
    nextPoll();
    assertEquals(View.VISIBLE, overlayVisibility(descricao));
    assertEquals("Erro ao consultar servidor.", descricao.getText().toString());
  }

  @Test
  public void fecharHidesForGoodAndStopEndsPolling() throws Exception {
    TextView descricao = show(2);
    activity.findViewById(R.id.btn_fechar).performClick();
    assertEquals(View.GONE, overlayVisibility(descricao));
    // Closing is expected to survive a later poll that would otherwise show the warning again.
    nextPoll();
    assertEquals(View.GONE, overlayVisibility(descricao));

    server.queries.clear();
    overlay.stop();
    // Four seconds cover two polling intervals, and the 500 ms wait allows for a request that is
    // already under way.
    looper.idleFor(Duration.ofSeconds(4));
    assertNull(server.queries.poll(500, TimeUnit.MILLISECONDS));

    descricao = show(2);
    activity.findViewById(R.id.btn_fechar)
        .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertEquals(View.GONE, overlayVisibility(descricao));
  }
}
