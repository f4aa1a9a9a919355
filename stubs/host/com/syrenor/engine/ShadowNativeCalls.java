// Stand-in for the game's native engine: a debug build.
package com.syrenor.engine;

import com.syrenor.matchgame.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeCalls.class)
public class ShadowNativeCalls
{
    @Implementation
    protected static boolean nativeIsDebugBuild()
    {
        ShadowApollo.log("nativeIsDebugBuild");
        return true;
    }
}
