/*
 * Compound view showing an unbound device's icon, title and summary plus an add icon, inflated
 * from add_device_view into this RelativeLayout. Every constructor inflates the layout and wires
 * the add icon first. Only the two-argument constructor, which XML inflation uses, then applies
 * the AddNewDeviceView styleable attributes through the public setters. A click on the add icon
 * passes the stored device type to DeviceManager.addDevice, and does nothing while that type is 0,
 * which is its value until setAddDeviceType is called.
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
import com.qihoo.seat.main.manager.DeviceManager;

public class AddNewDeviceView extends RelativeLayout {
    private Context mContext;

    private ImageView ivUnboundDeviceIcon;
    private TextView tvDeviceTitle;
    private TextView tvDeviceSummary;
    private ImageView ivAddDeviceIcon;
    private int addDeviceType=0;


    public AddNewDeviceView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AddNewDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
        // Must follow init, because the setters write into child views that initView looks up;
        // calling it earlier would reach null fields.
        fillData(attrs);
    }

    public AddNewDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init(){
        initView();
        addListeners();
    }

    private void fillData(AttributeSet attrs){
        // Resolves attributes against R.styleable.AddNewDeviceView, so values from a style or
        // theme count as well as those written on the tag.
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.AddNewDeviceView);
        if(array == null)
            return;
        // getIndexCount counts only attributes that have a value, so unset ones keep the layout's
        // defaults; a tag giving just title and summary runs the loop twice.
        int count = array.getIndexCount();
        for(int i = 0; i < count; i++){
            int index = array.getIndex(i);
            fillDataForDifferentView(array, index);
        }
        // The TypedArray must be recycled once reading is done and must not be read afterwards.
        array.recycle();
    }

    private void fillDataForDifferentView(TypedArray array, int styleId){
        // Any index not matched here falls through every branch and is ignored.
        if(styleId == R.styleable.AddNewDeviceView_title)
            setDeviceTitle(array.getText(R.styleable.AddNewDeviceView_title));
        else if(styleId == R.styleable.AddNewDeviceView_summary)
            setDeviceSummary(array.getText(R.styleable.AddNewDeviceView_summary));
        else if(styleId == R.styleable.AddNewDeviceView_unbound_device_icon)
            setUnboundDeviceIcon(array.getDrawable(R.styleable.AddNewDeviceView_unbound_device_icon));
        else if(styleId == R.styleable.AddNewDeviceView_add_device_icon)
            setAddDeviceIcon(array.getDrawable(R.styleable.AddNewDeviceView_add_device_icon));
    }

    private void initView(){
        // Attaches the inflated layout as children of this view, which is why the lookups below
        // can search this view directly.
        inflate(mContext, R.layout.add_device_view, this);
        ivUnboundDeviceIcon = (ImageView) findViewById(R.id.iv_unbound_icon_add_devices);
        tvDeviceTitle = (TextView) findViewById(R.id.tv_device_title);
        tvDeviceSummary = (TextView) findViewById(R.id.tv_device_summary);
        ivAddDeviceIcon = (ImageView) findViewById(R.id.iv_add_device);
    }

    private void addListeners(){
        ivAddDeviceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
             if(addDeviceType == 0){/*do nothing*/}
             else {
                 DeviceManager.addDevice(addDeviceType,mContext);
             }
            }
        });
    }

    /**
     * Must be non-zero for the add icon to do anything when clicked.
     */
    public void setAddDeviceType(int addDeviceType) {
        this.addDeviceType = addDeviceType;
    }

    public void setDeviceTitle(CharSequence title){
        tvDeviceTitle.setText(title);
    }

    public void setDeviceSummary(CharSequence summary){
        tvDeviceSummary.setText(summary);
    }

    public void setUnboundDeviceIcon(Drawable icon){
        ivUnboundDeviceIcon.setImageDrawable(icon);
    }

    public void setAddDeviceIcon(Drawable icon){
        ivAddDeviceIcon.setImageDrawable(icon);
    }

    public ImageView getAddDeviceIcon(){
        return ivAddDeviceIcon;
    }

    public TextView getDeviceTitle(){
        return tvDeviceTitle;
    }

    public int getAddDeviceType(){
        return addDeviceType;
    }

    public TextView getDeviceSummary(){
        return tvDeviceSummary;
    }


}
