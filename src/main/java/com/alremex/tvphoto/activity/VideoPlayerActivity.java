/*
 * Plays one video file, named by the launching intent's data URI, full screen in landscape with a
 * VideoPlayer view. It finishes at once if the URI, its path or the file is missing. The file name
 * and parent folder go into the player's title and location labels and into public static fields.
 * Remote keys step through the player's controls frame and EXIF panel: back and D-pad down close
 * them, while other D-pad keys open them before acting on the focused view. A playback error shows
 * a dialog that can hand the file to another app, and the error flag keeps the completion callback
 * from closing the activity under that dialog.
 */
package com.alremex.tvphoto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.video.VideoCallback;
import com.alremex.tvphoto.video.VideoPlayer;

import es.dmoral.toasty.Toasty;

import java.io.File;

public class VideoPlayerActivity extends Activity implements VideoCallback {
    private VideoPlayer player;
    private Uri uri;
    public static String videoName;
    public static String folderName;
    /**
     * Set by onError and checked by onCompletion.
     */
    private Boolean isError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation and status bars; IMMERSIVE keeps them hidden until the user swipes,
        // and the LAYOUT flags stop the content from shifting when they appear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_videoplayer);
        player = findViewById(R.id.player);

        // Get Uri from intent by public intent filters.
        uri = getIntent().getData();
        if (uri != null) {
            String filePath = uri.getPath();
            if (filePath != null) {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    videoName = file.getName();
                    folderName = file.getParent();
                    player.mPhotoTile.setText(videoName);
                    player.mPhotoLocation.setText(folderName);
                    player.setSource(uri);
                // Inform user that the file can't be opened.
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.open_file_error), Toast.LENGTH_LONG).show();
                    // finish only schedules the close; execution still continues to the
                    // setCallback and setAutoPlay calls below.
                    finish();
                }
            // Inform user that the file can't be opened.
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.open_file_error), Toast.LENGTH_LONG).show();
                finish();
            }
        // Inform user that the file can't be opened.
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.open_file_error), Toast.LENGTH_LONG).show();
            finish();
        }
        // The callback is this activity, so the player's errors and completion come back to
        // onError and onCompletion.
        player.setCallback(this);
        // Playback starts by itself once the source is set up.
        player.setAutoPlay(true);
    }

    // Listen for the navigation keys.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only down events are handled; up events, and down events of keys not listed, go to
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back closes one layer per press: the EXIF panel first, then the controls,
                    // and only with both hidden does it close the player. Every branch returns
                    // true, which is why onBackPressed can stay empty.
                    if (player.exifFields.getVisibility() == View.VISIBLE) {
                        player.hideExif();
                        return true;
                    } else if (player.mControlsFrame.getVisibility() == View.INVISIBLE) {
                        finish();
                        return true;
                    } else {
                        player.hideControls();
                        return true;
                    }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Set before the checks, so it is true whether or not the press is consumed;
                    // UP and DOWN leave it unchanged.
                    player.keyPressed = true;

                    // If the controls are visible but exif info is hidden, show it and ignore key press.
                    if (player.mControlsFrame.getVisibility() == View.VISIBLE
                            && player.exifFields.getVisibility() == View.INVISIBLE && player.mSeeker.isFocused()) {
                        player.getMetaData();
                        player.showExif();
                        return true;
                    }
                    // If the controls are hidden, then only show them.
                    if (player.mControlsFrame.getVisibility() == View.INVISIBLE) {
                        player.showControls();
                        return true;
                    }
                    // Leaving the switch passes the key to default dispatch, so the focused view
                    // handles it.
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    player.keyPressed = true;
                    // If the controls are visible but exif info is hidden, show it and ignore key press.
                    if (player.mControlsFrame.getVisibility() == View.VISIBLE
                            && player.exifFields.getVisibility() == View.INVISIBLE && player.mSeeker.isFocused()) {
                        player.getMetaData();
                        player.showExif();
                        return true;
                    }
                    // If the controls are hidden, then only show them.
                    if (player.mControlsFrame.getVisibility() == View.INVISIBLE) {
                        player.showControls();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // If the controls are visible but exif info is hidden, show it and ignore key press.
                    if (player.mControlsFrame.getVisibility() == View.VISIBLE
                            && player.exifFields.getVisibility() == View.INVISIBLE && player.mSeeker.isFocused()) {
                        player.getMetaData();
                        player.showExif();
                        return true;
                    }
                    // If the controls are hidden, then only show them.
                    if (player.mControlsFrame.getVisibility() == View.INVISIBLE) {
                        player.showControls();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Hide the controls unless the seek bar has the focus.
                    if (!player.mSeeker.isFocused()) {
                        if (player.exifFields.getVisibility() == View.VISIBLE) {
                            player.hideExif();
                        }
                        player.hideControls();
                        return true;
                    }
                    break;
                // Center and enter follow the same rule as left and right: open EXIF from the
                // focused seek bar, else reveal hidden controls, else let the focused view take
                // the click.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    player.keyPressed = true;
                    if (player.mControlsFrame.getVisibility() == View.VISIBLE
                            && player.exifFields.getVisibility() == View.INVISIBLE && player.mSeeker.isFocused()) {
                        player.getMetaData();
                        player.showExif();
                        return true;
                    }
                    // If the controls are hidden, then only show them.
                    if (player.mControlsFrame.getVisibility() == View.INVISIBLE) {
                        player.showControls();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    player.keyPressed = true;
                    if (player.mControlsFrame.getVisibility() == View.VISIBLE
                            && player.exifFields.getVisibility() == View.INVISIBLE && player.mSeeker.isFocused()) {
                        player.getMetaData();
                        player.showExif();
                        return true;
                    }
                    // If the controls are hidden, then only show them.
                    if (player.mControlsFrame.getVisibility() == View.INVISIBLE) {
                        player.showControls();
                        return true;
                    }
                    break;
                // These four media keys are not handled here and go on to default dispatch.
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    break;
                // Start and stop the playback.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Toggles on the player's own state, so one key both pauses and resumes.
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    return true;
                // The dedicated play and pause keys are always consumed, whatever the current
                // state.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    player.start();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    player.pause();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // Back is handled in dispatchKeyEvent.
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStarted(VideoPlayer player) {

    }

    @Override
    public void onPaused(VideoPlayer player) {

    }

    @Override
    public void onPrepared(VideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(VideoPlayer player, Exception e) {
        // Set first, so a completion callback that follows the error leaves the dialog on screen.
        isError = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated with a null parent because the dialog supplies its own container.
        View alertView = getLayoutInflater().inflate(R.layout.custom_alertdialog, null);
        builder.setView(alertView);
        TextView message = alertView.findViewById(R.id.dialog_message);
        final TextView logView = alertView.findViewById(R.id.log_text);
        final HorizontalScrollView scrollView = alertView.findViewById(R.id.scroll_view);
        message.setText(R.string.open_with_external_video_player);
        // The full stack trace goes into the log view, which the neutral button shows and hides.
        logView.setText(Log.getStackTraceString(e));
        // Long trace lines scroll sideways inside the HorizontalScrollView instead of wrapping.
        logView.setHorizontallyScrolling(true);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Start external video player application.
                        PackageManager pm = getPackageManager();
                        ComponentName componentName = new ComponentName(VideoPlayerActivity.this, ActionViewActivity.class);
                        // ActionViewActivity is enabled only around this resolve and start, then
                        // disabled again below; DONT_KILL_APP keeps this process running through
                        // both changes.
                        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        // The type is taken from the URI's extension; a null result leaves the
                        // intent typed by its data alone.
                        String mimeType = getMimeType(String.valueOf(uri));
                        newIntent.setDataAndType(uri, mimeType);
                        // Make sure the user has an app to handle the file type, if they don't, show a toast.
                        if (newIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(newIntent);
                        } else {
                            Toasty.normal(VideoPlayerActivity.this, R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    // The view listener set on the neutral button in onShow replaces the one given
                    // here, so neutral clicks are handled there.
                    case DialogInterface.BUTTON_NEUTRAL:
                        scrollView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        builder.setPositiveButton(R.string.yes, dialogClickListener);
        builder.setNegativeButton(R.string.no, dialogClickListener);
        builder.setNeutralButton(R.string.error_details2, dialogClickListener);
        final AlertDialog alert = builder.create();
        alert.setTitle(R.string.unable_top_play_video);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus starts on Yes, so the remote's center key accepts by default.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();

                // Replacing the button's view listener bypasses the dialog's own handler, which
                // would dismiss it; the details toggle while the dialog stays open.
                alert.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the scrollview is visible then hide it, and vice versa.
                        if(scrollView.getVisibility() == View.GONE) {
                            scrollView.setVisibility(View.VISIBLE);
                        }
                        else if(scrollView.getVisibility() == View.VISIBLE) {
                            scrollView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, including after the external player starts, closes this activity.
                finish();
            }
        });

        alert.show();
    }

    // Get the MIME type of a file from its extension.
    public String getMimeType(String url) {
        String type = null;
        String extension;
        int lastDotPosition = url.lastIndexOf('.');
        if (lastDotPosition > 0) {
            extension = url.substring(lastDotPosition + 1);
        }
        else {
            extension = "";
        }
        if (!extension.equals("")) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    @Override
    public void onPreparing(VideoPlayer player) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground; nothing in this class
        // resumes it on return.
        player.pause();
    }

    @Override
    public void onCompletion(VideoPlayer player) {
        // After an error, the dialog's dismiss listener is what closes the activity.
        if (!isError){ finish(); }
        }
    }
