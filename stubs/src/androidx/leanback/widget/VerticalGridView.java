// Stand-in for androidx.leanback's VerticalGridView, which no registry here serves: a list that
// keeps a selected position (NO_POSITION while none) and moves it with the D-pad, one item a key press.
package androidx.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalGridView extends RecyclerView {
  private int selectedPosition = NO_POSITION;

  public VerticalGridView(Context context) {
    super(context);
  }

  public VerticalGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  public void setSelectedPosition(int position) {
    selectedPosition = position;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int step = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? 1
        : event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? -1 : 0;
    int next = selectedPosition + step;
    if (event.getAction() == KeyEvent.ACTION_DOWN && step != 0 && getAdapter() != null
        && next >= 0 && next < getAdapter().getItemCount()) {
      selectedPosition = next;
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
}
