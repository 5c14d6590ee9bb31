/*
 * A Leanback vertical grid that wraps D-pad selection while looping is on: up on the first item
 * jumps to the last, and down on the last jumps to the first. It also stores a page number that
 * callers set and read.
 */
package br.ralbelio.tfcine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

public class LiveVerticalGridView extends VerticalGridView {
  /**
   * Only stored and returned here; the grid itself never reads it.
   */
  private int page = 0;

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int currentPosition = getSelectedPosition();
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
          if (currentPosition != NO_POSITION) {
            if (getAdapter() != null) {
              int totalItems = getAdapter().getItemCount();
              // With 10 items, up at index 0 selects index 9 and consumes the key so the grid does
              // not also move.
              if (currentPosition == 0 && loop) {
                setSelectedPosition(totalItems - 1);
                return true;
              }
              // Upward moves inside the list are not passed on to the grid
              return false;
            }
          }
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          if (currentPosition != NO_POSITION) {
            if (getAdapter() != null) {
              int totalItems = getAdapter().getItemCount();
              // With 10 items, down at index 9 selects index 0.
              if (currentPosition == totalItems - 1 && loop) {
                setSelectedPosition(0);
                return true;
              }
            }
          }
          break;
      }
    }
    // Reached for key-up events, other keys, no selection (NO_POSITION), no adapter, or looping
    // turned off.
    return super.dispatchKeyEvent(event);
  }

  /**
   * Defaults to true, so wrapping is active unless setLoop(false) is called.
   */
  private boolean loop = true;

  public LiveVerticalGridView(Context context) {
    super(context);
  }

  public LiveVerticalGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public int getPage() {
    return page;
  }

  public void setLoop(boolean loop) {
    this.loop = loop;
  }

  public void setPage(int page) {
    this.page = page;
  }
}
