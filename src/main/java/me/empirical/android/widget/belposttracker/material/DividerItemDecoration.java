/*
 * Draws a divider after each child of a RecyclerView, using the drawable the current theme
 * supplies as listDivider. getItemOffsets reserves a gap for it, below each item in vertical mode
 * or to the right in horizontal mode, sized by the drawable's intrinsic height or width. onDraw
 * then paints the drawable into exactly that gap. Both methods read the orientation that
 * setOrientation validated, so the reserved space and the drawn divider stay in step.
 */
package me.empirical.android.widget.belposttracker.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	
	/**
	 * Single-attribute lookup, so index 0 of the TypedArray read in the constructor is
	 * listDivider.
	 */
	private static final int[] ATTRS = new int[]{
        android.R.attr.listDivider
    };
	private Drawable divider;
	private int orientation;
	
	public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
        // A TypedArray comes from a shared pool and must be recycled once the drawable has been
        // taken out of it.
        a.recycle();
        setOrientation(orientation);
    }
	
	public void setOrientation(int orientation) {
        // Only LinearLayoutManager's two constants are accepted; any other value throws and leaves
        // the previous orientation in place.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
	
	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
	}
	
	public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's bottom margin; for example, a bottom of
            // 200, a margin of 8 and a 2px drawable give bounds 208 to 210, inside the space
            // getItemOffsets reserved.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
	
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same layout as the vertical case turned sideways: the divider spans the padded
            // height and sits right of the child's right margin.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
