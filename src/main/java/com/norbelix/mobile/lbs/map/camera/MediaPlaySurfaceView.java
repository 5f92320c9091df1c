/*
 * Shows either a video or a single still image on a SurfaceView, chosen by the bPlayer flag. init
 * registers the view as its own SurfaceHolder callback, so all drawing waits for surfaceCreated.
 * With the flag set, a MediaPlayer renders into the holder; otherwise an asset bitmap is stretched
 * over the view once and then recycled. surfaceDestroyed releases the player only in video mode,
 * because image mode holds nothing after drawing. Static helpers decode bitmaps from raw
 * resources, assets or an HTTP address.
 */
package com.norbelix.mobile.lbs.map.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norbelix.mobile.lbs.map.BitmapDescriptor;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MediaPlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private final static String TAG = "MediaPlaySurfaceView" ;
	private SurfaceHolder mHolder;
	private static String s_file_url = Environment.getExternalStorageDirectory()+ "/2011.mp4";
	private static String s_video_url = "rtmp://live.hkstv.hk.lxdns.com/live/hks";
	private static String s_image_url="http://images.example/public/viewImage?imgKey=sample.jpg&sn=000000" ;
	
	private MediaPlayer mPlayer ;
	private boolean bPlayer = false ;//true表示播放视频，false表示从assets加载一张图片

	public MediaPlaySurfaceView(Context context) {
		super(context);
		init(context);
	}

	//布局文件使用时调起，不必单独使用init方法
	public MediaPlaySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Registers the callback before any surface exists; the push-buffer type suits the MediaPlayer
	 * path, which fills the surface itself, while the normal type suits the image path, which
	 * locks a canvas.
	 */
	private void init(Context context) {
		mHolder = this.getHolder();
		mHolder.addCallback(this);
		if (bPlayer) {
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS) ;
		}
		else {
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Stops only a running player, then releases it; mPlayer is set only by drawMediaPlay, which
	 * is why surfaceDestroyed calls this only in video mode.
	 */
	private void releaseMediaPlay(){
		if( mPlayer.isPlaying()) {
			mPlayer.stop() ;
			
		}
		mPlayer.release() ;
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (bPlayer) {
			releaseMediaPlay() ;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (bPlayer) {
			drawMediaPlay(holder) ;
		}
		else{
			drawPicture(holder) ;
		}
	}
	/**
	 * Decodes as RGB_565, two bytes per pixel with no alpha, so a 1000x500 image takes about
	 * 1,000,000 bytes instead of 2,000,000 with ARGB_8888. The finally block closes the stream
	 * whether decoding returns or throws.
	 */
	public static Bitmap readBitmap(Resources rs,int resId) {  
        BitmapFactory.Options options=new BitmapFactory.Options();  
        options.inPreferredConfig = Bitmap.Config.RGB_565;  
        options.inPurgeable = true;  
        options.inInputShareable = true;  
  
        InputStream is = rs.openRawResource(resId);  
        try {
            return BitmapFactory.decodeStream(is, null, options);  
        } finally {
            try {
                is.close() ;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	/**
	 * A null descriptor gives a null bitmap, which drawPicture treats as nothing to draw.
	 */
	private static Bitmap loadAssetImage(String path){
		
		BitmapDescriptor bd = BitmapDescriptorFactory.fromAsset(path) ;
		return bd == null ? null : bd.getBitmap() ;
	}
	
	/**
	 * Input or network failures are printed and give a null bitmap.
	 */
	private static Bitmap loadUrlImage(String path){
		Bitmap img = null ;
		URL url = null ;
		try {
			url = new URL(path) ;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection con = null ;
		try {
			con = (HttpURLConnection) url.openConnection() ;
			con.setDoInput(true);
			con.connect();
			InputStream is = con.getInputStream() ;
			img = BitmapFactory.decodeStream(is) ;
			is.close() ;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img ;
	}
	private void drawPicture(SurfaceHolder holder){
		Bitmap img = loadAssetImage("app/xsd.png") ;
		if (img == null) {
			return ;
		}
		Canvas canvas = holder.lockCanvas() ;
		// Source covers the whole bitmap and destination the whole view, so aspect ratio is not
		// kept: a 200x100 bitmap on a 400x400 view is stretched 2x across and 4x down.
		Rect src = new Rect(0,0,img.getWidth(),img.getHeight()) ;
		Rect dst = new Rect(0,0,getWidth(), getHeight()) ;
		canvas.drawBitmap(img, src, dst, new Paint()) ;
		holder.unlockCanvasAndPost(canvas) ;
		// Recycling after posting works because drawBitmap has already copied the pixels into the
		// surface buffer.
		if (img != null) {
			img.recycle() ;
		}
	}
	
	/**
	 * Builds a fresh player for each new surface and binds it to the holder before prepare so
	 * frames have a target. prepare blocks the calling thread until the file is ready, and any
	 * failure in source, prepare or start is only printed, leaving the player unstarted.
	 */
	private void drawMediaPlay(SurfaceHolder holder){
		mPlayer = new MediaPlayer() ;
		mPlayer.reset() ;
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC) ;
		mPlayer.setDisplay(holder) ;
		try {
			mPlayer.setDataSource(s_file_url) ;
			mPlayer.prepare() ;
			mPlayer.start() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
