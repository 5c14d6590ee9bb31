// Stand-in for androidx.recyclerview's RecyclerView, which no registry here serves: a ViewGroup
// that holds an adapter, with only the members that this project calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
  public static final int NO_POSITION = -1;

  private Adapter adapter;

  public RecyclerView(Context context) {
    super(context);
  }

  public RecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public Adapter getAdapter() {
    return adapter;
  }

  public void setAdapter(Adapter adapter) {
    this.adapter = adapter;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
  }

  public abstract static class Adapter {
    public abstract int getItemCount();
  }
}
