/*
 * Declares one static native method, returning a boolean, that is implemented in native code.
 */
package com.syrenor.matchgame;

public class NativeCalls
{
    public static native boolean nativeIsDebugBuild();
}
