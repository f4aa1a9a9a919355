/*
 * Resolves a theme attribute to a colour. An inline colour value is returned directly; an
 * attribute that points to a colour resource is looked up through the resources with the theme.
 */
package com.helpshift.util;

import android.content.Context;
import android.util.TypedValue;

public final class ColorUtils {
    /**
     * The colour that the context's theme gives the attribute.
     */
    public static int getColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? value.data : context.getResources().getColor(value.resourceId, context.getTheme());
    }
}
