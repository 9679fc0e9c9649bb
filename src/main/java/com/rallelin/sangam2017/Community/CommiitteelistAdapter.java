/*
 * Binds MemberListItem rows to a RecyclerView, loading each member's photo through the shared
 * ImageLoader. The photo needs ImageLoader to have been set up first, which ConferenceApplication
 * does at start. The holder's click handler reads the adapter's context and members list directly,
 * so a tap both notifies the OnRecyclerClick owner and starts CommityMemberDetailActivity with
 * that member's data.
 */
package com.rallelin.sangam2017.Community;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.Util.OnRecyclerClick;
import com.rallelin.sangam2017.model.MemberListItem;

import java.util.ArrayList;

/**
 * Committee member rows; a tap reports the position and opens the member's details.
 */
public class CommiitteelistAdapter extends RecyclerView.Adapter<CommiitteelistAdapter.ViewHolder> {

    private Context context;
    private ArrayList<MemberListItem> members;
    private OnRecyclerClick onRecyclerClick;
    private DisplayImageOptions displayOptions;

    public CommiitteelistAdapter(Context context, ArrayList<MemberListItem> members, OnRecyclerClick onRecyclerClick) {
        this.context = context;
        this.members = members;
        this.onRecyclerClick = onRecyclerClick;
        // One options object is shared by every row: the user icon shows while loading, results
        // are cached in memory and on disk, and corners are rounded by
        // AppConstant.IMAGE_CORNER_RADIUS.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(AppConstant.IMAGE_CORNER_RADIUS)).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.committee_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MemberListItem member = members.get(position);
        holder.nameText.setText(member.getName());
        holder.designationText.setText(member.getDesignation());
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(member.getImage()) ? "drawable://" + R.drawable.icon_user
                : "http://api.conference.example:1344" + member.getImage(), holder.memberImage, displayOptions);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Declared as an inner, non-static class so that onClick can reach the adapter's context and
     * members list.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText, designationText;
        ImageView memberImage;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txtMemberName);
            designationText = (TextView) itemView.findViewById(R.id.txtMemberDesignation);
            memberImage = (ImageView) itemView.findViewById(R.id.imgCommitteeMember);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it reflects the current list rather than the
            // position the row was bound at.
            int position = getAdapterPosition();
            // The owner is notified first, always with type 0, and only then is the detail screen
            // started.
            onRecyclerClick.onItemClick(position, 0);
            Intent intent = new Intent(context, CommityMemberDetailActivity.class);
            // The member's data goes in under the key held in the string resource R.string.object,
            // which the detail activity must read with the same key.
            intent.putExtra(context.getString(R.string.object), members.get(position).getData());
            context.startActivity(intent);
        }
    }
}
