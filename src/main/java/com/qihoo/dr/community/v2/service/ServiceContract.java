/*
 * Defines both sides of the service screen's split: the presenter loads configuration and car
 * lists and forwards profile clicks, while the view binds or hides each panel and supplies a
 * Context. ServicePresenter drives a View2 through these calls. ServiceFragment.setPresenter calls
 * subscribeEvents, then loadConfiguration, then loadCarList. release undoes what subscribeEvents
 * set up.
 */
package com.qihoo.dr.community.v2.service;

import android.content.Context;

import com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel.CarMaintenancePanelModel;
import com.qihoo.dr.community.v2.service.webconfigpanels.carscards.CarCardModelList;
import com.qihoo.dr.community.v2.service.webconfigpanels.publishtipspanel.PublishTipsQueue;
import com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel.ShopPanelData;
import com.qihoo.dr.community.v2.service.webconfigpanels.toolsentrypanel.ToolsEntryGroup;

public interface ServiceContract {

    interface Presenter {
        void subscribeEvents();
        void loadConfiguration();
        /**
         * When selectToTop is true, the view moves to the last card once the new cards are shown.
         */
        void loadCarList(boolean selectToTop);
        void onProfileClick();
        void release();
    }

    interface View2 {
        void setPresenter(Presenter p);
        Context getContext();
        void showPublishTips(PublishTipsQueue tips);
        void showCarCards(CarCardModelList carCards, boolean selectToTop);
        void showToolsEntries(ToolsEntryGroup tools);
        void showCarMaintenance(CarMaintenancePanelModel model);
        void showShopPanel(ShopPanelData data);
        void hidePublishTips();
        void hideCarMaintenance();
        void showEmptyCarCards();
        void clearShopEntries();
        void clearShopDeals();
        void hideShopPanel();
    }

}
