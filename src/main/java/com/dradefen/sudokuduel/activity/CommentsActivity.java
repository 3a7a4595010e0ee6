package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.server.CommentsServerController;
import com.dradefen.sudokuduel.utilities.util.ActivityUtil;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;
import com.dradefen.sudokuduelmodel.dto.CommentsDTO;

import java.util.Date;

/**
 * Lets the user send a comment about the app. The comment goes to the server with the user id, the
 * time and the device's system info, and the screen closes.
 */
public class CommentsActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comments);

        setupButtons();
    }

    private void setupButtons()
    {
        Button but = (Button)findViewById(R.id.send);
        but.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendComments();
            }
        });
    }

    /**
     * The controller toasts the server's answer after this screen has closed, so it gets the
     * application context.
     */
    private void sendComments()
    {
        String comments = ActivityUtil.getValueAsText(this, R.id.comments);

        CommentsDTO dto = new CommentsDTO();
        dto.setUserId(DataController.getInstance().getUser().getId());
        dto.setTime(new Date());
        dto.setComments(comments);
        dto.setSystemInfo(getSystemInfo());

        new CommentsServerController(getApplicationContext(), dto).execute();

        finish();
    }

    private String getSystemInfo()
    {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), "
            + Build.MANUFACTURER + " " + Build.MODEL + ", app "
            + ResourceUtil.getInstance().getVersionString() + " build:" + ResourceUtil.getInstance().getVersion();
    }
}
