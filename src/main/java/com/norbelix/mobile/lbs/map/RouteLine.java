/*
 * Route overlay data: sender and ID fixed at construction, an active flag, a style per traffic
 * state, a bound, guide line and guide arrow settings, the current segment index and the current
 * location. Unlike Overlay, the bound comes only from what setBound stored, not from MapJNI.
 * Nested classes carry the styles: RouteLineStyle holds one LineStyle per traffic state,
 * HighLightLineStyle adds left and right LineStyles, and GuideLineStyle holds a guide segment's
 * two endpoints.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.map.Polyline.LineStyle;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * 路径组件
 */
public final class RouteLine extends Overlay {

	/** 路径发起者*/
	private long sender;
	/** 路径id */
	private String routeID;
	/** 路径是否可用，即非过期路线 */
	private boolean isActive = false;
	/** 展示样式 */
	private RouteLineStyle style;
	/** 路径包围矩形 */
	private LatLngBounds mRouteBound;
	/** 金标风格使用 引导线需要绘制转向icon **/
	private boolean showGuideArrow;
	/**
	 * 金色风格routLine使用用来绘制最近一条引导线
	 */
	private GuideLineStyle mGuidelineStyle;

	/**
	 * 路线当前路段索引
	 */
	private int curSegPos = -1;
	
	/** 用来标示当前位置 **/
	private LatLng curLocation = new LatLng(0, 0);
	private boolean showLabel = false;

	public boolean isShowLabel() {
		return showLabel;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public int getCurSegPos() {
		return curSegPos;
	}

	/**
	 * Stored as given, with no range check against the route; the value is -1 until this is
	 * called.
	 */
	public void setCurSegPos(int curSegPos) {
		this.curSegPos = curSegPos;
	}

	public LatLng getCurLocation() {
		return curLocation;
	}

	public void setCurLocation(LatLng curLocation) {
		this.curLocation = curLocation;
	}

	/**
	 * 通过引导线样式并显示引导线
	 * @param glr
	 */
	public void setGuideLineStyle(GuideLineStyle glr){
		this.mGuidelineStyle = glr;
	}
	
	/**
	 * 获取引导线样式
	 * @return
	 */
	public GuideLineStyle getGuideLineStyle(){
		return this.mGuidelineStyle;
	}

	/**
	 * RouteLineStyle 引导线样式
	 */
	public static class GuideLineStyle{
		/**
		 * The guide segment runs from (lon1, lat1) to (lon2, lat2); the fields are public and can
		 * be changed after construction.
		 */
		public double lon1,lat1,lon2,lat2;
		public  boolean isShowGuideline = false;
				
		public GuideLineStyle(boolean isShowGuideline, double lon1, double lat1, double lon2, double lat2){
			this.isShowGuideline = isShowGuideline;
			this.lon1 = lon1;
			this.lat1 = lat1;
			this.lon2 = lon2;
			this.lat2 = lat2;
		}
	}
	
	/**
	 * RouteLineStyle 路径样式
	 * 
	 */
	public static class RouteLineStyle extends OverlayStyle {
		/** 路线样式 未知*/
		private LineStyle unknownStyle = null;
		/** 路线样式 畅通*/
		private LineStyle unblockedStyle = null;
		/** 路线样式 缓*/
		private LineStyle slowStyle = null;
		/** 路线样式 拥堵*/
		private LineStyle blockedStyle = null;
		
		/**
		 * All four traffic-state styles start null until their setters assign one.
		 */
		public LineStyle getUnknownStyle() {
			return unknownStyle;
		}
		public void setUnknownStyle(LineStyle unknownStyle) {
			this.unknownStyle = unknownStyle;
		}
		public LineStyle getUnblockedStyle() {
			return unblockedStyle;
		}
		public void setUnblockedStyle(LineStyle unblockedStyle) {
			this.unblockedStyle = unblockedStyle;
		}
		public LineStyle getSlowStyle() {
			return slowStyle;
		}
		public void setSlowStyle(LineStyle slowStyle) {
			this.slowStyle = slowStyle;
		}
		public LineStyle getBlockedStyle() {
			return blockedStyle;
		}
		public void setBlockedStyle(LineStyle blockedStyle) {
			this.blockedStyle = blockedStyle;
		}
	}

	public static class HighLightLineStyle extends LineStyle {
		/** path line style*/
		public LineStyle left;
		public LineStyle right;

		/**
		 * Writes the inherited width and color of this style, then builds two new LineStyle
		 * objects for left and right from the remaining four arguments, so (12, c, 2, d, 3, e)
		 * gives width 12 here, 2 on left and 3 on right.
		 */
		public HighLightLineStyle(int width, int color, int leftWidth, int leftColor, int rightWidth, int rightColor){
			this.width = width;
			this.color = color;
			this.left = new LineStyle();
			this.right = new LineStyle();
			left.width = leftWidth;
			left.color = leftColor;
			right.width = rightWidth;
			right.color = rightColor;
		}

	}
	/**
	 * 创建新路径
	 * @param routeID 路径ID
	 */
	public RouteLine(long sender, String routeID) {
		this.sender = sender;
		this.routeID = routeID;
		// Routes share the line band at 32, and guide arrows start shown.
		zIndex = LineZIndex;
		this.showGuideArrow = true;
	}
	
	public long getSender() {
		return sender;
	}

	public String getRouteID() {
		return routeID;
	}

	/** 返回路径是否可用，即为当前路线或过期路线 */
	public boolean isActive() {
		return isActive;
	}

	/** 设置是否可用 */
	public void setActive(boolean value) {
		this.isActive = value;
	}

	/** 获取路径体当前样式 */
	public RouteLineStyle getStyle() {
		return style;
	}

	/**
	 * 设置当前路径要展现的样式
	 * 
	 * @param value
	 */
	public void setStyle(RouteLineStyle value) {
		this.style = value;
	}

	public void setBound(LatLngBounds bound) {
		this.mRouteBound = bound;
	}

	public void setBound(double xmin, double ymin, double xmax, double ymax) {
		// The arguments are passed in the order ymin, xmax, ymax, xmin, so setBound(116, 39, 117,
		// 40) builds new LatLngBounds(39, 117, 40, 116).
		this.mRouteBound = new LatLngBounds(ymin, xmax, ymax, xmin);
	}

	/**
	 * Returns only the stored bound, which is null until setBound is called, even when the route
	 * is attached to a map.
	 */
	@Override
	public LatLngBounds getBound() {
		return this.mRouteBound;
	}
	public boolean getShowGuideArrow(){
		return this.showGuideArrow;
	}
	public void setShowGuideArrow(boolean showGuideArrow){
		this.showGuideArrow = showGuideArrow;
	}
	



}
