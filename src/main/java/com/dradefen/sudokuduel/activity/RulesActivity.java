/*
 * Shows the game's rules: drops the title bar and inflates the rules layout, with no other
 * behavior.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.dradefen.sudokuduel.R;

/**
 * Shows the rules of the game.
 */
public class RulesActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rules);
    }
}
