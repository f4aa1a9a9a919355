/*
 * Fetches campaign icons into local files on one background thread and records each file's path on
 * the stored campaign. The shared downloading set keeps a URL from being fetched twice at once:
 * download adds it before queuing, a failed download removes it, and onIconLoaded removes it once
 * the icon is in use. The profile is captured when download is called, so a later profile switch
 * does not change which profile's campaign gets the path.
 */
package com.helpshift.campaigns.controllers;

import com.helpshift.campaigns.store.CampaignStore;
import com.helpshift.util.AppContext;
import com.helpshift.util.HSLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Campaign icons: downloaded from their URL into a file, one download a URL at a time.
 */
public final class CampaignFileManager {
    /**
     * Holds URLs that are queued or being fetched and not yet released. It is concurrent because
     * download and the worker thread both change it.
     */
    private final Set<String> downloading = ConcurrentHashMap.newKeySet();

    public final Downloader downloader = new Downloader();

    /**
     * The icon of this URL was loaded: should its file go, a new download of it may start.
     */
    public void onIconLoaded(String iconUrl) {
        downloading.remove(iconUrl);
    }

    public final class Downloader {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * Downloads the icon in the background, then records its file for the campaign of the
         * current profile.
         */
        public void download(final String iconUrl, final String campaignId) {
            // add returns false for a URL already present, so a second request for that URL is
            // dropped.
            if (!downloading.add(iconUrl)) {
                return;
            }
            final String profileId = CampaignComponents.Holder.INSTANCE.controller.profile.identifier;
            // There is one file per campaign id under hs__campaign_icons in the app's files
            // directory, and a new download for the same id overwrites it.
            final File file = new File(new File(AppContext.getContext().getFilesDir(), "hs__campaign_icons"), campaignId);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        file.getParentFile().mkdirs();
                        try (InputStream in = new URL(iconUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                        CampaignStore.Holder.INSTANCE.setIconFilePath(profileId, campaignId, file.getAbsolutePath());
                        HSLogger.log("Helpshift_ISControl", "Campaign icon image download done : " + campaignId, null, null);
                    } catch (Exception e) {
                        HSLogger.log("Helpshift_ISControl", "Campaign icon image download failed : " + campaignId, e, null);
                        downloading.remove(iconUrl);
                    }
                }
            });
        }
    }
}
