/*
 * Draws divider lines between RecyclerView items in a linear list. The constructor takes the
 * drawable from the theme's listDivider attribute, and getItemOffsets reserves room under each
 * item. onDraw paints a strip of dividerHeight pixels after each visible child, below it in
 * vertical mode or to its right in horizontal mode.
 */
package com.qihoo.dr.community.v2.service.citypicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * 使用系统默认属性区域
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * 默认分隔线高度
     */
    private int dividerHeight = 2;
    /**
     * 分隔线
     */
    private Drawable divider;
    /**
     * 分隔线画笔
     */
    private Paint dividerPaint;
    /**
     * 列表方向
     */
    private int orientation = LinearLayoutManager.VERTICAL;
    /**
     * 末尾是否显示分割线
     */
    private boolean showLastDivider = true;

    /**
     * 默认画分割线
     *
     * @param context     上下文环境
     * @param orientation 列表方向（LinearLayoutManager.HORIZONTAL或者LinearLayoutManager.VERTICAL）
     */
    public ListDividerDecoration(Context context, int orientation, boolean showLastDivider) {
        // Any value other than the two LinearLayoutManager constants is rejected up front, so
        // onDraw only needs to test for VERTICAL.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        this.showLastDivider = showLastDivider;
        // The TypedArray is recycled right after reading. If the theme sets no listDivider,
        // divider stays null and the drawable branch in the draw methods is skipped.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bounds set by super are overwritten next: every item gets dividerHeight (2 px) of
        // space below it, whatever the orientation.
        super.getItemOffsets(outRect, view, parent, state);
        //设置间隔
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        //根据方向画分隔线
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 绘制纵向排列分割线
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // The divider spans the list's inner width, from the left padding to the measured width
        // minus the right padding.
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Only attached children are visited, so the last one is the last visible item; with 5
        // children and showLastDivider false, 4 dividers are drawn.
        for (int i = 0; i < (showLastDivider ? childCount : childCount - 1); i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts the strip at the child's bottom edge plus its bottom margin, using the
            // child's laid-out position.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            //画分隔线
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * 绘制横向排列分割线
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        // Horizontal mode draws after every visible child; showLastDivider is not read here. The
        // strip is dividerHeight wide and as tall as the padded list.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            //画分隔线
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

}
