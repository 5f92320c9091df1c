/*
 * A list row for one camera access point, inflated from item_row_cameraaplist into itself. The
 * child views are looked up once at construction, and the setters push the SSID, state text, color
 * and enabled flag, signal image, lock icon and a loading indicator into them. Every setter except
 * setLoadingVisible uses its view without a null check, so those views must exist in the layout.
 */
package com.qihoo.dr.view2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.drive.R;

import java.util.Locale;

public class CameraApItemView extends LinearLayout {

	private LinearLayout borderLayout;
	private TextView ssidView;
	private TextView stateView;
	private ImageView rssiImage;
	private View encryptedIcon;
	private View loadingView;
	
	public CameraApItemView(Context context) {
		super(context);
		initViews();
	}
	
	public void initViews(){
		// Inflating with this as root attaches the row's children directly, so the findViewById
		// calls below find them.
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		String country = Locale.getDefault().getLanguage(); 
		
		inflater.inflate(R.layout.item_row_cameraaplist, this);
		
		borderLayout = (LinearLayout)this.findViewById(R.id.ItemRowCameraAP_Border);
		ssidView = (TextView)this.findViewById(R.id.ItemRowCameraAP_SSID);
		stateView = (TextView)this.findViewById(R.id.ItemRowCameraAP_State);
		rssiImage = (ImageView)this.findViewById(R.id.ItemRowCameraAP_RssiImage);
		encryptedIcon = this.findViewById(R.id.ItemRowCameraAP_Encrypted);
		loadingView = findViewById(R.id.ItemRowCameraAP_Loading);
		
	}
	
	/**
	 * Empty override drops pressed-state changes, so the row and its children keep their normal
	 * look when touched.
	 */
	@Override
	public void setPressed(boolean pressed) {
	}
	
	public void setSSID(String ssid){
		ssidView.setText(ssid);
	}
	
	public void setSSIDColor(int color){
		ssidView.setTextColor(color);
	}
	
	public void setState(String state){
		stateView.setText(state);
	}
	
	public void setStateEnable(boolean enable){
		stateView.setEnabled(enable);
	}
	
	public void setStateColor(int color){
		stateView.setTextColor(color);
	}

	public void setEncrypted(boolean encrypted){
		// GONE frees the icon's space when the network is open.
		encryptedIcon.setVisibility(encrypted ? View.VISIBLE : View.GONE);
	}
	
	public void setRssiIamge(Drawable image){
		rssiImage.setImageDrawable(image);
	}
	
	public void setRssiIamge(int imageResID){
		rssiImage.setImageResource(imageResID);
	}
	
	public LinearLayout getBorderLayout() {
		return borderLayout;
	}

	/**
	 * Replaces only the field; the view inside the layout is left in place.
	 */
	public void setBorderLayout(LinearLayout borderLayout) {
		this.borderLayout = borderLayout;
	}

	public void setLoadingVisible(boolean isVisible){
		// Guarded because the layout may lack a loading view.
		if(loadingView != null){
			loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
}
