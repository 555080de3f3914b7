/*
 * Stand-in for ExoPlayer UI's PlayerView. It renders no video; a tap shows or hides the controller,
 * which is reported to the visibility listener.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private PlayerControlView.VisibilityListener controllerVisibilityListener;
    private int controllerVisibility = View.VISIBLE;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> setControllerVisibility(controllerVisibility == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    public void setPlayer(SimpleExoPlayer player) {
        // The player is only stored; unlike ExoPlayer's PlayerView, it is never attached to a
        // surface or controller, so nothing plays on screen.
        this.player = player;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controllerVisibilityListener = listener;
    }

    private void setControllerVisibility(int visibility) {
        controllerVisibility = visibility;
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onVisibilityChange(visibility);
        }
    }
}
