package com.qihoo.dr.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.GridView;

public class ItemSizeUtils {

    public static class ItemSize {
        public int itemWidth;
        public int itemHeight;

        /**
         * Compute the item height from the item width.
         * You should previously set the item width.<br>
         * {@link #itemWidth}
         *
         * @param s width / height
         */
        public void computeHeight(float s) {
            // s is width / height. Width 300 with s 1.5 gives height 200. s of zero or less yields
            // a square, and the result is truncated.
            if (s > 0) {
                itemHeight = (int) (itemWidth / s);
            } else {
                itemHeight = itemWidth;
            }
        }

        /**
         * Compute the item size from the screen size.
         *
         * @param context The activity context.
         * @param totalMarginDip The margin sum for all items.
         * @param nLineNum The line num per row or column.
         *                 Specifies the number of rows or columns to display.
         * @param s width / height
         */
        public void computeWidthFromScreen(Context context, int totalMarginDip, int nLineNum, float s) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // totalMarginDip is subtracted from the pixel width as given, without dip conversion.
            // nLineNum must be positive. Example: 1080 px, margin 30, 3 per line gives 350.
            itemWidth = (int) (1.0f * (dm.widthPixels - totalMarginDip) / nLineNum);
            computeHeight(s);
        }

        @Override
        public String toString() {
            return "ItemSize{" +
                    "mItemWidth=" + itemWidth +
                    ", mItemHeight=" + itemHeight +
                    '}';
        }
    }

    /**
     * Compute the item size from the grid view.
     *
     * @param gl The grid view.
     * @param nHorizontalSpacingDip dip of the horizontal spacing.
     *                           Only used below API level 16; otherwise {@link GridView#getHorizontalSpacing()} is used.
     * @param s width / height
     */
    public static ItemSize computeGridItemSize(GridView gl, int nHorizontalSpacingDip, float s) {
        ItemSize ret = new ItemSize();

        //1、计算图片宽
        int nParentWidth = gl.getMeasuredWidth();
        AppLog.warn("ItemSizeUtils", "getGridViewItemSize nParentWidth = " + nParentWidth + " horizontalSpacingDip = " + nHorizontalSpacingDip+" s = "+s);
        // The measured width is 0 before the first layout pass. In that case the width is
        // estimated from the screen, minus this view's padding and margins.
        if (nParentWidth <= 0) {
            //若GridView没有计算宽度，则使用屏幕宽度减去内边距和外边距
            int marginLeft = 0;
            int marginRight = 0;
            if (gl.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                marginLeft = ((ViewGroup.MarginLayoutParams) gl.getLayoutParams()).leftMargin;
                marginRight = ((ViewGroup.MarginLayoutParams) gl.getLayoutParams()).rightMargin;
            }
            AppLog.warn("ItemSizeUtils", "getGridViewItemSize marginLeft = " + marginLeft+" marginRight = " + marginRight);
            DisplayMetrics dm = gl.getContext().getResources().getDisplayMetrics();
            int paddingLeft = gl.getPaddingLeft();
            int paddingRight = gl.getPaddingRight();
            nParentWidth = dm.widthPixels - paddingLeft - paddingRight - marginLeft - marginRight;
            AppLog.warn("ItemSizeUtils", "getGridViewItemSize nParentWidth = " + nParentWidth + " displayMetrics.widthPixels = " + dm.widthPixels + " paddingLeft = " + paddingLeft + " paddingRight = " + paddingRight);
        }
        int lineNum = gl.getNumColumns();
        int horizontalSpacing;
        // getHorizontalSpacing() exists only from API 16. Below that, the caller's dip value is
        // converted to pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            horizontalSpacing = gl.getHorizontalSpacing();
        } else {
            horizontalSpacing = (int) DensityUtils.dp2px(gl.getContext(), nHorizontalSpacingDip);
        }
        // (parentWidth - horizontalSpacing * (lineNum - 1)) / lineNum;
        int nWidth = (nParentWidth - horizontalSpacing * (lineNum - 1)) / lineNum;
        AppLog.warn("ItemSizeUtils", "getGridViewItemSize lineNum = " + lineNum + " horizontalSpacing = " + horizontalSpacing+" nWidth = " + nWidth);

        //2、计算图片高
        ret.itemWidth = nWidth;
        ret.computeHeight(s);

        AppLog.warn("ItemSizeUtils", "getGridViewItemSize ret.mItemWidth = " + ret.itemWidth + " ret.mItemHeight = " + ret.itemHeight);
        return ret;
    }

}
