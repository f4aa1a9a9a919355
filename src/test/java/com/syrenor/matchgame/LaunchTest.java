/*
 * Covers the launch path. The launcher activity forwards its intent data and extras to the game
 * activity and finishes. The game then becomes Apollo's activity, tracks visibility through pause,
 * and has its billing store registered but not yet connected.
 */
package com.syrenor.matchgame;

import android.content.Intent;
import android.net.Uri;

import com.syrenor.EngineCalls;
import com.syrenor.lib.Apollo;
import com.syrenor.lib.ApolloBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void launcherOpensTheGameActivityWhichRunsWithItsBilling() throws Exception
    {
        Intent launch = new Intent(Intent.ACTION_MAIN, Uri.parse("https://game.example/open")).putExtra("k", "v");
        GoogleDiaryActivity launcher = Robolectric.buildActivity(GoogleDiaryActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GoogleGameDiaryActivity.class.getName(), next.getComponent().getClassName());
        // The launcher forwards both the data URI and the extras unchanged.
        assertEquals(launch.getData(), next.getData());
        assertEquals("v", next.getStringExtra("k"));
        // The launcher finishes itself after starting the game.
        assertTrue(launcher.isFinishing());

        ActivityController<GoogleGameDiaryActivity> game = Robolectric.buildActivity(GoogleGameDiaryActivity.class, next).setup();
        assertSame(game.get(), Apollo.getActivity());
        assertTrue(game.get().isVisible);
        // The game's Billing is the registered store: not connected yet, and resumed with the activity.
        assertEquals(2, ApolloBilling.marketStatus());
        // The billing store logs its lifecycle under this tag, and ON_RESUME shows it followed the
        // activity's resume.
        assertTrue(EngineCalls.logged("ApolloEngine (GPlay)").contains("ON_RESUME"));
        game.pause();
        // Pausing clears the visibility flag the notification tests rely on.
        assertFalse(game.get().isVisible);
    }
}
