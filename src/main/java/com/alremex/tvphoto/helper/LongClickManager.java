package com.alremex.tvphoto.helper;

import android.view.KeyEvent;

/**
 * Follows the centre and enter keys so that the click delivered on key-up can ask whether the
 * press behind it was a long one.
 */
public class LongClickManager {
    private boolean mLongClick = false;

    /**
     * Must see every key event before it is dispatched. A first key-down starts a new press; a
     * repeat or a long-press key-down marks that press as long.
     */
    public void dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
                || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        if (event.getRepeatCount() == 0 && !event.isLongPress()) {
            mLongClick = false;
        } else {
            mLongClick = true;
        }
    }

    public boolean isLongClick() {
        return mLongClick;
    }
}
