/*
 * Abstract compound view for a bound device, inflated from bound_device_view: an icon, title,
 * online status and two function buttons, each with its own icon and title. Every constructor
 * inflates the layout and wires the two function icons. The two-argument constructor then copies
 * BoundDeviceView styleable attributes into the children. A tap on either function icon goes
 * through onClick, which chooses openDeviceFunction1 or openDeviceFunction2 by the clicked view's
 * id and passes boundDeviceType, so subclasses supply the actions. boundDeviceType stays 0 unless
 * setBoundDeviceType is called.
 */
package com.qihoo.seat.main.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.seat.R;

public abstract class BoundDeviceView extends RelativeLayout implements View.OnClickListener{
    public Context mContext;

    public ImageView ivboundDeviceIcon;
    public TextView tvDeviceTitle;
    public TextView tvDeviceOnlineStatus;
    public ImageView ivBoundDeviceFunction1Icon;
    public ImageView ivBoundDeviceFunction2Icon;
    public TextView tvFunction1Title;
    public TextView tvFunction2Title;
    public int boundDeviceType;


    public BoundDeviceView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public BoundDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
        // Runs after init because the setters it calls need the child views that initView has
        // found.
        fillData(attrs);
    }

    public BoundDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init(){
        initView();
        addListeners();
    }

    private void fillData(AttributeSet attrs){
        // Resolves against R.styleable.BoundDeviceView, so values from a style or theme are
        // included along with those on the tag.
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.BoundDeviceView);
        if(array == null)
            return;
        // Only attributes given a value are visited, in the order the TypedArray reports them.
        int count = array.getIndexCount();
        for(int i = 0; i < count; i++){
            int index = array.getIndex(i);
            fillDataforDifferentView(array, index);
        }
        // Recycling hands the array back for reuse, so it must not be read after this.
        array.recycle();
    }

    private void fillDataforDifferentView(TypedArray array, int styleId){
        // Each index maps to one child view. For online_status_color the fallback passed to
        // getColor is the current text colour, so a missing value leaves the colour unchanged.
        // Unmatched indices are ignored.
        if(styleId == R.styleable.BoundDeviceView_bound_device_title)
            setDeviceTitle(array.getText(R.styleable.BoundDeviceView_bound_device_title));
        else if(styleId == R.styleable.BoundDeviceView_online_status)
            setDeviceOnlineStatus(array.getText(R.styleable.BoundDeviceView_online_status));
        else if(styleId == R.styleable.BoundDeviceView_online_status_color)
            tvDeviceOnlineStatus.setTextColor(array.getColor(R.styleable.BoundDeviceView_online_status_color, tvDeviceOnlineStatus.getCurrentTextColor()));
        else if(styleId == R.styleable.BoundDeviceView_bound_device_icon)
            setBoundDeviceIcon(array.getDrawable(R.styleable.BoundDeviceView_bound_device_icon));
        else if(styleId == R.styleable.BoundDeviceView_function_1_icon)
            setBoundDeviceFunctionIcon1(array.getDrawable(R.styleable.BoundDeviceView_function_1_icon));
        else if(styleId == R.styleable.BoundDeviceView_function_2_icon)
            setBoundDeviceFunctionIcon2(array.getDrawable(R.styleable.BoundDeviceView_function_2_icon));
        else if(styleId == R.styleable.BoundDeviceView_function_1_title)
            setBoundDeviceFunction1Title(array.getText(R.styleable.BoundDeviceView_function_1_title));
        else if(styleId == R.styleable.BoundDeviceView_function_2_title) {
            setBoundDeviceFunction2Title(array.getText(R.styleable.BoundDeviceView_function_2_title));
        }
    }

    private void initView(){
        // Inflates with this view as the parent, so the findViewById calls below search the new
        // children.
        inflate(mContext, R.layout.bound_device_view, this);
        ivboundDeviceIcon = (ImageView) findViewById(R.id.iv_bound_devices_icon);
        tvDeviceTitle = (TextView) findViewById(R.id.tv_bound_device_title);
        tvDeviceOnlineStatus = (TextView) findViewById(R.id.tv_device_online_status);
        ivBoundDeviceFunction1Icon = (ImageView) findViewById(R.id.iv_first_function_icon);
        ivBoundDeviceFunction2Icon = (ImageView) findViewById(R.id.iv_second_function_icon);
        tvFunction1Title = (TextView) findViewById(R.id.tv_first_function_title);
        tvFunction2Title = (TextView) findViewById(R.id.tv_second_function_title);
    }

    /**
     * Called from every constructor, so an override in a subclass runs before that subclass's own
     * field initialisers.
     */
    public void addListeners(){
        ivBoundDeviceFunction1Icon.setOnClickListener(this);
        ivBoundDeviceFunction2Icon.setOnClickListener(this);
        // A view holds only one click listener, so this anonymous one replaces the registration
        // made two lines above; both paths end in onClick.
        ivBoundDeviceFunction1Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BoundDeviceView.this.onClick(view);
            }
        });
        ivBoundDeviceFunction2Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BoundDeviceView.this.onClick(view);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by view id, so a view with any other id does nothing; a tap on
        // iv_second_function_icon, for example, calls openDeviceFunction2 with the current
        // boundDeviceType.
        int resId = v.getId();
        if(resId == R.id.iv_first_function_icon) {
            openDeviceFunction1(boundDeviceType);
        }else if(resId == R.id.iv_second_function_icon) {
            openDeviceFunction2(boundDeviceType);
        }
    }

    /**
     * Called when the first function icon is tapped, with the current boundDeviceType; each
     * subclass decides what it opens.
     */
    protected abstract void openDeviceFunction1(int deviceType);

    protected abstract void openDeviceFunction2(int deviceType);

    /**
     * Sets the value later passed to both function callbacks; until this is called the field is 0.
     */
    protected void setBoundDeviceType(int deviceType){
        this.boundDeviceType = deviceType;
    }

    protected int getBoundDeviceType() { return boundDeviceType; }

    protected void setDeviceTitle(CharSequence title){
        tvDeviceTitle.setText(title);
    }

    protected TextView getDeviceTitle(){
        return tvDeviceTitle;
    }

    /**
     * Sets the text only; its colour comes from online_status_color when that attribute is given
     * in XML.
     */
    protected void setDeviceOnlineStatus(CharSequence status){
        tvDeviceOnlineStatus.setText(status);
    }

    protected TextView getDeviceOnlineStatus(){
        return tvDeviceOnlineStatus;
    }

    protected void setBoundDeviceIcon(Drawable icon){
        ivboundDeviceIcon.setImageDrawable(icon);
    }

    protected void setBoundDeviceFunctionIcon1(Drawable icon){
        ivBoundDeviceFunction1Icon.setImageDrawable(icon);

    }

    protected ImageView getBoundDeviceFunctionIcon1(){
        return ivBoundDeviceFunction1Icon;
    }

    protected void setBoundDeviceFunctionIcon2(Drawable icon){
        ivBoundDeviceFunction2Icon.setImageDrawable(icon);
    }

    protected ImageView getBoundDeviceFunctionIcon2(){
        return ivBoundDeviceFunction2Icon;
    }

    protected void setBoundDeviceFunction2Title(CharSequence title){
        tvFunction2Title.setText(title);
    }

    protected void setBoundDeviceFunction1Title(CharSequence title){
        tvFunction1Title.setText(title);
    }

    protected String getBoundDeviceFunction1Title(){
        // Converts the displayed CharSequence to a String, so any styling spans in the title are
        // dropped.
        return tvFunction1Title.getText().toString();
    }

    protected String getBoundDeviceFunction2Title(){
        return tvFunction2Title.getText().toString();
    }
}
