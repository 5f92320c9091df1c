/*
 * Shows the "camera not connected" screen by switching among three child views: a no-device
 * prompt, a list of connection categories, and the list of saved cameras. Which one appears is
 * decided by whether MyCameraList holds zero entries, and that check is rerun at construction, on
 * refresh, and whenever the view becomes visible. User picks and navigation requests go to an
 * optional UnConnectCallback; each notify path does nothing when no callback is set.
 * handleBackPress lets the host hand the back key to this view first.
 */
package com.qihoo.drive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.qihoo.dr.pojo.CameraCategory;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class FragmentCameraUnConnect extends FrameLayout {

    /**
     * Built in initViews by wrapping this layout rather than looked up by id.
     */
    private ItemListView categoryList;
    private FragmentMyDeviceListV2 myDeviceList;
    private ViewNoDevice noDeviceView;
    private UnConnectCallback callback;

    /**
     * The host learns through onVisibilityChanged(false) when the category list takes over and
     * through onVisibilityChanged(true) when leaving it.
     */
    public interface UnConnectCallback {
        void onAddRequested();

        void onCategorySelected(CameraCategory category);

        void onModelSelected(CameraModel model, boolean fromSingle);

        void onVisibilityChanged(boolean visible);
    }

    public FragmentCameraUnConnect(Context context) {
        super(context);
        initViews();
    }

    public FragmentCameraUnConnect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_camera_unconnect, this);
        // Created only after inflation so the child views it wraps already exist.
        categoryList = new ConnectTypeSwitcher(this);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The category comes from the clicked row's tag; rows without one are ignored.
                CameraCategory category = (CameraCategory)view.getTag();
                if (category == null) {
                    return;
                }
                notifyCategorySelected(category);
            }
        });

        // Back from the category list goes to the host when a callback exists; otherwise the view
        // leaves category mode on its own.
        categoryList.setCallBack(new CameraListLayout.BackCallback() {
            @Override
            public void onBack() {
                if (callback != null) {
                    callback.onAddRequested();
                } else {
                    refreshAndShowCategories();
                }
            }
        });

        myDeviceList = (FragmentMyDeviceListV2) findViewById(R.id.fragment_my_camera_list);
        myDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CameraModel model = myDeviceList.getItem(position);
                if (model == null) {
                    return;
                }
                notifyModelSelected(model, false);
            }
        });
        // The single-camera entry uses its custom model and passes fromSingle as true, which
        // normal list rows never do.
        myDeviceList.setOnClickSingleCameraListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraCategory single = myDeviceList.getSingleCamera();
                if (single != null && single.cameraModelCustom != null) {
                    notifyModelSelected(single.cameraModelCustom, true);
                }
            }
        });
        myDeviceList.setCallBack(new FragmentMyDeviceListV2.DeviceListListener() {
            @Override
            public void onAddDevice() {
                showAddCamera();
            }

            // Re-evaluating the count here switches to the no-device view once the last camera is
            // removed.
            @Override
            public void onEmpty() {
                refresh();
            }

            @Override
            public void onBack() {
                if (callback != null) {
                    callback.onAddRequested();
                }
            }

        });
        noDeviceView = (ViewNoDevice) findViewById(R.id.view_no_device);
        noDeviceView.setCallback(new ViewNoDevice.AddDeviceCallback() {
            @Override
            public void onAddDeviceClick() {
                showCategories();
            }
        });
        updateEmptyState();
    }

    /**
     * A count of 0 shows the no-device prompt; for example, with two saved cameras the device list
     * shows with its back button hidden.
     */
    private void updateEmptyState() {
        boolean isEmpty = MyCameraList.getInstance(getContext()).getCount() == 0;
        setCameraEmpty(isEmpty);
    }

    public void refresh() {
        updateEmptyState();
    }

    /**
     * Only the category list and device list are toggled here; the category list is shown and the
     * host is told false.
     */
    private void showAddCamera() {
        StatAgentHelper.onEvent(getContext(), "connect_add");
        if (categoryList != null) {
            categoryList.setVisibility(View.VISIBLE);
            notifyCallbackVisibility(false);
        }
        if (myDeviceList != null) {
            myDeviceList.setVisibility(View.GONE);
        }
    }

    /**
     * updateEmptyState hides the category list and shows either the no-device prompt or the device
     * list, then the host is told true.
     */
    private void refreshAndShowCategories() {
        updateEmptyState();
        notifyCallbackVisibility(true);
    }

    private void notifyCallbackVisibility(boolean visible) {
        if (callback != null) {
            callback.onVisibilityChanged(visible);
        }
    }

    private void showNoDevice() {
        noDeviceView.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.GONE);
        myDeviceList.setVisibility(View.GONE);
    }

    private void showCategories() {
        noDeviceView.setVisibility(View.GONE);
        categoryList.setVisibility(View.VISIBLE);
        myDeviceList.setVisibility(View.GONE);
        notifyCallbackVisibility(false);
    }

    private void showDeviceList() {
        noDeviceView.setVisibility(View.GONE);
        categoryList.setVisibility(View.GONE);
        myDeviceList.setVisibility(View.VISIBLE);
        myDeviceList.setBackButtonVisible(false);
    }

    private void setCameraEmpty(boolean empty) {
        if (empty) {
            showNoDevice();
        } else {
            showDeviceList();
        }
    }

    private void notifyCategorySelected(CameraCategory category) {
        if (callback != null) {
            callback.onCategorySelected(category);
        }
    }

    /**
     * The analytics event is recorded even when no callback is set, as long as the model is
     * non-null.
     */
    private void notifyModelSelected(CameraModel model, boolean isSingleCamera) {
        if (callback != null) {
            callback.onModelSelected(model, isSingleCamera);
        }
        if (model!=null) {
            StatAgentHelper.onEventWithParam(getContext(),"connect_connected_recorder","Model",model.getModel());
        }
    }

    /**
     * Any caller that shows this view gets a fresh empty check; hiding it changes nothing else.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            updateEmptyState();
        }
    }

    /**
     * Returns true when back was consumed. A visible category list always consumes it, and it
     * leaves category mode only when the list has no items. Otherwise, edit mode in the device
     * list is exited, and false lets the host handle back.
     */
    public boolean handleBackPress() {
        if (categoryList.getVisibility() == View.VISIBLE) {
            if (categoryList.hasItems()) {
                return true;
            } else {
                refreshAndShowCategories();
                return true;
            }
        }
        if (getVisibility() == View.VISIBLE && myDeviceList.isEditMode()) {
            myDeviceList.setEditMode(false);
            return true;
        }
        return false;
    }

    public void setCallBack(UnConnectCallback callback) {
        this.callback = callback;
    }

    private Runnable hideCategoriesRunnable = new Runnable() {
        @Override
        public void run() {
            categoryList.setVisibility(GONE);
        }
    };
}
