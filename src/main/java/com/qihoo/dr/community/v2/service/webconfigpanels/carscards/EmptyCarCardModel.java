/*
 * Placeholder card model whose texts depend on one needLogin flag: login texts when it is set,
 * add-a-car texts otherwise. The flag starts false, and the pager adapter sets it from the account
 * state.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carscards;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.CommunityContext;

public class EmptyCarCardModel extends CarCardModel {
    /**
     * When true, the card prompts for login. The view holder also reads it to choose the card's
     * click action.
     */
    private boolean needLogin;

    public EmptyCarCardModel() {
        // Passes no WebCarInfo. The placeholder holder only calls the getters declared in this
        // class.
        super(null);
    }

    public String getTitleText() {
        return CommunityContext.InstanceHolder.INSTANCE.getContext().getString(needLogin ? AppResources.CommunityStringRes.v2_car_service_card_need_login_title : AppResources.CommunityStringRes.v2_car_service_card_add_title);
    }

    public String getDescriptionText() {
        return CommunityContext.InstanceHolder.INSTANCE.getContext().getString(needLogin ? AppResources.CommunityStringRes.v2_car_service_card_need_login_description : AppResources.CommunityStringRes.v2_car_service_card_add_description);
    }


    public String getButtonText() {
        return CommunityContext.InstanceHolder.INSTANCE.getContext().getString(needLogin ? AppResources.CommunityStringRes.bind_device_need_login_dlg_btn_right : AppResources.CommunityStringRes.v2_car_service_card_add);
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }
}
