/*
 * A ShareItem variant whose copy constructor fills it through an overridden, narrower setData.
 */
package com.qihoo.dr.community.pojo;

public class SharePhotoItem extends ShareItem {
	private static final String TAG = "SharePhotoItem";
	
	public SharePhotoItem(){
		
	}
	
	/**
	 * Calls the overridden setData below, not the base one.
	 */
	public SharePhotoItem(ShareItem item){
		setData(item);
	}
	
	@Override
	public void setData(ShareItem copyData) {
		relate_id = copyData.relate_id;
		id = copyData.id;
		qid = copyData.qid;
		lat = copyData.lat;
		lng = copyData.lng;
		city = copyData.city;
		cityCode = copyData.cityCode;
		addr = copyData.addr;
		poi = copyData.poi;
		video_url = copyData.video_url;
		length = copyData.length;
		photo = copyData.photo;
		thumb = copyData.thumb;
		photoThumbPath = copyData.photoThumbPath;
		pv = copyData.pv;
		userName = copyData.userName;
		nickName = copyData.nickName;
		imageUrl = copyData.imageUrl;
		distance = copyData.distance;
		create_time = copyData.create_time;
		system_time = copyData.system_time;
		message = copyData.message;
		tags = copyData.tags; 
		comments = copyData.comments;
		like_count = copyData.like_count;
		type = copyData.type;
		sub_type = copyData.sub_type;
		setCitycode(copyData.getCitycode());
		setReward_count(String.valueOf(copyData.getReward_count()));
	    setReward_value(copyData.getReward_value());
	}
}
