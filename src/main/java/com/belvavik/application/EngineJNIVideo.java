/*
 * Plays a video file from the OBB expansion zip or the app assets in a SurfaceView placed behind
 * the activity's other views, driven by native code through the annotated methods. init hands
 * setup to the activity's render thread, and initUiThread builds the view and layout. The surface
 * callbacks create and release the MediaPlayer as the surface comes and goes. Native code polls
 * the size, finish and position getters and calls render each frame, which either posts a layout
 * change or tries startPlayback. Shared state is guarded by this object's monitor; onPause
 * releases the player and onResume rebuilds it.
 */
package com.belvavik.application;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.belvavik.annotations.NativeCallable;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;

@NativeCallable
class EngineJNIVideo implements SurfaceHolder.Callback {
	private static final String TAG = "EngineJNIVideo";
	
	// Video
	private RelativeLayout videoLayout;
	private VideoSurfaceView videoView;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Exists only while a surface is live and the video is not paused; it is released on pause and
	 * on surface loss.
	 */
	MediaPlayer mediaPlayer;
	SurfaceHolder surfaceHolder;
	private boolean initialized;
	private EngineJNIActivity activity;
	/**
	 * Size last set by setVideoRect; startPlayback requires both values to be nonzero.
	 */
	private int videoWidth;
	private int videoHeight;
	/**
	 * Surface size from surfaceChanged, which must equal the natural size before playback starts.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	/**
	 * Duration in milliseconds, cached by getDuration once the player reports it.
	 */
	private int duration;
	/**
	 * Set by update() and never cleared, so playback cannot start until native code has called
	 * update once.
	 */
	private boolean updated;
	private boolean windowFocused;
	boolean paused;
	private boolean playbackStarted;
	/**
	 * Position in ms saved by onPause; 0 means there is no position to wait for.
	 */
	int pausedPosition;

	/**
	 * Set when building the player fails; reported to native code by isFinished.
	 */
	boolean finished;
	boolean sizeAvailable;
	int naturalWidth;
	int naturalHeight;
	/**
	 * Open descriptor for the video data, kept until releaseResources so that each new player gets
	 * the same byte range.
	 */
	private AssetFileDescriptor assetFd;
	/**
	 * True once the current player is prepared; cleared whenever that player is released.
	 */
	boolean prepared;

	public EngineJNIVideo(EngineJNIActivity activity) {
		this.activity = activity;
	}
	
	private static String removeExtension(String filename) {
	    int dotPos = filename.lastIndexOf('.');
	    if (dotPos >= 0)
	    	filename = filename.substring(0, dotPos);
	    return filename;
	}
	
	/**
	 * Must run after initUiThread, which creates layoutParams. Positions the view by margins, e.g.
	 * (100, 50, 640, 360) puts a 640x360 view 100 px from the left and 50 px from the top.
	 */
	final synchronized void setVideoRect(int left, int top, int width,
			int height) {
		Log.d(TAG, "setVideoRect() called left = " + left + " top = " + top
				+ " width = " + width + " height = " + height);

		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.width = width;
		layoutParams.height = height;
		videoWidth = width;
		videoHeight = height;
		updateViewLayout();
	}

	/**
	 * The file is opened first because setDataSource reads assetFd; if opening throws, initialized
	 * stays false. Adding the layout at index 0 puts the video beneath the root layout's other
	 * children. createMediaPlayer does nothing while no surface holder is set, and surfaceCreated
	 * retries it.
	 */
	final synchronized void initUiThread(String filename, float duration) {
		Log.i(TAG, "initUiThread begin (filename = '" + filename + "'");
		
		openVideoFile(filename);
		
		windowFocused = activity.hasWindowFocus();
		videoView = new VideoSurfaceView(this, activity);
		videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoView.getHolder().addCallback(this);
		videoView.setZOrderMediaOverlay(false);

		videoLayout = new RelativeLayout(activity);
		layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		videoLayout.addView(videoView, layoutParams);

		activity.getRootLayout().addView(videoLayout, 0);
		createMediaPlayer();
		activity.showRootLayout();
		Log.i(TAG, "initUiThread end");
		initialized = true;
	}

	/**
	 * Uses the OBB zip when the activity reports a path, otherwise the APK assets; the entry must
	 * be stored uncompressed to yield a descriptor. Any failure is rethrown unchecked with a
	 * message naming the file.
	 */
	private void openVideoFile(String filename) {
		// Open video file...
		
		try {
			String obbFilename = activity.getObbPath();
			
			if (obbFilename != null) {
				ZipResourceFile obbFile = null;
				try {
					obbFile = new ZipResourceFile(obbFilename);
				}
				catch (IOException ex) { throw new Exception("Can't open OBB file '" + obbFilename + "'"); }
				
				assetFd = obbFile.getAssetFileDescriptor(filename);
				if (assetFd == null)
					throw new Exception("Can't open video file '" + filename + "', make sure file exists and uncompressed.");
			}
			else {
				try {
					assetFd = activity.getAssets().openFd(filename);
				}
				catch (IOException ex) { throw new Exception("Can't open video file '" + filename + "', make sure file exists and uncompressed."); }
			}
		}
		catch (Throwable ex) { throw rethrow(ex); }
	}
	
	/**
	 * Passes the offset and length so the player reads only the video's bytes inside the larger
	 * zip or APK file.
	 */
	private void setDataSource() throws IOException	{
		mediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
	}

	/**
	 * This runs only with a live surface, while not paused and with no existing player. That makes
	 * the calls from initUiThread, surfaceCreated and onResume repeatable. Errors are logged, not
	 * thrown, and finish the video.
	 */
	private void createMediaPlayer() {
		try {
			if (surfaceHolder != null && !paused && mediaPlayer == null) {
				Log.d(TAG, "createMediaPlayer called");
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setScreenOnWhilePlaying(true);
				setDataSource();
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
				mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
				mediaPlayer.setOnCompletionListener(new CompletionListener(this));
				mediaPlayer.setOnPreparedListener(new PreparedListener(this));
				mediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finished = true;
		}
	}

	/**
	 * Nulls the field so that createMediaPlayer will build a fresh player later.
	 */
	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Each step nulls its field, so a second call does nothing. The player is released only
	 * through the videoView branch.
	 */
	final synchronized void releaseResources() {
		if (videoLayout != null) {
			activity.getRootLayout().removeView(videoLayout);
			videoLayout = null;
		}
		if (videoView != null) {
			releaseMediaPlayer();
			videoView = null;
		}
		
		if (assetFd != null) {
			try {
				assetFd.close();
			} catch (IOException ex)  { ex.printStackTrace(); }
			assetFd = null;
		}
	}

	// Starts playback only once the player is prepared, the surface matches the
	// video's natural size and the window has focus
	private void startPlayback() {
		// After a pause, start waits until the player reports the position saved in onPause; once
		// started, that position is spent. playbackStarted keeps start() from being called twice.
		if (mediaPlayer != null && updated && !playbackStarted
				&& prepared
				&& (pausedPosition == 0 || mediaPlayer.getCurrentPosition() == pausedPosition)
				&& videoWidth != 0 && videoHeight != 0 && surfaceHolder != null
				&& surfaceWidth == naturalWidth
				&& surfaceHeight == naturalHeight && windowFocused) {
			mediaPlayer.start();
			Log.i(TAG, "mMediaPlayer.start() called");
			playbackStarted = true;
			pausedPosition = 0;
		}
	}

	public RelativeLayout getVideoLayout() { return videoLayout; }

	public synchronized void setWindowFocus(boolean hasFocus) {
		windowFocused = hasFocus;
		
		if (initialized) {
			if (hasFocus)
				videoView.requestLayout();
			
			// Losing focus pauses a started player and clears playbackStarted, so render tries to
			// start again once focus returns.
			if (mediaPlayer != null && playbackStarted && !hasFocus) {
				mediaPlayer.pause();
				playbackStarted = false;
			}
		}
	}

	/**
	 * Acts only after onPause. A fresh player is created here if the surface still exists;
	 * otherwise surfaceCreated creates it.
	 */
	public synchronized void onResume() {
		if (paused) {
			Log.d(TAG, "onResume");
			paused = false;
			if (initialized) {
				videoView.requestLayout();
				playbackStarted = false;
				createMediaPlayer();
				Log.d(TAG,
						"addView mVideoLayout.Width = " + videoLayout.getWidth()
								+ " Height = " + videoLayout.getHeight());
			}			
		}
	}

	/**
	 * Saves the position in ms before stopping, e.g. 5200, which startPlayback later waits for.
	 * Clearing prepared stops the position and duration getters from querying the released player.
	 */
	public synchronized void onPause() {
		if (!paused) {		
			Log.d(TAG, "onPause");
			paused = true;			
			if (initialized) {
				if (mediaPlayer != null) {
					pausedPosition = mediaPlayer.getCurrentPosition();					
					mediaPlayer.stop();
					releaseMediaPlayer();
				}
				prepared = false;
			}
		}
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	/**
	 * Runs DoneTask through ActivityUtils only if setup finished, and removes this video from the
	 * activity in every case.
	 */
	@NativeCallable
	public void done() {
		if (initialized) {
			DoneTask task = new DoneTask(this);
			ActivityUtils.runTask(activity, task, false);
		}
		activity.removeVideo(this);
	}

	public int getVideoHeight() { return videoHeight; }

	/**
	 * Needs both the view and the params created by initUiThread.
	 */
	public void updateViewLayout() {
		videoLayout.updateViewLayout(videoView, layoutParams);
	}

	@NativeCallable
	public synchronized double getCurrentPosition()
	{	
		// Converts ms to seconds, e.g. 2500 ms gives 2.5; returns 0 before the player is prepared.
		return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() * 0.001 : 0;
	}
	
	@NativeCallable	
	public synchronized double getDuration() {		
		// Caches the first nonzero duration so it survives the player being released on pause,
		// e.g. 90000 ms gives 90.0.
		if (duration == 0 && mediaPlayer != null && prepared)
			duration = mediaPlayer.getDuration();
		return duration * 0.001;
	}
	
	@NativeCallable
	public synchronized int getNaturalHeight() { return naturalHeight; }
	
	@NativeCallable
	public synchronized int getNaturalWidth() { return naturalWidth; }
	
	@NativeCallable
	public void init(String filename, float duration) {
		// Only posts InitTask to the activity's render thread, so nothing is set up yet when this
		// returns.
		InitTask task = new InitTask(this, filename, duration);
		activity.renderThread.post(task);
	}
	
	@NativeCallable
	public synchronized boolean isDurationAvailable() {
		return duration != 0 || mediaPlayer != null && prepared && mediaPlayer.getDuration() != 0;
	}
	
	@NativeCallable
	public synchronized boolean isFinished() { return finished; }
	
	@NativeCallable
	public synchronized boolean isSizeAvailable() { return sizeAvailable; }

	/**
	 * Skips while paused or before the video size is known. If the requested rectangle differs
	 * from the view's bounds, a LayoutTask carrying it is posted to the UI thread. Once the bounds
	 * match, each call retries startPlayback until playback starts. For example, render(0, 0,
	 * 1280, 720) on a 0x0 view first posts a layout.
	 */
	@NativeCallable
	public synchronized void render(int left, int top, int width, int height) {
		if (paused || !isSizeAvailable())
			return;		
		
		boolean layoutChanged = videoView.getLeft() != left || videoView.getTop() != top || videoView.getWidth() != width || videoView.getHeight() != height; 
		if (layoutChanged || !playbackStarted)
		{						
			if (layoutChanged)
			{
				LayoutTask task = new LayoutTask(this);
				task.left = left;
				task.top = top;
				task.width = width;
				task.height = height;
				activity.runOnUiThread(task);
			}
			else 
			{
				Log.d(TAG, "updateViewLayout mVideoView left = " + videoView.getLeft()
						+ " top = " + videoView.getTop() + " width = " + videoView.getWidth()
						+ " height = " + videoView.getHeight());
				startPlayback();
			}
		}
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		Log.d(TAG, "surfaceChanged called width = " + width + " height = "
				+ height);
		// Ignores sizes reported for any holder other than the current one.
		if (holder == surfaceHolder) {
			surfaceWidth = width;
			surfaceHeight = height;
		}
	}
	
	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		Log.d(TAG, "surfaceCreated called");
		// Builds the player now if initUiThread or onResume could not do so for lack of a surface,
		// provided the video is not paused.
		if (mediaPlayer == null)
			createMediaPlayer();
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed called");
		if (holder == surfaceHolder) {
			// The player's display is gone, so the player is released. The next surfaceCreated
			// builds a new one, which must be prepared and started again.
			surfaceHolder = null;
			releaseMediaPlayer();
			prepared = false;
			playbackStarted = false;
		}
	}
	
	@NativeCallable
	public synchronized void update() { updated = true; }

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Same unchecked rethrow idiom as in the SDK bridge: T is inferred as RuntimeException at
		// the call site.
		throw (T) thrown;
	}
}
