/*
 * Shows speakers as cards built from a list of JSON strings, one string per speaker. Each bind
 * parses the string at that position again, fills the name, location and designation, and loads
 * the speaker image through Universal Image Loader with rounded corners. Tapping a card parses
 * that speaker again and opens SpeakerProfile with the JSON text as the "profile" extra. A string
 * that fails to parse leaves the card's text unset and opens the profile without that extra.
 */
package com.rallelin.sangam2017.Speakers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.Util.JSONData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Shared by bindSpeaker and every holder's click handler, so it holds whichever speaker was
     * parsed last.
     */
    private JSONObject selectedSpeaker;
    int margin, smallMargin;
    int layoutResId;
    private ArrayList<String> speakerJsons;
    /**
     * One LayoutParams instance is given to every card, so a margin change affects all of them.
     */
    FrameLayout.LayoutParams itemLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    DisplayImageOptions displayOptions;

    public SpeakerAdapter(ArrayList<String> speakerJsons, Context context,
                          int layoutResId) {
        this.speakerJsons = speakerJsons;
        this.context = context;
        this.layoutResId = layoutResId;
        margin = AppConstant.dpToPx(8, context);
        smallMargin = AppConstant.dpToPx(4, context);

        // Shows the user icon while loading, caches in memory and on disk, and decodes as RGB_565,
        // which uses two bytes per pixel.
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(AppConstant.IMAGE_CORNER_RADIUS))
                .showImageOnLoading(R.drawable.icon_user).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindSpeaker((RecyclerViewHolder) viewHolder, i);
    }

    public RecyclerViewHolder newViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                layoutResId, parent, false);
        return new RecyclerViewHolder(v);
    }

    public void bindSpeaker(RecyclerViewHolder holder, int i) {
        final int position = i;

        // Each branch sets 8 dp on all four sides.
        if (position < 2) {
            itemLayoutParams.setMargins(margin, margin, margin, margin);
        } else if (position < (getItemCount() - 2)) {
            itemLayoutParams.setMargins(margin, margin, margin, margin);
        } else {
            itemLayoutParams.setMargins(margin, margin, margin, margin);
        }

        holder.card.setLayoutParams(itemLayoutParams);

        selectedSpeaker = getSpeaker(position);
        if (selectedSpeaker != null) {
            // If the "image" value is null, the equals call in loadImage throws, and the catch
            // below leaves the image unchanged.
            try {
                holder.nameText.setText(JSONData.getString(selectedSpeaker, "name"));
                holder.addressText.setText(JSONData.getString(selectedSpeaker, "location"));
                holder.specializationText.setText(JSONData.getString(selectedSpeaker, "designation"));
                loadImage(JSONData.getString(selectedSpeaker, "image"), holder.iconImage);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {

        return speakerJsons.size();
    }

    /**
     * Returns null when the string at index is not valid JSON; an index outside the list still
     * throws.
     */
    public JSONObject getSpeaker(int index) {
        JSONObject speaker = null;
        try {
            speaker = new JSONObject(speakerJsons.get(index));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return speaker;
    }

    private void loadImage(String url, ImageView image) {
        if (!url.equals("")) {
            ImageLoader.getInstance().displayImage("http://api.eventapp.example:1344/" + url, image, displayOptions);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_user,
                    image, displayOptions);
        }
    }


    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {


        private CardView card;
        TextView nameText, addressText, specializationText;
        public ImageView iconImage;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.cardSpeakerListRow);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            addressText = (TextView) itemView.findViewById(R.id.txtAddress);
            specializationText = (TextView) itemView.findViewById(R.id.txtSpecialization);
            iconImage = (ImageView) itemView.findViewById(R.id.imageViewSpeakerIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SpeakerProfile.class);
            // Parses again at click time using the holder's current layout position, so the card
            // opens whichever speaker is now in that row.
            selectedSpeaker = getSpeaker(getLayoutPosition());
            if (selectedSpeaker != null) {
                intent.putExtra("profile", selectedSpeaker.toString());
            }
            context.startActivity(intent);
        }
    }


}
