/*
 * Feeds a ListView with car brands that are expected to arrive sorted by groupName. Each group
 * gets a header on its first row, and every row except a group's last gets a divider. Header
 * placement compares a row's position with the first index whose groupName starts with the same
 * letter, which the side letter bar also uses to jump. A tap on a row's click area hands its brand
 * to the listener taken from the constructor's context.
 */
package com.qihoo.dr.community.v2.service.carbrandchoose;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo.dr.community.AppResources;

import java.util.List;

public class CarBrandAdapter extends BaseAdapter implements SectionIndexer{
	private List<CarBrand> brands = null;
	private Context context;
    
    public interface OnBrandSelectedListener{
        void onBrandSelected(CarBrand brand);
    }
    public OnBrandSelectedListener listener;
	/**
	 * The context must implement OnBrandSelectedListener, because it is cast to one here and a
	 * wrong type throws ClassCastException.
	 */
	public CarBrandAdapter(Context context, List<CarBrand> brands) {
		this.context = context;
		this.brands = brands;
        listener = (OnBrandSelectedListener)context;
	}
    
    /**
     * Replaces the list reference, not its contents, and redraws; the list is used as given, so it
     * must already be sorted by group for headers and dividers to line up.
     */
    public void updateBrands(List<CarBrand> data){
        this.brands = data;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return this.brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BrandViewHolder viewHolder;
		final CarBrand brand = this.brands.get(position);
		
		if (convertView == null) {
			viewHolder = new BrandViewHolder();
			convertView = LayoutInflater.from(context).inflate(AppResources.CommunityLayoutRes.car_brand_item_layout, null);
			viewHolder.titleText = (TextView) convertView.findViewById(AppResources.ViewIds.title);
			viewHolder.catalogText = (TextView) convertView.findViewById(AppResources.ViewIds.catalog);
			viewHolder.splitView = convertView.findViewById(AppResources.ViewIds.item_splite_view);
			viewHolder.clickArea = (RelativeLayout) convertView.findViewById(AppResources.ViewIds.click_for_country_code_new);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BrandViewHolder) convertView.getTag();
		}
		
		int section = getSectionForPosition(position);
		if(!isLastInGroup(position))	viewHolder.splitView.setVisibility(View.VISIBLE);
		else	viewHolder.splitView.setVisibility(View.GONE);
		
		// A row gets a header only when it is the first index found for its letter, so groups A,
		// A, B show headers at rows 0 and 2.
		if (position == getPositionForSection(section)) {
			viewHolder.catalogText.setVisibility(View.VISIBLE);
			viewHolder.catalogText.setText(brand.groupName);
		} else {
			viewHolder.catalogText.setVisibility(View.GONE);
		}
		
		viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarBrand item = (CarBrand) getItem(position);
                listener.onBrandSelected(item);
			}
		});
	
		viewHolder.titleText.setText(this.brands.get(position).makeName);
		return convertView;
	}

	final class BrandViewHolder{
		TextView titleText;
		TextView catalogText;
		View splitView;
		RelativeLayout clickArea;
	}

	/**
	 * True when the next row starts another group or is past the end, or either group is empty;
	 * with groups A, A, B, rows 0, 1, 2 give false, true, true, so only row 0 keeps its divider.
	 */
	private boolean isLastInGroup(int position){
		int nextPosition = position + 1;
		int listSize = this.brands.size();
		String group = "";
		String nextGroup = "";
		if(position < listSize)	group = this.brands.get(position).groupName;
		if(nextPosition <listSize)	nextGroup = this.brands.get(nextPosition).groupName;
		if(TextUtils.isEmpty(group) || TextUtils.isEmpty(nextGroup) || !group.equals(nextGroup))
			return true;
		else
			return false;
	}
	/**
	 * Returns the first character's code as the section, so "B" gives 66; an empty groupName makes
	 * charAt throw.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return this.brands.get(position).groupName.charAt(0);
	}
	
	/**
	 * Linear scan returning the first row whose upper-cased group initial equals the section code,
	 * or -1 when none does; with groups A, B, B and section 'B' it returns 1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = this.brands.get(i).groupName.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
