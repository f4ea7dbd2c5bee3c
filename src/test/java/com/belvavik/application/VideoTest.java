/*
 * Tests EngineJNIVideo playing a file stored uncompressed in an OBB zip that is written to a
 * temporary folder. Robolectric's media player gets media info keyed by that file's byte offset in
 * the OBB. The test itself sends the surface callbacks and size events a device would. Playback
 * starts only after the size and duration are known, render has placed the view, and the surface
 * reports the natural size. Pause, focus loss and surface replacement must each end with the
 * player playing again.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays a video from an OBB zip that the test writes, driving Android's media player and the
 * surface through Robolectric's shadows as a device would.
 */
public class VideoTest extends EngineTestCase {
    /**
     * Content of the stored entry; its bytes are searched for in the written OBB to find where the
     * entry's data starts.
     */
    private static final byte[] VIDEO = "stored video bytes".getBytes(StandardCharsets.US_ASCII);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by createPlayer; the video the current test plays.
     */
    private EngineJNIVideo video;

    @Test
    public void playsStoredVideoFromObbUntilDone() throws Exception {
        startPlaying();
        MediaPlayer player = video.mediaPlayer;
        // The 90000 ms media duration is reported in seconds as 90.0, and 1500 ms of playback as a
        // position of 1.5.
        assertEquals(90.0, video.getDuration(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1.5, video.getCurrentPosition(), 0.001);
        assertFalse(video.isFinished());
        // Ninety more seconds run past the end, so playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(video.isFinished());

        RelativeLayout layout = video.getVideoLayout();
        // done must remove the layout from the root, release the player to END and drop the video
        // from the activity's list.
        video.done();
        assertEquals(-1, activity.getRootLayout().indexOfChild(layout));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(activity.videos.contains(video));
    }

    @Test
    public void resumeSeeksBackToThePausedPosition() throws Exception {
        startPlaying();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Pausing releases the player; resume builds a new one, which must prepare and seek back
        // to the 2500 ms reached before the pause.
        controller.pause();
        assertNull(video.mediaPlayer);
        controller.resume();
        MediaPlayer player = video.mediaPlayer;
        waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARED
                && player.getCurrentPosition() == 2500);
        // Rendering at the same placement starts the new player.
        video.render(8, 16, 240, 135);
        assertTrue(player.isPlaying());
        assertEquals(2.5, video.getCurrentPosition(), 0.001);
        // A later focus loss pauses at a later position; playback goes on when focus returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Focus is lost and regained at once; the next render must resume playback.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        video.render(8, 16, 240, 135);
        assertTrue(player.isPlaying());
    }

    @Test
    public void focusLostWhilePreparingLeavesThePlayerStartable() throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = createPlayer();
        // As on a device, a call the player's state does not allow puts it into its error state.
        shadowOf(video.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Focus changes before the player has prepared; with EMULATE, a pause or start in the
        // wrong state would push the player into its error state and startCreatedPlayer would
        // fail.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        startCreatedPlayer(holder);
        assertFalse(video.isFinished());
    }

    @Test
    public void newSurfaceGetsANewPlayerThatStarts() throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = createPlayer();
        startCreatedPlayer(holder);
        // Destroying and recreating the surface replaces the player; the new one prepares on its
        // own and starts once the surface reports the natural size.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        MediaPlayer player = video.mediaPlayer;
        waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARED);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 360);
        video.render(8, 16, 240, 135);
        assertTrue(player.isPlaying());
    }

    @Test
    public void unopenableFilesThrowFromInit() throws Exception {
        // packed.mp4 is deflated in the OBB, so init must refuse it.
        launch(new Intent().putExtra("KD_OBB_PATH", writeObb().getPath()));
        assertInitFails("packed.mp4", "Can't open video file 'packed.mp4', make sure file exists and uncompressed.");
        // Without an OBB the file comes from the APK's assets, which hold none.
        activity.setIntent(new Intent());
        assertInitFails("intro.mp4", "Can't open video file 'intro.mp4', make sure file exists and uncompressed.");
        // An empty file is not a zip, so opening it as an OBB fails, and the message carries its
        // path.
        File notZip = folder.newFile("broken.obb");
        activity.setIntent(new Intent().putExtra("KD_OBB_PATH", notZip.getPath()));
        assertInitFails("intro.mp4", "Can't open OBB file '" + notZip.getPath() + "'");
    }

    /**
     * Each check uses a fresh video, and a failed init must leave no layout behind.
     */
    private void assertInitFails(String filename, String message) {
        EngineJNIVideo failing = activity.createVideo();
        try {
            failing.init(filename, 0);
            fail("init opened " + filename);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
        assertNull(failing.getVideoLayout());
    }

    /**
     * Launches with the OBB, creates the player on the video's surface, reports the natural size
     * and places the video, which then starts.
     */
    private void startPlaying() throws Exception {
        startCreatedPlayer(createPlayer());
    }

    /** Launches with the OBB and lets the video's new surface create its player. */
    private ShadowSurfaceView.FakeSurfaceHolder createPlayer() throws Exception {
        File obb = writeObb();
        // The OBB's bytes are read back so the stored entry's data offset can be found by search.
        byte[] bytes = Files.readAllBytes(obb.toPath());
        // Robolectric keys a descriptor's media by the descriptor object and offset; the object is
        // the code's own, so the key here is the offset, where the test finds its bytes.
        DataSource.setFileDescriptorTransform((fd, offset) -> "obb@" + offset);
        // Media info for this offset: 90000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("obb@" + indexOf(bytes, VIDEO)),
                new ShadowMediaPlayer.MediaInfo(90000, 0));
        launch(new Intent().putExtra("KD_OBB_PATH", obb.getPath()));
        video = activity.createVideo();
        video.init("intro.mp4", 0);
        // init attaches the layout asynchronously, so the wait holds until the layout sits in the
        // root layout.
        waitFor(() -> video.getVideoLayout() != null && video.getVideoLayout().getParent() == activity.getRootLayout());
        VideoSurfaceView view = (VideoSurfaceView) video.getVideoLayout().getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Calling surfaceCreated by hand plays the device's part; it is what creates the player.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return holder;
    }

    private void startCreatedPlayer(ShadowSurfaceView.FakeSurfaceHolder holder) {
        VideoSurfaceView view = (VideoSurfaceView) video.getVideoLayout().getChildAt(0);
        MediaPlayer player = video.mediaPlayer;
        // The listener the code registered is read from the player so the test can report a
        // 640x360 video, posted on the player's event queue as a device would.
        MediaPlayer.OnVideoSizeChangedListener sizeListener =
                ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
        shadowOf(player).postEvent((mp, shadow) -> sizeListener.onVideoSizeChanged(mp, 640, 360));
        waitFor(() -> video.isSizeAvailable() && video.isDurationAvailable());
        assertEquals(640, video.getNaturalWidth());
        assertEquals(360, video.getNaturalHeight());

        // update and render place the view at 8,16 with a size of 240x135; the layout is applied
        // on the main looper, hence the wait.
        video.update();
        video.render(8, 16, 240, 135);
        waitFor(() -> view.getLeft() == 8 && view.getTop() == 16 && view.getWidth() == 240 && view.getHeight() == 135);
        // A surface at the view's size is not enough, because playback waits for the natural size.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 240, 135);
        video.render(8, 16, 240, 135);
        assertFalse(player.isPlaying());
        // The view fixed its surface at the natural size; the device reports that size.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 360);
        video.render(8, 16, 240, 135);
        assertTrue(player.isPlaying());
    }

    /** An OBB with intro.mp4 stored and packed.mp4 deflated. */
    private File writeObb() throws Exception {
        File obb = folder.newFile("main.1.obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // packed.mp4 takes the default DEFLATED method over 4096 zero bytes, making it the
            // entry init must refuse.
            zip.putNextEntry(new ZipEntry("packed.mp4"));
            zip.write(new byte[4096]);
            ZipEntry stored = new ZipEntry("intro.mp4");
            // A STORED entry needs its size and CRC set before writing, or ZipOutputStream throws.
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(VIDEO.length);
            CRC32 crc = new CRC32();
            crc.update(VIDEO);
            stored.setCrc(crc.getValue());
            zip.putNextEntry(stored);
            zip.write(VIDEO);
        }
        return obb;
    }

    private static int indexOf(byte[] bytes, byte[] part) {
        // Returns the first offset where part occurs; callers pass only arrays that contain it, so
        // the loop stops before the range passes the end.
        for (int i = 0; ; i++) {
            if (Arrays.equals(bytes, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
    }
}
