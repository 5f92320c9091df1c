/*
 * Turns JSON search responses into typed result objects by reflection. SearchResult.parse keeps
 * the raw object and stops on a code above 10000. Otherwise it passes itself to setAll, which
 * copies each JSON key onto the same-named field of the object and its superclasses. Nested
 * objects and arrays become JsonModel subclasses chosen by their JSON key from a shared, lazily
 * built map. Each model's parse calls setAll again, so the walk recurses through the whole tree
 * with the same transfer flag. Subclasses then post-process their own fields, such as coordinate
 * shapes or scaled positions, while FieldAnnot lets a field skip parsing or read another key.
 */
package com.norbelix.mobile.lbs.search;

import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one search response. setAll never reads keyword, pid, error, responseCode, routeInfo or
 * searchType from JSON; they come from make, the setters, parse's arguments or getRouteInfo.
 */
public class SearchResult {
	private static final String tag = "SearchResult";
	private List<PoiInfo> poi;
	@FieldAnnot(ignore = true)
    String keyword;
	@FieldAnnot(ignore = true)
	String pid;
	private List<Busline> busline;
	/**
	 * Ignored so that a JSON key named error cannot overwrite the status passed to parse or taken
	 * from code.
	 */
	@FieldAnnot(ignore = true)
	private int error;
	public String status;
	public String type;
	private int totalcount;
	@FieldAnnot(ignore = true)
	private int responseCode;
	private int startcount;
	private int endcount;
	private String startkey;
	private String endkey;
	private String starttype;
	private String endtype;
    /**
     * Declared with wildcards, but setAll fills them with PoiInfo objects because the keys
     * startpoi and endpoi map to PoiInfo.
     */
    private List<? extends SubPoi> startpoi;
    private List<? extends SubPoi> endpoi;
    private List<CitySuggestion> citysuggestion;
    /**
     * The raw response stored by parse; toStr skips any field with this name.
     */
    public JSONObject json;
    /**
     * Parsed like the other route fields and copied into the RouteInfo built by getRouteInfo.
     */
    public int pagesize;
    @FieldAnnot(ignore = true)
    private RouteInfo routeInfo;
    
    @FieldAnnot(ignore = true)
    public int searchType;
    
	/**
	 * Maps a JSON key, not a field type, to the model class built for it, so one key gives the
	 * same class at every nesting level. For example, busline yields Busline objects both at the
	 * top level and inside a PoiInfo. Being volatile, a finished map is visible to other threads,
	 * and a race only builds the same entries twice.
	 */
	private static volatile Map<String, Class> typeMapping;
	
	/**
	 * Runtime retention is required because setAll reads the annotation reflectively while
	 * parsing.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD )
	static public @interface FieldAnnot {
		/**
		 * Used only when the JSON actually contains that key; otherwise the field's own name is
		 * tried.
		 */
		String alias() default "";
		boolean ignore() default false;
	}

    /**
     * Handles each field on its own. A missing or JSON-null key leaves the field's current value,
     * and any exception is printed before the loop moves to the next field.
     */
    private static void setAll(Object obj, JSONObject jsonObj, int transfer) {
    	Map<String, Class> typeMapping = SearchResult.typeMapping;
    	if(typeMapping == null) {
    		typeMapping = new HashMap<String, Class>();
    		typeMapping.put("poi", PoiInfo.class);
    		typeMapping.put("list", PoiInfo.class);
    		typeMapping.put("startpoi", PoiInfo.class);
    		typeMapping.put("endpoi", PoiInfo.class);
    		typeMapping.put("citysuggestion", CitySuggestion.class);
    		typeMapping.put("busline", Busline.class);
    		typeMapping.put("stations", BusStation.class);
    		typeMapping.put("typeChildren", TypeChild.class);
    		typeMapping.put("children", SubPoi.class);
			typeMapping.put("child", SubPoi.class);
    		typeMapping.put("detail", Detail.class);
			typeMapping.put("subwaylineNames", SubBusline.class);
			typeMapping.put("times", SubLineTime.class);
    		SearchResult.typeMapping = typeMapping;
    	}

		// The map is built before this check, so even a call with null input initializes it.
		if(obj == null || jsonObj == null) return;
		String param = null;
		List<Field> list = new ArrayList<Field>();
		// Subclass fields come first, then each superclass in turn; for a PoiInfo, its own fields
		// are set before SubPoi's.
		getAllFeilds(obj.getClass(), list);
		for (Field f : list) {
			try {
				param = f.getName();
				if(f.isAnnotationPresent(FieldAnnot.class)) {
					FieldAnnot annotation = f.getAnnotation(FieldAnnot.class);
					if(annotation.ignore()) continue;
					// Example: SubPoi.pid has alias pguid, so JSON {"pguid":"a"} is read from
					// pguid, while JSON {"pid":"a"} falls back to the field name pid.
					if(annotation.alias() != null && annotation.alias().length() > 0) {
						if(jsonObj.has(annotation.alias())) {
							param = annotation.alias();
						}
					}
				}
				if (!jsonObj.has(param) || jsonObj.isNull(param)) {
					if(SignatureUtil.isDebug) {
					}
					continue;
				}
				// Primitives are matched exactly; boxed types, boolean and arrays such as double[]
				// fall through to the final else branch.
				if(f.getType() == String.class ) {
					f.set(obj, jsonObj.optString(param));
				} else if(f.getType() == int.class ) {
					f.set(obj, jsonObj.optInt(param));
				} else if(f.getType() == float.class ) {
					f.set(obj, (float)jsonObj.optDouble(param));
				} else if(f.getType() == double.class ) {
					f.set(obj, jsonObj.optDouble(param));
				} else if(f.getType() == long.class ) {
					f.set(obj, jsonObj.optLong(param));
				} else if((f.getType() == List.class || f.getType() == ArrayList.class)) {
					JSONArray jsonArray = jsonObj.optJSONArray(param);
					if(jsonArray != null) {
						List rt = new ArrayList();
						for(int i = 0; i < jsonArray.length(); i++) {
							// Example: for key busline with two objects, each becomes a parsed
							// Busline; for an unmapped key holding ["a","b"], the list holds the
							// strings a and b.
							Class clazz = typeMapping.get(param);
							if(clazz != null) {
								// newInstance needs a no-argument constructor; if it throws, the
								// catch below ends this field and nothing is assigned.
								Object object = clazz.newInstance();
								if(object instanceof JsonModel) {
									((JsonModel)object).parse(jsonArray.optJSONObject(i), transfer);
								} else {
									// A mapped class that is not a JsonModel is still added, just
									// unparsed.
									Log.e(tag, "W: unknow type: " + clazz);
								}
								rt.add(object);
							} else {
								// no model type registered: keep the raw string
								rt.add(jsonArray.optString(i));
							}
						}
						f.set(obj, rt);
					} else {
						Object jsonTemp = jsonObj.optJSONObject(param);
						if(jsonTemp != null) {
							// a single object where a list is expected is wrapped into a one-element list
							List rt = new ArrayList();
							Class clazz = typeMapping.get(param);
							if(clazz != null) {
								JsonModel object = (JsonModel)clazz.newInstance();
								object.parse((JSONObject)jsonTemp, transfer);
								rt.add(object);
								f.set(obj, rt);
							} else {
								if(SignatureUtil.isDebug) {
									Log.i(tag, "W: unknow list: " + param + ", of " + obj.getClass());
								}
								continue;
							}
						} else {
							// Reached when the value is neither an array nor an object, such as a
							// plain string; the field keeps its value.
							if(SignatureUtil.isDebug && !"".equals(jsonObj.getString(param))) {
								Log.i(tag, "W: miss match: " + param + ", of " + obj.getClass());
							}
						}
					}
				} else {
					// Any other field type is filled only from a nested JSON object whose key is
					// in typeMapping; for example, detail becomes a Detail.
					JSONObject jsonSub = jsonObj.optJSONObject(param);
					if(jsonSub != null) {

						Class clazz = typeMapping.get(param);
						if(clazz != null) {
							JsonModel object = (JsonModel)clazz.newInstance();
							object.parse(jsonSub, transfer);
							f.set(obj, object);
						} else {
							if(SignatureUtil.isDebug) {
								Log.i(tag, "W: unknow obj: " + param + ", of " + obj.getClass());
							}
							// break leaves the whole field loop, so fields later in the list are
							// not filled for this object.
							break;
						}
					} else {
						if(SignatureUtil.isDebug) {
							Log.i(tag, "W: skip unknow: " + param + ", of " + obj.getClass());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Walks from c up to, but not including, Object, appending the declared fields of every level,
     * static ones included.
     */
    private static void getAllFeilds(Class c, List<Field> list) {
		while (c != Object.class) {
			Field[] fields = c.getDeclaredFields();
			for(Field f : fields) {
				list.add(f);
			}
			c = c.getSuperclass();
		}
	}
    
    /**
     * Appends name=value followed by a comma for each non-static field declared directly on c,
     * except json; setAccessible lets private fields print too.
     */
    private static void objToStr(Object obj, Class c, StringBuilder b) {
		Field[] fields = c.getDeclaredFields();
		for(Field f : fields) {
			if("json".equals(f.getName())) continue;
			if(!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				b.append(f.getName());
				b.append("=");
				try {
					b.append("" + f.get(obj));
					b.append(",");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * Example: a SubPoi prints as SubPoi:address=null,adminCode=0,... with subclass fields first
     * and a trailing comma. The JsonModel level adds nothing because its only field, json, is
     * skipped.
     */
    private static String toStr(Object obj) {
    	if(obj == null) return "null";
    	StringBuilder b = new StringBuilder(obj.getClass().getSimpleName());
    	b.append(":");
    	Class c = obj.getClass();
		while (c != Object.class) {
			objToStr(obj, c, b);
			c = c.getSuperclass();
		}
    	return "" + b;
    }
    
    /**
     * Builds a result without JSON, so json stays null and every field outside the argument list
     * keeps its default.
     */
    public static SearchResult make(int error, List<PoiInfo> poilist,
            String keyword, List<Busline> buslines, String pid,int responseCode, int searchType, List<CitySuggestion> citylist, int totalcount, RouteInfo routeInfo) {
    	SearchResult sr = new SearchResult();
    	sr.error = error;
    	sr.poi = poilist;
    	sr.keyword = keyword;
    	sr.busline = buslines;
    	sr.pid = pid;
    	sr.responseCode = responseCode;
    	sr.searchType = searchType;
    	sr.citysuggestion = citylist;
    	sr.totalcount = totalcount;
    	sr.routeInfo = routeInfo;
    	return sr;
    }

	/**
	 * error is stored first so it survives a null result. optInt yields 0 when code is absent, so
	 * only codes above 10000 replace error and skip field parsing entirely.
	 */
	public void parse(int error, JSONObject result, int tranfer) throws JSONException {
		this.error = error;
		json = result;
		
		if(json == null) return;
		
		int code = json.optInt("code");
		if(code > 10000) {
            this.error = code;
		    return;
		  }
		
		setAll(this, json, tranfer);
	}

	public RouteInfo getRouteInfo() {
		// Checked before the cache, so a routeInfo supplied through make is returned only once
		// startpoi or endpoi is set.
		if(startpoi == null && endpoi == null) return null;
		
		// Built once and cached, so later reassignment of these fields is not reflected; the two
		// lists are shared references.
		if(routeInfo == null) {
			routeInfo = new RouteInfo();
			routeInfo.pagesize = pagesize;
			routeInfo.startcount = startcount;
			routeInfo.startkey = startkey;
			routeInfo.starttype = starttype;
			routeInfo.startpoi = startpoi;
			routeInfo.endcount = endcount;
			routeInfo.endkey = endkey;
			routeInfo.endtype = endtype;
			routeInfo.endpoi = endpoi;
			routeInfo.type = type;
		}

		return routeInfo;
	}
	
	public List<CitySuggestion> getCitySuggestion() {
		return citysuggestion;
	}

	public List<Busline> getBuslineList() {
		return busline;
	}

	@Override
	public String toString() {
		return toStr(this);
	}

	/**
	 * 获取错误代码
	 */
	public int getStatus() {
		// Holds either the value given to parse or make, or a code above 10000 taken from the
		// JSON.
		return error;
	}
	
	/**
	 * 获取搜索结果的总数
	 */
	public int getTotalPoiCount() {
		return totalcount;
	}
	
	/**
	 * 获取搜索结果列表
	 */
	public List<PoiInfo> getList() {
		return poi;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setBuslineList(List<Busline> buslineList) {
		this.busline = buslineList;
	}

	public void setList(List<PoiInfo> list) {
		this.poi = list;
	}

	public List<PoiInfo> getPoi() {
		return this.poi;
	}
	
	/**
	 * Base for every parsed model: parse fills fields through setAll, then keeps the source object
	 * so get can read keys that have no matching field.
	 */
	static class JsonModel {
		public JSONObject json;
		public void parse(JSONObject jsonObject, int transfer) {
			// setAll returns early on a null object, in which case json simply ends up null.
			setAll(this, jsonObject, transfer);
			this.json = jsonObject;
		}
		public String get(String key) {
			// Returns null before parsing or after parsing null; otherwise a missing key gives
			// optString's default.
			if(json == null) return null;
			return json.optString(key);
		}
		@Override
		public String toString() {
			return SearchResult.toStr(this);
		}
	}
	
	public static class Detail extends JsonModel {
		public String book_list_url;
		public List<String> card_offers;
		public List<String> category;
		public String guide_url;
		public String has_deal;
		public String has_nowait;
		public String hospital_register_url;
		public String hotel_star;
		public String id;
		public String level;
		public String online_seat;
		public String photo_url;
		public String review_count;
		public String rooms_can_book;
		public String s_photo_url;

		@Override
		public void parse(JSONObject jsobject, int transfer) {
			// The null check comes after this call because setAll already tolerates null. If
			// movies has elements, online_seat is then overwritten from the first one; a first
			// element that is not an object throws, which is printed and leaves the earlier value.
			super.parse(jsobject, transfer);
			if(jsobject == null)
				return;
			JSONArray array = jsobject.optJSONArray("movies");

			if(array != null) {
				try {
					if (array.length() > 0) {
						JSONObject object = array.getJSONObject(0);
						if(object != null){
							this.online_seat = object.optString("online_seat");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * A full place record. On top of SubPoi's fields, parse adds shape from bounds, the deprecated
	 * grouped child lists and detail_id.
	 */
	public static class PoiInfo extends SubPoi {
        public List<TypeChild> typeChildren;
		public String area;
		public String cat_new;
		public String city;
		public String cityid;
		public String cat_new_name;
		public String b_area_name;
		public String avg_price;
		public String province;
		public String avg_rating;
		public String district;
		public String category;
		public double distance;
		public String cat_new_path;
		public Detail detail;
		/**
		 * The ignored fields below are set by parse, the add methods or makePoi, never by setAll.
		 */
		@FieldAnnot(ignore = true)
		@Deprecated
		public String detail_id;
		@FieldAnnot(ignore = true)
		@Deprecated
		public List<SubPoi> exiting;
		@FieldAnnot(ignore = true)
		@Deprecated
		public List<SubPoi> parking;
		@FieldAnnot(ignore = true)
		@Deprecated
		public List<SubPoi> subwayEntrance;
		public List<Busline> busline;
		/**
		 * Returns the children of the first group whose name equals name, or null when there are
		 * no groups or none match; name must not be null. The result is the group's own list, not
		 * a copy.
		 */
		public List<SubPoi> getTypeChildren(String name) {
			if(typeChildren == null) return null;
			for(TypeChild child : typeChildren) {
				if(name.equals(child.name)) {
					return child.children;
				}
			}
			return null;
		}
		/**
		 * Reads the JSON key child when present, otherwise children; both map to SubPoi.
		 */
		@FieldAnnot(alias = "child")
		public List<SubPoi> children;
		@FieldAnnot(ignore = true)
		public double naviPointX;
		@FieldAnnot(ignore = true)
		public double naviPointY;
		@FieldAnnot(ignore = true)
		@Deprecated
		public String partingtype;
		@FieldAnnot(ignore = true)
		public double[] shape;
		
	    /**
	     * Builds a place without JSON. naviPointX, naviPointY and partingtype are set only here,
	     * never by parse.
	     */
	    public static PoiInfo makePoi(String id, String name, double x, double y, String address, int adminCode, int cityCode, String telephone, String type, double shape[], double naviX, double naviY, String province, String city, String area, String partingtype, String detail_id) {
	    	PoiInfo poi = new PoiInfo();
			poi.name = name;
			poi.x = x;
			poi.y = y;
			poi.pid = id;
			poi.address = address;
			poi.adminCode = adminCode;
			poi.cityCode = cityCode;
			poi.telephone = telephone;
			poi.type = type;
			poi.shape = shape;
			poi.naviPointX = naviX;
			poi.naviPointY = naviY;
			poi.province = province;
			poi.city = city;
			poi.area = area;
			poi.partingtype = partingtype;
			poi.detail_id = detail_id;
			return poi;
		}
		@Override
		public void parse(JSONObject json, int transfer) {
			super.parse(json, transfer);
			// Passing null as the default makes an absent bounds key give null rather than a
			// string.
			String bound = json.optString("bounds", null);
			String[] strings, tmp;
			// bounds holds semicolon-separated x,y pairs flattened into shape. Example:
			// 116.3,39.9;116.4,40.0 gives a length-4 shape {116.3, 39.9, 116.4, 40.0}. A malformed
			// pair throws after the array is allocated, leaving earlier pairs filled and the rest
			// zero.
			if(bound != null && bound.length() > 0) {
				try {
					strings = bound.split(";");
					shape = new double[(strings.length << 1)];
					for(int i = 0; i < strings.length; i++) {
						tmp = strings[i].split(",");
						shape[i << 1] = Double.valueOf(tmp[0]);
						shape[(i << 1) + 1] = Double.valueOf(tmp[1]);
					}
				} catch(Throwable e) {
					e.printStackTrace();
				}
			}
			// Each deprecated list is reassigned from the named group in typeChildren, or set to
			// null when the group is missing. Because the reference is shared, addExiting and the
			// other add methods then also add into that group's list.
			this.exiting = getTypeChildren("出入口");
			this.parking = getTypeChildren("停车场");
			this.subwayEntrance = getTypeChildren("");
			// detail is filled by setAll through the detail mapping; its id is copied for the
			// deprecated field.
			if(detail != null){
				detail_id = detail.id;
			}
		}

		public List<SubPoi> getExiting() {
			// Prefers the list set by parse or the add methods; otherwise it looks the group up
			// again.
			return exiting != null ? exiting : getTypeChildren("出入口");
		}

		public List<SubPoi> getParking() {
			return parking != null ? parking : getTypeChildren("停车场");
		}

		public List<SubPoi> getSubEntrance() {
			return subwayEntrance != null ? subwayEntrance : getTypeChildren("");
		}

		/**
		 * Creates the list on first use; after parse it may be the same list as a typeChildren
		 * group.
		 */
		public void addExiting(SubPoi poi) {
			if (exiting == null) {
				exiting = new ArrayList<>();
			}
			exiting.add(poi);
		}

		public void addParking(SubPoi poi) {
			if (parking == null) {
				parking = new ArrayList<>();
			}
			parking.add(poi);
		}

		public void addSubwayEntrance(SubPoi poi) {
			if (subwayEntrance == null) {
				subwayEntrance = new ArrayList<>();
			}
			subwayEntrance.add(poi);
		}

		public void addChildren(SubPoi poi) {
			if (children == null) {
				children = new ArrayList<>();
			}
			children.add(poi);
		}

		public void addBusline(Busline line) {
			if (busline == null) {
				busline = new ArrayList<>();
			}
			busline.add(line);
		}

		/**
		 * Lightweight record for name suggestions; only the given fields are set.
		 */
		public static PoiInfo makeName(String pid, String name, double x, double y,
		      int admincode, String district) {
			PoiInfo poi = new PoiInfo();
			poi.name = name;
			poi.pid = pid;
			poi.x = x;
			poi.y = y;
			poi.adminCode = admincode;
			poi.district = district;
			return poi;
		}
		
		/**
		 * Example: pid null or empty gives 0; pid p1 with x and y both 0 gives 2; pid p1 with
		 * x=116.4 gives 1.
		 */
		int getSuggestType() {
			if(pid == null || pid.length() <= 0) {
				return 0;
			}
			
			if(x == 0 && y == 0) {
				return 2;
			}
			
			return 1;
		}
	}

	/**
	 * A named group of child places; setAll builds it from typeChildren entries and maps its
	 * children key to SubPoi.
	 */
	public static class TypeChild extends JsonModel {
		public String name;
		public List<SubPoi> children;
	}
	
	/**
	 * The aliases let the keys adcode, citycode, pguid and tel fill differently named fields; each
	 * has an accessor under the key's name.
	 */
	public static class SubPoi extends JsonModel {
		public String address;
		@FieldAnnot(alias = "adcode")
		public int adminCode;
		@FieldAnnot(alias = "citycode")
		public int cityCode;
		public String name;
		@FieldAnnot(alias = "pguid")
		public String pid;
		public float rank;
		@FieldAnnot(alias = "tel")
		public String telephone;
		public String type;
		public double x;
		public double y;

		public String pguid() {
			return pid;
		}
		public int adcode() {
			return adminCode;
		}
		public String tel() {
			return telephone;
		}

		
		public static SubPoi make(String pid, String name, double x, double y, int adminCode, float rank, String type, String address) {
			SubPoi poi = new SubPoi();
			poi.name = name;
			poi.x = x;
			poi.y = y;
			poi.pid = pid;
			poi.adminCode = adminCode;
			poi.rank = rank;
			poi.type = type;
			poi.address = address;
			return poi;
		}
		@Override
		public void parse(JSONObject jsonObject, int transfer) {
			super.parse(jsonObject, transfer);
			if(transfer == 1) {
				// pid is still null only when neither pguid nor pid held a non-null value.
				if(pid == null) {
					pid = jsonObject.optString("md5");
				}
				if(jsonObject.has("posx")) {
					double _x = jsonObject.optDouble("posx");
					double _y = jsonObject.optDouble("posy");
					// Example: posx 296400000 gives 296.4 - 180 = about 116.4, and posy 129900000
					// gives 129.9 - 90 = about 39.9. A missing posy yields NaN, because optDouble
					// defaults to NaN.
					x = _x / 1000000 - 180;
					y = _y / 1000000 - 90;
				}
				if(type == null) {
					type = jsonObject.optString("main_cat_new");
				}
			}
		}
	}
	
	public static class CitySuggestion extends JsonModel {
		public String citycode;
		public String name;
		public String ename;
		public int adcode;
		public String resultnum;
		public int sortnum;
		public String province;
		public CitySuggestion(String citycode, String name, String ename,
							  int adcode, String resultnum, int sortnum) {
			super();
			this.citycode = citycode;
			this.name = name;
			this.ename = ename;
			this.adcode = adcode;
			this.resultnum = resultnum;
			this.sortnum = sortnum;
		}
		/**
		 * newInstance uses this constructor when citysuggestion entries are parsed.
		 */
		public CitySuggestion() {
			super();
		}
	}
	
	/**
	 * Usually assembled by getRouteInfo from a SearchResult's own fields; the wildcard lists
	 * accept the PoiInfo lists it copies.
	 */
	public static class RouteInfo extends JsonModel {
	    public int pagesize;
	    public int startcount;
	    public int endcount;
	    public String startkey;
	    public String endkey;
	    public String starttype;
	    public String endtype;
	    public String type;
	    public List<? extends SubPoi> startpoi;
	    public List<? extends SubPoi> endpoi;
		public RouteInfo(int pagesize, int startcount, String startkey,
						 String starttype, List<PoiInfo> startpoi, int endcount,
						 String endkey, String endtype, List<PoiInfo> endpoi) {
			super();
			this.pagesize = pagesize;
			this.startcount = startcount;
			this.startkey = startkey;
			this.starttype = starttype;
			this.startpoi = startpoi;
			this.endcount = endcount;
			this.endkey = endkey;
			this.endtype = endtype;
			this.endpoi = endpoi;
		}
		/**
		 * Needed so the class can also be built reflectively.
		 */
		public RouteInfo() {
			super();
		}
	}
	
	public static class Busline extends JsonModel {
		@Deprecated
		public String bounds;
		public String cityname;
		@FieldAnnot(ignore = true)
		public double[] shape;
		public String endname;
		public String endtime;
		public String id;
		public String name;
		public String loop;

		/**
		 * The JSON key stations maps to BusStation, so each station entry becomes a parsed
		 * BusStation.
		 */
		@FieldAnnot(alias = "stations")
		public List<BusStation> buslineStation;
		public List<BusStation> stations() {
			return this.buslineStation;
		}

		public String startname;

		public String starttime;

		public String totalprice;
		
		
		
		public Busline(String id, String name, String starttime, String endtime,
				String startname, String endname, String totalprice, String loop, String cityname,
				List<BusStation> buslineStation, String bounds, double[] shape) {
			super();
			this.id = id;
			this.name = name;
			this.starttime = starttime;
			this.endtime = endtime;
			this.startname = startname;
			this.endname = endname;
			this.totalprice = totalprice;
			this.loop = loop;
			this.cityname = cityname;
			this.buslineStation = buslineStation;
			this.bounds = bounds;
			this.shape = shape;
		}
		/**
		 * Required by newInstance when busline entries are parsed.
		 */
		public Busline() {
		}
		@Override
		public void parse(JSONObject jsonObject, int transfer) {
			super.parse(jsonObject, transfer);
			try {
				// xs and ys hold parallel coordinate arrays that are interleaved into shape.
				// Example: xs [1,2] and ys [3,4] give {1,3,2,4}. The length follows xs, and a
				// shorter ys gives NaN for its missing entries.
				JSONArray x = jsonObject.optJSONArray("xs");
				JSONArray y = jsonObject.optJSONArray("ys");
				if(x != null && y != null) {
					shape = new double[(x.length() << 1)];
					for(int i = 0; i < x.length(); i++) {
						double _x = x.optDouble(i);
						double _y = y.optDouble(i);
						shape[(i << 1)] = _x;
						shape[(i << 1) + 1] = _y;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built from the subwaylineNames entries of a BusStation; its times key maps to SubLineTime.
	 */
	public static class SubBusline extends JsonModel {
		public String lineName;
		public List<SubLineTime> times;
	}

	/**
	 * Plain string fields read from each entry of a times array.
	 */
	public static class SubLineTime extends JsonModel {
		public String start;
		public String end;
		public String to;
	}
	
	/**
	 * Built from stations entries; setAll can also fill its subwaylineNames list.
	 */
	public static class BusStation extends JsonModel {
		public String station_no;
		public String name;
		public double x;
		public double y;
		public int code;
		public String pguid;
		public List<SubBusline> subwaylineNames;
		
		public BusStation(String station_no, String name, double x, double y,
				int code) {
			super();
			this.station_no = station_no;
			this.name = name;
			this.x = x;
			this.y = y;
			this.code = code;
		}
		/**
		 * Required by newInstance when stations entries are parsed.
		 */
		public BusStation() {
		}
	}

}
