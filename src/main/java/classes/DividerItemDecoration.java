/*
 * Reads the theme's listDivider drawable once and, on each draw pass, paints it across the list's
 * inner width just below every visible child.
 */
package classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider below each row of a vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
  private Drawable mDivider;

  public DividerItemDecoration(Context context) {
    TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
    mDivider = attributes.getDrawable(0);
    attributes.recycle();
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    if (mDivider == null) {
      return;
    }
    int left  = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The divider starts below the child's bottom margin: with bottom 120, margin 8 and
      // intrinsic height 2, it fills pixels 128 to 130. No item offset is reserved for it, so it
      // draws over whatever lies there.
      int top = child.getBottom() + params.bottomMargin;
      mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
      mDivider.draw(c);
    }
  }
}
