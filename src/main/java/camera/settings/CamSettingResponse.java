/*
 * Response carrying one CarCamSetting, created empty so getGSetting is non-null unless setGSetting
 * stores null; toString adds the inherited resultStatus.
 */
package camera.settings;

import com.qihoo.dr.pojo.BaseResponse;

public class CamSettingResponse extends BaseResponse {

    private CarCamSetting gSetting=new CarCamSetting();
    
    public CarCamSetting getGSetting() {
        return gSetting;
    }

    public void setGSetting(CarCamSetting carCamSettings) {
        this.gSetting = carCamSettings;
    }

    @Override
    public String toString() {
        return "CarCamGSetting [gSetting=" + gSetting
                + ", resultStatus=" + resultStatus + "]";
    }

}
