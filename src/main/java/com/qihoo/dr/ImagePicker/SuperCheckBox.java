/*
 * A CompoundButton that reports itself to accessibility services as a CheckBox and whose checked
 * state can be frozen with setCanChecked(false).
 */
package com.qihoo.dr.ImagePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 可禁止切换勾选状态的CheckBox
 */
public class SuperCheckBox extends CompoundButton{

	public SuperCheckBox(Context context) {
		super(context);
	}

	public SuperCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuperCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public CharSequence getAccessibilityClassName() {
		return CheckBox.class.getName();
	}
	private boolean canChecked = true;
	public void setCanChecked(boolean canChecked){
		this.canChecked = canChecked;
	}
	@Override
	public void toggle() {
		// While frozen, clicks still reach performClick and its listener but leave the state
		// unchanged; setChecked can still change it from code.
		if(canChecked)
			super.toggle();
	}

	@Override
	public boolean performClick() {
		final boolean handled = super.performClick();
		if (!handled) {
			// View only makes a sound effect if the onClickListener was
			// called, so we'll need to make one here instead.
			playSoundEffect(SoundEffectConstants.CLICK);
		}

		return handled;
	}
}
