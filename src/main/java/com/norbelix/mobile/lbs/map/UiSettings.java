/*
 * Holds the map's UI options for one MapCtrl and passes some of them on to the native map. Plain
 * flags are cached in fields. Traffic, building and gesture setters also call MapJNI with
 * mapCtrl.mMapHandle, and only the gesture setters skip that call while the handle is 0. The scale
 * ruler and compass are overlays created on first enable, registered in both mapCtrl's overlay
 * list and its fixedOverlays map, and dropped from both on disable. Their non-null state is what
 * the isXxxEnabled getters report. updateWidgetPosition refreshes whichever of them exist.
 */
package com.norbelix.mobile.lbs.map;

/**
 * 地图控件控制接口
 **/
public class UiSettings {

	/**
	 * Shared controller: its mMapHandle is the native map handle, and a value of 0 means the
	 * setters below that check it only record the value.
	 */
	MapCtrl mapCtrl;
	private boolean trafficEnabled = false;
	private int mapType;
	private boolean buildingsEnabled = true;
	/**
	 * The four gesture flags and zoomCenterEnabled start false, and their getters return only what
	 * was last set here, never a value read back from the native map.
	 */
	private boolean scrollGesturesEnabled;
	private boolean overlookingGesturesEnabled;
	private boolean rotateGesturesEnabled;
	private boolean zoomGesturesEnabled;
    private boolean zoomCenterEnabled;
    /**
     * showNorth and showAccuracy are only stored here; no code in this class forwards them
     * anywhere.
     */
    private boolean showNorth = true;
    private boolean showAccuracy = true;
    
    public UiSettings(MapCtrl mapCtrl)
    {
        this.mapCtrl = mapCtrl;
    }
    
    public boolean isShowNorth() {
        return showNorth;
    }
    
    public void setShowNorth(boolean showNorth) {
        this.showNorth = showNorth;
    }
    
    public boolean isShowAccuracy() {
        return showAccuracy;
    }
    
    public void setShowAccuracy(boolean showAccuracy) {
        this.showAccuracy = showAccuracy;
    }

    /**
     * A null scaleRuler means the ruler is disabled, so isScaleRulerEnabled is derived from this
     * reference and not from a separate flag.
     */
    private ScaleRuler scaleRuler = null;
    public boolean isScaleRulerEnabled(){
        return (scaleRuler != null);
    }
    public boolean isCompassEnabled(){
        return (compass != null);
    }

    public void setScaleRulerEnabled(boolean scaleRulerEnabled, int x, int y, float anchorX){
        // Shows the logo by default.
        setScaleRulerEnabled(scaleRulerEnabled, x, y, anchorX, true);
    }
    
    /**
     * A second enable reuses the existing ruler, moves it and calls update, so the overlay is
     * added only once; a disable with no ruler does nothing except request a render.
     */
    public void setScaleRulerEnabled(boolean scaleRulerEnabled, int x, int y, float anchorX, boolean showLogo){
        if(scaleRulerEnabled){
            if(scaleRuler == null){
                scaleRuler = new ScaleRuler();
                scaleRuler.setX(x);
                scaleRuler.setY(y);
                scaleRuler.setAnchorX(anchorX);
                scaleRuler.setShowLogo(showLogo);
                mapCtrl.addOverlay(scaleRuler);
                // Keyed by the overlay's mOverlayID, read after addOverlay; the disable branch
                // must undo both registrations.
                mapCtrl.fixedOverlays.put(scaleRuler.mOverlayID, scaleRuler);
            } else {
                scaleRuler.setX(x);
                scaleRuler.setY(y);
                scaleRuler.setAnchorX(anchorX);
                scaleRuler.setShowLogo(showLogo);
                scaleRuler.update();
            }
        } else {
            if(scaleRuler != null){
                // The boxed ID removes the entry by key, matching the put in the enable branch.
                mapCtrl.fixedOverlays.remove(Integer.valueOf(scaleRuler.mOverlayID));
                mapCtrl.removeOverlay(scaleRuler);
                // Clearing the reference marks the ruler disabled, so the next enable builds a
                // fresh overlay.
                scaleRuler = null;
            }
        }
        // A render is requested on every path, including a disable with nothing to remove.
        mapCtrl.requestRender();
    }
    
    //更新所有控件的位置
    void updateWidgetPosition()
    {
    	// Package-private; skips any widget that is currently disabled.
    	if(scaleRuler != null)
    	{
    		scaleRuler.update();
    	}
    	if(compass !=null)
        {
        	compass.update();
        }
    }
    
    private Compass compass = null;
    public void setCompassEnabled(boolean compassEnabled, int x, int y){
        // Uses the bundled compass image asset when the caller gives none.
        setCompassEnabled(compassEnabled, x, y, BitmapDescriptorFactory.fromAsset("app/compass.png"));
    }
    /**
     * Same lifecycle as the scale ruler: create and register once, update in place on later
     * enables, unregister both ways and null on disable.
     */
    public void setCompassEnabled(boolean compassEnabled, int x, int y, BitmapDescriptor image){
        if(compassEnabled){
            if(compass == null){
                compass = new Compass();
                compass.setX(x);
                compass.setY(y);
                compass.setImage(image);
                mapCtrl.addOverlay(compass);
                mapCtrl.fixedOverlays.put(compass.mOverlayID, compass);
            } else {
                compass.setX(x);
                compass.setY(y);
                compass.setImage(image);
                compass.update();
            }
        } else {
            if(compass != null){
                mapCtrl.fixedOverlays.remove(Integer.valueOf(compass.mOverlayID));
                mapCtrl.removeOverlay(compass);
                compass = null;
            }
        }
        mapCtrl.requestRender();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setMyLocationEnabled(boolean myLocationEnabled) {
        mapCtrl.setMyLocationEnabled(myLocationEnabled);
    }
    
    public void setBuildingsEnabled(boolean buildingsEnabled){
        // The field is stored first, then the native map is told and a render requested.
        this.buildingsEnabled = buildingsEnabled;
        MapJNI.setBuildingsEnabled(mapCtrl.mMapHandle, buildingsEnabled);
        mapCtrl.requestRender();
    }

    public void setTrafficEnabled(boolean trafficEnabled) {
        this.trafficEnabled = trafficEnabled;
        MapJNI.setTrafficEnabled(mapCtrl.mMapHandle, trafficEnabled);
        mapCtrl.requestRender();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        // Only stored; nothing in this class passes the type to the native map.
        this.mapType = mapType;
    }
    
    public boolean isScrollGesturesEnabled() 
    {
        return scrollGesturesEnabled;
    }
    
    public boolean isOverlookingGesturesEnabled() 
    {
        return overlookingGesturesEnabled;
    }

    public boolean isRotateGesturesEnabled() 
    {
        return rotateGesturesEnabled;
    }

    public boolean isZoomGesturesEnabled() 
    {
        return zoomGesturesEnabled;
    }
    
    public boolean isZoomCenterEnabled() 
    {
        return zoomCenterEnabled;
    }
    
    public void setScrollGesturesEnabled(boolean scrollGesturesEnabled) 
    {
        // The field is updated even when the handle is 0, so the getter reports the requested
        // value although the native map was not told.
        this.scrollGesturesEnabled = scrollGesturesEnabled;
        if (mapCtrl.mMapHandle != 0)
        {
            MapJNI.setScrollGesturesEnabled(mapCtrl.mMapHandle, scrollGesturesEnabled);
        }
    }
    
    public void setOverlookingGesturesEnabled(boolean overlookingGesturesEnabled) 
    {
        this.overlookingGesturesEnabled = overlookingGesturesEnabled;
        if(mapCtrl.mMapHandle != 0)
        {
            MapJNI.setOverlookingGesturesEnabled(mapCtrl.mMapHandle, overlookingGesturesEnabled);
        }
    }
    
    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) 
    {
        this.rotateGesturesEnabled = rotateGesturesEnabled;
        if(mapCtrl.mMapHandle != 0)
        {
            MapJNI.setRotateGesturesEnabled(mapCtrl.mMapHandle, rotateGesturesEnabled);
        }
    }
    
    public void setZoomGesturesEnabled(boolean zoomGesturesEnabled) 
    {
        this.zoomGesturesEnabled = zoomGesturesEnabled;
        if(mapCtrl.mMapHandle != 0)
        {
            MapJNI.setZoomGesturesEnabled(mapCtrl.mMapHandle, zoomGesturesEnabled);
        }
    }
	
    
    public void setZoomCenterEnabled(boolean zoomCenterEnabled)
    {
        this.zoomCenterEnabled = zoomCenterEnabled;
        if(mapCtrl.mMapHandle != 0)
        {
            MapJNI.setZoomCenterEnabled(mapCtrl.mMapHandle, zoomCenterEnabled);
        }
    }
    
    /**
     * 设置天空高度
     * 
     * @param skyHeight
     *            天空高度
     **/
    public void setSkyHeight(int skyHeight)
    {
        // The height is not kept in a field; with no native handle the call is dropped.
        if (mapCtrl.mMapHandle != 0)
        {
            MapJNI.setSkyHeight(mapCtrl.mMapHandle, skyHeight);

        }
    }
    
    public void setCopyRight(int x, int y)
    {
        if (mapCtrl.mMapHandle != 0)
        {
            // Always passes visible as true, with 0 and an empty string for the last two
            // arguments.
            MapJNI.setCopyRight(mapCtrl.mMapHandle, true, x, y, 0, "");
        }
    }

    public void setLogo(int x, int y)
    {
        if (mapCtrl.mMapHandle != 0)
        {
            BitmapDescriptor logoDescriptor = null;
            // The logo asset is loaded again on each call and its bitmap handed to the native map
            // with visible set to true.
            logoDescriptor = BitmapDescriptorFactory.fromAsset("app/logo.png");
            
            MapJNI.setLogo(mapCtrl.mMapHandle, true, x, y, logoDescriptor.getBitmap());            
        }
    }
    
}
