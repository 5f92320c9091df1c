/*
 * Wraps a connection-type list and a camera-select list behind the ItemListView interface, so
 * callers treat them as one view. currentView tracks which list is shown. Picking a non-kidseat
 * category switches to camera select after 300 ms, while kidseat categories and camera picks go to
 * the outer click listener. A back from camera select, or a call to hasItems, returns to the type
 * list.
 */
package com.qihoo.drive;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo.dr.pojo.CameraCategory;
import com.qihoo.dr.utils.Analytics;

public class ConnectTypeSwitcher implements ItemListView {
  private View rootView;
  /**
   * Bound to the main looper, so the delayed switch posted from the type-list listener runs on the
   * UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  private ItemListView cameraSelectView;
  private ItemListView connectTypeList;

  private ItemListView currentView;

  private AdapterView.OnItemClickListener itemClickListener;

  public ConnectTypeSwitcher(View rootView) {
    this.rootView = rootView;
    cameraSelectView = (ItemListView)findViewById(R.id.fragment_camera_select);
    connectTypeList = (ItemListView)findViewById(R.id.connect_type_list);

    // The type list is the starting view, and it is also the view restored whenever the switcher
    // is hidden.
    currentView = connectTypeList;

    cameraSelectView.setCallBack(new CameraListLayout.BackCallback() {
      @Override public void onBack() {
        showConnectTypeList();
      }
    });
  }

  public final View findViewById(int id) {
    return rootView.findViewById(id);
  }

  /**
   * Type-list taps send no stat event and switch no view until this is called, because the type
   * list's listener is only installed here.
   */
  @Override public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
    cameraSelectView.setOnItemClickListener(itemClickListener);
    connectTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Rows without a CameraCategory tag are ignored before any stat event is sent.
        CameraCategory category = (CameraCategory)view.getTag();
        if (category == null) {
          return;
        }
        Analytics.StatAgentHelper.onEvent(view.getContext(), category.qhStat);

        if (category.isKidseat()) {
          if (ConnectTypeSwitcher.this.itemClickListener != null) {
            ConnectTypeSwitcher.this.itemClickListener.onItemClick(parent, view, position, id);
          }
        } else {
          // The switch to camera select is posted 300 ms later on the main handler, so onItemClick
          // returns first.
          handler.postDelayed(new Runnable() {
            @Override public void run() {
              showCameraSelect();
            }
          }, 300);
        }
      }
    });
  }

  private void showCameraSelect() {
    cameraSelectView.setVisibility(View.VISIBLE);
    connectTypeList.setVisibility(View.GONE);
    currentView = cameraSelectView;
  }

  private void showConnectTypeList() {
    cameraSelectView.setVisibility(View.GONE);
    connectTypeList.setVisibility(View.VISIBLE);
    currentView = connectTypeList;
  }

  @Override public void setCallBack(CameraListLayout.BackCallback callBack) {
    connectTypeList.setCallBack(callBack);
  }

  /**
   * Hiding also resets currentView to the type list. For example, hiding while camera select is
   * shown sets camera select to GONE, and a later setVisibility(VISIBLE) then shows the type list.
   */
  @Override public void setVisibility(int visibility) {
    if (currentView != null) {
      currentView.setVisibility(visibility);
    }
    if (visibility != View.VISIBLE) {
      currentView = connectTypeList;
    }
  }

  @Override public int getVisibility() {
    if (currentView != null) {
      return currentView.getVisibility();
    }
    return View.GONE;
  }

  /**
   * Acts as a back step rather than a count: while camera select is shown it switches to the type
   * list and returns true; otherwise it returns false and changes nothing.
   */
  @Override public boolean hasItems() {
    if (currentView != null && currentView.equals(cameraSelectView)) {
      showConnectTypeList();
      return true;
    }
    return false;
  }
}
