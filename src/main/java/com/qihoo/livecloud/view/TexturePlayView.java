/*
 * Shows video on a TextureView, passes its SurfaceTexture to an ILiveCloudPlayer, and scales the
 * view's content to keep the video's aspect ratio. The surface listener callbacks store the
 * texture in DisplayCtrl and forward it through setSurface. setSurface passes it on only after
 * on_play has set the playing flag and a player has been given through setLiveCloudPlayer; before
 * that, changes are only logged. pauseSurface, resumeSurface and render_proc code 1 send the
 * stored texture, or null, along the same path. setVideoRatio and onSizeChanged both rebuild a
 * transform matrix from the view size, the ratio and the render mode.
 */
package com.qihoo.livecloud.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.livecloud.ILiveCloudPlayer;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;

public class TexturePlayView extends TextureView implements TextureView.SurfaceTextureListener,ILiveCloudDisplay{

	/**
	 * Modes for setVideoRatio. IN fits the whole picture inside the view, and OUT fills the view
	 * and crops the overflow. FULL, or any other value, leaves the target rectangle equal to the
	 * view, so the picture is stretched.
	 */
	public static int RENDER_MODE_IN = 0;
	public static int RENDER_MODE_OUT = 1;
	public static int RENDER_MODE_FULL = 2;

	private static final String TAG = "TexturePlayView";
	private ILiveCloudPlayer mLiveCloudPlayer ;

	/**
	 * Holds the latest SurfaceTexture from the listener, or null after it is destroyed.
	 * resumeSurface and render_proc read it back from here.
	 */
	class DisplayCtrl{
		private SurfaceTexture m_surfaceTexture = null;
		public DisplayCtrl()
		{
		}
		public void setSurfaceTexture(SurfaceTexture aTexture)
		{
			m_surfaceTexture = null;
			m_surfaceTexture = aTexture;
		}
		public SurfaceTexture getSurfaceTexture()
		{
			return m_surfaceTexture;
		}
	}
	
	/**
	 * Set by setHandle and only written to logs in this class.
	 */
	private long playerId = 0;
	private DisplayCtrl m_dis_ctrl = null;
	/**
	 * Gate for setSurface: true between on_play and on_stop.
	 */
	private boolean m_is_play = false;
	
	/**
	 * Video width divided by height. 0 means not known yet, and updateTransform then leaves the
	 * current transform in place.
	 */
	private float mVideoRatio = 0f;
	private int mVideoRendMode = RENDER_MODE_IN;

	public TexturePlayView(Context context) {
		super(context);
		initialize();
	}

	public TexturePlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public void setLiveCloudPlayer(ILiveCloudPlayer aPlayer){
		mLiveCloudPlayer = aPlayer;
	}
	
	/**
	 * Registers the view as its own listener so the surface callbacks below are called.
	 */
	private void initialize() {
		m_dis_ctrl = new DisplayCtrl();
		setSurfaceTextureListener(this);
	}

	/**
	 * 设置要渲染视频的Player的句柄
	 * @param aPlayerId
	 */
	@Override
	public void setHandle(long aPlayerId){
		PlayerLogger.i(TAG,"setPlayerId playerId="+aPlayerId);
		playerId = aPlayerId;
	}

	
	/**
	 * 停止渲染视频
	 */
	@Override
	public void stopRender(){
		PlayerLogger.d(TAG,"stopRender");
	}
	
	/**
	 * 通知开始播放了
	 */
	public void on_play()
	{
		m_is_play = true;	
		PlayerLogger.i(TAG,"on_play");
	}

	/**
	 * 通知不再播放了
	 */	
	public void on_stop()
	{
		m_is_play = false;
		PlayerLogger.i(TAG,"on_stop");
	
	}
	
	/**
	 * 开始渲染
	 */
	@Override
	public void startRender(){
		PlayerLogger.d(TAG,"startRender");
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

		PlayerLogger.d(TAG,"onSurfaceTextureAvailable width="+width+" height="+height);
		m_dis_ctrl.setSurfaceTexture(surface);
		setSurface("new",m_dis_ctrl.getSurfaceTexture());
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		PlayerLogger.d(TAG,"onSurfaceTextureDestroyed");
		m_dis_ctrl.setSurfaceTexture(null);
		setSurface("destroy",m_dis_ctrl.getSurfaceTexture());
		// Returning true lets TextureView release the texture itself. The stored reference was
		// cleared just above so it is not handed out again.
		return true;
	}
	
	/**
	 * Single path to the player. The tag names the cause ("new", "destroy", "pause", "resume" or
	 * "query"). Nothing is sent unless playing and a player is set, so a surface created before
	 * on_play reaches the player only through a later resume or query.
	 */
	private void setSurface(String aTag,SurfaceTexture aTexture){
		PlayerLogger.i(TAG,"setSurface texture="+aTexture+" m_is_play="+m_is_play+" playerId="+playerId);
		if(m_is_play&&mLiveCloudPlayer!=null){
			mLiveCloudPlayer.setSurface(aTag,aTexture);
		}
	}
	
	
	
	public void pauseSurface(){
		PlayerLogger.i(TAG,"pauseSurface");
		// Sends null so the player stops drawing, while the stored texture is kept for
		// resumeSurface.
		setSurface("pause",null);
		
	}
	
	public void resumeSurface(){
		PlayerLogger.i(TAG,"resumeSurface");
		setSurface("resume",m_dis_ctrl.getSurfaceTexture());
		
	}
	
	
	
    // code 1: 查询surface；code 2: surface尺寸变化，pUser高16位为宽、低16位为高
    public void render_proc(long code, long pUser) {
        // Code 1 re-sends the stored texture and does nothing while none is stored. For code 2,
        // pUser 0x050002D0 gives width 0x0500 = 1280 and height 0x02D0 = 720; the size is only
        // logged.
        if (code == 1) {
        	PlayerLogger.d(TAG,"surface DEVICE_RENDER_QUERY_SURFACE");
        	SurfaceTexture tmpTexture = m_dis_ctrl.getSurfaceTexture();
        	if(tmpTexture != null){
        		setSurface("query",tmpTexture);
        	}

        } else if (code == 2) {
            int widht = (int) ((pUser>>16)&0xffff);
            int height = (int) (pUser&0xffff);
            PlayerLogger.d(TAG,"surface change " + pUser + " width " + widht + " height " + height);
        }
    }


	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
											int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
	
	@Override
	/**当该view初始化或者窗口变化调用，包括横竖屏切换，切换回该页面 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		PlayerLogger.d(TAG,"TextureView onSizeChanged "+" width "+w+" height "+h);
		// Recomputed here because the fit depends on the view's current width and height.
		updateTransform();
	}
	
	/**
	 * aRenderMod is one of the RENDER_MODE values and aRatio is width over height. The transform
	 * is applied at once, using the current view size.
	 */
	public void setVideoRatio(int aRenderMod, float aRatio){
		mVideoRatio = aRatio;
		mVideoRendMode = aRenderMod;
		updateTransform();
	}
	
	private void updateTransform() {
		if(mVideoRatio == 0){
			return;
		}
		int width = getWidth();
		int height = getHeight();
		float sx = (float) width;
		float sy = (float) height;
		RectF vt = new RectF(0, 0, sx, sy);


		int lWidth = width;
		int lHeight = height;
		if (mVideoRendMode == RENDER_MODE_IN) // 完整显示画面，画面不足显示黑边
		{
			// IN example: a 1920x1080 view with ratio 4/3 gives 1920 > 1080*1.333 = 1440. So the
			// height stays 1080 and the width becomes (int)(1440+0.5) = 1440, centred with left =
			// (1920-1440)/2 = 240.
			if(sx <= sy * mVideoRatio){
				lWidth = width;
				lHeight = (int)(lWidth/mVideoRatio+0.5);
			}else{
				lHeight = height;
				lWidth = (int)(lHeight*mVideoRatio+0.5);
			}
		} else if (mVideoRendMode == RENDER_MODE_OUT)// 铺满画面，超出的部分会被遮挡
		{
			// OUT example: the same view and ratio give 1920 >= 1440. So the width stays 1920 and
			// the height becomes 1440, giving top = (1080-1440)/2 = -180, which crops 180 px at
			// the top and at the bottom.
			if(sx >= sy * mVideoRatio){
				lWidth = width;
				lHeight = (int)(lWidth/mVideoRatio+0.5);
			}else{
				lHeight = height;
				lWidth = (int)(lHeight*mVideoRatio+0.5);
			}
		}
		// Negative in OUT mode, which pushes the overflow equally past both edges.
		int top = (height - lHeight)/2;
		int left = (width - lWidth)/2;
		RectF ct = new RectF(left,top,left+lWidth,top+lHeight);
		PlayerLogger.d(TAG,"TextureView updateTransform "+" left "+ct.left+" top "+ct.top+" right "+ct.right+" bottom "+ct.bottom);
		Matrix matrix = new Matrix();
		// FILL maps the whole view rectangle onto ct. The content is scaled by ct's size over the
		// view's and shifted to ct's origin.
		matrix.setRectToRect(vt, ct, Matrix.ScaleToFit.FILL);
    	setTransform(matrix);
	}

}
