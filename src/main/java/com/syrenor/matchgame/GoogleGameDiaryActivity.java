/*
 * A MainActivity that adds a Billing object, created before super.onCreate runs and resumed after
 * each super.onResume.
 */
package com.syrenor.matchgame;

import android.os.Bundle;

import com.syrenor.gplay.Billing;

public class GoogleGameDiaryActivity extends MainActivity
{
    private Billing billing;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        billing = new Billing(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        billing.resume();
    }
}
