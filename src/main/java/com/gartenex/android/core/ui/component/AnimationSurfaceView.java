package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.logger.GOLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a sequence of bitmaps centred on a transparent surface. Frames come from addFrame() or,
 * when no frames were added, from the IFrameSupplier. Playback runs on DrawingThread, and shared
 * state is guarded by the SurfaceHolder monitor.
 */
public class AnimationSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private GOLogger mLogger = new GOLogger();

	private SurfaceHolder mSurfaceHolder;
	
	private boolean mHasSurface;

	private List<Frame> mFrames;
	private IFrameSupplier mFrameSupplier;

	private int mCurrentFrame;

	private DrawingThread mDrawingThread;

	private boolean mIsPlaying;
	private int mDefaultBackgroundColor;
	private Bitmap mLastBitmapDrawn;
	private AnimationListener mAnimationListener;

	private long mLastFrameDrawingTime;

	//===========================================================================================
	// CONSTRUCTOR
	//===========================================================================================

	public AnimationSurfaceView(Context context) {
		super(context);
		init(context, null);
	}
	
	public AnimationSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public AnimationSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	public void setAnimationListener(AnimationListener listener) {
		mAnimationListener = listener;
	}
	
	public void setFrameSupplier(IFrameSupplier frameSupplier) {
		mFrameSupplier = frameSupplier;
	}
	
	
	//===========================================================================================
	// PUBLIC INTERFACE
	//===========================================================================================
	
	public void drawBitmap(Bitmap bitmap) {
		// Before the surface exists, the bitmap is only remembered, so that redrawLastFrame() can
		// paint it once the surface is created or changed.
		if(!mHasSurface){
			mLastBitmapDrawn = bitmap;
			return;
		}
		synchronized (mSurfaceHolder) {
			Canvas canvas = mSurfaceHolder.lockCanvas();
			// Centres the bitmap. For example, a view 1080 wide and a bitmap 400 wide give x = 540
			// - 200 = 340. A bitmap larger than the view gets a negative offset and is cropped on
			// both sides.
			int x = (getWidth()/2) - (bitmap.getWidth()/2);
			int y = (getHeight()/2) - (bitmap.getHeight()/2);
			canvas.drawBitmap(bitmap, x, y, null);
			mSurfaceHolder.unlockCanvasAndPost(canvas);
			mLastBitmapDrawn = bitmap;
		}
	}
	
	public void addFrame(Bitmap frameBitmap, long frameDuration){
		Frame frame = new Frame();
		frame.setFrameBitmap(frameBitmap);
		frame.setFrameDuration(frameDuration);
		
		// Whether this list is null decides the source: added frames take precedence over the
		// supplier everywhere in DrawingThread.
		if(mFrames == null){
			mFrames = new ArrayList<Frame>();
		}
		mFrames.add(frame);
	}
	
	public void start(){
		//If user didnt add any frames, and there is no listener, throw exception, and quit
		if(mFrames == null && mFrameSupplier == null){
			throw new IllegalStateException(
					"Frames must be added before start is called, or listener should be set, use addFrame() to add frames or setFrameSupplier() to set listener.");
		}
		// The previous playback is stopped first. Because requestExitAndWait polls mIsPlaying,
		// this blocks until that playback reaches its last frame.
		if(mIsPlaying){
			stop();
		}
		
		mCurrentFrame = 0;
		
		resume();
	}
	
	/**
	 * Blocks the caller until the thread clears mIsPlaying at the end of the animation, then ends
	 * and joins the thread. Does nothing when no thread exists.
	 */
	public void stop(){
		if(mDrawingThread == null){
			return;
		}else{
			mDrawingThread.requestExitAndWait();
			mDrawingThread = null;
		}
	}
	
	
	//===========================================================================================
	// INTERNALS
	//===========================================================================================

	private void init(Context context, AttributeSet attrs) {
		SurfaceHolder holder = getHolder();
		//Make surface transparent to see the view behind
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);
		if(attrs != null){
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AnimationSurfaceView, 0, 0);
			try {
				// A missing attribute leaves the colour transparent. Without attrs the field stays
				// 0, which is also Color.TRANSPARENT.
				mDefaultBackgroundColor = a.getColor(R.styleable.AnimationSurfaceView_defaultBackgroundColor, Color.TRANSPARENT);
			} finally {
				a.recycle();
			}
		}
	}
	
	/**
	 * Reuses the existing thread. A thread parked at the end of an animation is woken, because a
	 * Thread can be started only once. Otherwise the thread is started here if a surface exists,
	 * or later by surfaceCreated().
	 */
	private void resume(){
		if(mDrawingThread == null){
			mDrawingThread = new DrawingThread();
		}
		mIsPlaying = true;
		if(mDrawingThread.isWaiting()){
			wakeThread();
		}else{
			if(mHasSurface){
				mDrawingThread.start();
			}
		}
	}

	public void clearCache() {
		// mSurfaceHolder is first assigned in surfaceCreated(), so this must not run before the
		// surface has been created.
		synchronized (mSurfaceHolder) {
			mFrames = null;
			mLastBitmapDrawn = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		mSurfaceHolder = surfaceHolder;
		mHasSurface = true;
		// A thread created by resume() before the surface existed is started here. Otherwise the
		// last bitmap or the background is repainted.
		if(mDrawingThread != null){
			mDrawingThread.start();
		}else{
			redrawLastFrame();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		redrawLastFrame();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Taking the holder lock waits for any frame the drawing thread is drawing.
		synchronized (mSurfaceHolder) {
			mHasSurface = false;
		}
		stop();
	}
	
	private void wakeThread(){
		// The flag is cleared before notify so that, after wait() returns, the run loop does not
		// wait again.
		mDrawingThread.setWaiting(false);
		synchronized (mSurfaceHolder) {
			mSurfaceHolder.notify();
		}		
	}
	
	/**
	 * Repaints the last bitmap. If added frames exist and no thread is running, playback starts
	 * instead of painting the background. The background colour is painted only when nothing has
	 * been drawn yet.
	 */
	private void redrawLastFrame(){
		boolean drawBackground = (mLastBitmapDrawn == null);
		if(mLastBitmapDrawn != null){
			drawBitmap(mLastBitmapDrawn);
		}
		
		if(mFrames != null && mDrawingThread == null) {
			mDrawingThread = new DrawingThread();
			mIsPlaying = true;
			mDrawingThread.start();
			return;
		}
		
		if(drawBackground) {
			drawBackgroundColor();
		}
	}

	private void drawBackgroundColor() {
		synchronized (mSurfaceHolder) {
			Canvas canvas = mSurfaceHolder.lockCanvas();
			canvas.drawColor(mDefaultBackgroundColor);
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	
	//===========================================================================================
	// HELPER CLASSES
	//===========================================================================================

	private class DrawingThread extends Thread {

		/**
		 * Sleeping ends this many ms before a frame is due; the rest of the time is spent polling
		 * the clock for precision.
		 */
		private static final int THREAD_SLEEP_PRECISION_MARGIN_MS = 400;
		private static final int THREAD_SLEEP_WAIT_FOR_END_SEQUENCE_MS = 100;
		private boolean mDone;
		private boolean mIsWaiting;

		@Override
		public void run() {
			super.run();
			while (!mDone) {
				synchronized (mSurfaceHolder) {
					// Each pass draws one frame or, past the last one, reports the end. Both
					// happen under the holder lock.
					if (isLastFrame()) {
						processAnimationEnd();
					} else {
						drawNextFrame();
					}
				}
				try {
					// At the end, mIsPlaying is cleared, which releases requestExitAndWait. The
					// added frames are also dropped, so a later start() needs new frames or a
					// supplier.
					if (mIsWaiting) {
						//Wait for wake up if we are asked to wait and this is the end of last frame
						synchronized (mSurfaceHolder) {
							//Make sure we hang in this state until REALLY being notified by main thread
							mIsPlaying = false;
							mFrames = null;
							mSurfaceHolder.wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		private void drawNextFrame() {
			// Get canvas to start drawing to
			Canvas canvas = mSurfaceHolder.lockCanvas();
			Bitmap frameBitmap = null;
			if(mFrames != null){
				mLogger.i("<" + mCurrentFrame + "> Required draw duration: " + mFrames.get(mCurrentFrame).getFrameDuration());
			}else{
				frameBitmap = mFrameSupplier.supplyFrame(mCurrentFrame);
				mLogger.i("<" + mCurrentFrame + "> Required draw duration: " + mFrameSupplier.supplyFrameDuration(mCurrentFrame));
			}
			long timeBefore = SystemClock.elapsedRealtime();
			drawFrame(canvas, frameBitmap);
			mLogger.i("<" + mCurrentFrame + "> Time took to draw: " + (SystemClock.elapsedRealtime() - timeBefore));

			if (isFirstFrame()) {
				// We can show the frame immediately
				flipBuffer(canvas);
				// Store moment of time in which last frame was drawn on last screen
				mLastFrameDrawingTime = SystemClock.elapsedRealtime();
			} else {
				//We can show the frame after sleep time from last draw expired
				waitLastFrameDisplayTime();
				flipBuffer(canvas);
				// flipBuffer has already advanced the index. Minus 2 is therefore the frame just
				// replaced; for example, posting frame 3 logs frame 2.
				mLogger.i("<" + (mCurrentFrame-2) + "> Time on screen: " + (SystemClock.elapsedRealtime() - mLastFrameDrawingTime));
				mLastFrameDrawingTime = SystemClock.elapsedRealtime();
			}

		}
		
		/**
		 * Waits until the frame on screen (index - 1) has shown for its duration. For example,
		 * with 1000 ms and 100 ms elapsed, it sleeps 500 ms, then polls the remaining 400 ms.
		 * Durations of 400 ms or less are spent entirely polling.
		 */
		private void waitLastFrameDisplayTime(){
			boolean goOn = true;
			boolean wasFastforwarded = false;
			while(goOn){
				long timeSinceLastFrameDisplayed = SystemClock.elapsedRealtime() - mLastFrameDrawingTime;
				if (timeSinceLastFrameDisplayed < getLastFrameDuration()){
					if(!wasFastforwarded){
						//If necessary, make thread sleep some ms before required frame duration so it will finish a little earlier
						try {
							long waitTime = getLastFrameDuration() - timeSinceLastFrameDisplayed - THREAD_SLEEP_PRECISION_MARGIN_MS;
							if(waitTime > 0){
								Thread.sleep(waitTime);
							}else{
								wasFastforwarded = true;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}else{
					//Leave loop because the time have passed.
					goOn = false;
				}
			}
		}

		private void processAnimationEnd() {
			// The listener runs on the drawing thread while the holder lock is held.
			mDrawingThread.setWaiting(true);
			if(mAnimationListener != null){
				mAnimationListener.OnAnimationEnd();
			}
		}
		
		/**
		 * Polls every 100 ms until playback ends, so it can block for the rest of the animation. A
		 * thread that was never started has nothing to wait for. It then sets mDone, wakes the
		 * parked thread so run() exits, and joins it.
		 */
		public void requestExitAndWait(){
			//Wait until the drawing thread has finished playing
			while (mIsPlaying && isAlive()) {
				try {
					Thread.sleep(THREAD_SLEEP_WAIT_FOR_END_SEQUENCE_MS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mDone = true;
			if (mDrawingThread.isWaiting()) {
				wakeThread();
			}
			try {
				join();
			} catch (InterruptedException ex) {
			}
		}

		private void drawFrame(Canvas canvas, Bitmap frameBitmap) {
			Frame frame = null;
			// A null bitmap means the frame comes from the added list. That entry's reference is
			// cleared after drawing, so added frames play only once.
			if(frameBitmap == null){
				frame = mFrames.get(mCurrentFrame);
				frameBitmap = frame.getFrameBitmap();
			}
			if(canvas != null){
				int x = (getWidth()/2) - (frameBitmap.getWidth()/2);
				int y = (getHeight()/2) - (frameBitmap.getHeight()/2);
				canvas.drawBitmap(frameBitmap, x, y, null);
			}
			if(frame != null){
				//Stop holding reference to frame bitmap, probably GC will do real recycle
				frame.setFrameBitmap(null);
			}
			mLastBitmapDrawn = frameBitmap;
		}

		private void flipBuffer(Canvas canvas) {
			// lockCanvas can return null. The frame is then skipped but still counted, so timing
			// and end detection continue.
			if (canvas != null) {
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
			mCurrentFrame++;
		}

		private boolean isFirstFrame() {
			return mCurrentFrame == 0;
		}

		public boolean isLastFrame(){
			// Added frames end when the index equals the list size. The supplier decides for
			// itself. With neither, for example after clearCache(), nothing is left to play.
			if(mFrames != null && mCurrentFrame == mFrames.size()){
				return true;
			}else if(mFrameSupplier != null && mFrameSupplier.isLastFrame(mCurrentFrame)){
				return true;
			}
			return mFrames == null && mFrameSupplier == null;
		}
		
		private long getLastFrameDuration(){
			if(mFrames != null){
				// Only called after the first frame, so the index is at least 0.
				return mFrames.get(mCurrentFrame - 1).getFrameDuration();
			}else{
				return mFrameSupplier.supplyFrameDuration(mCurrentFrame - 1);
			}
		}

		private boolean isWaiting() {
			return mIsWaiting;
		}

		private void setWaiting(boolean isSleeping) {
			this.mIsWaiting = isSleeping;
		}
	}

	
	private class Frame{
		/**
		 *	Bitmap that contains current frame
		*/
		private Bitmap mFrameBitmap;
		/**
		 * 	Time in ms, how much time this frame should remain on screen
		 */
		private long mFrameDuration;
		
		public Bitmap getFrameBitmap() {
			return mFrameBitmap;
		}
		public void setFrameBitmap(Bitmap frameBitmap) {
			this.mFrameBitmap = frameBitmap;
		}
		public long getFrameDuration() {
			return mFrameDuration;
		}
		public void setFrameDuration(long frameDuration) {
			this.mFrameDuration = frameDuration;
		}
	}
	
	public static interface AnimationListener{
		/**
		 * 	Will be called when the last frame of the animation has been displayed.
		*/
		public void OnAnimationEnd();
	}
	
	public static interface IFrameSupplier{
		/**
		 * Just checking if this is last frame. Don't do any long computations here
		 * @return True if no other frames are required to display
		 */
		public boolean isLastFrame(int frameNumber);
		/**
		 * Method to supply frame bitmap to this surface, required to use setFrameSupplier before
		 * @return Bitmap of a frame
		 */
		public Bitmap supplyFrame(int frameNumber);
		/**
		 * Method to get a time in milliseconds of how long will be displayed current frame on screen.
		 * This time manages which frame will be on screen when next flipBuffer() method will be called.
		 * @return milliseconds frame will remain on screen
		 */
		public long supplyFrameDuration(int frameNumber);
	}

}
