/*
 * Renders the service screen: a horizontal pager of car cards with a dot indicator, plus tips,
 * tools, maintenance and shop panels wrapped around views of the inflated layout. A
 * ServicePresenter pushes data in through the View2 methods, each binding or hiding one panel, and
 * setPresenter starts the presenter's loading. Car updates refill the adapter at once and then,
 * 600 ms later, nudge the pager and may jump to the last card. Destroying the view cancels that
 * pending work and releases the presenter.
 */
package com.qihoo.dr.community.v2.service;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appcommon.widget.carsflow.OrientedViewPager;
import com.qihoo.dr.appcommon.widget.carsflow.transformers.CarouselTransformer;
import com.qihoo.dr.appcommon.widget.carsflow.transformers.SubtleScaleTransformer;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.caredit.CarEditActivity;
import com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel.CarMaintenancePanelModel;
import com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel.CarMaintenancePanelViewHolder;
import com.qihoo.dr.community.v2.service.webconfigpanels.carscards.CarCardModelList;
import com.qihoo.dr.community.v2.service.webconfigpanels.carscards.CarsCardsPagerAdapter;
import com.qihoo.dr.community.v2.service.webconfigpanels.publishtipspanel.PublishTipsPanelViewHolder;
import com.qihoo.dr.community.v2.service.webconfigpanels.publishtipspanel.PublishTipsQueue;
import com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel.ShopPanelData;
import com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel.ShopPanelViewHolder;
import com.qihoo.dr.community.v2.service.webconfigpanels.toolsentrypanel.ToolsEntryGroup;
import com.qihoo.dr.community.v2.service.webconfigpanels.toolsentrypanel.ToolsEntryPanelViewHolder;
import com.qihoo.dr.community.v2.widget.NormalPointIndicator;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ui.LazyFragment;

public class ServiceFragment extends LazyFragment implements ServiceContract.View2 {
    /**
     * Settings key for the one-time add-car prompt; once stored as true, dispatchUserVisible never
     * opens the editor again.
     */
    private static final String HAS_SHOW_ADD_CAR_WHEN_ECRY_SERVICE_FRAGMENT =
            "HAS_SHOW_ADD_CAR_WHEN_ECRY_SERVICE_FRAGMENT";

    private CarsCardsPagerAdapter carCardsAdapter = null;
    /**
     * Pending delayed pager refresh from the latest showCarCards call, kept so a newer call or
     * onDestroyView can cancel it.
     */
    private Runnable refreshCarsTask;

    @BindView(AppResources.ViewIds.cards_flow)
    OrientedViewPager mCarsFlow;
    @BindView(AppResources.ViewIds.point_indicator)
    NormalPointIndicator mNormalPointIndicator;

    /**
     * Created in onViewCreated; the View2 methods dereference these without null checks, so they
     * must not be called before that.
     */
    private ToolsEntryPanelViewHolder toolsEntryPanel;
    private PublishTipsPanelViewHolder publishTipsPanel;
    private CarMaintenancePanelViewHolder carMaintenancePanel;
    private ShopPanelViewHolder shopPanel;
    private ServiceContract.Presenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.CommunityLayoutRes.fragment_service, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        toolsEntryPanel = new ToolsEntryPanelViewHolder(view.findViewById(AppResources.ViewIds.tools_entry_panel));
        publishTipsPanel = new PublishTipsPanelViewHolder(view.findViewById(AppResources.ViewIds.tip_zone));
        carMaintenancePanel = new CarMaintenancePanelViewHolder(view.findViewById(AppResources.ViewIds.car_maintenence_panel));
        shopPanel = new ShopPanelViewHolder(view.findViewById(AppResources.ViewIds.shop_panel));

        mCarsFlow.setOrientation(OrientedViewPager.Orientation.HORIZONTAL);
        // Keeps up to three pages on each side of the current one attached, so neighbouring cards
        // exist for the page transformer.
        mCarsFlow.setOffscreenPageLimit(3);
        mCarsFlow.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        // A manufacturer string equal to HUAWEI, ignoring case, gets the scale transformer; every
        // other device gets the carousel one.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            mCarsFlow.setPageTransformer(false,new SubtleScaleTransformer());
        } else {
            CarouselTransformer transformer = new CarouselTransformer(2,
                    CarouselTransformer.CarouselOrientation.HORIZONTAL, 0.9f, 0.5f, 1.0f,
                    CarouselTransformer.StackGravity.TOP);
            mCarsFlow.setPageTransformer(false, transformer);
        }

        mCarsFlow.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mNormalPointIndicator.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        carCardsAdapter = new CarsCardsPagerAdapter();
        mCarsFlow.setAdapter(carCardsAdapter);
    }

    private boolean isAddCarHintShown() {
        return SettingCommon.getConfigBoolean(getContext(), HAS_SHOW_ADD_CAR_WHEN_ECRY_SERVICE_FRAGMENT, false);
    }

    private void setAddCarHintShown(boolean show) {
        SettingCommon.setConfigBoolean(getContext(), HAS_SHOW_ADD_CAR_WHEN_ECRY_SERVICE_FRAGMENT, show);
    }

    @Override
    protected void dispatchUserVisible() {
        super.dispatchUserVisible();
        if (isLoggedIn()) {
            boolean hadShownAddCar = isAddCarHintShown();
            if (!hadShownAddCar) {
                setAddCarHintShown(true);
                showAddCarIfNeeded();
            }
        }
    }

    private boolean isLoggedIn() {
        AccountManager am = AccountManager.getInstance(getContext());
        return am != null && am.isLoggedIn();
    }

    /**
     * Opens the editor in ADD mode when the adapter holds zero or one card; a count of 2 returns
     * early.
     */
    private void showAddCarIfNeeded() {
        if (hasMultipleCars()) {
            return;
        }
        CarEditActivity.start(getContext(), CarEditActivity.EditMode.ADD);
    }

    private boolean hasMultipleCars() {
        return carCardsAdapter != null && carCardsAdapter.getCount() > 1;
    }

    /**
     * Wired by ServiceFragment_ViewBinding through a debounced listener; it needs setPresenter to
     * have run first.
     */
    @SuppressWarnings("unused")
    @OnClick(AppResources.ViewIds.profile_entry_but)
    public void onProfileEntryButtonClick() {
        presenter.onProfileClick();
    }

    @Override
    public void setPresenter(ServiceContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.subscribeEvents();
        this.presenter.loadConfiguration();

        AccountManager am = AccountManager.getInstance();
        if (am.isLoggedIn()) {
            this.presenter.loadCarList(true);
        }
    }

    @Override
    public void showPublishTips(PublishTipsQueue tips) {
        if (tips != null) {
            this.publishTipsPanel.bind(tips);
        }
    }

    @Override
    public void showCarCards(CarCardModelList carCards, boolean selectToTop) {
        carCardsAdapter.updateItems(carCards.getItems());
        mNormalPointIndicator.setCount(carCardsAdapter.getCount());

        if (refreshCarsTask != null) {
            mCarsFlow.removeCallbacks(refreshCarsTask);
        }
        refreshCarsTask = new Runnable() {
            @Override
            public void run() {
                // Throwables are caught and logged because fake-drag calls can throw, for instance
                // when fakeDragBy runs while no fake drag could be started.
                try {
                    if (carCardsAdapter.getCount() > 0) {
                        mNormalPointIndicator.setSelectedIndex(mCarsFlow.getCurrentItem());
                        // A small 10-pixel fake drag makes the pager run a scroll and
                        // page-transform pass over the freshly set pages.
                        mCarsFlow.beginFakeDrag();
                        mCarsFlow.fakeDragBy(10);
                        mCarsFlow.endFakeDrag();
                        // With selectToTop the last card is chosen; for example, 3 cards give item
                        // 2 and indicator index 2. An empty list skips the whole block.
                        if (selectToTop) {
                            mCarsFlow.setCurrentItem(carCardsAdapter.getCount() - 1);
                            mNormalPointIndicator.setSelectedIndex(carCardsAdapter.getCount() - 1);
                        }
                    }
                } catch (Throwable ex) {
                    Logger2.logError("fake drag fail.", ex);
                }
            }
        };
        mCarsFlow.postDelayed(refreshCarsTask, 600L);
    }

    @Override
    public void showEmptyCarCards() {
        CarCardModelList carCards = new CarCardModelList();
        showCarCards(carCards, false);
    }

    @Override
    public void showToolsEntries(ToolsEntryGroup tools) {
        if (tools != null) {
            this.toolsEntryPanel.bindEntryGroup(tools);
        }
    }

    @Override
    public void showCarMaintenance(CarMaintenancePanelModel model) {
        if (model != null) {
            this.carMaintenancePanel.bind(model);
        }
    }

    @Override
    public void hidePublishTips() {
        this.publishTipsPanel.hide();
    }

    @Override
    public void hideCarMaintenance() {
        this.carMaintenancePanel.hide();
    }

    @Override
    public void showShopPanel(ShopPanelData data) {
        if (data != null) {
            this.shopPanel.bind(data);
        }
    }

    @Override
    public void clearShopEntries() {
        this.shopPanel.hideBanner();
    }

    @Override
    public void clearShopDeals() {
        this.shopPanel.hideGrid();
    }

    @Override
    public void hideShopPanel() {
        this.shopPanel.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending pager refresh so it cannot touch the pager after the view is gone.
        if (mCarsFlow != null && refreshCarsTask != null) {
            mCarsFlow.removeCallbacks(refreshCarsTask);
        }

        // Stops the tips rotation, then releases the presenter's subscriptions, receiver and
        // status client.
        publishTipsPanel.stopRotation();

        if (presenter != null) {
            presenter.release();
        }
    }
}
