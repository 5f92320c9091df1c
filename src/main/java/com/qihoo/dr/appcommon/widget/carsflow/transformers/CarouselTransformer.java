package com.qihoo.dr.appcommon.widget.carsflow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.qihoo.dr.appcommon.widget.carsflow.OrientedViewPager;

/**
 * ViewPager page transformer that stacks pages. For each visible page:
 * - change the scale of the view
 * - change the alpha of the view
 * - change the position of the view
 */
public class CarouselTransformer implements ViewPager.PageTransformer {

    // helpers

    private LinearMapper scaleCurve;

    private Interpolator accelerator;

    private Interpolator decelerator;

    // settings by user

    private float scaleStep;

    private float alphaStep;

    private float baseScale;

    private int pageCount;

    private float overlap;

    private StackGravity gravity;

    private CarouselOrientation orientation;

    // calculated real offsets for each page

    private float startOffset;

    private float endOffset;

    private float pageOffset;

    // states

    private boolean initialized = false;

    /* * Constructor
     *
     * @param pageCount     - number of all the pages (visible ones and additinal that get revealed on sliding)
     * @param baseScale     - scale of the current page. The value is from interval ( 0 , 1 ]
     * @param topStackScale - scale of the last page from the stack(the least visible & interesting). The value is from interval ( 0 , baseScale ]
     * @param overlap       - factor defining how much should the consecutive pages overlap with each other. The value is from interval [ 0 , 1 ]
     * @param gravity       - where do we stack the pages
     */
    public CarouselTransformer(int pageCount, CarouselOrientation orientation, float baseScale,
                               float topStackScale, float overlap, StackGravity gravity) {

        validateParams(baseScale, topStackScale, overlap);

        this.pageCount = pageCount;
        // Each step back in the stack loses a 1/(pageCount+1) share of opacity: with pageCount 3
        // the step is 0.25, so position -2 gives alpha 0.5.
        this.alphaStep = 1f / (this.pageCount + 1);
        this.baseScale = baseScale;
        // Scale falls linearly from baseScale to topStackScale over pageCount steps: with base
        // 0.9, top 0.6 and count 3 the step is 0.1, so position -3 gives 0.6.
        this.scaleStep = (this.baseScale - topStackScale) / this.pageCount;
        this.overlap = overlap;
        this.orientation = orientation;
        this.gravity = gravity;

        // The decelerator makes the leaving page shrink fast at first; the accelerator makes its
        // rotation start slowly and speed up.
        decelerator = new DecelerateInterpolator(1.3f);
        accelerator = new AccelerateInterpolator(0.6f);
        // Maps [0, 1] to [0, baseScale], so at position 1 the whole baseScale is subtracted and
        // the page collapses to zero.
        scaleCurve = new LinearMapper(0f, 1f, 0f, this.baseScale);
    }

    @Override
    public void transformPage(View page, float position) {
        int dimension = 0;
        switch (orientation) {
            case VERTICAL:
                dimension = page.getHeight();
                break;
            case HORIZONTAL:
                dimension = page.getWidth();
                break;
        }

        // Offsets are computed once from the size of the first page seen; later size changes keep
        // the old offsets.
        if (!initialized) {
            initialized = true;
            computeOffsets(dimension);
        }

        // Pivot and rotation are reset on every call because the leaving-page branch below changes
        // both, and a page can come back into the stack.
        switch (orientation) {
            case VERTICAL:
                // reset normal values
                page.setRotationX(0f);
                // set pivot to point of interest
                page.setPivotY(dimension / 2f);
                page.setPivotX(page.getWidth() / 2f);
                break;
            case HORIZONTAL:
                // reset normal values
                page.setRotationY(0f);
                // set pivot to point of interest
                page.setPivotX(dimension / 2f);
                page.setPivotY(page.getHeight() / 2f);
                break;
        }

        // With pageCount 3, alpha already reaches 0 at position -4 (0.25 * -4 + 1), so pages
        // further back are simply hidden.
        if (position < -pageCount - 1) { // a page way back in the stacking order
            page.setAlpha(0);
        } else if (position <= 0) { // top page
            float scale = baseScale + scaleStep * position;
            // Cancels the pager's own shift of one dimension per position, so stacked pages stay
            // over the current page instead of sliding off.
            float recessSpace = -position * dimension;
            float overlapRecess = computeTranslation(position, scale, dimension);

            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(alphaStep * position + 1f);

            switch (orientation) {
                case VERTICAL:
                    page.setTranslationY(recessSpace + overlapRecess);
                    break;
                case HORIZONTAL:
                    page.setTranslationX(recessSpace + overlapRecess);
                    break;
            }
        } else if (position <= 1f) { // page between first(top) and last(bottom)
            // Subtracting dimension * position pins the leaving page in place while it folds away,
            // instead of sliding with the pager.
            float animationPosition = dimension * position;
            // Example: baseScale 0.9 at position 0.5 gives decelerated 0.835, mapped to 0.75, so
            // the scale is about 0.15.
            float scale = baseScale - this.scaleCurve.map(decelerator.getInterpolation(position));
            if (scale < 0)
                scale = 0;

            float overlapRecess = pageOffset * (1 - position);
            // Reaches -90 at position 1, leaving the page edge-on; at 0.5 it is about -39 degrees.
            float angle = -accelerator.getInterpolation(position) * 90f;

            if (angle < -90f)
                angle = -90f;

            page.setAlpha((1f - position) < 0f ? 0f : (1f - position));

            switch (orientation) {
                case VERTICAL:
                    // Folds around the bottom edge; the horizontal case folds around the right
                    // edge and uses the negated angle.
                    page.setPivotY(dimension);
                    page.setRotationX(angle);

                    // Only the axis along the pager shrinks; the cross axis stays at baseScale.
                    page.setScaleX(baseScale);
                    page.setScaleY(scale);

                    page.setTranslationY(-animationPosition - endOffset - overlapRecess);
                    break;
                case HORIZONTAL:
                    page.setPivotX(dimension);
                    page.setRotationY(-angle);

                    page.setScaleY(baseScale);
                    page.setScaleX(scale);

                    page.setTranslationX(-animationPosition - endOffset - overlapRecess);
                    break;
            }
        } else if (position > 1) { // a page on way out
            page.setAlpha(0f);
        }
    }

    /**
     * Compute the real offsets, so that the whole stack of pages is aligned to the given gravity
     *
     * @param dimension - height or width of the page
     */
    private void computeOffsets(int dimension) {
        // compute helpers

        float baseExtent = dimension * baseScale;
        float baseFreeSpace = dimension - baseExtent;
        // Example: dimension 1000, baseScale 0.8, pageCount 3 gives 800 extent, 200 free and a
        // share of 50; overlap 0.5 then makes pageOffset 25.
        float freeSpaceShare = baseFreeSpace / (pageCount + 1);

        // compute real offsets

        pageOffset = freeSpaceShare * overlap;
        // With the same numbers gapExtent is 50; it drops to 0 at full overlap or baseScale 1.
        // Gravity splits 2 * gapExtent between the start and end offsets.
        float gapExtent = dimension * 0.5f * (1f - overlap) * (1f - baseScale);
        switch (gravity) {
            case TOP:
                startOffset = 0f;
                endOffset = 2f * gapExtent;
                break;
            case CENTER:
                startOffset = gapExtent;
                endOffset = gapExtent;
                break;
            case BOTTOM:
                startOffset = 2f * gapExtent;
                endOffset = 0f;
                break;
        }
    }

    /**
     * Computing proper translation offset for pages in the stack
     *
     * @param position - from interval (-N, 0] where N is the number of stacked pages
     * @param scale    - current scale of the page
     * @param part     - dimension, hieght or width depending on this being VERTICAL or HORIZONTAL
     */
    private float computeTranslation(float position, float scale, int part) {
        // compute target y
        float baseTranslate = part * 0.5f * (scale - 1f);

        // compute overlap recess
        float actualPage = pageCount + position;
        // The current page gets pageCount steps of pageOffset and the deepest page gets none: with
        // pageCount 3 and pageOffset 25, position 0 gives 75 and -3 gives 0.
        float overlapSpace = pageOffset * actualPage;

        return startOffset + overlapSpace + baseTranslate;
    }

    /**
     * Validation of transformer parameters
     *
     * @param baseScale     - scale of the current page. The value is from interval ( 0 , 1 ]
     * @param topStackScale - scale of the last page from the stack(the least visible & interesting). The value is from interval ( 0 , baseScale ]
     * @param overlap       - factor defining how much should the consecutive pages overlap with each other. The value is from interval [ 0 , 1 ]
     */
    private void validateParams(float baseScale, float topStackScale, float overlap) {
        // Each range check throws IllegalArgumentException before any field is set.
        if (baseScale <= 0 || baseScale > 1) {
            throw new IllegalArgumentException(getClass().getSimpleName()
                    + ": Current page scale not correctly defined. Be sure to set it to value from (0, 1].");
        }

        if (topStackScale <= 0 || topStackScale > baseScale) {
            throw new IllegalArgumentException(getClass().getSimpleName()
                    + ": Top stacked page scale not correctly defined. Be sure to set it to value from (0, currentPageScale].");
        }

        if (overlap < 0 || overlap > 1) {
            throw new IllegalArgumentException(getClass().getSimpleName()
                    + ": Overlap factor not correctly defined. Be sure to set it to value from [0, 1].");
        }
    }

    public enum StackGravity {
        TOP, CENTER, BOTTOM
    }

    ;

    public enum CarouselOrientation {
        VERTICAL(OrientedViewPager.Orientation.VERTICAL),
        HORIZONTAL(OrientedViewPager.Orientation.HORIZONTAL);

        private final OrientedViewPager.Orientation viewPagerOrientation;

        CarouselOrientation(OrientedViewPager.Orientation viewPagerOrientation) {
            this.viewPagerOrientation = viewPagerOrientation;
        }
    }
}
