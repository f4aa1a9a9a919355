/*
 * Forwards a launch to the subclass's target activity, carrying over the data URI and any extras,
 * then removes itself.
 */
package com.syrenor.matchgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the activity that getActivityClass names, with the launch intent's data and extras, then
 * finishes.
 */
public abstract class LauncherActivity extends Activity
{
    protected abstract Class<?> getActivityClass();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getIntent();
        Intent intent = new Intent(this, getActivityClass());
        intent.setData(launchIntent.getData());
        if (launchIntent.getExtras() != null)
        {
            intent.putExtras(launchIntent.getExtras());
        }
        startActivity(intent);
        // Finishing right after startActivity keeps this launcher off the back stack, so pressing
        // back from the target never returns here.
        finish();
    }
}
