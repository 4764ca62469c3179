/*
 * Draws a divider drawable between the items of a RecyclerView, using the current theme's list
 * divider attribute. getItemOffsets reserves a strip the size of the drawable below each item in
 * vertical mode or to its right in horizontal mode. onDraw then paints the drawable into that
 * strip for every child currently laid out. The orientation is set at construction through
 * setOrientation, which accepts only the two public constants.
 */
package com.br.fentenix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

//Classe para adicionar uma linha entre cada item do RecyclerView
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;
    /**
     * A single-entry attribute list, so index 0 of the styled attributes is the theme's
     * listDivider drawable.
     */
    private static final int[] ATTRS = {
            android.R.attr.listDivider
    };
    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // TypedArray instances are pooled, so this one is handed back as soon as the drawable has
        // been read.
        a.recycle();
        setOrientation(orientation);
    }

    //validar a orientação
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin; e.g. a child ending at y=100 with
            // a 4px bottom margin and a 2px divider gets bounds from 104 to 106 across the padded
            // width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same placement on the x axis: the divider sits just past the child's right margin
            // and spans the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

        if (mOrientation == VERTICAL_LIST) {
            //alocar espaço abaixo de cada item
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            //alocar espaço à direita de cada item
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
