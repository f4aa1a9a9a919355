/*
 * Registers itself with Apollo on creation and keeps a volatile foreground flag that other
 * threads, such as the GL thread, can read.
 */
package com.syrenor.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity the engine runs in. isVisible is true from resume to pause.
 */
public class ApolloActivity extends Activity
{
    public volatile boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Apollo.setActivity(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause()
    {
        isVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // A newer instance may already have registered in its own onCreate, so the slot is cleared
        // only if it still holds this one.
        if (Apollo.getActivity() == this)
        {
            Apollo.setActivity(null);
        }
        super.onDestroy();
    }
}
