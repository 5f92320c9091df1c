/*
 * Runs one of two steps chosen by the "type" extra: Model mode lists the models of the brand
 * passed in, and Style mode lists the styles of the model passed in. A tapped model is stored in
 * selectedModel and opens this same activity in Style mode. A tapped style is put in a result
 * intent under styleKey and that screen finishes. The Model screen then adds its model to that
 * intent and finishes too, so the result climbs back to CarBrandChooseActivity, which adds the
 * brand.
 */
package com.qihoo.dr.community.v2.service.carbrandchoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.BaseActivity2;
import com.qihoo.dr.community.v2.service.data.CarBrandService;
import com.qihoo.dr.community.v2.service.data.CarBrandWebData;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.utils.ToastUtil;

import java.io.Serializable;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class CarModelChooseActivity extends BaseActivity2 {
    public static enum ChooseType{Model, Style};

    private TextView titleText;
    private RecyclerView recyclerView;

    private CarBrand selectedBrand = null;
    private CarModelItem selectedModel  = null;
    private CarModelItem selectedStyle = null;
    private ChooseType chooseType;
    private List<CarModelItem> items;

    /**
     * Passes the brand under brandKey with request code 0; the caller's onActivityResult receives
     * the intent this screen returns.
     */
    public static void startModelChoose(Activity activity, CarBrand brand) {
        Intent intent = new Intent(activity, CarModelChooseActivity.class);
        intent.putExtra(CarBrandChooseActivity.brandKey, brand);
        intent.putExtra("type", ChooseType.Model);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Launches Style mode from a Model-mode screen, so its result returns to that screen's
     * onActivityResult.
     */
    public static void startStyleChoose(Activity activity, CarModelItem model){
        Intent intent = new Intent(activity, CarModelChooseActivity.class);
        intent.putExtra(CarBrandChooseActivity.modelKey, model);
        intent.putExtra("type", ChooseType.Style);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a type nothing can be loaded, so the screen closes before inflating its layout.
        chooseType = (ChooseType)getIntent().getSerializableExtra("type");
        if(chooseType == null) {
            finish();
            return;
        }
        if(chooseType == ChooseType.Model) {
            selectedBrand = (CarBrand) getIntent().getSerializableExtra(CarBrandChooseActivity.brandKey);
        } else {
            // In Style mode the incoming model is read into selectedStyle and supplies both the
            // title and the value sent with the style request.
            selectedStyle = (CarModelItem) getIntent().getSerializableExtra(CarBrandChooseActivity.modelKey);
        }

        // Extras are read before initViews and loadItems because both use them for the title and
        // the request.
        setContentView(AppResources.CommunityLayoutRes.activity_citylist);
        initViews();
        loadItems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a returned intent that carries a style, after a model was chosen here, is passed
        // up; otherwise this Model screen stays open.
        if(data == null || data.getSerializableExtra(CarBrandChooseActivity.styleKey) == null ||selectedModel == null) return;
        data.putExtra(CarBrandChooseActivity.modelKey, selectedModel);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    private void loadItems(){

        Observable<CarBrandWebData> observable = null;
        if(chooseType == ChooseType.Model){
            // The request sends 2 with the brand's makeId for models and 3 with the model's value
            // for styles.
            observable = CarBrandService.Holder.INSTANCE.loadCarBrands(2, selectedBrand.makeId);
        } else if (chooseType == ChooseType.Style){
            observable = CarBrandService.Holder.INSTANCE.loadCarBrands(3, selectedStyle.value);
        }
        if(observable == null) return;

        // The inherited loading dialog is dismissed on completion or error, and on success once a
        // result body is present.
        loadingDialog.show();
        Subscription subscription = observable
                .subscribe(new Observer(){

                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        CarBrandWebData result = (CarBrandWebData) o;
                        if (result!= null ) {
                            if(result.errorCode == 0){
                                if(result.result!=null){
                                    loadingDialog.dismiss();
                                    // Mode decides which list is read; a missing list for the
                                    // current mode is only logged and the screen stays empty.
                                    if(chooseType == ChooseType.Model && result.result.models != null){
                                        showItems(result.result.models);
                                    } else if(chooseType == ChooseType.Style && result.result.styles != null){
                                        showItems(result.result.styles);
                                    } else {
                                        Logger2.logError("loadCarBrandOrModel data error");
                                    }

                                }
                            } else if (!TextUtils.isEmpty(result.getErrorMsg())) {
                                ToastUtil.showToast(AppContext.getContext(), result.getErrorMsg());
                            }
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Each load replaces the items field and builds a new adapter on it; the click handler reads
     * this.items by position.
     */
    private void showItems(List<CarModelItem> items){
        this.items = items;
        CarModelAdapter adapter = new CarModelAdapter(CarModelChooseActivity.this, this.items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CarModelAdapter.OnModelClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if(chooseType == ChooseType.Style) {
                    Intent intent = new Intent();
                    intent.putExtra(CarBrandChooseActivity.styleKey, (Serializable) CarModelChooseActivity.this.items.get(position));
                    // The chosen style travels under styleKey in the result intent; setResult is
                    // called before finish so the Model screen receives it.
                    CarModelChooseActivity.this.setResult(RESULT_CANCELED, intent);
                    finish();
                } else if(chooseType == ChooseType.Model){
                    selectedModel = CarModelChooseActivity.this.items.get(position);
                    CarModelChooseActivity.startStyleChoose(CarModelChooseActivity.this, selectedModel);
                }

            }
        });
    }

    private void initViews() {
        titleText = (TextView) findViewById(AppResources.ViewIds.textTitle);
        if(chooseType == ChooseType.Style) titleText.setText(selectedStyle.displayText);
        else if(chooseType == ChooseType.Model) titleText.setText(selectedBrand.makeName);

        recyclerView = (RecyclerView) findViewById(AppResources.ViewIds.city_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

}
