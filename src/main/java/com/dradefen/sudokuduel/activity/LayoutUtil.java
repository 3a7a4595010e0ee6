/*
 * Builds a section header row, a black TextView in the app's regular typeface at size 18, and
 * appends it to a given LinearLayout.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradefen.sudokuduel.controller.ResourceController;

public class LayoutUtil
{

    static public void addHeaderLine(Activity layoutActivity, LinearLayout layoutList, int id)
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left margin 20 lines the header up with the 20-pixel row margins used elsewhere; 15
        // above and 5 below set it off from the rows.
        layoutParams.setMargins(20, 15, 0, 5);

        TextView newTextView = new TextView(layoutActivity);
        newTextView.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        newTextView.setTextSize(18.0f);
        newTextView.setLayoutParams(layoutParams);
        newTextView.setTextColor(Color.BLACK);
        // id is a string resource id, so setText(int) looks up the text itself.
        newTextView.setText(id);

        layoutList.addView(newTextView);
    }
}
