/*
 * A LauncherActivity that returns GoogleGameDiaryActivity from getActivityClass; its onCreate adds
 * nothing beyond the superclass.
 */
package com.syrenor.matchgame;

import android.os.Bundle;

public class GoogleDiaryActivity extends LauncherActivity {

    @Override
    protected Class<?> getActivityClass()
    {
        return GoogleGameDiaryActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
