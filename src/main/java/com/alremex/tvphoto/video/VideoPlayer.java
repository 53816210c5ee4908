/*
 * Wraps a MediaPlayer in a view. setSource replaces any earlier player and prepares it
 * asynchronously. onPrepared sizes the seek bar to the duration and starts playback when auto-play
 * is set, and a 200 ms runnable mirrors the position onto the seek bar while playing. The
 * TextureView's Surface is kept in a field and given to whichever player exists, whichever of the
 * two appears first. Detaching the view from its window releases the player.
 */
package com.alremex.tvphoto.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alremex.tvphoto.R;

import java.io.File;

/**
 * The app's video player view: a MediaPlayer drawn on a TextureView, a control bar (seek bar,
 * play/pause, position and duration, file name and folder) and a metadata panel. It prepares as
 * soon as a source is set and reports each playback event to its VideoCallback.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    public View mControlsFrame;
    public SeekBar mSeeker;
    public TextView mPhotoTile;
    public TextView mPhotoLocation;
    public View exifFields;
    /** Set by the activity when a key that may move the seek bar was pressed. */
    public boolean keyPressed = false;

    private final ImageButton mBtnPlayPause;
    private final TextView mLabelPosition;
    private final TextView mLabelDuration;
    private final TextView mSize, mResolution, mDuration, mMimeType, mRotation, mDate;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null before the first setSource and after release; a new player is built for each source.
     */
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private Uri mSource;
    private VideoCallback mCallback;
    private boolean mAutoPlay = false;
    /**
     * True only between onPrepared and the next release. start, isPlaying, seeking and the tick
     * all check it, since those calls are invalid on an unprepared player.
     */
    private boolean mPrepared = false;

    private final Runnable mUpdateCounters = new Runnable() {
        @Override
        public void run() {
            // Stops quietly once the player is gone or reset, so a tick posted before release does
            // nothing.
            if (mPlayer == null || !mPrepared) {
                return;
            }
            int position = mPlayer.getCurrentPosition();
            // A progress change made from code reaches onProgressChanged with fromUser false, so
            // unless keyPressed is set, this update does not seek back.
            mSeeker.setProgress(position);
            mLabelPosition.setText(Util.getDurationString(position, false));
            // Reschedules itself only while playing, so pause or completion ends the loop, and
            // start posts it again.
            if (mPlayer.isPlaying()) {
                mHandler.postDelayed(this, 200);
            }
        }
    };

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view as its parent, so the lookups below find its own
        // children.
        LayoutInflater.from(context).inflate(R.layout.video_player, this);
        ((TextureView) findViewById(R.id.video_texture)).setSurfaceTextureListener(this);
        mControlsFrame = findViewById(R.id.video_controls);
        mSeeker = findViewById(R.id.video_seeker);
        mPhotoTile = findViewById(R.id.video_title);
        mPhotoLocation = findViewById(R.id.video_location);
        exifFields = findViewById(R.id.video_info);
        mBtnPlayPause = findViewById(R.id.video_play_pause);
        mLabelPosition = findViewById(R.id.video_position);
        mLabelDuration = findViewById(R.id.video_duration);
        mSize = findViewById(R.id.video_info_size);
        mResolution = findViewById(R.id.video_info_resolution);
        mDuration = findViewById(R.id.video_info_duration);
        mMimeType = findViewById(R.id.video_info_mime);
        mRotation = findViewById(R.id.video_info_rotation);
        mDate = findViewById(R.id.video_info_date);

        // Before preparation, isPlaying is false and start returns at once, so a press does
        // nothing.
        mBtnPlayPause.setOnClickListener(v -> {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        });
        mSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds, because the maximum is the duration. keyPressed is
                // cleared on every change, programmatic ones included, so one reported key allows
                // at most one seek.
                if ((fromUser || keyPressed) && mPrepared) {
                    mPlayer.seekTo(progress);
                    mLabelPosition.setText(Util.getDurationString(progress, false));
                }
                keyPressed = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setCallback(VideoCallback callback) {
        mCallback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    /** Prepares the source at once; the surface is attached whenever it becomes available. */
    public void setSource(Uri source) {
        // Stored before the player is rebuilt, so getMetaData reads the new file even when
        // preparation fails.
        mSource = source;
        // Drops the old player and its ticks; mPrepared stays false until the new player reports
        // ready.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        // When no surface exists yet, onSurfaceTextureAvailable attaches it later.
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        if (mCallback != null) {
            mCallback.onPreparing(this);
        }
        try {
            // An unreadable or unsupported URI throws here, and every such exception is caught
            // together.
            mPlayer.setDataSource(getContext(), source);
            // Returns at once; onPrepared or onError follows later through the listeners.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // The callback is set after the source by its callers, so the error is reported once
            // the current call has returned.
            mHandler.post(() -> {
                if (mCallback != null) {
                    mCallback.onError(this, e);
                }
            });
        }
    }

    public boolean isPlaying() {
        // Checks existence and preparation before asking the player, so it answers false instead
        // of throwing in any other state.
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    public void start() {
        if (mPlayer == null || !mPrepared) {
            return;
        }
        // From the completed state, MediaPlayer starts again at the beginning.
        mPlayer.start();
        mBtnPlayPause.setImageResource(R.drawable.ic_control_pause);
        // Posted rather than run, so the first tick reads the position after start has taken
        // effect.
        mHandler.post(mUpdateCounters);
        if (mCallback != null) {
            mCallback.onStarted(this);
        }
    }

    public void pause() {
        // Does nothing unless actually playing, so onPaused marks a real change.
        if (!isPlaying()) {
            return;
        }
        mPlayer.pause();
        mBtnPlayPause.setImageResource(R.drawable.ic_control_play);
        mHandler.removeCallbacks(mUpdateCounters);
        if (mCallback != null) {
            mCallback.onPaused(this);
        }
    }

    public void showControls() {
        mControlsFrame.setVisibility(View.VISIBLE);
        mSeeker.requestFocus();
    }

    public void hideControls() {
        // INVISIBLE rather than GONE keeps the layout unchanged while the controls are hidden.
        mControlsFrame.setVisibility(View.INVISIBLE);
    }

    public void showExif() {
        exifFields.setVisibility(View.VISIBLE);
    }

    public void hideExif() {
        exifFields.setVisibility(View.INVISIBLE);
    }

    /** Fills the metadata panel from the file and its container. */
    public void getMetaData() {
        // A separate retriever reads the container, whether or not the player has prepared.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), mSource);
            // The size comes from the URI path read as a local file; a path that names no file
            // gives a length of 0.
            File file = new File(mSource.getPath());
            mSize.setText(Formatter.formatShortFileSize(getContext(), file.length()));
            mResolution.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    + " x " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration arrives as milliseconds in text; 125000 becomes 2:05.
            mDuration.setText(duration == null ? "" : Util.getDurationString(Long.parseLong(duration), false));
            mMimeType.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
            mRotation.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            mDate.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
        } catch (RuntimeException e) {
            mResolution.setText(R.string.not_available);
        } finally {
            try {
                // Wrapped so a failure while releasing cannot escape the finally block.
                retriever.release();
            } catch (Exception e) {
                // Nothing to release.
            }
        }
    }

    private void release() {
        // Cleared first, so the tick and the seek listener stop using the player.
        mPrepared = false;
        mHandler.removeCallbacks(mUpdateCounters);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // Progress values are positions the player can seek to directly; a source of unknown
        // duration reports -1 here.
        mSeeker.setMax(mp.getDuration());
        mLabelDuration.setText(Util.getDurationString(mp.getDuration(), false));
        mLabelPosition.setText(Util.getDurationString(0, false));
        if (mCallback != null) {
            // The callback hears onPrepared before auto-play starts it.
            mCallback.onPrepared(this);
        }
        if (mAutoPlay) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the icon and the ticker are reset. The player stays prepared, so start replays the
        // video.
        mBtnPlayPause.setImageResource(R.drawable.ic_control_play);
        mHandler.removeCallbacks(mUpdateCounters);
        if (mCallback != null) {
            mCallback.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mCallback != null) {
            mCallback.onError(this, new Exception("Playback error " + what + " (" + extra + ")"));
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mCallback != null) {
            mCallback.onBuffering(percent);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Giving the new surface to an existing player lets a source set before layout start
        // drawing.
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Released before super, so a view leaving the window keeps no player or pending ticks; a
        // later setSource builds a new player.
        release();
        super.onDetachedFromWindow();
    }
}
