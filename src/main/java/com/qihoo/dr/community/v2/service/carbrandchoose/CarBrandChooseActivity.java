/*
 * Lets the user pick a brand, then hands off to model and style screens and returns all three to
 * the launching fragment. onCreate binds an adapter to an empty list and starts loadBrands, whose
 * server result is sorted by groupName and swapped into the adapter; tapping the message text
 * retries. The side letter bar scrolls to the first row of the touched letter. A tapped brand is
 * remembered in selectedBrand and opens CarModelChooseActivity; when that returns with model and
 * style extras, the brand is added to the same intent and this activity finishes with it.
 */
package com.qihoo.dr.community.v2.service.carbrandchoose;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.BaseActivity2;
import com.qihoo.dr.community.v2.service.carbrandchoose.sortlistview.SideBar;
import com.qihoo.dr.community.v2.service.data.CarBrandService;
import com.qihoo.dr.community.v2.service.data.CarBrandWebData;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observer;
import rx.Subscription;

public class CarBrandChooseActivity extends BaseActivity2 implements CarBrandAdapter.OnBrandSelectedListener{
    /**
     * Intent extra keys shared with CarModelChooseActivity for the chosen brand, model and style.
     */
    public static String brandKey = "bund_key_car_brand";
    public static String modelKey = "bund_key_car_model";
    public static String styleKey = "bund_key_car_style";

    private ListView listView;
    private LinearLayout loadingLayout;
    private TextView messageText;
    private List<CarBrand> brands;
    private CarBrandAdapter adapter;

    private SideBar sideBar;
    private TextView dialogText;
    private CarBrand selectedBrand;


    /**
     * Starts from the fragment so the result, carrying all three extras, is delivered to that
     * fragment's onActivityResult with the given request code.
     */
    public static void start(Fragment fragment, int requestCode){
        Intent intent = new Intent(fragment.getActivity(), CarBrandChooseActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.CommunityLayoutRes.activity_car_brand_choose);

        brands = new ArrayList<>();

        listView = (ListView) findViewById(AppResources.ViewIds.contry_code_list);
        loadingLayout = (LinearLayout) findViewById(AppResources.ViewIds.loading_data);
        messageText = (TextView) findViewById(AppResources.ViewIds.message);
        loadingLayout.setVisibility(View.VISIBLE);
        // This activity is passed as both the context and the brand-selection listener the adapter
        // casts it to.
        adapter = new CarBrandAdapter(CarBrandChooseActivity.this, brands);
        listView.setAdapter(adapter);
        loadBrands();

        sideBar = (SideBar) findViewById(AppResources.ViewIds.sidrbar);
        dialogText = (TextView) findViewById(AppResources.ViewIds.dialog);
        sideBar.setTextView(dialogText);

        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBrands();
            }
        });
        // 设置Sidebar上的触摸监听器
        sideBar.setOnTouchUpListener(new SideBar.OnTouchUpListener() {

            @Override
            public void onTouchUp(TextView mDialogText) {
                mDialogText.setVisibility(View.INVISIBLE);
            }
        });
        // 点击ListView其它区域，则隐藏显示的首字母图标
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialogText.setVisibility(View.INVISIBLE);
                // Returning false leaves the event unconsumed so the list still scrolls after the
                // letter bubble is hidden.
                return false;
            }
        });
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no brand group starts with the touched letter, so the list stays where
                // it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

    }

    /**
     * Each call subscribes anew and adds the subscription to the inherited subscriptions
     * collection; the loading layout is hidden on completion or error, and on success only when
     * errorCode is 0.
     */
    public void loadBrands(){
        Subscription subscription = CarBrandService.Holder.INSTANCE
                .getCarBrands()
                .subscribe(new Observer(){

                    @Override
                    public void onCompleted() {
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingLayout.setVisibility(View.GONE);
                        Logger2.logError("loadCarBrand", e);
                    }

                    @Override
                    public void onNext(Object o) {
                        CarBrandWebData result = (CarBrandWebData) o;
                        if (result!= null ) {
                            if(result.errorCode == 0){
                                loadingLayout.setVisibility(View.GONE);
                                showBrands(result.result.brands);
                            } else if (!TextUtils.isEmpty(result.getErrorMsg())) {
                                ToastUtil.showToast(AppContext.getContext(), result.getErrorMsg());
                            }
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only when the returned intent carries both a model and a style and a brand was
        // chosen; otherwise this screen stays open for another pick.
        if(data == null || data.getSerializableExtra(modelKey) == null) return;
        if(data.getSerializableExtra(styleKey) == null || selectedBrand == null) return;

        // Adds the brand to the intent the model screen returned, so the caller receives brand,
        // model and style together under RESULT_CANCELED.
        data.putExtra(CarBrandChooseActivity.brandKey, selectedBrand);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * Sorts the server list in place by groupName in case-sensitive String order, because the
     * adapter's header and divider logic expects each group's rows to be adjacent;
     * Collections.sort is stable, so brands within one group keep server order. A null list leaves
     * the adapter unchanged.
     */
    private void showBrands(List<CarBrand> brands) {
        if(brands == null) return;
        Collections.sort(brands, new Comparator(){
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareBrands((CarBrand) lhs, (CarBrand) rhs);
            }

            public int compareBrands(CarBrand lhs, CarBrand rhs){
                return lhs.groupName.compareTo(rhs.groupName);
            }
        });

        adapter.updateBrands(brands);

    }

    @Override
    public void onBrandSelected(CarBrand brand) {
        selectedBrand = brand;
        CarModelChooseActivity.startModelChoose(this, selectedBrand);
    }
}
