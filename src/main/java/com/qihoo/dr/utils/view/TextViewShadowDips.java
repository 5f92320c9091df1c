/*
 * Reads a shadow radius, offsets and color from this view's own styleable attributes and applies
 * them once at construction. The context-only constructor has no attributes, so it sets no shadow.
 */
package com.qihoo.dr.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qihoo.dr.utils.AppResources;

/**
 * A {@link TextView} that takes shadow attributes in DIPs and translates them to pixels before
 * applying.
 */
public class TextViewShadowDips extends TextView {

  public TextViewShadowDips(Context context) {
    super(context);
  }

  public TextViewShadowDips(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyShadow(context, attrs);
  }

  public TextViewShadowDips(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyShadow(context, attrs);
  }

  private void applyShadow(Context context, AttributeSet attrs) {
    // getDimension returns pixels, so dp values from XML arrive already scaled by screen density.
    TypedArray arr = context.obtainStyledAttributes(attrs, AppResources.Styleable.TextViewShadowDips);
    float shadowRadius;
    float shadowDx;
    float shadowDy;
    int shadowColor;

    try {
      shadowRadius =
              clampShadowRadius(
                      arr.getDimension(AppResources.Styleable.TextViewShadowDips_shadowRadius, 0f));
      shadowDx = arr.getDimension(AppResources.Styleable.TextViewShadowDips_shadowDx, 0f);
      shadowDy = arr.getDimension(AppResources.Styleable.TextViewShadowDips_shadowDy, 0f);
      shadowColor = arr.getColor(AppResources.Styleable.TextViewShadowDips_shadowColor, 0);
    } finally {
      arr.recycle();
    }

    // A color of 0, the default when the attribute is absent, clears any shadow instead of setting
    // one.
    if (shadowColor != 0) {
      setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    } else {
      getPaint().clearShadowLayer();
    }
  }

  /**
   * Caps the radius at 25 and raises values between 0 and 1 to 1. So 0.4 gives 1, 30 gives 25, 0
   * stays 0, and negative values pass through.
   */
  private static float clampShadowRadius(float shadowRadius) {
    shadowRadius = Math.min(shadowRadius, 25f);
    return shadowRadius > 0f && shadowRadius < 1f ? 1f : shadowRadius;
  }
}
