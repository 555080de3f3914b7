package com.belteza.mediaplayer.ui;

/**
 * The player under the name that the app starts it by: plays the intent's data URI.
 */
public class PlayerActivity extends BasePlayerActivity {
}
