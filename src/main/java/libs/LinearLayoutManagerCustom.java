package libs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list that does not scroll by itself, so that it scrolls with the page around it.
 */
public class LinearLayoutManagerCustom extends LinearLayoutManager {
  public LinearLayoutManagerCustom(Context context) {
    super(context);
  }

  @Override
  public boolean canScrollVertically() {
    return false;
  }
}
