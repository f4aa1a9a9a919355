/*
 * Holds one stored campaign. Its content and creation time are fixed, while iconFilePath, read and
 * seen change in place. For example, CampaignStorage sets the icon path after a download and then
 * writes the list back.
 */
package com.helpshift.campaigns.models;

public final class Campaign {
    public final String identifier;
    public final String title;
    public final String body;
    public final String iconUrl;
    public String iconFilePath;
    /** Seconds since the epoch. */
    public final long createdAt;
    public boolean read;
    public boolean seen;

    public Campaign(String identifier, String title, String body, String iconUrl, String iconFilePath,
                    long createdAt, boolean read, boolean seen) {
        this.identifier = identifier;
        this.title = title;
        this.body = body;
        this.iconUrl = iconUrl;
        this.iconFilePath = iconFilePath;
        this.createdAt = createdAt;
        this.read = read;
        this.seen = seen;
    }
}
