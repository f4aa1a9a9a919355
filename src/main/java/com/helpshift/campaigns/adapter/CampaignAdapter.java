/*
 * Binds the campaign inbox to a RecyclerView, reading every row from the shared data source's
 * state. Each bind fills the title, the body, an icon, a relative age and read or unread styling.
 * When the icon can't be loaded it falls back to a bundled default and asks for a new download,
 * and the row is tagged with its campaign id. A long press records the row position in
 * selectedPosition and opens a context menu offering delete and, for unread unseen rows, mark as
 * read. Removal keeps a one-step pending delete: the removed campaign is parked in the state and
 * committed when another removal starts or when the caller reports the index as invalid.
 */
package com.helpshift.campaigns.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.ResourceIds;
import com.helpshift.campaigns.controllers.CampaignComponents;
import com.helpshift.campaigns.controllers.CampaignFileManager;
import com.helpshift.campaigns.datasource.CampaignDataSource;
import com.helpshift.campaigns.inbox.CampaignState;
import com.helpshift.campaigns.models.Campaign;
import com.helpshift.util.AppContext;
import com.helpshift.util.BitmapUtils;
import com.helpshift.util.ColorUtils;
import com.helpshift.util.HSLogger;
import com.helpshift.util.NotificationHelper;

import java.io.File;

public final class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.CampaignViewHolder> {
    /**
     * Each view holder also receives it and uses it for the context menu's read and seen checks.
     */
    public CampaignDataSource dataSource;
    private View.OnClickListener clickListener;
    /**
     * Starts at -1 and holds the position of the most recent long press; nothing in this class
     * resets it.
     */
    public int selectedPosition;
    /**
     * Captured in onCreateViewHolder and used for theme colours in onBindViewHolder, which
     * RecyclerView only calls after some holder has been created.
     */
    private Context context;

    public static final class CampaignViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        TextView titleView;
        TextView bodyView;
        TextView timeView;
        ImageView iconView;
        private CampaignDataSource menuHandler;

        public CampaignViewHolder(RelativeLayout relativeLayout, CampaignDataSource menuHandler) {
            super(relativeLayout);
            titleView = relativeLayout.findViewById(ResourceIds.id.campaign_title);
            bodyView = relativeLayout.findViewById(ResourceIds.id.campaign_body);
            timeView = relativeLayout.findViewById(ResourceIds.id.campaign_time);
            iconView = relativeLayout.findViewById(ResourceIds.id.campaign_icon);
            // Registering the holder makes a long press on the row open the menu built in
            // onCreateContextMenu.
            relativeLayout.setOnCreateContextMenuListener(this);

            this.menuHandler = menuHandler;
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // Delete is always offered; mark as read only for rows that are neither read nor seen,
            // the same rows onBindViewHolder draws in bold.
            contextMenu.add(0, ResourceIds.id.delete_campaign, 0, ResourceIds.string.hs__cam_delete);
            if(!menuHandler.isRead(getAdapterPosition()) && !menuHandler.isSeen(getAdapterPosition())) {
                contextMenu.add(0, ResourceIds.id.mark_campaign_as_read, 0, ResourceIds.string.hs__cam_mark_as_read);
            }
        }
    }

    public CampaignAdapter(CampaignDataSource campaignDataSource, View.OnClickListener onClickListener) {
        this.dataSource = campaignDataSource;
        clickListener = onClickListener;
        selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return dataSource.state.getCount();
    }

    @Override
    public CampaignViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        context = parent.getContext();
        // attachToRoot is false so RecyclerView can add the row itself; every row shares the one
        // click listener and carries its campaign id as the view tag.
        RelativeLayout relativeLayout = (RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(ResourceIds.layout.hs__campaign_recycler_view_item, parent, false);
        relativeLayout.setOnClickListener(clickListener);
        return new CampaignViewHolder(relativeLayout, dataSource);
    }

    public void removeCampaign(int position, boolean indexValid) {
        // The position is used only to find the campaign's id; the list is then searched by id, so
        // the first campaign with that identifier is the one removed.
        Campaign campaign = dataSource.state.getCampaign(position);
        if (campaign != null) {
            CampaignState state = dataSource.state;
            String campaignId = campaign.identifier;
            // A campaign still waiting to be deleted is deleted before the next one is taken out
            if (state.pendingDelete != null) {
                // Committing first keeps at most one campaign pending, so the earlier removal can
                // no longer be restored.
                state.commitDelete();
            }
            if (!TextUtils.isEmpty(campaignId) && state.campaigns != null) {
                Campaign match = null;
                for (Campaign item : state.campaigns) {
                    if (item.identifier.equals(campaignId)) {
                        match = item;
                        break;
                    }
                }
                if (match != null) {
                    // The index is recorded before removal so the campaign's old slot is kept;
                    // removing the third of five campaigns stores 2.
                    state.pendingDeleteIndex = state.campaigns.indexOf(match);
                    state.pendingDelete = match;
                    state.campaigns.remove(match);
                    // The campaign's notification is cancelled at once, even though its delete is
                    // still pending.
                    NotificationHelper.cancelNotification(campaignId);
                }
            }
            // When the caller reports the index as invalid, the delete is committed right away
            // instead of staying pending.
            if (!indexValid) {
                state.commitDelete();
            }
        }
        // Sent even when no campaign exists at the position.
        notifyItemRemoved(position);
    }

    @Override
    public void onViewRecycled(CampaignViewHolder holder) {
        // Drops the long-press listener, which holds a reference to this holder, before the view
        // is reused; onBindViewHolder attaches a new one.
        holder.itemView.setOnLongClickListener(null);

        super.onViewRecycled(holder);

    }

    @Override
    public void onBindViewHolder(final CampaignViewHolder holder, int i) {
        // Each field looks the campaign up again, and a null lookup yields empty text.
        Campaign titleCampaign = dataSource.state.getCampaign(i);
        holder.titleView.setText(titleCampaign != null ? titleCampaign.title : "");
        Campaign bodyCampaign = dataSource.state.getCampaign(i);
        holder.bodyView.setText(bodyCampaign != null ? bodyCampaign.body : "");

        boolean isDefaultIcon = false;
        Bitmap icon = null;
        String iconUrl = "";
        Campaign campaign = dataSource.state.getCampaign(i);

        if (campaign != null) {
            // A null result from loadBitmap sends the row to the fallback branch below.
            icon = BitmapUtils.loadBitmap(campaign.iconFilePath);
            iconUrl = campaign.iconUrl;
        }
        // The fallback icon is tinted with SRC_OUT below, while a loaded icon uses DST_IN.
        if (icon == null) {
            isDefaultIcon = true;
            icon = BitmapUtils.decodeResource(AppContext.getContext().getResources(), ResourceIds.drawable.hs__cam_inbox_default_icon);
            // Drop the unreadable icon file and fetch the icon again
            if (!(campaign == null || TextUtils.isEmpty(iconUrl))) {
                String iconPath = campaign.iconFilePath;
                if (!TextUtils.isEmpty(iconPath)) {
                    File file = new File(iconPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                CampaignFileManager fileManager = CampaignComponents.Holder.INSTANCE.fileManager;
                String campaignId = campaign.identifier;
                HSLogger.log("Helpshift_ISControl", "Campaign icon image download start : " + campaignId + ", URL : " + iconUrl,
                        null, null);
                fileManager.downloader.download(iconUrl, campaignId);
            }
        } else {
            // A successfully loaded icon reports its URL to the file manager.
            CampaignComponents.Holder.INSTANCE.fileManager.onIconLoaded(iconUrl);
        }
        holder.iconView.setImageBitmap(icon);

        holder.iconView.setColorFilter(ColorUtils.getColor(context, ResourceIds.attr.hs__inboxIconBackgroundColor),
                isDefaultIcon ? PorterDuff.Mode.SRC_OUT : PorterDuff.Mode.DST_IN);


        // The age is counted in seconds, so createdAt is compared as epoch seconds; a missing
        // campaign keeps 0 and shows its age since the epoch in days.
        long now = System.currentTimeMillis() / 1000;
        long campaignTime = 0;
        Campaign timeCampaign = dataSource.state.getCampaign(i);
        if (timeCampaign != null) {
            campaignTime = timeCampaign.createdAt;
        }
        now -= campaignTime;
        String timeText;
        // Each unit truncates: an age of 7500 s is under 86400, so it shows 7500 / 3600 = 2h; a
        // createdAt in the future gives a negative count, which is below 60 and shown in seconds.
        if (now < 60) {
            timeText = now + "s";
        } else if (now < 3600) {
            timeText = (now / 60) + "m";
        } else if (now < 86400) {
            timeText = (now / 3600) + "h";
        } else {
            timeText = (now / 86400) + "d";
        }

        holder.timeView.setText(timeText);

        // Rows that are read or seen get the regular colours at normal weight, and all other rows
        // get the unread colours in bold.
        if (dataSource.isRead(i) || dataSource.isSeen(i)) {
            holder.titleView.setTextColor(ColorUtils.getColor(context, ResourceIds.attr.hs__inboxTitleTextColor));
            holder.titleView.setTypeface(holder.titleView.getTypeface(), Typeface.NORMAL);
            holder.timeView.setTextColor(ColorUtils.getColor(context, ResourceIds.attr.hs__inboxTimeStampTextColor));
            holder.timeView.setTypeface(holder.timeView.getTypeface(), Typeface.NORMAL);
        } else {
            holder.titleView.setTextColor(ColorUtils.getColor(context, ResourceIds.attr.hs__inboxTitleUnreadTextColor));
            holder.titleView.setTypeface(holder.titleView.getTypeface(), Typeface.BOLD);
            holder.timeView.setTextColor(ColorUtils.getColor(context, ResourceIds.attr.hs__inboxTimeStampUnreadTextColor));
            holder.timeView.setTypeface(holder.timeView.getTypeface(), Typeface.BOLD);
        }


        // Returning false leaves the long press unconsumed, so the context menu registered in the
        // holder still opens.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reads the position at press time rather than the bind index i, because rows can
                // shift after binding.
                selectedPosition = holder.getAdapterPosition();
                return false;
            }
        });


        // Whatever handles the shared click can read the campaign id of the tapped row from this
        // tag.
        holder.itemView.setTag(dataSource.getCampaignId(i));
    }
}
