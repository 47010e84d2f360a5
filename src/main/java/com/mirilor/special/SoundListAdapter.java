/*
 * Shows sounds in a RecyclerView. Each row gets a colour from a rotating palette, a play or stop
 * preview icon, a new badge for recent uploads, a set button and a remove-or-download button. The
 * tags placed on each row's views are read by one shared SoundClickListener, which forwards the
 * click to the static SoundActionListener. The sound list and the context are held only weakly, so
 * the caller must keep them alive while the adapter is in use.
 */
package com.mirilor.special;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.ThemeStorage;
import com.mirilor.objects.SoundInfo;
import com.mirilor.parallaxlw.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SoundListAdapter extends RecyclerView.Adapter<SoundListAdapter.SoundViewHolder> {


    /**
     * Invoked by SoundClickListener, and index is the adapter position recorded when the row was
     * bound.
     */
    public interface SoundActionListener {

        void onSetSound(SoundInfo sound, int index);

        void onRemoveSound(SoundInfo item, int index);

        void onPlaySound(SoundInfo item, int index);
    }

    public static class SoundViewHolder extends RecyclerView.ViewHolder {

        /**
         * Becomes true at the end of the first bind and stays true.
         */
        boolean bound = false;

        View rootView;

        TextView titleView;

        TextView descriptionView;

        TextView costView;

        ImageButton actionButton;

        TextView newBadge;

        ImageButton setButton;

        ImageView previewImage;

        final CardView cardView;

        TextView previewText;

        TextView creditsView;


        public SoundViewHolder(View view) {
            super(view);
            rootView = view;
            cardView = rootView.findViewById(R.id.card_view);
            titleView = itemView.findViewById(R.id.theme_title);
            setButton = itemView.findViewById(R.id.set_btn);
            creditsView = itemView.findViewById(R.id.credits);
            previewImage = itemView.findViewById(R.id.theme_pw);
            actionButton = itemView.findViewById(R.id.action);
            newBadge = itemView.findViewById(R.id.new_iv);
            descriptionView = itemView.findViewById(R.id.duration);
            costView = itemView.findViewById(R.id.tokenCost);
            previewText = itemView.findViewById(R.id.preview_tv);

        }
    }


    /**
     * Held weakly, yet every bind dereferences it, so the context must outlive the adapter's use.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Static and shared by all adapter instances; setSoundActionListener sets it and
     * SoundClickListener reads it.
     */
    public static SoundActionListener listener;

    /**
     * Weak reference read by both getItemCount and onBindViewHolder, so the caller must keep a
     * strong reference to the list.
     */
    private WeakReference<List<SoundInfo>> soundsRef;

    private final int layoutRes;

    /**
     * Thirty days in milliseconds: 30 × 86,400,000 = 2,592,000,000. The l suffix makes the
     * arithmetic long, because this exceeds int's maximum of 2,147,483,647.
     */
    private long newThemeWindowMillis = 30 * (24 * 60 * 60 * 1000l);

    /**
     * Reference time for the new badge, fixed at construction rather than at each bind.
     */
    private final long createdAt;

    private int[] rowColors = new int[]{R.color.row0, R.color.row1, R.color.row2, R.color.row3, R.color.row4, R.color.row5};
    /**
     * Advanced on every bind, so a row's colour follows bind order, not its position.
     */
    private int rowIndex = 0;

    public SoundListAdapter(Context context, int layoutResource, List<SoundInfo> sounds) {
        this.soundsRef = new WeakReference<>(sounds);
        layoutRes = layoutResource;
        contextRef = new WeakReference<>(context);
        createdAt = System.currentTimeMillis();
    }

    public void setSounds(List<SoundInfo> sounds) {
        this.soundsRef = new WeakReference<>(sounds);
    }

    private View.OnClickListener clickListener = new SoundClickListener(this);

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {

        // Example: starting at 0, the first bind moves to 1 and uses row1; after row5 (index 5)
        // the next bind wraps to row0.
        if (rowIndex + 1 >= rowColors.length) {
            rowIndex = 0;
        } else {
            rowIndex++;
        }
        SoundInfo sound = soundsRef.get().get(position);
        holder.cardView.setCardBackgroundColor(contextRef.get().getResources().getColor(rowColors[rowIndex]));
        // The preview text and the cost are hidden on every bind.
        holder.previewText.setVisibility(View.INVISIBLE);
        holder.costView.setVisibility(View.INVISIBLE);
        if (sound.isPlaying()) {
            holder.previewImage.setImageDrawable(contextRef.get().getDrawable(R.drawable.ic_stop_black_24dp));
        } else {
            holder.previewImage.setImageDrawable(contextRef.get().getDrawable(R.drawable.ic_play_circle_filled_72dp));
        }

        // Status is re-read from storage on each bind and written back into the sound, where
        // SoundClickListener reads it.
        sound.status = ThemeStorage.getSoundStatus(contextRef.get(), sound.file_name);
        // Installed sounds show the delete icon and all others the download icon.
        holder.actionButton.setImageDrawable(contextRef.get().getResources().getDrawable(
                sound.status == SoundInfo.Status.INSTALLED ? R.drawable.ic_delete_72dp : R.drawable.ic_file_download_24dp
        ));
        holder.actionButton.setOnClickListener(clickListener);
        // ACTiON instead of VIEW is what tells SoundClickListener this is the action button.
        holder.actionButton.setTag(R.id.ACTiON, sound);
        holder.actionButton.setTag(R.id.IDX, position);

        holder.creditsView.setText("By " + sound.credits);
        // Example: a sound uploaded 10 days before createdAt gives 864,000,000, which is below the
        // window, so the badge shows. An upload time after createdAt gives a negative difference
        // and also shows it.
        if (createdAt - sound.uploaded < newThemeWindowMillis) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.INVISIBLE);
        }

        holder.titleView.setText(sound.theme_name);
        holder.setButton.setTag(R.id.VIEW, sound);
        holder.setButton.setTag(R.id.IDX, position);
        // The set button has no PLAY tag, so its clicks reach onSetSound.
        holder.setButton.setTag(R.id.SET_SOUND, true);
        holder.setButton.setOnClickListener(clickListener);
        holder.descriptionView.setText(sound.description);
        holder.descriptionView.setTag(R.id.VIEW, sound);
        holder.descriptionView.setTag(R.id.IDX, position);
        // The PLAY flag on both the description and the preview image makes either one start
        // playback.
        holder.descriptionView.setTag(R.id.PLAY, true);
        holder.descriptionView.setOnClickListener(clickListener);
        holder.previewImage.setTag(R.id.VIEW, sound);
        holder.previewImage.setTag(R.id.IDX, position);
        holder.previewImage.setTag(R.id.PLAY, true);
        holder.previewImage.setOnClickListener(clickListener);
        holder.bound = true;
    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(layoutRes, viewGroup, false);
        return new SoundViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Dereferences the weakly held list on every call.
        return soundsRef.get().size();
    }

    public static void setSoundActionListener(SoundActionListener listener) {
        SoundListAdapter.listener = listener;
    }

}
