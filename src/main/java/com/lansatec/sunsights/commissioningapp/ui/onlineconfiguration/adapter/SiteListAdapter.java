/*
 * Binds a list of SiteItem records to RecyclerView rows. Each row shows the site name, city,
 * owner, an installation-type icon and a status square derived from the active flags of the site's
 * gateways. onBindViewHolder counts active and inactive gateways into the shared online and
 * offline fields and picks the square from those counts. For a mixed site it also shows an info
 * icon whose tooltip reports the totals. Row taps go to the OnSiteClickListener given at
 * construction, and setSiteData replaces the list and redraws every row.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.SiteItem;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.List;

public class SiteListAdapter extends RecyclerView.Adapter<SiteListAdapter.ItemHolder> {

    /**
     * Backing list: the constructor stores the caller's list reference, while setSiteData swaps in
     * a new list holding copies of the given items.
     */
    private List<SiteItem> sites;
    private Context context;
    /**
     * Scratch counters that are reset and refilled on each bind, so they only ever hold the counts
     * of the most recently bound row.
     */
    private int online, offline;

    private OnSiteClickListener onSiteClickListener;

    public SiteListAdapter(Context context, List<SiteItem> sites, OnSiteClickListener onSiteClickListener) {
        this.context = context;
        this.onSiteClickListener = onSiteClickListener;
        this.sites = sites;
    }

    @Override
    public SiteListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_site_list, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final SiteListAdapter.ItemHolder holder, final int position) {

        // Hidden first so a recycled row that showed the info icon for a mixed site does not keep
        // it; only the mixed case below makes it visible again.
        holder.ivInfo.setVisibility(View.GONE);
        holder.tvSiteName.setText(sites.get(position).getSiteName());
        holder.tvCity.setText(sites.get(position).getCity());
        holder.tvOwnerName.setText(sites.get(position).getOwnerName());
        // Reset on each bind because the fields outlive the call; without this, counts would pile
        // up across rows.
        online = 0;
        offline = 0;
        // A null gateway list leaves both counts at zero, which falls through to the no-status
        // branch.
        if (sites.get(position).getGateways() != null) {
            int size = sites.get(position).getGateways().size();

            for (int i = 0; i < size; i++) {
                if (sites.get(position).getGateways().get(i).active)
                    online++;
                else
                    offline++;
            }

        }

        // Example: gateways that are active, active and inactive give online 2 and offline 1, so
        // the orange square and info icon show. If all are active the online square shows, and if
        // all are inactive the offline square shows.
        if (online > 0 && offline > 0) {
            holder.ivStatus.setImageResource(R.drawable.square_orange);
            holder.ivInfo.setVisibility(View.VISIBLE);
        } else if (online > 0 && offline == 0) {
            holder.ivStatus.setImageResource(R.drawable.square_online);
            holder.ivInfo.setVisibility(View.GONE);
        } else if (online == 0 && offline > 0) {
            holder.ivStatus.setImageResource(R.drawable.square_offline);
            holder.ivInfo.setVisibility(View.GONE);
        } else {
            // no gateways: no status, not the one of the site this row showed before
            holder.ivStatus.setImageDrawable(null);
        }

        // Total gateway count for the tooltip, or 0 when the list is null. Together with the
        // online and offline copies it fills the three format arguments of
        // strOnlineOfflineGateway, in that order.
        int size = sites.get(position).getGateways() != null ? sites.get(position).getGateways().size() : 0;
        // the tooltip shows the counts of this row, not of the last bound one
        int onlineCount = online;
        int offlineCount = offline;
        // Each bind replaces the previous click listener. The tooltip is built anew on every tap,
        // anchored to the info icon and placed at its end side.
        holder.ivInfo.setOnClickListener(view -> new SimpleTooltip.Builder(context)
                .anchorView(holder.ivInfo)
                .text(String.format(context.getString(R.string.strOnlineOfflineGateway), size, onlineCount, offlineCount))
                .gravity(Gravity.END)
                .animated(true)
                .transparentOverlay(false)
                .build()
                .show());

        // Installation types 2 and 4 share the hybrid icon; type 1 and any unlisted value show the
        // rooftop icon.
        switch (sites.get(position).getSiteInstallationType()) {
            case 1:
                holder.ivType.setImageDrawable(context.getDrawable(R.drawable.icon_rooftop_2));
                break;
            case 2:
                holder.ivType.setImageDrawable(context.getDrawable(R.drawable.icon_hybrid_energy));
                break;
            case 3:
                holder.ivType.setImageDrawable(context.getDrawable(R.drawable.icon_windmill_energy));
                break;
            case 4:
                holder.ivType.setImageDrawable(context.getDrawable(R.drawable.icon_hybrid_energy));
                break;
            default:
                holder.ivType.setImageDrawable(context.getDrawable(R.drawable.icon_rooftop_2));
                break;
        }

        // The tapped item is looked up by the position passed to this bind. With a null listener,
        // taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSiteClickListener != null) {
                    onSiteClickListener.onSiteItemSelected(sites.get(position));
                }
            }
        });
    }


    /**
     * Replaces the backing list with a new ArrayList holding the given items, so later changes to
     * siteList do not reach the adapter, then redraws all rows. A null siteList throws from
     * addAll.
     */
    public void setSiteData(List<SiteItem> siteList) {
        sites = new ArrayList<>();
        sites.addAll(siteList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    /**
     * Finds the six row views once per inflated item_site_list layout so each bind can reuse them
     * without looking them up again.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        private TextView tvSiteName, tvCity, tvOwnerName;
        private ImageView ivStatus, ivType, ivInfo;

        public ItemHolder(View itemView) {
            super(itemView);

            ivStatus = itemView.findViewById(R.id.ivStatus);
            ivInfo = itemView.findViewById(R.id.ivInfo);
            ivType = itemView.findViewById(R.id.ivType);
            tvSiteName = itemView.findViewById(R.id.tvSiteName);
            tvOwnerName = itemView.findViewById(R.id.tvOwnerName);
            tvCity = itemView.findViewById(R.id.tvCity);
        }
    }

    /**
     * Callback for row taps, receiving the SiteItem of the tapped row.
     */
    public interface OnSiteClickListener {
        void onSiteItemSelected(SiteItem siteItem);
    }
}
