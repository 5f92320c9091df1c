/*
 * Builds keyword, nearby, suggestion, detail and bus-line search requests as a parameter map plus
 * a fixed query prefix. Each request is sent through SearchClient.asyncGet with this handler, and
 * the result goes to the matching SearchListener method after the keyword or id is stamped into
 * it. City name, city limiting and the centre point are shared state, set earlier by setCityName,
 * cityLimited and setLocation and read when a request is built. Keyword and nearby searches share
 * one client slot, and detail, bus and map-POI lookups share another. Starting a request therefore
 * replaces the reference that the matching cancel methods use.
 */
package com.norbelix.mobile.lbs.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Search {
    /**
     * Comma-separated field list appended as api__show to keyword and nearby searches; setting
     * this static to null drops that parameter.
     */
    public static String poiShow = "status,busline,citysuggestion,totalcount,pagesize,startcount,startkey,starttype,startpoi,endcount,endkey,endtype,endpoi,type,poi.pguid,poi.name,poi.x,poi.y,poi.address,poi.adcode,poi.citycode,poi.tel,poi.type,poi.rank,poi.district,poi.distance,poi.province,poi.city,poi.area,poi.typeChildren,poi.child,poi.busline,poi.cityid,poi.avg_rating,poi.avg_price,poi.cat_new,poi.b_area_name,poi.cat_new_path,poi.category,poi.bounds,poi.cat_new_name,poi.detail.id,poi.detail.has_deal,poi.detail.photo_url,poi.detail.card_offers,poi.detail.review_count,poi.detail.category,poi.detail.has_nowait,poi.detail.level,poi.detail.guide_url,poi.detail.book_list_url,poi.detail.online_seat,poi.detail.hotel_star,poi.detail.rooms_can_book,poi.detail.hospital_register_url,poi.detail.s_photo_url";
    protected Search.SearchListener mSearchListener;
    public Handler handler;
    private SearchClient searchClient;
    private SearchClient poiClient;
    private SearchClient suggestionClient;
    private String cityName = "";
    /**
     * Stored inverted: cityLimited(true) makes this false, and the value is sent as the string qii
     * parameter.
     */
    private boolean notCityLimited = true;
    /**
     * centerX holds longitude and centerY latitude, and both being exactly 0.0 means no location
     * for keyword search.
     */
    private double centerX;
    private double centerY;

    public interface SearchListener {
        void onSearchResult(SearchResult searchresult);

        void onSearchNearby(SearchResult searchresult);

        void onSearchPoi(SearchResult searchresult);

        void onSearchSuggestion(SearchResult searchresult);

        void onSearchMapPoi(SearchResult searchresult);

        void onSearchBus(SearchResult searchresult);
    }

    public Search(Context context, Search.SearchListener searchListener) {
        this(context, searchListener, Looper.getMainLooper());
    }

    /**
     * SignatureUtil.init runs before any request is built, and the handler passed to every
     * asyncGet is bound to looper (the main looper for the two-argument constructor).
     */
    public Search(Context context, Search.SearchListener searchListener, Looper looper) {
        this.mSearchListener = searchListener;
        SignatureUtil.init(context);
        this.handler = new Handler(looper);
    }

    public void cityLimited(boolean limited) {
        this.notCityLimited = !limited;
    }

    public void setCityName(String name) {
        if (name == null) {
            this.cityName = "";
        } else {
            this.cityName = name;
        }
    }

    public void setLocation(double clat, double clon) {
        this.centerX = clon;
        this.centerY = clat;
    }

    @Override
    protected void finalize() {
        this.release();
    }

    public void release() {
    }

    /**
     * Defaults to the first page, 30 results and no extra parameters.
     */
    public void search(String keyword) {
        this.search(keyword, 0, 30, null);
    }

    public void searchNearby(String keyword, int range) {
        this.searchNearby(keyword, range, 0, 30, null);
    }

    /**
     * page is zero-based and is sent one-based as batch, so page 0 becomes batch=1.
     */
    public void search(final String keyword, int page, int num, Map<String, String> addition) {
        HashMap param = new HashMap();
        param.put("batch", "" + (page + 1));
        param.put("number", "" + num);
        param.put("keyword", keyword);
        param.put("cityname", this.cityName);
        param.put("qii", "" + this.notCityLimited);
        String uri = "mobile=1&flag=callback&encode=UTF-8&sid=1000&src=map_app";
        if (poiShow != null) {
        	uri = "mobile=1&flag=callback&encode=UTF-8&sid=1000&src=map_app&api__show=" + poiShow;
        }
        // mp is sent as "lat,lon" with Locale.US so the decimal separator is a dot:
        // setLocation(39.9, 116.4) gives "39.900000,116.400000".
        if (this.centerX != 0.0D || this.centerY != 0.0D) {
            param.put("mp", String.format(Locale.US, "%f,%f", this.centerY, this.centerX));
        }

        // Caller entries are added last, so they override built-in parameters that have the same
        // key.
        if (addition != null) {
            param.putAll(addition);
        }

        // A previous keyword or nearby request is not cancelled here, and only the newest one
        // stays reachable by cancelSearch.
        this.searchClient = new SearchClient(uri, param);
        this.searchClient.asyncGet(this.handler, new SearchClient.ResultCallback() {
            @Override
            public final void onResult(SearchResult searchResult) {
                searchResult.keyword = keyword;
                mSearchListener.onSearchResult(searchResult);
            }
        });
    }

    public void searchNearby(final String keyword, final int range, int page, int num, Map<String, String> addition) {
        HashMap param = new HashMap();
        param.put("batch", "" + (page + 1));
        param.put("number", "" + num);
        param.put("keyword", keyword);
        param.put("cityname", this.cityName);
        // The centre is sent on every nearby search, even at 0,0, using Double.toString, for
        // example "116.4".
        param.put("cenX", "" + this.centerX);
        param.put("cenY", "" + this.centerY);
        param.put("range", "" + range);

        String uri = "mobile=1&sid=1002&src=map_app";
        if (poiShow != null) {
        	uri = "mobile=1&sid=1002&src=map_app&api__show=" + poiShow;
        }

        if (addition != null) {
            param.putAll(addition);
        }

        this.searchClient = new SearchClient(uri, param);
        this.searchClient.asyncGet(this.handler, new SearchClient.ResultCallback() {
            @Override
            public final void onResult(SearchResult searchResult) {
                searchResult.keyword = keyword;
                mSearchListener.onSearchNearby(searchResult);
            }
        });
    }

    /**
     * Cancels whichever keyword or nearby request is current and returns false in every case.
     */
    public boolean cancelSearchNearby() {
        if (this.searchClient != null) {
            this.searchClient.cancel();
        }

        return false;
    }

    public boolean cancelSearch() {
        if (this.searchClient != null) {
            this.searchClient.cancel();
        }

        return false;
    }

    public void searchSuggestion(final String keyword) {
        HashMap param = new HashMap();
        param.put("keyword", keyword);
        param.put("cityname", this.cityName);
        param.put("qii", "" + this.notCityLimited);
        // The previous suggestion request is cancelled before a new client replaces it.
        this.cancelSearchSuggestion();
        this.suggestionClient = new SearchClient("sid=1014&mobile=1&src=map_app", param);
        this.suggestionClient.asyncGet(this.handler, new SearchClient.ResultCallback() {
            @Override
            public final void onResult(SearchResult searchResult) {
                searchResult.keyword = keyword;
                mSearchListener.onSearchSuggestion(searchResult);
            }
        }, 1);
    }

    public boolean cancelSearchSuggestion() {
        if (this.suggestionClient != null) {
            this.suggestionClient.cancel();
        }

        return false;
    }

    public void searchPoi(final String poiId) {
        HashMap param = new HashMap();
        param.put("pguid", poiId);
        this.poiClient = new SearchClient("sid=1006&mobile=1&src=map_app", param);
        this.poiClient.asyncGet(this.handler, new SearchClient.ResultCallback() {
            @Override
            public final void onResult(SearchResult searchResult) {
                // pid carries the requested id back to the listener.
                searchResult.pid = poiId;
                mSearchListener.onSearchPoi(searchResult);
            }
        });
    }

    public boolean cancelSearchPoi() {
        if (this.poiClient != null) {
            this.poiClient.cancel();
        }

        return false;
    }

    public void searchBus(final String lineId, final int cityId) {
        HashMap param = new HashMap();
        param.put("lineid", lineId);
        param.put("city_id", "" + cityId);
        // Bus lookups reuse poiClient, so cancelSearchPoi and cancelSearchBus cancel the same
        // request.
        this.poiClient = new SearchClient("sid=38100&mobile=1&src=map_app", param);
        this.poiClient.asyncGet(this.handler, new SearchClient.ResultCallback() {
            @Override
            public final void onResult(SearchResult searchResult) {
                searchResult.pid = lineId;
                mSearchListener.onSearchBus(searchResult);
            }
        });
    }

    public boolean cancelSearchBus() {
        if (this.poiClient != null) {
            this.poiClient.cancel();
        }

        return false;
    }

    public void searchMapPoi(String poiId) {
        this.searchMapPoi(poiId, 0);
    }

    /**
     * poiId is either a plain pguid or "pguid,source,version", and with three or more parts
     * sourceId is ignored. For example, "abc,2,7" sends pguid=abc, source=2 and hotspotVersion=7.
     * Plain "abc" with sourceId 0 sends source=0 and hotspotVersion=5, and a two-part id keeps
     * only its first part.
     */
    public void searchMapPoi(final String poiId, int sourceId) {
        String pguid = "";
        String source = "" + sourceId;
        String hotspotVersion = "5";
        String[] items = poiId.split(",");
        if (items.length >= 3) {
            pguid = items[0];
            source = items[1];
            hotspotVersion = items[2];
        } else {
            pguid = items[0];
        }

        HashMap param = new HashMap();
        param.put("pguid", pguid);
        param.put("source", source);
        param.put("hotspotVersion", hotspotVersion);
        this.poiClient = new SearchClient("sid=1006&mobile=1&src=hotspot", param);
        this.poiClient.asyncGet(this.handler, new SearchClient.ResultCallback() {
            @Override
            public final void onResult(SearchResult searchResult) {
                // The listener receives the unsplit poiId, not the parsed pguid.
                searchResult.pid = poiId;
                mSearchListener.onSearchMapPoi(searchResult);
            }
        });
    }

    public boolean cancelSearchMapPoi() {
        if (this.poiClient != null) {
            this.poiClient.cancel();
        }

        return false;
    }
}
