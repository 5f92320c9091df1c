/*
 * Hosts the photo browser screen: a ViewPager with sliding tabs whose page count comes from
 * getPhotoMode(), 1 (a local page) or 2 when the connected camera reports capture or Bluetooth as
 * "on". Header buttons switch between normal and selection mode, and each action goes through
 * getFragmentAt(getCurrentPosition()) to the current page, which is either a
 * LocalPhotoDialogFragment or a PhotoPageFragment. Those pages report back through the
 * PhotoSelectionListener callbacks, which redraw the header. Camera callbacks are registered in
 * onCreate and removed in onDestroy. A lost session or a disconnect saves a cached message code
 * and finishes, and finish() snapshots the pager before detaching its adapter.
 */
package com.qihoo.drive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.adapter.PhotoPagerAdapter;
import com.qihoo.dr.community.ResultForwardFragment;
import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ui.CustomViewPager;
import com.qihoo.dr.utils.ui.SlidingTabLayout;

/**
 * Header state (button visibility, select-all tag, title) is kept by hand in several methods, so a
 * change to one mode switch usually needs the same change in enterDeleteMode, exitSelectMode,
 * setEditMode, onSelectionModeChanged and onSelectedCountChanged.
 */
public class ActivityPhoto
  extends ResultForwardFragment
  implements LocalPhotoDialogFragment.PhotoSelectionListener, CameraCallback
{
  private PhotoPagerAdapter pagerAdapter;
  private View backButton;
  private View deleteButton;
  private View cancelButton;
  private TextView titleView;
  private CustomViewPager viewPager;
  private SlidingTabLayout tabLayout;
  private View selectAllButton;
  private TextView selectAllText;
  /**
   * Reset to false in onStart; while false, the disconnect paths save the disconnect message code
   * before finishing.
   */
  private boolean isDisconnectShown;
  /**
   * Overlay that receives a bitmap of the pager in finish(), so the closing screen does not show
   * the emptied pager.
   */
  private View screenshotView;

  /**
   * Does nothing when the application has no current fragment; otherwise a background thread asks
   * the connector for photo info with arguments "0", 0 and 1, keeping that connector call off the
   * main thread, and only logs the reply.
   */
  private void stopCameraIfNeeded()
  {
    Fragment fragment = DrApplication.getInstance().getCurrentFragment();
    AppLog.warn("ActivityPhoto", "stopCameraIfNeed fragment = " + fragment);
    if (fragment == null) {
      return;
    }
    new Thread(new Runnable()
    {
      public void run()
      {
        AppLog.warn("ActivityPhoto", "stopCameraIfNeed Thread start");

        // Either a missing session or a missing connector ends the thread quietly.
        BanmaClient cameraServiceMgr = DrApplication.getInstance().getCameraSession();
        if (cameraServiceMgr == null) {
          return;
        }
        CameraConnector cameraConnector = cameraServiceMgr.getConnector();
        if (cameraConnector == null) {
          return;
        }
        
        int startIndex = 0;
        String photoInfo = cameraConnector.getPhotoInfo("0", startIndex, 1);
        AppLog.info("ActivityPhoto", "stopCameraIfNeed photoInfo=" + photoInfo + " startID=" + startIndex + ", mStartIndex=" + startIndex);
      }
    })
    .start();
  }

  /**
   * The views must be looked up before initViewPager(), which uses viewPager and tabLayout, and
   * the camera callback is registered last, to be removed in onDestroy().
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_photo);

    this.tabLayout = ((SlidingTabLayout)findViewById(R.id.tabs));
    this.tabLayout.setAutoAdjust(true);
    this.viewPager = ((CustomViewPager)findViewById(R.id.id_tab_fragment_container));
    this.screenshotView = findViewById(R.id.viewpager_screenshot);
    // The screenshot overlay stays hidden until finish() fills it.
    this.screenshotView.setVisibility(View.GONE);

    initViewPager();
    initButtons();
    DrApplication.getInstance().addCameraConnectCallback(this);
  }

  private void initButtons()
  {
    this.backButton = findViewById(R.id.button_back);
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        ActivityPhoto.this.finish();
      }
    });
    this.selectAllButton = findViewById(R.id.btn_select_all);
    this.selectAllText = ((TextView)findViewById(R.id.text_select_all));

    // The tag must hold a Boolean before the first click, since it is unboxed here;
    // enterDeleteMode, selectAll, selectNone, setEditMode and onSelectionModeChanged set it.
    this.selectAllButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // A true tag means everything on the page is selected, so the click toggles to none; false
        // selects all.
        boolean isSelectAll = ((Boolean)v.getTag()).booleanValue();
        if (!isSelectAll)
          ActivityPhoto.this.selectAll();
        else
          ActivityPhoto.this.selectNone();
      }
    });
    this.titleView = ((TextView)findViewById(R.id.textTitle));

    // Mode 1 means the single local page, so the local title is shown; mode 2 uses the camera
    // photo title.
    setTitle(getString(getPhotoMode() == 1 ? R.string.local_photo_title : R.string.photo_title));

    this.deleteButton = findViewById(R.id.button_delete);
    this.deleteButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        ActivityPhoto.this.enterDeleteMode();
      }
    });
    this.cancelButton = findViewById(R.id.button_cancel);
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        ActivityPhoto.this.exitSelectMode();
      }
    });
  }

  /**
   * If there is no fragment manager it returns early, leaving pagerAdapter null, and getFragmentAt
   * would then fail. The page count equals the mode, so mode 2 gives two tabs.
   */
  private void initViewPager()
  {
    FragmentManager fm = getSupportFragmentManager();
    if (fm == null) {
      return;
    }
    this.pagerAdapter = new PhotoPagerAdapter(this, fm, this);

    int mode = getPhotoMode();
    // Only mode 2 runs the background connector query.
    if (mode > 1)
    {
      stopCameraIfNeeded();
    }
    this.pagerAdapter.setPageCount(mode);

    this.viewPager.setAdapter(this.pagerAdapter);
    this.tabLayout.setTabViewIds(R.layout.tab_layout_item, R.id.textView_Name);
    this.tabLayout.setSelectedIndicatorColors();
    this.tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_indicator_color));
    this.tabLayout.setViewPager(this.viewPager);
    // Switching pages resets the header for the new page and saves the position so the next
    // opening returns to the same tab.
    this.tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      public void onPageSelected(int position)
      {
        if (ActivityPhoto.this.deleteButton != null) {
          ActivityPhoto.this.deleteButton.setVisibility(ActivityPhoto.this.isNoneSelected() ? View.GONE : View.VISIBLE);
        }
        if (ActivityPhoto.this.cancelButton != null) {
          ActivityPhoto.this.cancelButton.setVisibility(View.GONE);
        }
        DrApplication.getInstance().setTabIndex(position);
      }

      public void onPageScrolled(int position, float arg1, int arg2)
      {
      }

      public void onPageScrollStateChanged(int arg0)
      {
      }
    });
    this.tabLayout.setITabOnClickListener(new SlidingTabLayout.ITabOnClickListener()
    {
      // Tapping the tab that is already shown refreshes a PhotoPageFragment; tapping another tab
      // only switches pages.
      public void onTabClick(View v, int position) {
        AppLog.warn("ActivityPhoto", "setITabOnClickListener onClick position = " + position + " mViewPager.getCurrentItem() = " + ActivityPhoto.this.viewPager.getCurrentItem());
        if (position != ActivityPhoto.this.viewPager.getCurrentItem()) return;
        Fragment fragment = ActivityPhoto.this.getFragmentAt(position);
        if ((fragment instanceof PhotoPageFragment)) {
          ((PhotoPageFragment)fragment).startRefresh();
        }
      }
    });
    // The tab strip is made visible only in mode 2, where there is more than one page.
    if (mode == 2)
    {
      View tabLayout = findViewById(R.id.layout_tab);
      if (tabLayout != null)
        tabLayout.setVisibility(View.VISIBLE);
    }
    DrApplication.getInstance();
    int selectPos;
    // The camera-tab flag forces page 1; otherwise the tab index saved by onPageSelected is used.
    if (DrApplication.isOpenCameraTab())
      selectPos = 1;
    else
      selectPos = DrApplication.getInstance().getTabIndex();
    this.viewPager.setCurrentItem(selectPos);
  }

  /**
   * Returns 2 if the camera's capture_photo or its Bluetooth status equals "on" ignoring case,
   * else 1, which includes having no session or no camera. Example: capture_photo "ON" gives 2;
   * capture_photo "off" with Bluetooth "off" gives 1.
   */
  public int getPhotoMode()
  {
    BanmaClient cameraService = DrApplication.getInstance().getCameraSession();
    if (cameraService != null) {
      Camera camera = cameraService.getCamera();
      if (camera != null) {
        if ((!TextUtils.isEmpty(camera.capture_photo)) && (camera.capture_photo.equalsIgnoreCase("on")))
        {
          return 2;
        }
        if ((!TextUtils.isEmpty(camera.getBluetoothStatus())) && (camera.getBluetoothStatus().equalsIgnoreCase("on")))
        {
          return 2;
        }
      }
    }
    return 1;
  }

  public void setTitle(String title)
  {
    if (this.titleView != null)
      this.titleView.setText(title);
  }

  public int getCurrentPosition()
  {
    return this.viewPager.getCurrentItem();
  }

  /**
   * Relies on the adapter to hand back the page fragment for the position; pagerAdapter must have
   * been set by initViewPager().
   */
  public final Fragment getFragmentAt(int position) {
    return (Fragment)this.pagerAdapter.instantiateItem(this.viewPager, position);
  }

  /**
   * Replaces the delete button with cancel and select-all, resets the tag to "not all selected",
   * shows a zero count in the title, then puts the current page into selection: the local page
   * resets its selection, the camera page enters edit mode.
   */
  public void enterDeleteMode() {
    if (this.deleteButton != null) {
      this.deleteButton.setVisibility(View.GONE);
    }
    if (this.cancelButton != null) {
      this.cancelButton.setVisibility(View.VISIBLE);
    }
    if (this.selectAllButton != null) {
      this.selectAllButton.setVisibility(View.VISIBLE);
      this.selectAllButton.setTag(Boolean.valueOf(false));
    }
    updateSelectionTitle(0);

    Fragment fragment = getFragmentAt(getCurrentPosition());
    if (fragment == null) {
      return;
    }
    if ((fragment instanceof LocalPhotoDialogFragment))
      ((LocalPhotoDialogFragment)fragment).resetSelection();
    else if ((fragment instanceof PhotoPageFragment))
      ((PhotoPageFragment)fragment).enterEditMode();
  }

  /**
   * Count 0 gives select_count_0 followed by photo_title. Otherwise the count is formatted into
   * select_count, followed by the unit and the title; example: 3 uses multi_photo_title, while 1
   * uses photo_title.
   */
  private void updateSelectionTitle(int count)
  {
    if (count == 0)
    {
      setTitle(getString(R.string.select_count_0) + getString(R.string.photo_title));
    }
    else
    {
      String unit = getString(R.string.photo_select_unit);
      String title = getString((count > 1) ? R.string.multi_photo_title : R.string.photo_title);
      setTitle(getString(R.string.select_count, new Object[] { Integer.valueOf(count) }) + unit + title);
    }
  }

  /**
   * The tag becomes true and the label switches to select_none, so the next click on the button
   * deselects.
   */
  public void selectAll() {
    if (this.selectAllButton != null) {
      this.selectAllButton.setTag(Boolean.valueOf(true));
    }
    if (this.selectAllText != null) {
      this.selectAllText.setText(getString(R.string.select_none));
    }

    Fragment fragment = getFragmentAt(getCurrentPosition());
    if (fragment == null)
      return;
    if ((fragment instanceof LocalPhotoDialogFragment))
      ((LocalPhotoDialogFragment)fragment).selectAll();
    else if ((fragment instanceof PhotoPageFragment))
      ((PhotoPageFragment)fragment).selectAll();
  }

  /**
   * Mirror of selectAll: tag false and label back to select_all before the page clears its
   * selection.
   */
  public void selectNone()
  {
    if (this.selectAllButton != null) {
      this.selectAllButton.setTag(Boolean.valueOf(false));
    }
    if (this.selectAllText != null) {
      this.selectAllText.setText(getString(R.string.select_all));
    }

    Fragment fragment = getFragmentAt(getCurrentPosition());
    if (fragment == null)
      return;
    if ((fragment instanceof LocalPhotoDialogFragment))
      ((LocalPhotoDialogFragment)fragment).deselectAll();
    else if ((fragment instanceof PhotoPageFragment))
      ((PhotoPageFragment)fragment).deselectAll();
  }

  /**
   * Restores the delete button and hides cancel and select-all, then ends selection on the current
   * page; the title is not changed here.
   */
  public void exitSelectMode()
  {
    if (this.deleteButton != null) {
      this.deleteButton.setVisibility(View.VISIBLE);
    }
    if (this.cancelButton != null) {
      this.cancelButton.setVisibility(View.GONE);
    }
    if (this.selectAllButton != null) {
      this.selectAllButton.setVisibility(View.GONE);
    }
    Fragment fragment = getFragmentAt(getCurrentPosition());
    if (fragment == null)
      return;
    if ((fragment instanceof LocalPhotoDialogFragment))
      ((LocalPhotoDialogFragment)fragment).clearSelection();
    else if ((fragment instanceof PhotoPageFragment))
      ((PhotoPageFragment)fragment).setEditMode(false);
  }

  /**
   * Returns true when the back key was used to leave selection, either on a local page with a
   * selection or on a camera page in edit mode; false lets onKeyDown fall through to the default
   * back handling.
   */
  public boolean handleBackPressed()
  {
    Fragment fragment = getFragmentAt(getCurrentPosition());
    if (fragment == null) {
      return false;
    }
    if ((fragment instanceof LocalPhotoDialogFragment)) {
      LocalPhotoDialogFragment dialogFragment = (LocalPhotoDialogFragment)fragment;
      if (dialogFragment.hasSelection()) {
        if (this.deleteButton != null) {
          this.deleteButton.setVisibility(View.VISIBLE);
        }
        if (this.cancelButton != null) {
          this.cancelButton.setVisibility(View.GONE);
        }
        dialogFragment.setSelectionMode(false);
        return true;
      }
    } else if ((fragment instanceof PhotoPageFragment)) {
      PhotoPageFragment pageFragment = (PhotoPageFragment)fragment;
      if (pageFragment.isEditing()) {
        if (this.deleteButton != null) {
          this.deleteButton.setVisibility(View.VISIBLE);
        }
        if (this.cancelButton != null) {
          this.cancelButton.setVisibility(View.GONE);
        }
        pageFragment.setEditMode(false);
        return true;
      }
    }
    return false;
  }

  /**
   * False when there is no fragment or the page is of another type.
   */
  public boolean isAllSelected() {
    Fragment fragment = getFragmentAt(getCurrentPosition());
    if (fragment == null)
      return false;
    if ((fragment instanceof LocalPhotoDialogFragment)) {
      return ((LocalPhotoDialogFragment)fragment).isAllPhotosSelected();
    }if ((fragment instanceof PhotoPageFragment)) {
      return ((PhotoPageFragment)fragment).isAllSelected();
    }
    return false;
  }

  /**
   * For a local page this is isPhotoListEmpty() and for a camera page isSelectDisabled(). A null
   * fragment gives false, which leaves the delete button visible, while an unknown page type gives
   * true.
   */
  public boolean isNoneSelected()
  {
    Fragment fragment = getFragmentAt(getCurrentPosition());
    if (fragment == null)
      return false;
    if ((fragment instanceof LocalPhotoDialogFragment)) {
      return ((LocalPhotoDialogFragment)fragment).isPhotoListEmpty();
    }if ((fragment instanceof PhotoPageFragment)) {
      return ((PhotoPageFragment)fragment).isSelectDisabled();
    }
    return true;
  }

  /**
   * Entering hides all three header buttons, resets the select-all tag and restores the normal
   * title; leaving only shows the delete button. onSelectionModeChanged passes isNoneSelected(),
   * so a page with nothing to select ends up with no delete button.
   */
  public void setEditMode(boolean enter)
  {
    if (enter) {
      if (this.deleteButton != null) {
        this.deleteButton.setVisibility(View.GONE);
      }
      if (this.cancelButton != null) {
        this.cancelButton.setVisibility(View.GONE);
      }
      if (this.selectAllButton != null) {
        this.selectAllButton.setVisibility(View.GONE);
        this.selectAllButton.setTag(Boolean.valueOf(false));
      }

      setTitle(getString(getPhotoMode() == 1 ? R.string.local_photo_title : R.string.photo_title));
    }
    else
    {
      if (this.deleteButton != null) {
        this.deleteButton.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * A missing or disconnected session closes the screen at once, after saving the disconnect
   * message code.
   */
  public void onResume()
  {
    super.onResume();
    BanmaClient sMgr = DrApplication.getInstance().getCameraSession();
    if ((sMgr == null) || (!sMgr.isConnected())) {
      DrApplication.saveCacheCode(R.string.disconnect_from_server);
      finish();
    }
  }

  public void onPause()
  {
    super.onPause();
  }

  protected void onStart()
  {
    super.onStart();
    this.isDisconnectShown = false;
  }

  public void onStop()
  {
    super.onStop();
  }

  /**
   * The screenshot is taken first, while the pager still draws its pages, and only then is the
   * adapter removed before the activity closes.
   */
  public void finish()
  {
    showScreenshot();
    this.viewPager.setAdapter(null);
    super.finish();
  }

  /**
   * If the drawing cache yields no bitmap, the overlay stays hidden. The elapsed milliseconds are
   * logged.
   */
  private void showScreenshot() {
    long start = System.currentTimeMillis();
    this.viewPager.buildDrawingCache();
    Bitmap bitmap = this.viewPager.getDrawingCache();
    if (bitmap != null) {
      this.screenshotView.setBackgroundDrawable(new BitmapDrawable(bitmap));
      this.screenshotView.setVisibility(View.VISIBLE);
    }
    AppLog.warn("ActivityPhoto", "showScreenshot duration = " + (System.currentTimeMillis() - start));
  }

  /**
   * The callback is removed before the superclass teardown, so no camera event reaches a destroyed
   * screen.
   */
  protected void onDestroy()
  {
    DrApplication.getInstance().removeCameraConnectCallback(this);
    super.onDestroy();
  }

  /**
   * While selecting, tab clicks and page swiping are turned off and the disabling overlay is
   * shown, so the selection stays on one page. The select-all tag and label follow
   * isAllSelected(), e.g. all selected shows select_none with tag true.
   */
  @Override
  public void onSelectionModeChanged(boolean isEnabled)
  {
    this.tabLayout.setEnabled(!isEnabled);
    this.viewPager.setScrollEnabled(!isEnabled);

    if (isEnabled) {
      boolean isAllSelected = isAllSelected();
      if (this.deleteButton != null) {
        this.deleteButton.setVisibility(View.GONE);
      }
      if (this.cancelButton != null) {
        this.cancelButton.setVisibility(View.VISIBLE);
      }
      if (this.selectAllButton != null) {
        this.selectAllButton.setVisibility(View.VISIBLE);
        this.selectAllButton.setTag(Boolean.valueOf(isAllSelected));
      }
      if (this.backButton != null) {
        this.backButton.setVisibility(View.GONE);
      }
      if (this.selectAllText != null) {
        this.selectAllText.setText(getString(isAllSelected ? R.string.select_none : R.string.select_all));
      }
    }
    else
    {
      if (this.backButton != null) {
        this.backButton.setVisibility(View.VISIBLE);
      }
      // Leaving selection shows the back button again and lets setEditMode decide the delete
      // button from isNoneSelected().
      setEditMode(isNoneSelected());
    }
    setTabsDisabled(isEnabled);
  }

  /**
   * Shows the overlay layout that covers the tabs while disabled, and hides it otherwise.
   */
  private void setTabsDisabled(boolean disabled) {
    View layout = findViewById(R.id.layout_tab_disable);
    if (layout != null)
      layout.setVisibility(disabled ? View.VISIBLE : View.GONE);
  }

  /**
   * totalCount is not used; the delete button is recomputed from the current page instead.
   */
  @Override
  public void onPhotoCountChanged(int totalCount)
  {
    if (this.deleteButton != null) {
      this.deleteButton.setVisibility(isNoneSelected() ? View.GONE : View.VISIBLE);
    }
    if (this.cancelButton != null)
      this.cancelButton.setVisibility(View.GONE);
  }

  /**
   * A positive count only updates the title; zero or less returns the header to its normal state
   * with the normal title.
   */
  @Override
  public void onSelectedCountChanged(int selectedCount)
  {
    if (selectedCount > 0) {
      updateSelectionTitle(selectedCount);
    }
    else {
      if (this.deleteButton != null) {
        this.deleteButton.setVisibility(isNoneSelected() ? View.GONE : View.VISIBLE);
      }
      if (this.cancelButton != null) {
        this.cancelButton.setVisibility(View.GONE);
      }
      if (this.selectAllButton != null) {
        this.selectAllButton.setVisibility(View.GONE);
        this.selectAllButton.setTag(Boolean.valueOf(false));
      }

      setTitle(getString(getPhotoMode() == 1 ? R.string.local_photo_title : R.string.photo_title));
    }
  }

  /**
   * The result is passed only to the fragment of the current page.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Fragment fragment = getFragmentAt(getCurrentPosition());
    if (fragment != null)
      fragment.onActivityResult(requestCode, resultCode, data);
    AppLog.info("ActivityPhoto", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
  }

  /**
   * The back key is consumed only when handleBackPressed() left a selection; any other key or case
   * goes to the superclass.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && 
      (handleBackPressed())) {
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onCameraConnectSuccess(Camera camera)
  {
  }

  @Override
  public void onCameraDisconnected(boolean reconnect)
  {
    // Any disconnect closes the screen, whatever the value of reconnect.
    AppLog.info("ActivityPhoto", "onCameraDisconnected");
    if (!this.isDisconnectShown)
      DrApplication.saveCacheCode(R.string.disconnect_from_server);
    finish();
  }

  @Override
  public void onCameraConnecting()
  {
  }

  @Override
  public void onCameraStatusError(String msg)
  {
    if (AppLog.isLoggable()) {
      AppLog.info("ActivityPhoto", "" + msg);
    }
    // Only the status "-2" closes the screen; any other message is only logged.
    if ("-2".equals(msg)) {
      if (!this.isDisconnectShown)
        DrApplication.saveCacheCode(R.string.disconnect_from_server);
      finish();
    }
  }

  @Override
  public void onCameraConnectFail(CameraAP ap)
  {
  }

  @Override
  public void onCameraNotFind()
  {
  }

  @Override
  public void onCameraNeedConform(CameraAP ap)
  {
  }
}
