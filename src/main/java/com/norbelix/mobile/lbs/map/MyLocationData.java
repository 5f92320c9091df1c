/*
 * A mutable location sample of accuracy radius, coordinates and direction, built directly or
 * through the package-private Builder. Its fields are public, so callers such as
 * MapTextureView.init write them directly.
 */
package com.norbelix.mobile.lbs.map;

public class MyLocationData {
    public float accuracy;// 精度圈半径
    public double latitude;// 位置的纬度
    public double longitude;// 位置的经度
    public float direction;// 角度

    MyLocationData(float accuracy, float direction, double latitude, double longitude) {
        this.accuracy = accuracy;
        this.direction = direction;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Setters chain in any order, and fields never set stay 0. build copies the current values, so
     * one builder can produce several independent samples.
     */
    static class Builder {
        private float accuracy;
        private float direction;
        private double latitude;
        private double longitude;

        Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        MyLocationData build() {
            return new MyLocationData(this.accuracy, this.direction, this.latitude, this.longitude);
        }

        Builder direction(float direction) {
            this.direction = direction;
            return this;
        }

        Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }
    }
}
