/*
 * Shows a list of LeadDetails as RecyclerView rows, one row per list element, filling in the site,
 * date, address, branch and status text for each position. The constructor keeps the caller's list
 * by reference, so changes to that list appear once the adapter is notified. When a lead has a
 * photo, its row loads an image through Glide, and tapping that image asks the LeadListingScreen
 * to preview a second image of the same lead. The status abbreviation picks the colour of the
 * row's strip, and whether the position is odd or even picks the row background.
 */
package com.alvivex.leads.adapter.leads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvivex.leads.R;
import com.alvivex.leads.common.Configs;
import com.alvivex.leads.json.leads.LeadDetails;
import com.alvivex.leads.screen.leads.LeadListingScreen;
import com.alvivex.leads.utility.ScreenUtility;

import java.util.ArrayList;
import java.util.List;

public class LeadListingAdapter extends RecyclerView.Adapter<LeadListingAdapter.RecyclerViewHolder> {
    private final String TAG = "MainActivityAdapter";
    LayoutInflater inflater;
    private List<LeadDetails> Collection = new ArrayList<>();
    private final Context context;

    LeadListingScreen objActivity;

    /**
     * The screen serves both as the Context for inflation, colours and Glide, and as the target of
     * ShowPreview when an image is tapped.
     */
    public LeadListingAdapter(LeadListingScreen ctx, List<LeadDetails> theCollection) {
        context = ctx;
        Collection = theCollection;
        objActivity = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lead_listing_child_layout, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        LeadDetails leadDetails = Collection.get(position);

        ScreenUtility.Log("Lead Code for " + position, leadDetails.LeadCode);

        holder.txtSiteName.setText(leadDetails.SiteName);

        holder.txtLeadDate.setText(leadDetails.LeadDate);

        holder.txtLeadAddress.setText(leadDetails.Address);

        // Branch name and branch head text are joined by " / " into one line.
        holder.txtLeadBranch.setText(leadDetails.BranchName + " / " + leadDetails.BranchHeadWithMobileNo);

        holder.txtLeadStatus.setText(leadDetails.LeadStatusText);

        if (leadDetails.HasPhoto) {
            // IMAGE_DOWNLOAD_URL_LEAD ends with "ImgType=", so appending "T&LeadCode=" and the
            // code gives ImgType=T for the row image; the preview on tap uses F instead.
            Glide.with(context).load(Configs.IMAGE_DOWNLOAD_URL_LEAD + "T&LeadCode=" + leadDetails.LeadCode).fitCenter().into(holder.imgLeadListing);
        } else {
            // Holders are recycled, so the previous row's pending load is cleared and the
            // placeholder set here. Otherwise a row without a photo could show another row's image.
            Glide.with(context).clear(holder.imgLeadListing);
            holder.imgLeadListing.setImageResource(R.drawable.no_image);
        }
        // The row's item is stored on the view under the view's own id and read back at click
        // time. A click on a recycled holder therefore acts on the lead last bound to it, not on a
        // captured position.
        holder.imgLeadListing.setTag(R.id.imgLeadListing, leadDetails);
        holder.imgLeadListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeadDetails details = (LeadDetails) view.getTag(R.id.imgLeadListing);
                // Rows without a photo ignore taps, since they show only the placeholder.
                if (details.HasPhoto) {
                    objActivity.ShowPreview(Configs.IMAGE_DOWNLOAD_URL_LEAD + "F&LeadCode=" + details.LeadCode, details.LeadCode);
                }

            }
        });

        // Abbreviations are compared ignoring case; P, SP, QP and AP each have their own colour,
        // and any other value falls through to lead_Reject.
        if (leadDetails.StatusAbv.equalsIgnoreCase("P")) {
            holder.txtLeadColour.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.lead_Pending));
        } else if (leadDetails.StatusAbv.equalsIgnoreCase("SP")) {
            holder.txtLeadColour.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.lead_ShortList));
        } else if (leadDetails.StatusAbv.equalsIgnoreCase("QP")) {
            holder.txtLeadColour.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.lead_Qualified));
        } else if (leadDetails.StatusAbv.equalsIgnoreCase("AP")) {
            holder.txtLeadColour.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.lead_Approve));
        } else {
            holder.txtLeadColour.setBackgroundColor(ContextCompat.getColor(objActivity, R.color.lead_Reject));
        }

        // Odd positions get listview_baserow and even ones listview_altrow, e.g. 0 alt, 1 base, 2
        // alt. Both branches set a drawable, so a recycled holder never keeps the previous row's
        // background.
        if (position % 2 == 1) {
            holder.llrecycler.setBackground(ContextCompat.getDrawable(objActivity, R.drawable.listview_baserow));
        } else {
            holder.llrecycler.setBackground(ContextCompat.getDrawable(objActivity, R.drawable.listview_altrow));
        }
    }

    @Override
    public int getItemCount() {
        return Collection.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding doesn't repeat findViewById
     * for every position.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final String TAG = "RecyclerViewHolder";
        private TextView txtSiteName;
        private TextView txtLeadDate;
        private TextView txtLeadAddress;
        private TextView txtLeadBranch;
        private TextView txtLeadColour;
        private TextView txtLeadStatus;
        private ImageView imgLeadListing;
        private RelativeLayout llrecycler;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);

            imgLeadListing = itemView.findViewById(R.id.imgLeadListing);
            txtSiteName = itemView.findViewById(R.id.txtSiteName);
            txtLeadDate = itemView.findViewById(R.id.txtLeadDate);
            txtLeadAddress = itemView.findViewById(R.id.txtLeadAddress);
            txtLeadBranch = itemView.findViewById(R.id.txtLeadBranch);
            txtLeadColour = itemView.findViewById(R.id.txtLeadColour);
            txtLeadStatus = itemView.findViewById(R.id.txtLeadStatus);
            llrecycler = itemView.findViewById(R.id.llrecycler);
        }
    }
}
