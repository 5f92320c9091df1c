/*
 * Shows one camera category as a card: both constructors inflate the same layout and look up its
 * child views, and setData fills the name, status, buttons and thumbnail from a CameraCategory. A
 * remote thumbnail is not loaded at once. A global layout listener waits until the image view has
 * a nonzero width and height, loads the image at that size, then removes itself. The window
 * callbacks share the stored category and the listener with setData: attaching registers the
 * listener again for a category that has a thumbnail URI, and detaching removes it.
 */
package com.qihoo.drive;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.dr.pojo.CameraCategory;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.view2.MyCameraItemView;

public class FragmentSingleCamera extends FrameLayout {
	private ThumbDraweeView thumbnailView;
    private TextView ssidText; // 记录单个车机的显示
    private TextView stateText; // 记录单个车机的连线状态
    private View etcButton;
    private View addCameraButton;
    private View includeView;

    /**
     * Stays null until setData runs; the layout listener and onAttachedToWindow both read it and
     * do nothing while it is null.
     */
    private CameraCategory category; //记录详细CameraModel

    public FragmentSingleCamera(Context context) {
        super(context);

        initViews();
    }

    public FragmentSingleCamera(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Runs on every layout pass while registered and returns without work until the view is
     * measured, so the image request uses the real on-screen size; for example, a 320x180 view
     * loads the thumbnail at 320x180.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(thumbnailView == null || category == null || TextUtils.isEmpty(category.thumbnail)){
                return;
            }

            try{
                AppLog.warn("QQSharer", "postDelayed mImageView.getWidth() = " + thumbnailView.getWidth() + " mImageView.getHeight() = " + thumbnailView.getHeight());
                // 等到控件有了尺寸后才加载缩略图
                if (thumbnailView.getWidth() > 0 && thumbnailView.getHeight() > 0) {
                    thumbnailView.setImageURIWithSize(Uri.parse(category.thumbnail), thumbnailView.getWidth(), thumbnailView.getHeight());
                    // Removed after the first load so later layout passes do not request the image
                    // again.
                    unregisterLayoutListener();
                }
            }catch (Throwable tr){
                AppLog.warnWithTrace("QQSharer", "mOnGlobalLayoutListener", tr);
            }
        }
    };

    private void unregisterLayoutListener(){
        if (thumbnailView == null){
            return;
        }
        try{
            // removeOnGlobalLayoutListener exists only from API 16, so on older levels the
            // listener stays registered.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }catch (Throwable tr){
            AppLog.warnWithTrace("QQSharer", "removeOnGlobalLayoutListener", tr);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses the same condition as setData, so only new-style categories with a thumbnail URI
        // are watched again after reattachment.
        if (thumbnailView != null && category != null && !category.isOldCustom && !TextUtils.isEmpty(category.thumbnail)) {
            // Removing first keeps the listener registered once when setData already added it
            // before the view was attached.
            unregisterLayoutListener();
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the listener while the view is off-screen; onAttachedToWindow adds it back.
        unregisterLayoutListener();
    }

    private void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root and attachment on, inflate adds the layout's views to this
        // FrameLayout and returns this FrameLayout, so the findViewById calls below search those
        // views.
        includeView = inflater.inflate(R.layout.include_single_camera, this);
        // 记录车机图片
        thumbnailView = (ThumbDraweeView) findViewById(R.id.single_camera_image);
        // 记录车机名称
        ssidText = (TextView) findViewById(R.id.single_camera_ap_ssid);
        // 记录车机状态
        stateText = (TextView) findViewById(R.id.single_camera_ap_state);
        // 记录车机增加按钮
        addCameraButton = (View)findViewById(R.id.btn_add_new_camera);
        // 记录车机功能按钮
        etcButton = (View)findViewById(R.id.btn_single_camera_etc);
    }

    /**
     * A null category is stored and the method returns without touching the views, so they keep
     * what the previous category showed.
     */
    public void setData(CameraCategory category) {
        this.category = category;
        if (this.category == null) {
            return;
        }

        // 设置车机封面
        if(thumbnailView != null){
            // New-style categories with a thumbnail URI leave loading to the layout listener; old
            // custom entries, or entries without a thumbnail, show a bundled image chosen by
            // model.
            if(!category.isOldCustom && !TextUtils.isEmpty(category.thumbnail)){
                getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                
            }else{
                thumbnailView.setImageResource(CameraModel.getImageIdByModel(category.modelCustom, false));
            }
        }

        // 设置车机名称
        if (ssidText != null) {
            // Name order: the camera model's display name when it is not empty; otherwise the
            // product name by model for old custom entries; for kidseats their own display name or
            // a default kidseat name; for anything else the title.
            if (category.cameraModelCustom != null && !TextUtils.isEmpty(category.cameraModelCustom.getNameDisplay(ssidText.getContext()))) {
                ssidText.setText(category.cameraModelCustom.getNameDisplay(ssidText.getContext()));
            }else {
                if (category.isOldCustom) {
                    ssidText.setText(CameraModel.getProductNameByModel(ssidText.getContext(), category.modelCustom));
                }else {
                    if (category.isKidseat()){
                        //获取列表中某一条车机的别名
                        String name = category.getNameDisplay(ssidText.getContext());
                        //获取默认的别名
                        String initName = TextUtils.isEmpty(name) ? KidseatCommonUtils.getKidseatName(ssidText.getContext(),null) : name;
                        ssidText.setText(initName);
                    }else {
                        ssidText.setText(category.title);
                    }
                }

            }
        }

        final TextView connectButton = (TextView)findViewById(R.id.btn_single_camera_connect);
        if (connectButton != null) {
            if (category.isKidseat()) {
                connectButton.setText(R.string.include_single_camera_enter_my_kidseat);
            } else {
                connectButton.setText(R.string.include_single_camera_enter_my_cardvr);
            }
        }

        // The inflated layout must provide the ETC button and the state text, because they are
        // used here without a null check.
        if (this.category.supportETC()) {
            etcButton.setVisibility(View.VISIBLE);
        } else {
            etcButton.setVisibility(View.GONE);
        }

        if(category.isKidseat()){
            // INVISIBLE keeps the state text's space in the layout for kidseat cards; other cards
            // show it and let refreshDeviceStatus fill it from the camera model.
            stateText.setVisibility(View.INVISIBLE);
        }else {
            stateText.setVisibility(View.VISIBLE);
            if(stateText != null && category.cameraModelCustom != null){
                MyCameraItemView.refreshDeviceStatus(getContext(), category.cameraModelCustom, stateText);
            }
        }
    }

    public CameraCategory getData() {
        return category;
    }
}
