/*
 * Looks up a string resource by name at run time through Apollo's context. Before
 * Apollo.setContext has run, or when getIdentifier returns 0 for an unknown name, defaultValue
 * comes back.
 */
package com.syrenor.lib;

import android.content.Context;

/**
 * Values the game reads from string resources; a name with no such resource gives the default.
 */
public class GlobalConstants
{
    public static String getString(String name, String defaultValue)
    {
        Context context = Apollo.getContext();
        if (context == null)
        {
            return defaultValue;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : defaultValue;
    }
}
