package com.torvivex.client.activity1434;

import android.app.Activity;

/**
 * Base of the screens shown before the main frame (splash, guide, cover), which draw
 * everything through their views and need no title bar helpers.
 */
public class BaseTagActivity extends Activity {
}
