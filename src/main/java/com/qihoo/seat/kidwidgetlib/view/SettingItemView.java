/*
 * A settings row that inflates setting_item_withline_layout into itself and fills it from the
 * SettingItemView XML attributes. It manages a right-hand area that shows either an arrow part
 * (info text and/or arrow) or a switch image. Each setter hides one side when it shows the other.
 * The switch's on/off state lives only in mSwitchButton's selected flag: a click toggles it, tells
 * the registered listener and swaps the on/off drawable. Construction runs in a fixed order:
 * inflate, bind views, apply attributes, then hideViews, so whatever hideViews hides stays hidden
 * whatever the XML says.
 */
package com.qihoo.seat.kidwidgetlib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.seat.kidwidgetlib.R;

public class SettingItemView extends LinearLayout implements View.OnClickListener{
    /**
     * Set in initView before fillData, which needs it to obtain the styled attributes.
     */
    protected Context mContext;
    protected TextView mTitle;
    protected TextView mSummary;
    protected TextView mRightInfo;
    protected ImageView mTitleIcon;
    protected ImageView mArrowImage;
    protected ImageView mRightInfoImage;//右侧图标
    /**
     * Its selected flag is the switch state read by getCurSwitchStatus.
     */
    public ImageView mSwitchButton;
    protected ImageView mUpdateNotice;//升级提示图标
    protected View mTopLine;
    protected View mBottomLine;
    /**
     * Wraps the right info text and arrow; set to GONE whenever the switch is shown.
     */
    protected LinearLayout mArrowPart;

    /**
     * The only constructor takes an AttributeSet, as used for XML inflation. addListeners must run
     * after initView because mSwitchButton is null until the layout is bound.
     */
    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        addListeners();
    }

    private void addListeners(){
        mSwitchButton.setOnClickListener(this);
    }

    /**
     * The layout must be inflated and every view bound before fillData, because the attribute
     * setters write straight into these fields.
     */
    protected void initView(Context context, AttributeSet attrs) {
        mContext = context;
        inflate(context, R.layout.setting_item_withline_layout, this);
        mTitle = (TextView)findViewById(R.id.tv_title);
        mSummary = (TextView)findViewById(R.id.tv_summary);
        mRightInfo = (TextView)findViewById(R.id.right_information);
        mTitleIcon = (ImageView)findViewById(R.id.iv_title_icon);
        mArrowImage = (ImageView)findViewById(R.id.arrow_src);
        mRightInfoImage = (ImageView)findViewById(R.id.right_information_image);
        mUpdateNotice = (ImageView)findViewById(R.id.iv_update_notice);
        mSwitchButton = (ImageView)findViewById(R.id.iv_switch_btn);
        mArrowPart = (LinearLayout)findViewById(R.id.ll_arrow_part);
        mTopLine = findViewById(R.id.top_line);
        mBottomLine = findViewById(R.id.bottom_line);

        fillData(attrs);
        hideViews();
    }

    /**
     * Runs after fillData, so a summary made visible by the summary attribute ends up GONE;
     * subclasses can override this to change that.
     */
    protected void hideViews() {
        mSummary.setVisibility(View.GONE);
    }

    /**
     * getIndexCount covers only attributes actually present in the XML, so absent ones leave the
     * layout's defaults untouched. The array is recycled only on this path.
     */
    protected void fillData(AttributeSet attrs) {
        TypedArray ta = mContext.obtainStyledAttributes(attrs,
                R.styleable.SettingItemView);
        if (ta == null) {
            return;
        }

        int count = ta.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = ta.getIndex(i);
            fillDataforDifferentView(ta, attr);
        }
        ta.recycle();
    }

    /**
     * Attributes are applied in the order getIndex returns them, and several setters share
     * visibility. For example, arrow_src shows the arrow part and hides the switch, then a later
     * switch_src hides the arrow part again, so the last one applied wins. Unknown attribute
     * indices are ignored.
     */
    protected void fillDataforDifferentView(TypedArray ta, int attr) {
        if (attr == R.styleable.SettingItemView_title) {
            setTitle(ta.getText(R.styleable.SettingItemView_title));
        }
        else if (attr == R.styleable.SettingItemView_title_size) {
            setTitleTextSize(ta);
        }
        else if (attr == R.styleable.SettingItemView_title_color) {
            setTitleTextColor(ta);
        }
        else if (attr == R.styleable.SettingItemView_summary) {
            setSummary(ta);
        }
        else if (attr == R.styleable.SettingItemView_summary_size) {
            setSummaryTextSize(ta);
        }
        else if (attr == R.styleable.SettingItemView_summary_color) {
            setSummaryTextColor(ta);
        }
        else if (attr == R.styleable.SettingItemView_right_description) {
            setRightInfo(ta);
        }
        else if (attr == R.styleable.SettingItemView_right_description_size) {
            setRightInfoTextSize(ta);
        }
        else if (attr == R.styleable.SettingItemView_right_description_color) {
            setRightInfoTextColor(ta);
        }
        else if (attr == R.styleable.SettingItemView_arrow_src) {
            setArrowImage(ta);
        }
        else if (attr == R.styleable.SettingItemView_right_image_src) {
            setRightInfoImage(ta);
        }
        else if (attr == R.styleable.SettingItemView_switch_src) {
            setSwitchImage(ta);
        }

        else if (attr == R.styleable.SettingItemView_title_icon) {
            setTitleIcon(ta);
        }
        else if (attr == R.styleable.SettingItemView_top_line_is_show) {
            setTopLine(ta);
        }
        else if (attr == R.styleable.SettingItemView_bottom_line_is_show) {
            setBottomLine(ta);
        }

    }

    public void setTitle(CharSequence title){
        mTitle.setText(title);
    }

    public void setTitleTextSize(TypedArray ta) {
        setTextViewSize(mTitle, ta, R.styleable.SettingItemView_title_size);
    }

    public void setSummaryTextSize(TypedArray ta) {
        setTextViewSize(mSummary, ta, R.styleable.SettingItemView_summary_size);
    }

    public void setRightInfoTextSize(TypedArray ta) {
        setTextViewSize(mRightInfo, ta, R.styleable.SettingItemView_right_description_size);
    }

    /**
     * Made visible first, but setText hides it again if the text is empty.
     */
    public void setSummary(TypedArray ta) {
        mSummary.setVisibility(View.VISIBLE);
        setText(mSummary, ta, R.styleable.SettingItemView_summary);
    }

    /**
     * setText may hide mRightInfo on empty text, but setRightInfoVisible then forces it back to
     * VISIBLE.
     */
    public void setRightInfo(TypedArray ta) {
        setText(mRightInfo, ta, R.styleable.SettingItemView_right_description);
        setRightInfoVisible();
    }

    public void setRightInfoWithArrow(TypedArray ta) {
        setText(mRightInfo, ta, R.styleable.SettingItemView_right_description);
        setRightInfoVisibleWithArrow();
    }


    /**
     * Null or empty text hides the view (GONE) and any other text shows it, so an empty attribute
     * removes the view from the row.
     */
    public void setText(TextView textView,
                        TypedArray ta, int attr) {
        CharSequence text = ta.getText(attr);
        textView.setText(text);
        if (TextUtils.isEmpty(text)) {
            setViewVisiableStatus(textView, View.GONE);
        }
        else {
            setViewVisiableStatus(textView, View.VISIBLE);
        }
    }

    public void setTitleTextColor(TypedArray ta) {
        setTextColor(mTitle, ta, R.styleable.SettingItemView_title_color);
    }

    public void setSummaryTextColor(TypedArray ta) {
        setTextColor(mSummary, ta, R.styleable.SettingItemView_summary_color);
    }

    public void setRightInfoTextColor(TypedArray ta) {
        setTextColor(mRightInfo, ta, R.styleable.SettingItemView_right_description_color);
    }

    /**
     * Skips setVisibility when the state already matches, avoiding a redundant change.
     */
    public void setViewVisiableStatus(View view, int visibility) {
        if (visibility == view.getVisibility()) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * getDimensionPixelSize converts to whole pixels, so 16sp at a scaled density of 2 becomes 32.
     * A missing or zero size returns 0 and is ignored.
     */
    public void setTextViewSize(TextView textview,
                                TypedArray ta, int attr) {
        int size = ta.getDimensionPixelSize(attr, 0);
        if (size > 0) {
            setTextSize(textview, size);
        }

    }

    /**
     * Writes the pixel size onto the TextPaint directly rather than through TextView.setTextSize.
     * A layout pass is requested only if the view already has a layout; otherwise the first layout
     * picks up the new size.
     */
    protected void setTextSize(TextView textView, float size) {
        TextPaint paint = textView.getPaint();
        if (size != paint.getTextSize() ) {
            paint.setTextSize(size);
            if (textView.getLayout() != null) {
                textView.requestLayout();
                textView.invalidate();
            }
        }
    }

    protected void setTextColor(TextView textView,
                                TypedArray ta, int attr) {
        // A null colour keeps the layout's existing colour.
        ColorStateList color = ta.getColorStateList(attr);
        if (color != null) {
            textView.setTextColor(color);
        }
    }

    protected void setTitleIcon(TypedArray ta) {
        setImage(mTitleIcon, ta, R.styleable.SettingItemView_title_icon);
    }

    protected void setTopLine(TypedArray ta) {
        setLineStatus(mTopLine, ta, R.styleable.SettingItemView_top_line_is_show);
    }

    protected void setBottomLine(TypedArray ta) {
        setLineStatus(mBottomLine, ta, R.styleable.SettingItemView_bottom_line_is_show);
    }


    /**
     * The arrow part is shown even when the drawable is null, because setImage leaves the view
     * alone on null.
     */
    public void setArrowImage(TypedArray ta) {
        setImage(mArrowImage, ta, R.styleable.SettingItemView_arrow_src);
        setArrowImageVisible();
    }

    public void setRightInfoImage(TypedArray ta) {
        setImage(mRightInfoImage, ta, R.styleable.SettingItemView_right_image_src);
    }

    //设置右边的文字描述的图标
    public void setRightInfoImage(int resourceId){
        mRightInfoImage.setImageResource(resourceId);
    }

    /**
     * Arrow-only mode: the arrow part and arrow shown, the switch hidden.
     */
    private void setArrowImageVisible() {
        mArrowPart.setVisibility(View.VISIBLE);
        mArrowImage.setVisibility(View.VISIBLE);

        mSwitchButton.setVisibility(View.GONE);
    }

    /**
     * Info-text mode: the text shown, the arrow and switch hidden.
     */
    private void setRightInfoVisible() {
        mArrowPart.setVisibility(View.VISIBLE);
        mArrowImage.setVisibility(View.GONE);
        mRightInfo.setVisibility(View.VISIBLE);
        mSwitchButton.setVisibility(View.GONE);
    }

    /**
     * Info-text-plus-arrow mode: both shown, the switch hidden.
     */
    private void setRightInfoVisibleWithArrow() {
        mArrowPart.setVisibility(View.VISIBLE);
        mArrowImage.setVisibility(View.VISIBLE);
        mRightInfo.setVisibility(View.VISIBLE);
        mSwitchButton.setVisibility(View.GONE);
    }

    /**
     * Switch mode: the whole arrow part goes GONE, so the info text and arrow disappear with it.
     */
    private void setSwitchVisible() {
        mArrowPart.setVisibility(View.GONE);
        mSwitchButton.setVisibility(View.VISIBLE);
    }


    public void setSwitchImage(TypedArray ta) {
        setImageSwitch(mSwitchButton, ta, R.styleable.SettingItemView_switch_src);
        setSwitchVisible();
    }

    /**
     * Unlike setImage, a null drawable hides the view and clears its image.
     */
    public void setImageSwitch(ImageView imageView,
                               TypedArray ta, int attr) {
        Drawable Src = ta.getDrawable(attr);
        if (Src == null) {
            imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setImageDrawable(Src);
    }


    /**
     * A null drawable leaves the view's visibility and image unchanged.
     */
    public void setImage(ImageView imageView,
                         TypedArray ta, int attr) {
        Drawable Src = ta.getDrawable(attr);
        if (Src != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(Src);
        }
    }

    public void setLineStatus(View lineView,
                              TypedArray ta, int attr) {
        // Defaults to false, so a value that cannot be read as a boolean hides the line.
        boolean isShow = ta.getBoolean(attr, false);
        if (isShow) {
            lineView.setVisibility(View.VISIBLE);
        }
        else {
            lineView.setVisibility(View.GONE);
        }
    }



    /**
     * The listener is told the new value before the selected flag changes, so a listener that
     * calls getCurSwitchStatus still sees the old state. The drawable is replaced with switch_on
     * or switch_off, overriding any switch_src image.
     */
    public void setSwitchStatus() {
        boolean newStatus = !getCurSwitchStatus();

        setOnSwitchSelectListener(newStatus);
        mSwitchButton.setSelected(newStatus);
        if(newStatus){
            //开
            mSwitchButton.setImageResource(R.drawable.switch_on);
        }else{
            //关
            mSwitchButton.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * Sets the state without calling the listener, for syncing the UI from code.
     */
    public void setSwitchStatus(boolean isOn) {
        mSwitchButton.setSelected(isOn);
        if(isOn){
            //开
            mSwitchButton.setImageResource(R.drawable.switch_on);
        }else{
            //关
            mSwitchButton.setImageResource(R.drawable.switch_off);
        }
    }

    public boolean getCurSwitchStatus() {
        return mSwitchButton.isSelected();
    }


    @Override
    public void onClick(View v) {
        // Only the switch button registers this view as its click listener.
        if (v.getId() == R.id.iv_switch_btn) {
            setSwitchStatus();//设置开关状态
        }
    }

    /**
     * Unlike the TypedArray version, empty text does not hide the view.
     */
    public void setRightInfo(String tempRightInfo) {
        //1、更改名称
        mRightInfo.setText(tempRightInfo);
        //2、设置对应的可见性
        setRightInfoVisible();
    }

    public void setRightInfoWithArrow(String tempRightInfo) {
        //1、更改名称
        mRightInfo.setText(tempRightInfo);
        //2、设置对应的可见性
        setRightInfoVisibleWithArrow();
    }

    /**
     * The null check keeps this working with a layout that has no iv_update_notice view.
     */
    public void setUpdateNoticeTip(boolean isShowUpdateTip) {
        if(mUpdateNotice != null) {
            if (isShowUpdateTip) {
                mUpdateNotice.setVisibility(View.VISIBLE);
                mUpdateNotice.setImageResource(R.drawable.icon_has_new_version);
            } else {
                mUpdateNotice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds one listener; registering another replaces it.
     */
    private OnSwitchSelectListener mOnSwitchSelectListener;

    public interface OnSwitchSelectListener{
        void onSwitchSelected(boolean isSelected);
    }

   public void setOnSwitchButtonSelectListener(OnSwitchSelectListener listener) {
        mOnSwitchSelectListener = listener;
   }

   /**
    * Despite the setter-like name, this fires the registered listener, if any.
    */
   public void setOnSwitchSelectListener(boolean isSelected){
        if (mOnSwitchSelectListener != null) {
            mOnSwitchSelectListener.onSwitchSelected(isSelected);
        }
   }
}
