/*
 * Retrofit endpoints returning raw response strings: the whole music configuration, or a list
 * filtered by sn, mac and hardversion.
 */
package com.qihoo.dr.kidtransplant.musicList;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface IKidseatMusicListInterface {

    @GET("seat/music_config.html")
    Observable<String> loadKidseatAllMusicList();

    @GET("seat/musicList")
    Observable<String> loadKidseatMusicList(@Query("sn") String sn, @Query("mac") String mac, @Query("hardversion") String fwVersion);

}
