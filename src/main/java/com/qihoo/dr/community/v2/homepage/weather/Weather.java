package com.qihoo.dr.community.v2.homepage.weather;

import java.util.List;

/**
 * The weather service's reply: the weather now, and life advice (car washing among it).
 */
public class Weather {
    public Realtime realtime;
    public List<Life> life;

    public static class Realtime {
        public String weatherName;
        public int weatherCode;
        public String temperature;
        public String wind_name;
        public String wind_power_name;
    }

    public static class Life {
        public Info info;
    }

    /** Advice lists, e.g. xiche (car washing): level, summary, details. */
    public static class Info {
        public List<String> xiche;
    }
}
