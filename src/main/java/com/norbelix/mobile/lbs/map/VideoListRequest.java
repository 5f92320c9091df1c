/*
 * Supplies lists of live video points for a map viewport, answering from an in-memory cache when
 * it can. requestLiveVideoList first tries getFromCache. If the cache is under five minutes old,
 * was built for the same zoom, is not far larger than the view and contains it, the listener gets
 * a distance-sorted list at once. Otherwise requestFromServer cancels any pending task, records
 * the view and a padded region as pending state, and starts a QHttpAsyncTask. That task's
 * onPostExecute calls onHttpResult, which parses the JSON and replaces the cache only when the
 * parse yields entries. It then reruns getFromCache for the pending view and notifies the
 * listener. The cache fields and the pending newXxx fields are shared by all of these calls.
 */
package com.norbelix.mobile.lbs.map;

import android.os.AsyncTask;
import android.os.Build;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理视频汇聚列表复杂异步请求操作HTTP，并且包含缓存
 * 
 */
public class VideoListRequest {

	/** 视频列表自动过滤后，至少返回的数量 */
	private static final int kMinVideoNum = 4;

	/**
	 * May be null, in which case results are computed and dropped.
	 */
	private VideoListListener listener = null;
	/**
	 * Only the most recent request is kept; starting a new one cancels the previous one.
	 */
	private QHttpAsyncTask asyncTask = null;
	/** 缓存的时间判断是否超时 */
	private long cachedTime = 0;
	/** 缓存的完整实时视频点列表 */
	private ArrayList<LiveVideoInfo> cachedLiveVideo = new ArrayList<LiveVideoInfo>();
	/** 缓存的视频数据所在位置范围 */
	private RectBound cachedBound = new RectBound();
	/** 缓存的视频数据所在缩放级别 */
	private int cachedScaleLevel = 0;
	/** 最新一次请求的缓存范围 */
	private RectBound newCachedBound = new RectBound();
	/** 最新一次请求的当前范围 */
	private RectBound newBound = new RectBound();
	/** 最新一次请求的缓存范围对应的缩放级别 */
	private int newCachedScaleLevel = 0;
	/** 是否允许小视频 */
	private boolean enableCarDVRVideo = false;
	
	/**
	 * Passed unchanged to QHAppFactory.readEntireBinary on every fetch.
	 */
	private boolean signature = false;
	
	/** 是否使用测试服务器 */
	private boolean useTestURL = false;
	//视频汇聚服务器地址
	private String url = "http://maps.example/app/videomerge/merge?";
    /**
     * Chosen instead of url while useTestURL is set.
     */
    private String testURL = "https://testapi.maps.example/maps_api/app/videomerge/merge?";
	
	/**  
	 * 设置视频汇聚的回调  
	 * @param listener 
	 */  
	public void setListener(VideoListListener listener) {
		this.listener = listener;
	}

	/**  
	 * 使用小视频视频汇聚  
	 */  
	public void enableCarDVRVideo() {
		// The flag is read by getFromCache, not by the request, so the cache keeps car DVR entries
		// and toggling this changes only later cache reads.
		enableCarDVRVideo = true;
	}

	/**  
	 * 禁用小视频视频汇聚 
	 */
	public void disableCarDVRVideo() {
		enableCarDVRVideo = false;
	}
	
	public void setTestService(boolean useTest) {
        useTestURL = useTest;
    }

	/**
	 * 请求指定缩放级别和地理位置范围内的实时视频点列表, 通过回调函数onVideoListResult返回实时视频点列表
	 * 
	 * @param MinLon
	 *            地理范围内的最小经度
	 * @param MinLat
	 *            地理范围内的最小纬度
	 * @param MaxLon
	 *            地理范围内的最大经度
	 * @param MaxLat
	 *            地理范围内的最大纬度
	 * @param scaleLevel
	 *            放大级别
	 */
	public void requestLiveVideoList(
			double MinLon, double MinLat, double MaxLon, double MaxLat, int scaleLevel) {
		// Filled in place by getFromCache.
		ArrayList<LiveVideoInfo> resultList = new ArrayList<LiveVideoInfo>();
		boolean getFromCache = getFromCache(
				new RectBound(MinLon, MinLat, MaxLon, MaxLat),
				scaleLevel, resultList);

		// A cache hit reaches the listener on the caller's thread before this method returns,
		// possibly with an empty list; a miss reaches it later from the async task.
		if (getFromCache) {
			if (listener != null) {
				listener.onVideoListResult(resultList);
			}
			return;
		}

		requestFromServer(MinLon, MinLat, MaxLon, MaxLat, scaleLevel);
	}

	/**
	 * 从缓存中提取指定范围内的视频数据
	 * 
	 * @param bound
	 *            当前视野范围
	 * @param scaleLevel
	 *            当前缩放级别
	 * @param resultList
	 *            结果列表
	 * @return 缓存中是否有足够的数据可以返回
	 */
	private boolean getFromCache(RectBound bound, int scaleLevel,
			ArrayList<LiveVideoInfo> resultList) {
		// A miss happens when the cache is older than five minutes, the zoom differs, the view is
		// far smaller than the cached area, or the view is not fully inside that area; cachedTime
		// starts at 0, so the first call always misses.
		if (isTimeOut() || isLevelChanged(bound, scaleLevel)
				|| !cachedBound.isContained(bound)) {
			return false;
		}

		// 计算当前视野范围内的视频数量
		LiveVideoInfo liveInfo, liveInfo2;
		for (int i = 0; i < cachedLiveVideo.size(); ++i) {
			liveInfo = cachedLiveVideo.get(i);
			// Entries without a road coordinate are skipped, since both the distance and the
			// containment test need it.
			if (liveInfo.roadCoord == null) {
				continue;
			}
			// The distance is stored on the shared cached object, so each call overwrites the
			// value from the previous one.
			liveInfo.distanceToCenter = liveInfo.calcDistanceToCenter(bound
					.center());

			if (liveInfo.isCarDVR && !enableCarDVRVideo) {
				continue;
			}

			if (bound.isContained(liveInfo.roadCoord)) {
				// Insertion sort by ascending distance, inserting only before a strictly larger
				// distance so ties keep cache order; for example, distances [1, 3] plus a new 2
				// give index 1 and [1, 2, 3].
				int nInsert = resultList.size();
				for (int j = 0; j < resultList.size(); ++j) {
					liveInfo2 = resultList.get(j);
					if (liveInfo.distanceToCenter < liveInfo2.distanceToCenter) {
						nInsert = j;
						break;
					}
				}
				resultList.add(nInsert, liveInfo);
			}
		}

		// 如果范围内的视频数量不足, 则取范围外的视频补到列表中
		if (resultList.size() > 0 && resultList.size() < kMinVideoNum) {
			ArrayList<LiveVideoInfo> outList = new ArrayList<LiveVideoInfo>();
			for (int i = 0; i < cachedLiveVideo.size(); ++i) {
				liveInfo = cachedLiveVideo.get(i);
				if (liveInfo.roadCoord == null) {
					continue;
				}
				liveInfo.distanceToCenter = liveInfo.calcDistanceToCenter(bound
						.center());
				// Car DVR entries are not filtered while building outList; they are skipped in the
				// loop that appends.
				if (!bound.isContained(liveInfo.roadCoord)) {
					int nInsert = outList.size();
					for (int j = 0; j < outList.size(); ++j) {
						liveInfo2 = outList.get(j);
						if (liveInfo.distanceToCenter < liveInfo2.distanceToCenter) {
							nInsert = j;
							break;
						}
					}
					outList.add(nInsert, liveInfo);
				}
			}

			for (int i = 0; i < outList.size(); ++i) {
				if (resultList.size() >= kMinVideoNum) {
					break;
				}
				liveInfo2 = outList.get(i);
				if (liveInfo2.isCarDVR && !enableCarDVRVideo) {
					continue;
				}
				if (!bound.isContained(liveInfo2.roadCoord)) {
					resultList.add(liveInfo2);
				}
			}
		}

		// Returns true whenever the checks above pass, however few entries were found.
		return true;
	}

	/**
	 * 从服务器端请求范围内的视频数据
	 * 
	 * @param MinLon
	 *            地理范围内的最小经度
	 * @param MinLat
	 *            地理范围内的最小纬度
	 * @param MaxLon
	 *            地理范围内的最大经度
	 * @param MaxLat
	 *            地理范围内的最大纬度
	 * @param scaleLevel
	 *            缩放级别
	 */
	private void requestFromServer(double MinLon, double MinLat, double MaxLon,
			double MaxLat, int scaleLevel) {
		// Any exception is printed and swallowed, in which case no task starts and the listener is
		// not called for this request.
		try {
			// HTTP request to server
			if (asyncTask != null) {
				// 中止上一次请求
				asyncTask.cancel(true);
			}
			// The requested region adds one view span on each side, e.g. longitudes 116.0 to 116.2
			// give dLon 0.2 and a cached range of 115.8 to 116.4, three times the width.
			final double dLon = MaxLon - MinLon;
			final double dLat = MaxLat - MinLat;
			// These pending values take effect only in onHttpResult; a later request overwrites
			// them, so the last request's view is used.
			newCachedScaleLevel = scaleLevel;
			newBound.set(MinLon, MinLat, MaxLon, MaxLat);
			newCachedBound.set(MinLon - dLon, MinLat - dLat, MaxLon + dLon,
					MaxLat + dLat);
			String request;
			if (useTestURL) {
				request = testURL;
			} else {
				request = url;
			}
			
			// Locale.US keeps '.' as the decimal separator whatever the device locale; coordinates
			// are sent with six decimals as min corner, then max corner.
			request += "region="
					+ String.format(Locale.US, "%.6f", newCachedBound.minLon) + ","
					+ String.format(Locale.US, "%.6f", newCachedBound.minLat) + ";";
			request += String.format(Locale.US, "%.6f", newCachedBound.maxLon) + ","
					+ String.format(Locale.US, "%.6f", newCachedBound.maxLat);
			request += "&zoom=" + scaleLevel;
			// Fixed source and mnum parameters are added to every request.
			request += "&src=xiaoshuidi&mnum=4";
			asyncTask = new QHttpAsyncTask();

			// From Honeycomb on, the thread pool executor is chosen explicitly so the fetch runs
			// on the pool; older versions use plain execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, request);
			} else {
				asyncTask.execute(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isTimeOut() {
		// 5 × 60 × 1000 = 300000 ms.
		final long kMaxTime = 5 * 60 * 1000; // 超时时间设为5分钟(单位毫秒)
		return System.currentTimeMillis() > cachedTime + kMaxTime;
	}

	/**
	 * 地图缩放级别改变或者视野范围的跨度明显改变时，需要重新请求视频数据
	 * 
	 * @param bound
	 *            视野范围
	 * @param scaleLevel
	 *            缩放级别
	 * @return 是否需要重新请求视频视频
	 */
	private boolean isLevelChanged(RectBound bound, int scaleLevel) {
		// A refresh is needed when the cached area is more than five times the view in both
		// longitude and latitude, e.g. a cached span of 3.0 against a view of 0.5 (3.0 > 2.5), or
		// when the zoom level differs.
		final double kMinPadding = 5;
		final double dLon = bound.maxLon - bound.minLon;
		final double dLat = bound.maxLat - bound.minLat;
		final double cachedDLon = cachedBound.maxLon - cachedBound.minLon;
		final double cachedDLat = cachedBound.maxLat - cachedBound.minLat;
		if (cachedDLon > dLon * kMinPadding
				&& cachedDLat > dLat * kMinPadding) {
			return true;
		}
		return scaleLevel != cachedScaleLevel;
	}

	/**
	 * 处理服务器返回的视频数据
	 * 
	 * @param data
	 */
	private void onHttpResult(String data) {
		ArrayList<LiveVideoInfo> resultList = parseResult(data);
		// An empty or failed parse leaves the old cache and its timestamp untouched.
		if (resultList.size() > 0) {
			// 拿到新数据时更新缓存
			cachedLiveVideo = resultList;
			cachedBound.set(newCachedBound);
			cachedScaleLevel = newCachedScaleLevel;
			cachedTime = System.currentTimeMillis();
		}

		ArrayList<LiveVideoInfo> newResult = new ArrayList<LiveVideoInfo>();
		// Passing cachedScaleLevel makes the level check pass, but if the cache was not replaced,
		// the timeout or containment check can still fail, leaving newResult empty; the listener
		// is called even then.
		getFromCache(newBound, cachedScaleLevel, newResult);
		if (listener != null) {
			listener.onVideoListResult(newResult);
		}
	}

	/**
	 * 解析JSON格式的视频数据
	 * 
	 * @param content
	 * @return
	 */
	private ArrayList<LiveVideoInfo> parseResult(String content) {
		ArrayList<LiveVideoInfo> liveInfoList = new ArrayList<LiveVideoInfo>();
		try {
			JSONObject jsonResult = new JSONObject(content);
			// A missing or zero totalcount yields an empty list; a JSONException partway through
			// keeps the entries already added.
			int totalCount = jsonResult.optInt("totalcount");
			if (totalCount > 0) {
				JSONArray jsonArray = jsonResult.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject jsonVideo = jsonArray.getJSONObject(i);

					LiveVideoInfo liveInfo = new LiveVideoInfo();
					// zoomto stays -1 when the entry has no "zm" field.
					if (jsonVideo.has("zm")) {
						liveInfo.zoomto = jsonVideo.optInt("zm");
					} else {
						liveInfo.zoomto = -1;
					}
					// A type of "video", in any case, marks a car DVR entry, whose single "loc"
					// sets both the road and the geographic coordinate.
					if (jsonVideo.optString("type").equalsIgnoreCase("video")) {
						// 小视频
						liveInfo.isCarDVR = true;
						liveInfo.sn = jsonVideo.optString("id");
						liveInfo.videoUrl = jsonVideo.optString("video_url");
						liveInfo.thumbnail = jsonVideo.optString("photo");
						liveInfo.nickName = jsonVideo.optString("nickName");
						liveInfo.userPhoto = jsonVideo.optString("imageUrl");
						liveInfo.address = jsonVideo.optString("addr");
						liveInfo.timestamp = jsonVideo.optLong("create_stamp");
						liveInfo.size = jsonVideo.optLong("size");
						JSONArray locArray = jsonVideo.optJSONArray("loc");
						if (locArray != null) {
							// The loc array is ordered longitude then latitude, while LatLng takes
							// latitude first.
							double dlon = locArray.getDouble(0);
							double dlat = locArray.getDouble(1);
							liveInfo.roadCoord = new LatLng(dlat, dlon);
							liveInfo.coordinate = new LatLng(dlat, dlon);
						}
						liveInfoList.add(liveInfo);
					} else {
						// For other entries, "loc" sets coordinate and "road_loc" sets roadCoord;
						// without "road_loc" the entry is later skipped by getFromCache.
						liveInfo.sn = jsonVideo.optString("sn");
						liveInfo.crossName = jsonVideo.optString("name");
						liveInfo.dirImgURL = jsonVideo.optString("durl");
						liveInfo.floor = jsonVideo.optString("floor");
						liveInfo.level = jsonVideo.optInt("lev");
						liveInfo.clickNum = jsonVideo.optInt("click");
						liveInfo.liveStream = jsonVideo.optInt("zhibo");
						liveInfo.rtmp = jsonVideo.optString("r");
						liveInfo.quality = jsonVideo.optString("quality");
						JSONArray locArray = jsonVideo.optJSONArray("loc");
						if (locArray != null) {
							double dlon = locArray.getDouble(0);
							double dlat = locArray.getDouble(1);
							liveInfo.coordinate = new LatLng(dlat, dlon);
						}
						locArray = jsonVideo.optJSONArray("road_loc");
						if (locArray != null) {
							double dlon = locArray.getDouble(0);
							double dlat = locArray.getDouble(1);
							liveInfo.roadCoord = new LatLng(dlat, dlon);
						}

						JSONArray directionArray = jsonVideo
								.optJSONArray("direction");
						if (directionArray != null) {
							for (int j = 0; j < directionArray.length(); ++j) {
								JSONObject jsonDir = directionArray
										.getJSONObject(j);
								RoadDirectionInfo dirInfo = new RoadDirectionInfo();
								dirInfo.roadName = jsonDir.optString("n");
								dirInfo.direction = jsonDir.optString("d");
								dirInfo.angleX = jsonDir.optDouble("x");
								dirInfo.angleY = jsonDir.optDouble("y");
								dirInfo.angleZ = jsonDir.optDouble("z");
								dirInfo.left = jsonDir.optDouble("l");
								dirInfo.top = jsonDir.optDouble("t");
								liveInfo.dirList.add(dirInfo);
							}
						}
						JSONObject jsonLoboInfo = jsonVideo
								.optJSONObject("lubo_info");
						// eventTime comes from the nested "lubo_info" object and stays 0 when that
						// object is absent.
						if (jsonLoboInfo != null) {
							liveInfo.eventTime = jsonLoboInfo
									.optLong("eventTime");
						}

						liveInfo.type = jsonVideo.optString("type");
						liveInfo.title = jsonVideo.optString("title");
						liveInfo.poiId = jsonVideo.optString("poi");
						liveInfo.poiName = jsonVideo.optString("poi_name");
						liveInfo.thumbnail = jsonVideo.optString("thumbnail");
						liveInfo.url = jsonVideo.optString("v_url");
						liveInfo.fullscreenURL = jsonVideo.optString("r_url");
						liveInfoList.add(liveInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return liveInfoList;
	}

	/**
	 * Drops the first character and the last two, splits on commas and reads longitude then
	 * latitude; returns null when fewer than two parts result or on any exception.
	 */
	private LatLng parseCoord(String str) {
		try {
			String coord = str.substring(1, str.length() - 2);

			String[] split = coord.split(",");
			if (split.length < 2) {
				return null;
			}
			double dlon = Double.parseDouble(split[0]);
			double dlat = Double.parseDouble(split[1]);

			return new LatLng(dlat, dlon);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private class QHttpAsyncTask extends AsyncTask<String, Void, String> {
		private HttpGet getResponse = null;

		/**
		 * Once the task is cancelled, AsyncTask skips onPostExecute, so a superseded request never
		 * touches the cache or the listener.
		 */
		@Override
		protected void onCancelled() {
			if (getResponse != null) {
				getResponse.abort();
			}
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			// Failure yields "", which parseResult turns into an empty list because the JSONObject
			// constructor throws on it.
			String result = "";
			try {
				String strURL = params[0];
				result = getContent(strURL);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so the cache fields are updated there.
			onHttpResult(result);
		}

		protected String getContent(String strURL) {
			int[] response = new int[1];
			// response[0] receives the HTTP status code.
			byte[] data = QHAppFactory.readEntireBinary(response, strURL, signature);
			if (response[0] == 200) {
				// Decoded with the platform default charset.
				return new String(data);
			}

			// Any non-200 status gives an empty string, handled like a failed fetch.
			return "";
		}
	}

	/**
	 * 实时视频列表返回接口
	 */
	public interface VideoListListener {
		void onVideoListResult(List<LiveVideoInfo> list);
	}

	private class RectBound {
		public double minLon = 0.0;
		public double minLat = 0.0;
		public double maxLon = 0.0;
		public double maxLat = 0.0;

		public RectBound() {
		}

		public RectBound(double MinLon, double MinLat, double MaxLon,
				double MaxLat) {
			set(MinLon, MinLat, MaxLon, MaxLat);
		}

		public void set(double MinLon, double MinLat, double MaxLon,
				double MaxLat) {
			minLon = MinLon;
			minLat = MinLat;
			maxLon = MaxLon;
			maxLat = MaxLat;
		}

		public void set(RectBound bound) {
			this.set(bound.minLon, bound.minLat, bound.maxLon, bound.maxLat);
		}

		/**
		 * True when the argument lies inside or on the edges of this box.
		 */
		public boolean isContained(RectBound bound) {
			return minLon <= bound.minLon && minLat <= bound.minLat
					&& maxLon >= bound.maxLon && maxLat >= bound.maxLat;
		}

		public boolean isContained(LatLng gloc) {
			return gloc.longitude >= minLon && gloc.latitude >= minLat
					&& gloc.longitude <= maxLon && gloc.latitude <= maxLat;
		}

		public LatLng center() {
			// LatLng.make takes latitude first.
			return LatLng.make((minLat + maxLat) / 2, (minLon + maxLon) / 2);
		}
	}

	public class RoadDirectionInfo {
		// 路口与路网匹配路名
		public String roadName;
		// 当前的方向
		public String direction;
		// x轴方向的变换信息
		public double angleX = 0;
		// y轴方向的变换信息
		public double angleY = 0;
		// z轴方向的变换信息
		public double angleZ = 0;
		// 方位图的左起点
		public double left = 0;
		// 方位图的上起点
		public double top = 0;
	}

	public class LiveVideoInfo {
		// 视频点唯一编号
		public String sn;
		// 路口名字
		public String crossName;
		// 方位图URL
		public String dirImgURL;
		// 方位信息
		public List<RoadDirectionInfo> dirList = new ArrayList<RoadDirectionInfo>();
		// 路口所在楼层信息
		public String floor;
		// 路口等级
		public int level = 0;
		// 是否拥有实时视频
		public int liveStream = 0;
		// 地理坐标
		public LatLng coordinate;
		// 道路坐标
		public LatLng roadCoord;
		// 直播流地址
		public String rtmp;
		// POI编号
		@Deprecated
		public String poiId;
		// POI名称
		@Deprecated
		public String poiName;
		// 视频数据类型
		@Deprecated
		public String type;
		// 视频名称
		@Deprecated
		public String title;
		// 视频缩略图URL
		public String thumbnail;
		// 视频Url
		@Deprecated
		public String url;
		@Deprecated
		public String fullscreenURL;
		public String quality;
		// 点击次数
		public int clickNum = 0;

		// 是否是小视频
		public boolean isCarDVR = false;
		public String videoUrl;
		public String address;
		public String nickName;
		public String userPhoto;
		public long timestamp;
		public long size;

		public long eventTime;

		/**
		 * -1 unless the server sent "zm".
		 */
		public int zoomto = -1;
		// 距视野中心的距离，用于排序
		private double distanceToCenter = 0;

		/**
		 * Plain Euclidean distance in degrees on roadCoord, used only for ordering; for example,
		 * offsets of 0.3 and 0.4 give 0.5.
		 */
		private double calcDistanceToCenter(LatLng center) {
			return Math.sqrt(Math.pow(roadCoord.longitude - center.longitude, 2) + Math.pow(roadCoord.latitude - center.latitude, 2));
		}

		public LiveVideoInfo() {
		}
	}
}
