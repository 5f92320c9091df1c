/*
 * Talks to the community share server for photo and video feeds, profiles, channels, categories,
 * photo details, comments, deletions and uploads, and reports each result to a listener on a
 * Handler thread. Feed loaders build a URL from a TreeMap of parameters plus shared common
 * parameters, send it through the shared OkHttp client's enqueue, parse the JSON with Gson and
 * post the outcome to callbackHandler. Uploads, the newest-photo fetch, "my shares", photo detail,
 * comment and delete calls instead run blocking Apache HttpClient requests on one single-thread
 * executor and post their results to mainHandler. A loading flag per feed, or the shared
 * requestBusy flag, makes a repeated call return false until the posted runnable or an error
 * branch clears it. setCacheRoot must run before the newest-photo cache is read or written.
 */
package com.qihoo.dr.community.share;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.pojo.DeleteCommentResult;
import com.qihoo.dr.community.pojo.JavaBean.CategoryResponse;
import com.qihoo.dr.community.pojo.JavaBean.ChannelPage;
import com.qihoo.dr.community.pojo.JavaBean.CheYouQuanResponse;
import com.qihoo.dr.community.pojo.JavaBean.DeleteShareResult;
import com.qihoo.dr.community.pojo.JavaBean.NewestPage;
import com.qihoo.dr.community.pojo.JavaBean.PhotoDetail;
import com.qihoo.dr.community.pojo.JavaBean.PhotoDetailPage;
import com.qihoo.dr.community.pojo.JavaBean.ProfileList;
import com.qihoo.dr.community.pojo.JavaBean.ShareUserInfo;
import com.qihoo.dr.community.pojo.SendCommentResult;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.helper.UserIdentity;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.JavaBean.FansResult;
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.Md5Utils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.HttpUtil;
import com.qihoo.dr.utils.HttpsClientUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * 服务器端分享接口上的实现类
 *
 */
public class ShareServerImpl {
	
	/**
	 * 应用的缓存目录名
	 */
	private static final String basePath = DirectoryConfig.cacheDirName;
	
	/**
	 * Used for query parameters, user-agent strings, the hashed device id, string resources and
	 * toasts.
	 */
	private Context context;
	
	/**
	 * Both cache fields stay null until setCacheRoot runs; the newest-photo cache file path is
	 * built from cacheDir.
	 */
	private String cacheRoot;
	/**
	 * Always cacheRoot + basePath + "/", so the cache file path built on it contains "//" before
	 * the file name.
	 */
	private String cacheDir;
	
	/**
	 * Single worker thread: uploads, blocking fetches, deletes and comment sends run one at a time
	 * in submission order, so a long upload delays every later task queued here.
	 */
	private ExecutorService executor;
	/**
	 * Passed only to SharePhotoTask, as its upload host; VideoShareTask is not given it.
	 */
	private String source;
	
	/**
	 * One flag per feed, set on entry and cleared when the posted result runs or an error branch
	 * ends. Feeds guard each other only through their own flag, so different feeds may load at the
	 * same time. Some branches clear these flags on the OkHttp thread and others on the Handler
	 * thread.
	 */
	private boolean recommendLoading;
	private boolean cheYouQuanLoading;
	private boolean likeHotLoading;
	private boolean feedVideosLoading;
	private boolean nearbyLoading;
	private boolean profileLoading;
	private boolean categoryLoading;
	
	/**
	 * Held weakly, so the owner must keep its own strong reference; once the callback is
	 * collected, every result is dropped without notice.
	 */
	private WeakReference<ShareCallback> callbackRef;
	/**
	 * A Handler built with no Looper argument binds to the constructing thread's Looper, so this
	 * object must be created on a thread that has one, normally the UI thread.
	 */
	private Handler mainHandler = new Handler();
	
	/**
	 * Last server result code. setRetcode writes it, and so do the blocking fetchers. It is left
	 * unchanged when a request fails before a response is parsed.
	 */
	private int retcode;
	/**
	 * Shared by loadSharePhotosAsync, loadChannelAsync, loadMyShareAsync and loadPhotoDetailAsync,
	 * so only one of those four runs at a time; isBusy reports this flag alone.
	 */
	private boolean requestBusy = false;

	/**
	 * Bound to the constructing thread's Looper like mainHandler; the OkHttp-based loaders use it
	 * to move results off OkHttp's callback thread.
	 */
	private Handler callbackHandler = new Handler();

	/**
	 * Reset to 1 when loadCheYouQuanAsync starts and replaced by the server's data.status after a
	 * successful timeline response.
	 */
	public int status= 1;
	/**
	 * Replaced by the timeline response's max_id before the callback runs, so the callback can
	 * pass it into the next loadCheYouQuanAsync call.
	 */
	public String maxId = "0";
	/**
	 * Replaced by the most-viewed response's max_id on success, before onPhotosResult is
	 * delivered.
	 */
	public String likeHotMaxId = "0";
	/**
	 * 分享的请求回回调接口
	 */
	public interface ShareCallback {
		/**
		 * 取到了分享照片
		 * 
		 * @param startId 请求加载的起始Id
		 * @param photoItems 如果为null, 则为加载失败, 否则表示加载成功
		 * @param resultCode 结果码, 0表示成功
		 */
		void onPhotosResult(String startId, List<ShareItem> photoItems, int resultCode);
		
		/**
		 * 其他请求状态回调接口
		 * 
		 * @param status 0-表示成功
		 */
		void onStatus(String shareId, int status);
		
		/**
		 * 取到了用户分享的照片
		 * @param startId 请求加载的起始Id
		 * @param photoItems 如果为null, 则为加载失败, 否则表示加载成功
		 * @param phResult 分享总数, 为-1时表示加载失败
		 */
		 void onProfileListResult(String startId, List<ShareItem> photoItems, int phResult,Object profile);
		 /**
		  * Reports the outcome of a photo upload; startPhotosTask hands the current callback
		  * object to SharePhotoTask, which holds it directly.
		  */
		 void onPhotoShareResult(String filePath, String message, String resultId, String photoId, int code, int achieveAmount);
	}
	
	/**
	 * Constructing here also creates both Handlers, so the thread rules of mainHandler apply; the
	 * callback is wrapped weakly and is not retained.
	 */
	public ShareServerImpl(Context context,String source, ShareCallback cb) {
		this.context = context;
		executor = Executors.newSingleThreadExecutor();
		this.source = source;
		callbackRef = new WeakReference<ShareCallback>(cb);
		requestBusy = false;
	}
	
	/**
	 * 设置缓存的根目录
	 */
	public void setCacheRoot(String dir) {
		// The value is stored as given; there is no null or separator check.
		cacheRoot = dir;
		// Plain concatenation: with dir "/data/x/", cacheDir becomes "/data/x/" + basePath + "/",
		// and no separator is inserted between dir and basePath.
		cacheDir = cacheRoot + basePath + "/";
	}

	/**
	 * 执行发布图片，视频的后台任务，并返回可以随时取消操作的Cancelable接口
	 */
	public Cancelable startPhotosTask(String filePath,GPSInfo gpsInfo, String tagId, boolean isVideo,
			String content,List<FindChannel.Item> photoTags,List<FansResult.Fans> friends) {
		// The cookie is read now, when the task is built, not when it runs. callbackRef.get() can
		// already be null here, and the task then receives a null callback.
		SharePhotoTask task = new SharePhotoTask(filePath,gpsInfo, 
				mainHandler, context, 
				AccountManager.getInstance().getCookie(),
				callbackRef.get(), tagId, isVideo, content , 
				photoTags ,friends);
		task.setBaseUrl(Constants2.serverUrl);
		// The task is queued behind any earlier executor work and returned as Cancelable, so the
		// caller can stop it while it waits or runs.
		task.setUploadHost(source);
		executor.execute(task);
		return task;
	}

	/**
	 * 同上
	 */
	public Cancelable startPhotosTaskWithCallback(String filePath, String thumbPath,
			GPSInfo gpsInfo, String content, boolean isOpen,
			String tagId,
			VideoShareTask.ShareCallback uploadCallback, boolean isVideo,List<FindChannel.Item> photoTags,List<FansResult.Fans> friends) {
		
		// Unlike startPhotosTask, the upload result goes to the caller-supplied uploadCallback,
		// not the weakly held ShareCallback, and no upload host is set.
		VideoShareTask task = new VideoShareTask(filePath, thumbPath, gpsInfo,
				mainHandler, context,
				AccountManager.getInstance().getCookie(), 
				uploadCallback,
				content, isOpen, tagId, isVideo, photoTags ,friends);
		task.setBaseUrl(Constants2.serverUrl);
		executor.execute(task);
		return task;
	}
	
	
	/**
	 * Synchronized so a code written on the executor or OkHttp thread is visible when read from
	 * the main thread.
	 */
	public synchronized int getRetcode() {
		return retcode;
	}

	public synchronized void setRetcode(int retcode) {
		this.retcode = retcode;
	}
	
	
	/**
	 * 异步获取最新分享照片
	 * 
	 * @param startId 起始照片Id
	 * @return 
	 */
	public boolean loadSharePhotosAsync(final String path,final String startId,final double lati,final double longti) {
		
		// Check and set are not atomic, so this guard relies on callers invoking the busy-guarded
		// loaders from a single thread, normally the main one.
		if (requestBusy) {
			return false;
		}
		requestBusy = true;
		
		// Blocking fetch on the executor, then a hop to mainHandler. requestBusy is cleared in
		// finally on the main thread, so it drops only after the callback has run.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final List<ShareItem> photoItems =
						fetchSharePhotos(path,startId,lati,longti);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								ShareCallback callback = callbackRef.get();
								if (callback != null) {
									// getRetcode returns whatever fetchSharePhotos last stored. On
									// a non-200 response or an exception it still holds an earlier
									// request's code, so a null photoItems is the sign of failure.
									callback.onPhotosResult(startId,photoItems, getRetcode());
								}
							} catch (NullPointerException e) {
								// Only NullPointerException is caught here; any other exception
								// thrown by the callback propagates on the main thread, although
								// finally still clears requestBusy.
								AppLog.warnWithTrace("ShareServerImpl", "getSharePhotos", e);
							} finally {
								requestBusy = false;	
							}
						}
					});
			}
		});
		return true;
	}
	/**
	 * Logged-in users get /sns/user and everyone else /share_publics/user, with the same
	 * parameters. The TreeMap iterates keys in sorted order, so length, page, qid, start_id and
	 * type come out alphabetized among the common parameters.
	 */
	private String buildProfileUrl(final int page,
			final String startId,final String qid,final String tag) {
		String uri = CommonUtils.getHttpsUrl(
				Constants2.serverUrl, "/sns/user");
		if(!AccountManager.getInstance().isLoggedIn()){
			uri = CommonUtils.getHttpsUrl(
					Constants2.serverUrl, "/share_publics/user");
		}
		Map<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("qid", qid);
		paramMap.put("type", tag);
		paramMap.put("start_id", startId);
		paramMap.put("length", "20");
		paramMap.put("page", String.valueOf(page));
		CommonUtils.addCommonParams(this.context, paramMap, true);
		// A literal "?" is appended because both fixed paths carry no query of their own.
		uri += "?";
		uri += HttpUtil.buildQueryString(paramMap);
		return uri;
	}
	/**
	 * 异步获取资料照片列表
	 * 
	 * @param startId 照片起始Id
	 * @return 
	 */
	public boolean loadProfileAsync(final int page,final String startId,final  double lati,final double longti,String qid,String type) {
		
		// Returns false without any callback while an earlier profile request is still in flight.
		if (profileLoading) {
			return false;
		}
		profileLoading = true;
		
		// Cleared to -1 before the call so a code from an earlier request cannot be read as this
		// one's; it is replaced by errcode once the JSON parses.
		setRetcode(-1);
		String url = buildProfileUrl(page, startId,qid,type);
		AppLog.warn("ShareServerImpl", "getProfileAsync url = " + url);
		// newRequestBuilder supplies the user-agent and device headers; the Cookie header is added
		// only when the account has one.
		Request.Builder builder = newRequestBuilder().url(url);
		if(AccountManager.getInstance().getCookie() != null){
			builder.addHeader("Cookie",AccountManager.getInstance().getCookie());
		}
		Request request = builder.build();
		// OkHttp runs onResponse and onFailure on its own thread, so each outcome is posted to
		// callbackHandler before the callback is touched.
		Constants2.httpClient.newCall(request).enqueue(new Callback() {
					
					@Override
					public void onResponse(Response res) throws IOException {

						// The body is read before the try, and the HTTP status code is not
						// checked. An error page goes to Gson, and if it cannot be parsed it ends
						// in the catch below.
						String httpResult = res.body().string();
						Gson gson = new Gson();
						try {
							AppLog.info("ShareServerImpl", "getProfileAsync onResponse parse json start http_result = " + httpResult);
							final ProfileList result = gson.fromJson(httpResult, ProfileList.class);
							AppLog.info("ShareServerImpl", "getProfileAsync onResponse parse json end");

							// Profile, nearby, timeline, feed and category responses carry their
							// code in errcode; channel and the blocking endpoints use retcode.
							int retcode = result.errcode;
							AppLog.warn("ShareServerImpl", "retcode="+ retcode);
							setRetcode(retcode);
							if (retcode == 0) {
								callbackHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											ShareCallback cb = callbackRef.get();
											if (cb != null) {
												// share_num is passed as phResult, the total number
												// of shares; startId is always null for this loader.
												cb.onProfileListResult(null, result.data.lists,result.data.profile.share_num ,result.data.profile);
												
											}
										} catch (Throwable e) {
											// Throwable is caught so that a failing callback or a
											// missing data, lists or profile field still leaves
											// finally to clear profileLoading.
											AppLog.warnWithTrace("ShareServerImpl", "getProfileAsync", e);
										} finally {
											profileLoading = false;
										}
									}
								});								
							}else{
								callbackHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											ShareCallback cb = callbackRef.get();
											if (cb != null) {
												// A null list and -1 are the failure signal
												// described on onProfileListResult.
												cb.onProfileListResult(null, null, -1 ,null);
												
											}
										} catch (Throwable e) {
											AppLog.warnWithTrace("ShareServerImpl", "getProfileAsync", e);
										} finally {
											profileLoading = false;
										}
									}
								});							
							}
						} catch (Exception e) {
							// On a parse failure the flag is cleared here and the callback is
							// never called, so the caller must not wait on a result for this
							// request.
							AppLog.warnWithTrace("ShareServerImpl", "parse json of "+ httpResult, e);
							profileLoading = false;
						}
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						callbackHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									ShareCallback cb = callbackRef.get();
									if (cb != null) {
										cb.onProfileListResult(null, null, -1 ,null);
									}
								} catch (Throwable e) {
									AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromLikeHotAsync", e);
								} finally {
									profileLoading = false;
								}
							}
						});							
					}
				});	
		return true;
	}
	/**
	 * 异步获取周边动态照片列表
	 * 
	 * @param startId 照片起始Id
	 * @return 
	 */
	public boolean loadNearbyAsync(final String path,final String startId,final  double lati,final double longti) {
		
		// Returns false while an earlier nearby request is in flight; the coordinates go into the
		// URL as lat and lng.
		if (nearbyLoading) {
			return false;
		}
		nearbyLoading = true;
		
		String url = buildNearbyUrl(path,startId,lati,longti);
		Request.Builder builder = newRequestBuilder().url(url);
		if(AccountManager.getInstance().getCookie() != null){
			builder.addHeader("Cookie",AccountManager.getInstance().getCookie());
		}
		Request request = builder.build();
		Constants2.httpClient.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Response res) throws IOException {
				
				String httpResult = res.body().string();
				Gson gson = new Gson();
				try {
					AppLog.info("ShareServerImpl", "getSharePhotosNearbyAsync onResponse parse json start http_result = " + httpResult);
					final CategoryResponse result = gson.fromJson(httpResult, CategoryResponse.class);
					AppLog.info("ShareServerImpl", "getSharePhotosNearbyAsync onResponse parse json end");
					
					// Declared final so the posted runnable below can pass the server's code on.
					final int retcode = result.errcode;
					AppLog.warn("ShareServerImpl", "retcode="+ retcode);
					if (retcode == 0) {
						callbackHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									ShareCallback cb = callbackRef.get();
									if (cb != null) {
										// Success delivers the list with code 0; startId is always
										// null for this loader.
										cb.onPhotosResult(null, result.data.lists,0);
									}
								} catch (Throwable e) {
									AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromLikeHotAsync", e);
								} finally {
									nearbyLoading = false;
								}
							}
						});								
					}else{
						callbackHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									ShareCallback cb = callbackRef.get();
									if (cb != null) {
										// The server's own non-zero errcode is forwarded here,
										// where several other loaders report -1 or nothing.
										cb.onPhotosResult(null, null,retcode);
									}
								} catch (Throwable e) {
									AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromLikeHotAsync", e);
								} finally {
									nearbyLoading = false;
								}
							}
						});							
					}
				} catch (Exception e) {
					AppLog.warnWithTrace("ShareServerImpl", "parse json of "+ httpResult, e);
					nearbyLoading = false;
				}
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				callbackHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							ShareCallback cb = callbackRef.get();
							if (cb != null) {
								cb.onPhotosResult(null, null,-1);
							}
						} catch (Throwable e) {
							AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromLikeHotAsync", e);
						} finally {
							nearbyLoading = false;
						}
					}
				});							
			}
		});	
		return true;
	}
	/**
	 * Timeline paging sends max_id and page together with a fixed length of 20.
	 */
	private String buildTimelineUrl(String maxId,int page) {
		String uri = CommonUtils.getHttpsUrl(
				Constants2.serverUrl, "/sns/timeline");
		Map<String, String> paramMap = new TreeMap<String, String>();
		
		paramMap.put("max_id", maxId);
		paramMap.put("page", String.valueOf(page));
		paramMap.put("length", "20");
		CommonUtils.addCommonParams(this.context, paramMap, true);
		uri += "?";
		uri += HttpUtil.buildQueryString(paramMap);
		return uri;
	}
	/**
	 * 异步获取车友圈动态照片列表
	 * 
	 * @return 
	 */
	public boolean loadCheYouQuanAsync(final String maxId,final int page,final double lati,final double longti) {
		
		if (cheYouQuanLoading) {
			return false;
		}
		cheYouQuanLoading = true;
		// status falls back to 1 for every new request; only a successful response replaces it.
		status = 1;
		String url = buildTimelineUrl(maxId,page);
		Request.Builder builder = newRequestBuilder().url(url);
		if(AccountManager.getInstance().getCookie() != null){
			builder.addHeader("Cookie",AccountManager.getInstance().getCookie());
		}
		Request request = builder.build();
		Constants2.httpClient.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Response res) throws IOException {
				
				String httpResult = res.body().string();
				Gson gson = new Gson();
				try {
					AppLog.info("ShareServerImpl", "getSharePhotosFromCheYouQuanAsync onResponse parse json start http_result" + httpResult);
					final CheYouQuanResponse result = gson.fromJson(httpResult, CheYouQuanResponse.class);
					AppLog.info("ShareServerImpl", "getSharePhotosFromCheYouQuanAsync onResponse parse json end");
					
					final int retcode = result.errcode;
					AppLog.warn("ShareServerImpl", "retcode="+ retcode);
					if (retcode == 0) {
						callbackHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// status and maxId are written on the Handler thread before
									// the callback, so the callback already sees this page's
									// values.
									status = result.data.status;
									ShareServerImpl.this.maxId = result.data.max_id;
									ShareCallback cb = callbackRef.get();
									if (cb != null) {
										cb.onPhotosResult(null, result.data.lists,0);
									}
								} catch (Throwable e) {
									AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromCheYouQuanAsync", e);
								} finally {
									cheYouQuanLoading = false;
								}
							}
						});								
					}else{
						// A non-zero errcode only clears the flag, on the OkHttp thread; no
						// onPhotosResult is delivered for this request.
						cheYouQuanLoading = false;
					}
				} catch (Exception e) {
					AppLog.warnWithTrace("ShareServerImpl", "parse json of "+ httpResult, e);
					cheYouQuanLoading = false;
				}
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				callbackHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							ShareCallback cb = callbackRef.get();
							if (cb != null) {
								cb.onPhotosResult(null, null,-1);
							}
						} catch (Throwable e) {
							AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromCheYouQuanAsync", e);
						} finally {
							cheYouQuanLoading = false;
						}
					}
				});							
			}
		});	
		return true;
	}
	
	/**
	 * The recommendation list asks for 10 items, where the other feeds ask for 20.
	 */
	private String buildRecommendUrl() {
		String uri = CommonUtils.getHttpsUrl(
				Constants2.serverUrl, "/sns/recommendline");
		Map<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("length", "10");
		
		
		CommonUtils.addCommonParams(this.context, paramMap, true);
		uri += "?";
		uri += HttpUtil.buildQueryString(paramMap);
		return uri;
	}
	/**
	 * Returns false while a recommendation request is in flight; the result arrives through
	 * onPhotosResult with a null startId.
	 */
	public boolean loadFollowRecommendAsync() {
		if (recommendLoading) {
			return false;
		}
		recommendLoading = true;

		String url = buildRecommendUrl();
		Request.Builder builder = newRequestBuilder().url(url);
		if(AccountManager.getInstance().getCookie() != null){
			builder.addHeader("Cookie",AccountManager.getInstance().getCookie());
		}
		Request request = builder.build();
		Constants2.httpClient.newCall(request).enqueue(new Callback() {
					
					@Override
					public void onResponse(Response res) throws IOException {

						String httpResult = res.body().string();
						Gson gson = new Gson();
						try {
							AppLog.info("ShareServerImpl", "getFollowRecommendAsync onResponse parse json start http_result" + httpResult);
							final CategoryResponse result = gson.fromJson(httpResult, CategoryResponse.class);
							AppLog.info("ShareServerImpl", "getFollowRecommendAsync onResponse parse json end");
							
							int retcode = result.errcode;
							AppLog.warn("ShareServerImpl", "retcode="+ retcode);
							if (retcode == 0) {
								callbackHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											ShareCallback cb = callbackRef.get();
											if (cb != null) {
												cb.onPhotosResult(null, result.data.lists,0);
											}
										} catch (Throwable e) {
											AppLog.warnWithTrace("ShareServerImpl", "getFollowRecommendAsync", e);
										} finally {
											recommendLoading = false;
										}
									}
								});								
							}else{
								// As with the timeline, a non-zero errcode clears the flag without
								// notifying the callback.
								recommendLoading = false;
							}
						} catch (Exception e) {
							AppLog.warnWithTrace("ShareServerImpl", "parse json of "+ httpResult, e);
							recommendLoading = false;
						}
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						callbackHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									ShareCallback cb = callbackRef.get();
									if (cb != null) {
										cb.onPhotosResult(null, null,-1);
									}
								} catch (Throwable e) {
									AppLog.warnWithTrace("ShareServerImpl", "getFollowRecommendAsync", e);
								} finally {
									recommendLoading = false;
								}
							}
						});							
					}
				});	
		return true;
	}
	/**
	 * The caller supplies the endpoint path; this endpoint names its page and page-size parameters
	 * p and n, and sends 20 per page.
	 */
	private String buildFeedVideosUrl(String path,int page) {
		String uri = CommonUtils.getHttpsUrl(
				Constants2.serverUrl, path);
		Map<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("p", String.valueOf(page));
		paramMap.put("n", "20");
		// The uid comes from UserIdentity.resolveUserId for the current context.
		paramMap.put("uid", UserIdentity.resolveUserId(context));
		CommonUtils.addCommonParams(this.context, paramMap, true);
		uri = CommonUtils.appendQuerySeparator(uri);
		uri += HttpUtil.buildQueryString(paramMap);
		return uri;
	}
	/**
	 * Server errors, parse errors and network failures all post onPhotosResult(null, null, -1), so
	 * every parsed or failed response reaches the caller here.
	 */
	public boolean loadFeedVideosAsync(final String path,final int page) {
		if (feedVideosLoading) {
			return false;
		}
		feedVideosLoading = true;

		String url = buildFeedVideosUrl(path,page);
		AppLog.warn("ShareServerImpl", "getFeedVideosAsync"+" path = "+path+" page = "+page+ " url= "+url);
		Request.Builder builder = newRequestBuilder().url(url);
		if(AccountManager.getInstance().getCookie() != null){
			builder.addHeader("Cookie",AccountManager.getInstance().getCookie());
		}
		Request request = builder.build();
		Constants2.httpClient.newCall(request).enqueue(new Callback() {
					
					@Override
					public void onResponse(Response res) throws IOException {

						String httpResult = res.body().string();
						Gson gson = new Gson();
						try {
							AppLog.info("ShareServerImpl", "getFeedVideosAsync onResponse parse json start http_result" + httpResult);
							final CategoryResponse result = gson.fromJson(httpResult, CategoryResponse.class);
							AppLog.info("ShareServerImpl", "getFeedVideosAsync onResponse parse json end");
							
							int retcode = result.errcode;
							AppLog.warn("ShareServerImpl", "retcode="+ retcode);
							if (retcode == 0) {
								callbackHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											ShareCallback cb = callbackRef.get();
											if (cb != null) {
												cb.onPhotosResult(null, result.data.lists,0);
											}
										} catch (Throwable e) {
											AppLog.warnWithTrace("ShareServerImpl", "getFeedVideosAsync", e);
										} finally {
											feedVideosLoading = false;
										}
									}
								});								
							}else{
								
								callbackHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											ShareCallback cb = callbackRef.get();
											if (cb != null) {
												cb.onPhotosResult(null, null,-1);
											}
										} catch (Throwable e) {
											AppLog.warnWithTrace("ShareServerImpl", "getFeedVideosAsync", e);
										} finally {
											feedVideosLoading = false;
										}
									}
								});	
							}
						} catch (Exception e) {
							AppLog.warnWithTrace("ShareServerImpl", "parse json of "+ httpResult, e);
							// A parse failure is reported to the callback, and feedVideosLoading
							// is cleared only once that posted runnable runs.
							callbackHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										ShareCallback cb = callbackRef.get();
										if (cb != null) {
											cb.onPhotosResult(null, null,-1);
										}
									} catch (Throwable e) {
										AppLog.warnWithTrace("ShareServerImpl", "getFeedVideosAsync", e);
									} finally {
										feedVideosLoading = false;
									}
								}
							});	
						}
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						callbackHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									ShareCallback cb = callbackRef.get();
									if (cb != null) {
										cb.onPhotosResult(null, null,-1);
									}
								} catch (Throwable e) {
									AppLog.warnWithTrace("ShareServerImpl", "getFeedVideosAsync", e);
								} finally {
									feedVideosLoading = false;
								}
							}
						});							
					}
				});	
		return true;
	}
	
	/**
	 * An empty path falls back to /share_publics/mostview_timeline; max_id, page and a length of
	 * 20 page through it.
	 */
	private String buildMostViewUrl(String path,String maxId,int page) {
		String url = TextUtils.isEmpty(path)?"/share_publics/mostview_timeline":path;
		String uri = CommonUtils.getHttpsUrl(
				Constants2.serverUrl,url);
		Map<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("max_id", maxId);
		paramMap.put("page", String.valueOf(page));
		paramMap.put("length", "20");
		CommonUtils.addCommonParams(this.context, paramMap, true);
		uri = CommonUtils.appendQuerySeparator(uri);
		uri += HttpUtil.buildQueryString(paramMap);
		return uri;
	}
	/**
	 * 异步获取点赞最多或者精选照片
	 * 
	 * @return 
	 */
	public boolean loadLikeHotAsync(final String path,final String maxId,final  int page,final double lati,final double longti) {
		
		// Returns false while an earlier request of this kind is in flight.
		if (likeHotLoading) {
			return false;
		}
		likeHotLoading = true;
		
		String url = buildMostViewUrl(path,maxId,page);
		Request.Builder builder = newRequestBuilder().url(url);
		if(AccountManager.getInstance().getCookie() != null){
			builder.addHeader("Cookie",AccountManager.getInstance().getCookie());
		}
		Request request = builder.build();
		Constants2.httpClient.newCall(request).enqueue(new Callback() {
					
					@Override
					public void onResponse(Response res) throws IOException {

						String httpResult = res.body().string();
						Gson gson = new Gson();
						try {
							AppLog.info("ShareServerImpl", "7755getSharePhotosFromLikeHotAsync onResponse parse json start http_result" + httpResult);
							final CategoryResponse result = gson.fromJson(httpResult, CategoryResponse.class);
							AppLog.info("ShareServerImpl", "getSharePhotosFromLikeHotAsync onResponse parse json end");
							
							int retcode = result.errcode;
							AppLog.warn("ShareServerImpl", "retcode="+ retcode);
							if (retcode == 0) {
								callbackHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											// likeHotMaxId is written before the callback so the
											// next page request can use it.
											ShareServerImpl.this.likeHotMaxId = result.data.max_id;
											ShareCallback cb = callbackRef.get();
											if (cb != null) {
												cb.onPhotosResult(null, result.data.lists,0);
											}
										} catch (Throwable e) {
											AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromLikeHotAsync", e);
										} finally {
											likeHotLoading = false;
										}
									}
								});								
							}else{
								// A non-zero errcode clears the flag without a callback, as the
								// timeline loader does.
								likeHotLoading = false;
							}
						} catch (Exception e) {
							AppLog.warnWithTrace("ShareServerImpl", "parse json of "+ httpResult, e);
							likeHotLoading = false;
						}
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						callbackHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									ShareCallback cb = callbackRef.get();
									if (cb != null) {
										cb.onPhotosResult(null, null,-1);
									}
								} catch (Throwable e) {
									AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromLikeHotAsync", e);
								} finally {
									likeHotLoading = false;
								}
							}
						});							
					}
				});	
		return true;
	}
	
	/**
	 * 异步获取特定话题的照片列表
	 * 
	 * @param tagId 要获取的话题所对应的Id
	 * @param relateId 照片起始Id
	 * @return 
	 */
	public boolean loadChannelAsync(final String tagId,final String relateId,final  double lati,final double longti) {
		// Guarded by the shared requestBusy, so this call fails while a newest-photo, my-share or
		// photo-detail request is running.
		if (requestBusy) {
			return false;
		}
		requestBusy = true;
		
		String url = buildChannelUrl(tagId, relateId);
		Request.Builder builder = newRequestBuilder().url(url);
		if(AccountManager.getInstance().getCookie() != null){
			builder.addHeader("Cookie",AccountManager.getInstance().getCookie());
		}
		Request request = builder.build();
		Constants2.httpClient.newCall(request).enqueue(new Callback() {
					
					@Override
					public void onResponse(Response res) throws IOException {

						String httpResult = res.body().string();
						Gson gson = new Gson();
						try {
							// Channel pages carry retcode and photos at the top level, not inside
							// a data object.
							final ChannelPage result = gson.fromJson(httpResult, ChannelPage.class);
							
							AppLog.warn("ShareServerImpl", "retcode="+ result.retcode);
							if (result.retcode == 0) {
								callbackHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											ShareCallback cb = callbackRef.get();
											if (cb != null) {
												// relateId is echoed back as startId, so the caller
												// can tell a first page from a continuation.
												cb.onPhotosResult(relateId, result.photos,0);
											}
										} catch (Throwable e) {
											AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromChannelAsync", e);
										} finally {
											requestBusy = false;
										}
									}
								});								
							}else{
								// A non-zero retcode releases requestBusy without notifying the
								// callback.
								requestBusy = false;
							}
						} catch (Exception e) {
							AppLog.warnWithTrace("ShareServerImpl", "parse json of "+ httpResult, e);
							requestBusy = false;
						}
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						callbackHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									ShareCallback cb = callbackRef.get();
									if (cb != null) {
										cb.onPhotosResult(relateId, null,-1);
									}
								} catch (Throwable e) {
									AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromChannelAsync", e);
								} finally {
									requestBusy = false;
								}
							}
						});							
					}
				});	
		return true;
	}
	
	/**
	 * 异步获取特定分类的照片列表
	 * 
	 * @param tagId 要获取的分类所对应的Id
	 * @return 
	 */
	public boolean loadCategoryAsync(final String path,final String tagId,final String start,final String page,final  double lati,final double longti) {
		// Returns false while an earlier category request is in flight. The start argument becomes
		// the max_id query parameter.
		if (categoryLoading) {
			return false;
		}
		categoryLoading = true;
		
		String url = buildCategoryUrl(path,tagId, start, page);
		AppLog.warn("ShareServerImpl", "1313"+"getSharePhotosFromCategoryAsync url = " + url);
		Request.Builder builder = newRequestBuilder().url(url);
		if(AccountManager.getInstance().getCookie() != null){
			builder.addHeader("Cookie",AccountManager.getInstance().getCookie());
		}
		Request request = builder.build();
		Constants2.httpClient.newCall(request).enqueue(new Callback() {
					
					@Override
					public void onResponse(Response res) throws IOException {

						String httpResult = res.body().string();
						Gson gson = new Gson();
						// Records whether a runnable was posted that will clear categoryLoading.
						// If none was posted, the check at the end of onResponse clears it:
						// errcode 5 or bad JSON leaves isLoaded false and clears the flag with no
						// callback.
						boolean isLoaded = false;
						try {
							final CategoryResponse result = gson.fromJson(httpResult, CategoryResponse.class);
							AppLog.info("ShareServerImpl", "getSharePhotosFromCategoryAsync onResponse parse json end");
							
							int retcode = result.errcode;
							AppLog.warn("ShareServerImpl", "retcode="+ retcode);
							// The runnable is posted only when the code is 0 and callbackHandler
							// is set; otherwise isLoaded stays false.
							if (retcode == 0 && callbackHandler != null) {
								isLoaded = true;
								callbackHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											ShareCallback cb = callbackRef.get();
											if (cb != null) {
												// The response's max_id is passed as startId, unlike
												// the other feed loaders, so the caller gets the
												// cursor for the next page.
												cb.onPhotosResult(result.data.max_id, result.data.lists,0);
											}
										} catch (Throwable e) {
											AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromCategoryAsync", e);
										} finally {
											categoryLoading = false;
										}
									}
								});								
							}
						} catch (Exception e) {
							AppLog.warnWithTrace("ShareServerImpl", "parse json of "+ httpResult, e);
						}
						// This one check releases categoryLoading both for a non-zero errcode and
						// after a parse exception.
						if (!isLoaded) {
							 categoryLoading = false;
						}
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						// If callbackHandler is null the flag is released straight away and no
						// failure is reported.
						if (callbackHandler != null) {
							callbackHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										ShareCallback cb = callbackRef.get();
										if (cb != null) {
											cb.onPhotosResult(null, null,-1);
										}
									} catch (Throwable e) {
										AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromChannelAsync", e);
									} finally {
										 categoryLoading = false;
									}
								}
							});
						}else {
							 categoryLoading = false;
						}
					}
				});	
		return true;
	}
	
	/**
	 * 异步获取用户分享的照片
	 * 
	 * @param qid 用户qid
	 * @return 
	 */
	public boolean loadMyShareAsync(final String startId,final double lati,final double longti,final String qid) {
		
		// Shares requestBusy with the newest-photo, channel and photo-detail loaders.
		if (requestBusy) {
			return false;
		}
		requestBusy = true;
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A one-element array serves as an out-parameter, because the anonymous class can
				// only capture final locals. fetchMyShares writes the total into it, and it stays
				// 0 when the request fails.
				final int[] phResult = new int[1];
				// fetchMyShares fills this object in place. On failure an empty ShareUserInfo, not
				// null, reaches onProfileListResult.
				final ShareUserInfo profile = new ShareUserInfo();
				final List<ShareItem> photoItems =
						fetchMyShares(startId,lati,longti,phResult,profile,qid);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								ShareCallback callback = callbackRef.get();
								if (callback != null) {
									callback.onProfileListResult(startId,photoItems, phResult[0] ,profile);
								}
							} catch (NullPointerException e) {
								AppLog.warnWithTrace("ShareServerImpl", "getMyShare", e);
							} finally {
								requestBusy = false;	
							}
						}
					});
			}
		});
		return true;
	}
	
	/**
	 * No busy guard: each call queues another delete on the executor, and the results arrive one
	 * by one through onStatus.
	 */
	public void deleteShareAsync(final String shareId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// requestDeleteShare returns its preset object with retcode -1 after a network
				// error or a non-200 status; after a 200 it returns what Gson parsed.
				final DeleteShareResult shareResult =
						requestDeleteShare(shareId);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								ShareCallback callback = callbackRef.get();
								if (callback != null) {
									callback.onStatus(shareId,
											shareResult.retcode);
								}
							} catch (NullPointerException e) {
								AppLog.warnWithTrace("ShareServerImpl", "deleteMyShareItemAsync ", e);
							}
							// This runs outside the try, so the toast shows even if the callback
							// threw. A change of -3 gives sign "-" and text "-3"; +5 gives "+5"; 0
							// shows no toast.
							if (shareResult.retcode == 0 && shareResult.getCherryChanged() != 0) {
								String sgn = shareResult.getCherryChanged() > 0 ? "+" : "-";
								String cherryTip = context.getString(AppResources.CommunityStringRes
										.toast_tips_cherry, sgn + Math.abs(shareResult.getCherryChanged()));
								ToastUtil.showOkToast(context, AppResources.CommunityStringRes.toast_tips_delete_share_sucess, cherryTip);
							}
						}
					});
				// Logged on the executor thread right after posting, so it can appear before the
				// callback has run.
				AppLog.info("ShareServerImpl", "delete(" + shareId +")"
						+ shareResult.retcode);
			}
		});
	}
	
	/**
	 * A new client is created for each call and its connection manager is shut down in finally. A
	 * null result means no usable page.
	 */
	private List<ShareItem> fetchSharePhotos(String path,String startId, double latitude, double longitude) {
		HttpClient httpclient = createDefaultHttpClient();
		List<ShareItem> result = null;
		try {
			String httpResult = null;
			
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					" cars-android-" + UserAgentUtils.buildUserAgent(context));
				// An empty path falls back to /public/photo.
				path = TextUtils.isEmpty(path)?"/public/photo":path;
				String uri = CommonUtils.getHttpsUrl(
						Constants2.serverUrl, path);
				Map<String, String> paramMap = new TreeMap<String, String>();
				paramMap.put("startid", startId);
				paramMap.put("length", "20");
				CommonUtils.addDefaultParams(this.context, paramMap);
				uri = CommonUtils.appendQuerySeparator(uri);
				uri += HttpUtil.buildQueryString(paramMap);
				HttpGet httpget = new HttpGet(uri);
				httpget.addHeader("APPUSERAGENT", getAppUserAgent());
				httpget.addHeader("APPDEVICEID",
						Md5Utils.stringMd5(DeviceUtils2.getDeviceId(this.context)));
				AccountManager manager = AccountManager
						.getInstance();
				// The Cookie header is set from the account manager whenever the manager instance
				// exists.
				if (manager != null) {
					httpget.setHeader("Cookie", manager.getCookie());
				}
				HttpResponse response = httpclient.execute(httpget);
				// Only status 200 is parsed; any other status leaves result null and the retcode
				// field unchanged.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					httpResult = EntityUtils.toString(response.getEntity());
					AppLog.warn("ShareServerImpl", "getSharePhotos http_result = " + httpResult);
					NewestPage page = new Gson().fromJson(httpResult,
							NewestPage.class);
					AppLog.warn("ShareServerImpl", "getSharePhotos ret=" + page.retcode);
					if (page.retcode == 0) {
						result = page.photos;
						// the first page is cached for offline display
						if (startId == null || startId.isEmpty()) {
							// The cache is written only after retcode 0, so a failed first page
							// never replaces the last good copy that getCachedSharePhotos reads.
							FileUtil.writeBytesToFile(cacheDir + "/share_photo_http_cache",
									httpResult.getBytes());
						}
					}
					// Written directly, not through setRetcode; loadSharePhotosAsync reads it
					// through getRetcode after this call returns.
					this.retcode = page.retcode;
				}
		} catch (Exception e) {
			AppLog.warnWithTrace("ShareServerImpl", "getSharePhotos(" + startId +") Exception:", e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	/**
	 * An empty path falls back to /share_publics/nearby_timeline. Coordinates go through
	 * String.valueOf(double), so 39.9 becomes "39.9" and 0 becomes "0.0".
	 */
	private String buildNearbyUrl(final String path,
			final String startId,final double lati, final double longti) {
		String url = TextUtils.isEmpty(path)?"/share_publics/nearby_timeline":path;
		String uri = CommonUtils.getHttpsUrl(
				Constants2.serverUrl,url);
		Map<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("startid", startId);
		paramMap.put("lat", String.valueOf(lati));
		paramMap.put("lng", String.valueOf(longti));
		paramMap.put("length", "20");
		CommonUtils.addCommonParams(this.context, paramMap, true);
		uri = CommonUtils.appendQuerySeparator(uri);
		uri += HttpUtil.buildQueryString(paramMap);
		return uri;
	}
	/**
	 * The channel query sends tag_id, relate_id and a length of 20 to /public/channel, with the
	 * default parameters added.
	 */
	private String buildChannelUrl(String tagId,String relateId) {
		String uri = CommonUtils.getHttpsUrl(
				Constants2.serverUrl, "/public/channel");
		Map<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("tag_id", tagId);
		paramMap.put("relate_id", relateId);
		paramMap.put("length", "20");
		
		
		CommonUtils.addDefaultParams(this.context, paramMap);
		uri += "?";
		uri += HttpUtil.buildQueryString(paramMap);
		return uri;
	}
	/**
	 * An empty path falls back to /share_publics/channel_selected. The page is already a string
	 * and goes into the query unchanged.
	 */
	private String buildCategoryUrl(String path,String tagId,String maxId,String page) {
		String url = TextUtils.isEmpty(path)?"/share_publics/channel_selected":path;
		String uri = CommonUtils.getHttpsUrl(
				Constants2.serverUrl, url);
		Map<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("tag_id", tagId);
		paramMap.put("length", "20");
		paramMap.put("max_id", maxId);
		paramMap.put("page", page);
		// The common parameters for this URL come from HttpUtil, not CommonUtils as in the other
		// feed builders.
		HttpUtil.addCommonParams(this.context, paramMap);
		uri = CommonUtils.appendQuerySeparator(uri);
		uri += HttpUtil.buildQueryString(paramMap);
		return uri;
	}
	/**
	 * 从本地缓存里取得最新分享照片
	 * 
	 * @return
	 *  
	 */
	public List<ShareItem> getCachedSharePhotos() {
		// Runs synchronously on the caller's thread and reads the file that fetchSharePhotos
		// writes. A missing, empty or unparseable file yields null, and exceptions are logged, not
		// thrown.
		List<ShareItem> result = null;
		try {
			String httpResult = FileUtil.readFileToString(cacheDir
					+ "/share_photo_http_cache");
			if (httpResult != null && !httpResult.isEmpty()) {
				result = new Gson().fromJson(httpResult, NewestPage.class)
						.photos;
			}
		} catch (Exception e) {
			AppLog.warnWithTrace("ShareServerImpl", "getSharePhotosFromCache ", e);
		}
		return result;
	}
	
	/**
	 * An empty qid fetches the user's own shares from /share/my with the login cookie. Otherwise
	 * it fetches /public/photo for that qid and sends no cookie.
	 */
	private List<ShareItem> fetchMyShares(String startId,double lati,double longti, int[] phResult,ShareUserInfo profile,String qid) {
		HttpClient httpclient = createDefaultHttpClient();
		List<ShareItem> result = null;
		try {
			String httpResult = null;
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					" cars-android-" + UserAgentUtils.buildUserAgent(context));
			
			String uri = "";
			Map<String, String> paramMap = new TreeMap<String, String>();
			// The qid parameter is added only for the public branch; the own-shares request
			// identifies the user by cookie alone.
			if(TextUtils.isEmpty(qid)){
				uri = CommonUtils.getHttpsUrl(
						Constants2.serverUrl, "/share/my");
			}else{
				uri = CommonUtils.getHttpsUrl(
						Constants2.serverUrl, "/public/photo");
				paramMap.put("qid", qid);
			}
			
			paramMap.put("startid", startId);
			paramMap.put("length", "20");
			CommonUtils.addDefaultParams(this.context, paramMap);
			uri += "?";
			uri += HttpUtil.buildQueryString(paramMap);
			
			HttpGet httpget = new HttpGet(uri);
			httpget.addHeader("APPUSERAGENT", getAppUserAgent());
			httpget.addHeader("APPDEVICEID",
					Md5Utils.stringMd5(DeviceUtils2.getDeviceId(this.context)));
			// Only the own-shares request needs the login cookie.
			if(TextUtils.isEmpty(qid)){
				httpget.setHeader("Cookie", AccountManager.getInstance().getCookie());
			}
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				httpResult = EntityUtils.toString(response.getEntity());
				NewestPage page = new Gson().fromJson(httpResult,
						NewestPage.class);
				AppLog.warn("ShareServerImpl", "getMySharePhotos ret=" + page.retcode);
				if (page.retcode == 0) {

					result = page.photos;
					// total goes back through the caller's array, and the profile is copied into
					// the caller's object with setShareUserInfo.
					phResult[0] = page.total;
					if(profile != null){
						profile.setShareUserInfo(page.profile);
					}
				}
				// Written directly as in fetchSharePhotos; the my-share loader reports phResult,
				// not this code.
				this.retcode = page.retcode;
			}
		} catch (Exception e) {
			AppLog.error("ShareServerImpl", "getSharePhotos(" + startId +") Exception:" + e);
			e.printStackTrace(System.out);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * The result is preset to retcode -1, so callers always receive an object even when the
	 * request fails before a response arrives.
	 */
	private DeleteShareResult requestDeleteShare(String shareId) {
		DeleteShareResult shareResult = new DeleteShareResult();
		shareResult.retcode = -1;
		HttpClient httpclient = createDefaultHttpClient();
		try {
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					" cars-android-" + UserAgentUtils.buildUserAgent(context));
			String uri = CommonUtils.getHttpsUrl(
					Constants2.serverUrl, "/share/delete");
			Map<String, String> paramMap = new TreeMap<String, String>();
			paramMap.put("photoid", shareId);
			CommonUtils.addDefaultParams(this.context, paramMap);
			uri += "?";
			uri += HttpUtil.buildQueryString(paramMap);
			AppLog.warn("ShareServerImpl", "deleteSharePhotoItem url = " + uri);
			HttpGet httpget = new HttpGet(uri);
			httpget.addHeader("APPUSERAGENT", getAppUserAgent());
			httpget.addHeader("APPDEVICEID",
					Md5Utils.stringMd5(DeviceUtils2.getDeviceId(this.context)));
			httpget.setHeader("Cookie", AccountManager.getInstance().getCookie());
			// Only the cookie's length is logged, never its value.
			if(TextUtils.isEmpty(AccountManager.getInstance().getCookie())){
				AppLog.info("ShareServerImpl", "deleteSharePhotoItem Cookie length=0");
			}else{
				AppLog.info("ShareServerImpl", "deleteSharePhotoItem Cookie length="+String.valueOf(AccountManager.getInstance().getCookie().length()));
			}
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String httpResult = EntityUtils.toString(response.getEntity());
				AppLog.warn("ShareServerImpl", "deleteSharePhotoItem http_result=" + httpResult);
				shareResult = new Gson().fromJson(httpResult, DeleteShareResult.class);
				// The parsed server result replaces the preset; a non-200 status falls through and
				// returns the -1 preset.
				return shareResult;
			}
		} catch (Exception e) {
			AppLog.error("ShareServerImpl", "deleteSharePhotoItem(" + shareId +") Exception:" + e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return shareResult;
	}
	
	/**
	 * 异步取得分享照片的详情
	 */
	public boolean loadPhotoDetailAsync(
			final String shareId, final String maxId,final int page, 
			final CommentListener cb) {
		
		// The listener is captured strongly, not weakly, until the posted runnable runs; it shares
		// requestBusy with the other guarded loaders.
		if (requestBusy) {
			return false;
		}
		requestBusy = true;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				final PhotoDetail detail = fetchPhotoDetail(shareId,
						maxId,page);
				// The code is read on the executor thread right after the fetch, because
				// fetchPhotoDetail stores this request's code in its finally. A result of 0
				// selects onPhotoDetail, anything else onErrorCode.
				final int retCode = getRetcode();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (cb != null) {
								if (retCode == 0) {
									cb.onPhotoDetail(detail);
								} else {
									cb.onErrorCode(retCode);
								}
							}
						} catch(Exception e) {
							AppLog.warnWithTrace("ShareServerImpl", "getPhotoDetailAsync", e);
						} finally {
							// requestBusy has already been cleared inside fetchPhotoDetail, so
							// another guarded request can start before this result is delivered;
							// clearing it again here is harmless.
							requestBusy = false;
						}
					}
				});
			}
		});
		return true;
	}
	
	/**
	 * 取到分享照片的详情
	 * 
	 * @param shareId 要取详情的分享照片的Id
	 * @return 取到的照片详情数据
	 */
	private PhotoDetail fetchPhotoDetail(String shareId, String maxId,int page) {
		// The endpoint URL is also passed to createHttpClient, so the scheme registry is built for
		// this URL rather than the default.
		String httpsInterface = CommonUtils.getHttpsUrl(
				Constants2.serverUrl, "/publics/detail");
		HttpClient httpClient = createHttpClient(httpsInterface);
		int ret = -1;
		try {
			httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					"cars-android-" + UserAgentUtils.buildUserAgent(context));
			String uri = httpsInterface;
			Map<String, String> paramMap = new TreeMap<String, String>();
			paramMap.put("share_id", shareId);
			paramMap.put("startid", maxId);
			paramMap.put("length", "10");
			paramMap.put("page", String.valueOf(page));
			paramMap.put("uid", UserIdentity.resolveUserId(context));
			// sort=1 is sent only when the stored COMMENT_LIST_SORT_TYPE is 0, which is also the
			// value when the setting is unset; any other value sends no sort parameter.
			if((int) SettingCommon.getConfigLong(context, "COMMENT_LIST_SORT_TYPE", 0L) == 0){
				paramMap.put("sort", "1");
			}
			CommonUtils.addTmParams(this.context, paramMap);
			uri += "?";
			uri += HttpUtil.buildQueryString(paramMap);
			AppLog.warn("ShareServerImpl", "getPhotoDetail url = " + uri);
			
			HttpGet httpget = new HttpGet(uri);
			httpget.addHeader("APPUSERAGENT", getAppUserAgent());
			httpget.addHeader("APPDEVICEID",
					Md5Utils.stringMd5(DeviceUtils2.getDeviceId(this.context)));
			String cookie = AccountManager.getInstance().getCookie();
			httpget.setHeader("Cookie", cookie);
			if(TextUtils.isEmpty(cookie)){
				AppLog.info("ShareServerImpl", "deleteSharePhotoItem Cookie length=0");
			}else{
				AppLog.info("ShareServerImpl", "deleteSharePhotoItem Cookie length="+String.valueOf(cookie.length()));
			}
			HttpResponse response = httpClient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String httpResult = EntityUtils.toString(response.getEntity());
				AppLog.warn("ShareServerImpl", "getPhotoDetail http_result = " + httpResult);
				PhotoDetailPage detailPage = new Gson().fromJson(
						httpResult, PhotoDetailPage.class);
				// ret is set before the return, so the finally stores the server's code. A 200
				// with retcode 0 yields the detail and code 0; a non-200 yields null and -1.
				ret = detailPage.retcode;
				AppLog.warn("ShareServerImpl", "getDetail ret=" + detailPage.retcode);
				return detailPage.data;
			}
		} catch(Exception e) {
			AppLog.error("ShareServerImpl", "getDetail() Exception:" + e);
		} finally {
			httpClient.getConnectionManager().shutdown();
			// Runs on every path, so getRetcode right after this method reflects this request.
			setRetcode(ret);
			requestBusy = false;
		}
		return null;
	}
	
	/**
	 * 异步发评论
	 */
	public void sendCommentAsync(
			final String shareId, final String commentId, 
			final String comment, final boolean isReply,
			final CommentListener cb) {
		// No busy guard; each send is queued on the executor, and the listener gets one
		// onSendResult per call.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// sendComment returns null after a network error, a non-200 status or a parse
				// failure, and that null is handed to onSendResult.
				final SendCommentResult sendResult =
						sendComment(shareId, commentId, comment,isReply);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (cb != null) {
								cb.onSendResult(sendResult);
							}
						} catch(Exception e) {
							AppLog.warnWithTrace("ShareServerImpl", "sendCommentAsync", e);
						}
					}
				});
			}
		});
	}
	
	/**
	 * 发评论
	 */
	private SendCommentResult sendComment(String shareId, String commentId,
			String comment,boolean isreply) {
		// The comment text travels as a GET query parameter; a non-empty commentId marks the
		// target comment of a reply.
		HttpClient httpclient = createDefaultHttpClient();
		SendCommentResult result = null;
		try {
			String httpResult = null;
			
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					" cars-android-" + UserAgentUtils.buildUserAgent(context));
			String uri = CommonUtils.getHttpsUrl(
					Constants2.serverUrl, "/share/comment");
			Map<String, String> paramMap = new TreeMap<String, String>();
			paramMap.put("share_id", shareId);
			// comment_id is omitted for a null or empty id.
			if(commentId != null && !commentId.isEmpty()){
				paramMap.put("comment_id", commentId);
			}
			paramMap.put("comment", comment);
			CommonUtils.addDefaultParams(this.context, paramMap);
			uri += "?";
			uri += HttpUtil.buildQueryString(paramMap);
			
			HttpGet httpget = new HttpGet(uri);
			httpget.addHeader("APPUSERAGENT", getAppUserAgent());
			httpget.addHeader("APPDEVICEID",
					Md5Utils.stringMd5(DeviceUtils2.getDeviceId(this.context)));
			String cookie = AccountManager.getInstance().getCookie();
			httpget.setHeader("Cookie", cookie);
			if(TextUtils.isEmpty(cookie)){
				AppLog.info("ShareServerImpl", "sendComment Cookie length=0");
			}else{
				AppLog.info("ShareServerImpl", "sendComment Cookie length="+String.valueOf(cookie.length()));
			}
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				httpResult = EntityUtils.toString(response.getEntity());
				AppLog.warn("ShareServerImpl", "sendComment http_result = " + httpResult);	
				// getInt throws when the body has no retcode field; the catch then logs it and
				// result stays null, so Gson parsing is never reached.
				JSONObject json = new JSONObject(httpResult);
				int ret = json.getInt("retcode");
				result = new Gson().fromJson(httpResult,
						SendCommentResult.class);
				// isReply does not come from the server; it is copied from the caller so the
				// listener can tell replies from top-level comments.
				result.isReply = isreply;
				final int retcode = result.retcode;
				AppLog.warn("ShareServerImpl", "sendComment ret=" + ret);
			}
		} catch (Exception e) {
			AppLog.error("ShareServerImpl", "sendComment() Exception:" + e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * 异步删除一条评论
	 */
	public void deleteCommentAsync(final String commentId, final CommentListener cb) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final DeleteCommentResult shareResult = requestDeleteComment(commentId);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (cb != null) {
								cb.onDeleteResult(shareResult, commentId);
							}
						} catch(Exception e) {
							AppLog.warnWithTrace("ShareServerImpl",
									"deleteCommentAsync", e);
						}
					}
				});
			}
		});	
	}
	
	/**
	 * 删除服务器上的一条评论
	 */
	private DeleteCommentResult requestDeleteComment(String commentId) {
		// The result is preset to retcode -1 with an empty errmsg, and a null or empty id returns
		// it without any network call.
		DeleteCommentResult result = new DeleteCommentResult();
		result.retcode = -1;
		result.errmsg = "";
		if (commentId == null || commentId.isEmpty()) {
			return result;
		}
		HttpClient httpclient = createDefaultHttpClient();
		try {
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					" cars-android-" + UserAgentUtils.buildUserAgent(context));
			String uri = CommonUtils.getHttpsUrl(
					Constants2.serverUrl, "/share/del_comment");
			Map<String, String> paramMap = new TreeMap<String, String>();
			paramMap.put("comment_id", commentId);
			
			CommonUtils.addDefaultParams(this.context, paramMap);
			uri += "?";
			uri += HttpUtil.buildQueryString(paramMap);
			
			HttpGet httpget = new HttpGet(uri);
			httpget.addHeader("APPUSERAGENT", getAppUserAgent());
			httpget.addHeader("APPDEVICEID",
					Md5Utils.stringMd5(DeviceUtils2.getDeviceId(this.context)));
			String cookie = AccountManager.getInstance().getCookie();
			httpget.setHeader("Cookie", cookie);
			if(TextUtils.isEmpty(cookie)){
				AppLog.info("ShareServerImpl", "deleteComment Cookie length=0");
			}else{
				AppLog.info("ShareServerImpl", "deleteComment Cookie length="+String.valueOf(cookie.length()));
			}
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String httpResult = EntityUtils.toString(response.getEntity());
				// Replaced only after a 200 response; any other status returns the preset.
				result = new Gson().fromJson(httpResult, DeleteCommentResult.class);
				AppLog.warn("ShareServerImpl", "deleteComment ret=" + result.retcode);
			}
		} catch (Exception e) {
			AppLog.error("ShareServerImpl", "deleteComment() Exception:" + e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Builds the navigation URL with only the HttpUtil common parameters; no request is sent here.
	 */
	public String buildIndexNavUrl() {
		String uri = CommonUtils.getHttpsUrl(
				Constants2.serverUrl, "/share_publics/index_nav");
		TreeMap<String, String> paramMap = new TreeMap<String, String>();
		HttpUtil.addCommonParams(this.context, paramMap);
		uri += "?";
		uri += HttpUtil.buildQueryString(paramMap);
		return uri;
	}
	
	/**
	 * 是否正在进行请求数据
	 * 
	 * @return 处于请求数据状态时返回true
	 */
	public boolean isBusy() {
		// Reflects only requestBusy; the per-feed loading flags are not included.
		return requestBusy;
	}
	
	/**
	 * A null URL asks HttpsClientUtils for its default scheme registry.
	 */
	public HttpClient createDefaultHttpClient() {
		return createHttpClient(null);
	}
	
	/**
	 * 20000 ms connect timeout and 10000 ms read timeout, over a single-connection manager. The
	 * caller must shut the connection manager down, as each fetch in this class does in its
	 * finally block.
	 */
	public HttpClient createHttpClient(String url) {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		
		SchemeRegistry schemeRegistry = HttpsClientUtils.createSchemeRegistry(context, url);
		
		ClientConnectionManager singleClientManager = 
				new SingleClientConnManager(httpParams, schemeRegistry);
		
		return new DefaultHttpClient(singleClientManager, httpParams);
	}
	
	private String getAppUserAgent() {
		return HttpUtil.buildUserAgent(context);
	}

	/**
	 * Each OkHttp request starts from these three headers: User-Agent, APPUSERAGENT and the MD5 of
	 * the device id. Callers add the Cookie header themselves.
	 */
	public Request.Builder newRequestBuilder() {
		return new Request.Builder()
			.addHeader("User-Agent",
					"cars-android-"
							+ UserAgentUtils.buildUserAgent(context))
			.addHeader("APPUSERAGENT", getAppUserAgent())
			.addHeader(
					"APPDEVICEID",
					Md5Utils.stringMd5(DeviceUtils2
							.getDeviceId(context)));
	}
}
