/*
 * Hosts a CropFragment for the image path passed in the launching Intent and turns the OK button
 * into a cropped Bitmap of the requested edge length, which goes to CropResultDispatcher right
 * after finish() is called. The shared ImageLoader singleton is configured here on first use and
 * can be torn down through destroyImageLoader. Page start and end events go to StatAgentHelper
 * from onResume and onPause.
 */
package com.qihoo.dr.ImagePicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;
import com.qihoo.dr.community.ResultForwardFragment;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class CropActivity extends ResultForwardFragment implements View.OnClickListener {

    String picPath;
    private final String tag = CropActivity.class.getSimpleName();

    CropFragment cropFragment;
    /**
     * Edge length passed to getCroppedBitmap; 200 unless the Intent supplies ARG_CROP_IAMGE_SIZE.
     */
    private int cropSize = 200;

    public static void initImageLoader(Context context) {
        // The check stops repeated onCreate calls from re-initialising the process-wide loader, so
        // only the first configuration takes effect.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 1)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .memoryCacheSizePercentage(13)
                    .writeDebugLogs()
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageLoader(this);
        setContentView(R.layout.activity_crop2);
        picPath = getIntent().getStringExtra("key_pic_path");
        cropSize = getIntent().getIntExtra("ARG_CROP_IAMGE_SIZE", cropSize);
        cropFragment = new CropFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the path under the same key and loads the image itself.
        bundle.putString("key_pic_path", picPath);
        cropFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, cropFragment).commit();
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the not-yet-loaded and the failed cases only store a tips string through
                // DrApplication.saveCacheCode and leave the screen open.
                if(!cropFragment.isLoadFinished()){//如果没有加载完毕
                    DrApplication.saveCacheCode(R.string.image_crop_load_image_load_no_finish_tips);
                    return;
                }
                if(cropFragment.isLoadFailed()){//如果加载失败
                    DrApplication.saveCacheCode(R.string.image_crop_load_image_failed_tips);
                    return;
                }
                // A null bitmap keeps the activity open with no message.
                Bitmap bitmap = cropFragment.getCroppedBitmap(cropSize);
                if(null != bitmap){
                    finish();
                    CropResultDispatcher.getInstance().dispatchResult(bitmap, 0);
                }
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
    }

    public static void destroyImageLoader(){
        try {
            ImageLoader.getInstance().destroy();
        }catch (Exception ex){}
    }

    @Override
    protected void onPause() {
        // Page end is reported before super.onPause and page start after super.onResume; tag ties
        // the page name to the class name.
        StatAgentHelper.onPageEnd(this, "page_account_" + tag);
        StatAgentHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgentHelper.onResume(this);
        StatAgentHelper.onPageStart(this, "page_account_" + tag);
    }

    @Override
    public void onClick(View v){

    }
}
