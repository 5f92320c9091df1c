package com.norbelix.mobile.lbs.model;

/**
 * Information about the southwest and northeast corner of the geographical area
 * represented by a TileOverlay.
 * 
 * <p>
 * This structure reflects information about a layer of geographic tiles.
 * 
 */
public final class LatLngBounds {
    /**
     * X is longitude and Y is latitude. set keeps minX <= maxX and minY <= maxY, but padding does
     * not re-sort them afterwards.
     */
    public double maxX, maxY, minX, minY;

    /**
     * The coordinate at the geographical southwest of the tile.
     */
    public final LatLng southwest() {
        // LatLng.make takes latitude first, so minY comes before minX.
        return LatLng.make(minY, minX);
    }

    /**
     * The coordinate at the geographical northeast of the tile.
     */
    public final LatLng northeast() {
        return LatLng.make(maxY, maxX);
    }
    

    public final double northeastLat() {
        return maxY;
    }
    

    public final double northeastLng() {
        return maxX;
    }

    public final double southwestLat() {
        return minY;
    }
    

    public final double southwestLng() {
        return minX;
    }

    /**
     * Initializes a newly allocated LatLngBounds object with the specified
     * values.
     * 
     * @param northLat
     *            The latitude of the coordinate at the geographic northeast of
     *            the tile.
     * @param eastLon
     *            The longitude of the coordinate at the geographic northeast of
     *            the tile.
     * @param southLat
     *            The latitude of the coordinate at the geographic southwest of
     *            the tile.
     * @param westLon
     *            The longitude of the coordinate at the geographic southwest of
     *            the tile.
     * 
     */
    public LatLngBounds(double northLat, double eastLon, double southLat,
            double westLon) {
        set(northLat, eastLon, southLat, westLon);
    }

    /**
     * Argument order does not matter for the result. For example, northLat 10 with southLat 30
     * still gives minY 10 and maxY 30. Longitude is swapped the same way.
     */
    private void set(double northLat, double eastLon, double southLat,
            double westLon) {
        maxX = eastLon;
        minY = southLat;
        minX = westLon;
        maxY = northLat;

        if (minX > maxX) {
            minX = eastLon;
            maxX = westLon;
        }

        if (minY > maxY) {
            minY = northLat;
            maxY = southLat;
        }
    }

    /**
     * Make a deep copy of this LatLngBounds.
     */
    @Override
    public final LatLngBounds clone() {
        // The arguments follow the constructor order (north, east, south, west), so the copy has
        // identical bounds.
        return new LatLngBounds(maxY, maxX, minY, minX);
    }

    /**
     * 按比例放大/缩小GeoRect；如果缩放比例小于0，则意义和按等比缩放小于0的意义一样
     * 
     * @param wScale
     *            经度放大的比例
     * @param hScale
     *            纬度放大的比例
     */
    public final void scale(double wScale, double hScale) {
        // The full h and w are added on every side, so the size grows by twice the scale. A width
        // of 2 with wScale 0.5 adds 1 per side, giving a width of 4. Negative scales shrink the
        // box.
        final double h = (maxY - minY) * hScale, w = (maxX - minX) * wScale;
        padding(w, w, h, h);
    }

    /**
     * 按比例放大/缩小GeoRect；如果缩放比例小于0，则意义和按等比缩放小于0的意义一样
     * 
     * @param left
     *            左边界放大或缩小的百分比
     * @param right
     *            右边界放大或缩小的百分比
     * @param top
     *            上边界放大或缩小的百分比
     * @param bottom
     *            下边界放大或缩小的百分比
     */
    public final void paddingScale(double left, double right, double top,
            double bottom) {
        // Each side moves by a fraction of the current size. top raises maxY and bottom lowers
        // minY.
        final double h = maxY - minY, w = maxX - minX;
        padding(w * left, w * right, h * top, h * bottom);
    }

    private void padding(double left, double right, double top, double bottom) {
        minX -= left;
        maxX += right;
        minY -= bottom;
        maxY += top;
    }

    /**
     * 判断一个点能否包含在GeoRect中
     */
    public final boolean contains(LatLng p) {
        if (p == null) {
            return false;
        }
        // All edges count as inside.
        double minLat = minY, maxLat = maxY, minLng = minX, maxLng = maxX;
        final double latitude = p.latitude, longitude = p.longitude;
        return latitude >= minLat && latitude <= maxLat && longitude >= minLng
                && longitude <= maxLng;
    }

    /**
     * Computes the center point of this LatLngBounds.
     * 
     * @return The center of the bounds.
     */
    public final LatLng getCenter() {
        // This is the arithmetic midpoint, e.g. latitudes 30 to 40 give 35.
        return LatLng
                .make((maxY - minY) / 2 + minY, (maxX - minX) / 2 + minX);
    }

    /**
     * 返回当前对象的成员表示
     */
    @Override
    public final String toString() {
        return "southwest: " + minY + ", " + minX + "\nnortheast: " + maxY
                + ", " + maxX;
    }

    public static final class Builder {
        private double minLatitude, maxLatitude, minLongitude, maxLongitude;
        /**
         * Calling build while still empty yields a zero-size box at latitude 0, longitude 0.
         */
        private boolean empty = true;

        public final LatLngBounds build() {
            return new LatLngBounds(maxLatitude, maxLongitude, minLatitude,
                    minLongitude);
        }

        public final Builder include(LatLng point) {
            // A null point is ignored and does not clear the empty state.
            if (point == null) {
                return this;
            }
            // The first point seeds both min and max, so the comparisons below leave it unchanged.
            if (empty == true) {
                empty = false;
                minLatitude = maxLatitude = point.latitude;
                minLongitude = maxLongitude = point.longitude;
            }

            final double lat = point.latitude, lng = point.longitude;
            if (lat < minLatitude) {
                minLatitude = lat;
            }
            if (lat > maxLatitude) {
                maxLatitude = lat;
            }
            if (lng < minLongitude) {
                minLongitude = lng;
            }
            if (lng > maxLongitude) {
                maxLongitude = lng;
            }
            return this;
        }
    }
}
