/*
 * Checks that LiveVerticalGridView wraps its D-pad selection from one end of a five-item list to
 * the other. It also checks that it does not wrap in the other cases: rows in the middle, looping
 * turned off, nothing selected, or no adapter.
 */
package br.ralbelio.tfcine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveVerticalGridViewTest {

  /** A grid of 5 items with the given one selected. */
  private static LiveVerticalGridView grid(int selected) {
    LiveVerticalGridView grid = new LiveVerticalGridView(RuntimeEnvironment.getApplication());
    // Only the item count matters here, so the adapter builds no views.
    grid.setAdapter(new RecyclerView.Adapter() {
      @Override
      public int getItemCount() {
        return 5;
      }
    });
    grid.setSelectedPosition(selected);
    return grid;
  }

  private static boolean press(LiveVerticalGridView grid, int keyCode) {
    return grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
  }

  @Test
  public void wrapsBothWays() {
    LiveVerticalGridView grid = grid(0);
    // Up from the first row wraps to the last row, 4 = 5 − 1, and the key counts as handled.
    assertTrue(press(grid, KeyEvent.KEYCODE_DPAD_UP));
    assertEquals(4, grid.getSelectedPosition());
    // Down from the last row wraps back to 0.
    assertTrue(press(grid, KeyEvent.KEYCODE_DPAD_DOWN));
    assertEquals(0, grid.getSelectedPosition());
  }

  @Test
  public void otherRowsNoLoopNoSelectionOrNoAdapterDoNotWrap() {
    LiveVerticalGridView grid = grid(4);
    // With looping off, down from the last row is expected to leave the selection at 4.
    grid.setLoop(false);
    press(grid, KeyEvent.KEYCODE_DPAD_DOWN);
    assertEquals(4, grid.getSelectedPosition());

    grid = grid(2);
    // From a middle row, up is expected to go unhandled and leave row 2 selected, while down still
    // moves one row.
    assertFalse(press(grid, KeyEvent.KEYCODE_DPAD_UP));
    assertEquals(2, grid.getSelectedPosition());
    assertTrue(press(grid, KeyEvent.KEYCODE_DPAD_DOWN));
    assertEquals(3, grid.getSelectedPosition());

    grid = grid(LiveVerticalGridView.NO_POSITION);
    // NO_POSITION is −1, so one step down lands on row 0 rather than wrapping.
    assertTrue(press(grid, KeyEvent.KEYCODE_DPAD_DOWN));
    assertEquals(0, grid.getSelectedPosition());

    grid = grid(0);
    grid.setAdapter(null);
    // With no adapter there is no item count, so nothing moves and the key is not handled.
    assertFalse(press(grid, KeyEvent.KEYCODE_DPAD_UP));
    assertEquals(0, grid.getSelectedPosition());
  }
}
