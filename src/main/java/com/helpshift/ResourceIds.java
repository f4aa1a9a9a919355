/*
 * Gathers the resource ids that a campaign inbox row works with into one class. The ids are
 * grouped in nested classes named after their resource kind: view ids, strings, a layout, a
 * drawable and theme attributes. Each constant only takes the value of the field with the same
 * name in R, so renaming a resource there means renaming it here too.
 */
package com.helpshift;

/**
 * The SDK's resource ids, as aapt generates them.
 */
public final class ResourceIds {
    public static final class id {
        public static final int campaign_title = R.id.campaign_title;
        public static final int campaign_body = R.id.campaign_body;
        public static final int campaign_time = R.id.campaign_time;
        public static final int campaign_icon = R.id.campaign_icon;
        public static final int delete_campaign = R.id.delete_campaign;
        public static final int mark_campaign_as_read = R.id.mark_campaign_as_read;
    }

    public static final class string {
        public static final int hs__cam_delete = R.string.hs__cam_delete;
        public static final int hs__cam_mark_as_read = R.string.hs__cam_mark_as_read;
    }

    public static final class layout {
        public static final int hs__campaign_recycler_view_item = R.layout.hs__campaign_recycler_view_item;
    }

    public static final class drawable {
        public static final int hs__cam_inbox_default_icon = R.drawable.hs__cam_inbox_default_icon;
    }

    /**
     * These are theme attributes, not colours. ColorUtils.getColor resolves each one against a
     * context's theme to get the actual colour.
     */
    public static final class attr {
        public static final int hs__inboxIconBackgroundColor = R.attr.hs__inboxIconBackgroundColor;
        public static final int hs__inboxTitleTextColor = R.attr.hs__inboxTitleTextColor;
        public static final int hs__inboxTitleUnreadTextColor = R.attr.hs__inboxTitleUnreadTextColor;
        public static final int hs__inboxTimeStampTextColor = R.attr.hs__inboxTimeStampTextColor;
        public static final int hs__inboxTimeStampUnreadTextColor = R.attr.hs__inboxTimeStampUnreadTextColor;
    }
}
