/*
 * Shows themes in a RecyclerView. Each row has a 3D preview, like and install counts, a new badge
 * and an action button. Preview data comes from a 16-entry LRU cache, keyed by themeFile for
 * pre-installed themes and by idx for the others. On a miss, bind serializes an ItemReq to JSON
 * and starts a PreviewDownloadTask, whose ThemePreviewCallback fills the cache and the view.
 * Clicks on title, preview and action button go through one ThemeClickListener to the static
 * ThemeActionListener. Likes go through a ThemeLikeClickListener created on each bind. Recycling
 * cancels a row's tasks and clears its preview.
 */
package com.mirilor.special;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import sensors.orientation.OrientationProvider;
import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.google.gson.Gson;
import com.mirilor.objects.ItemReq;
import com.mirilor.objects.LikesAndInstalls;
import com.mirilor.objects.PreviewData;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.parallaxlw.R;
import com.mirilor.wallpaper.PreviewDownloadTask;
import com.mirilor.wallpaper.ThemePreviewTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemesAdapter extends RecyclerView.Adapter<ThemesAdapter.ThemeViewHolder> {

    /**
     * ThemePreviewCallback also puts entries into this cache and trims it.
     */
    final androidx.collection.LruCache<Integer, PreviewData> previewCache;
    final private int cacheSize = 16;
    final WeakReference<Context> contextRef;
    /**
     * Passed to showPreview as it stands, and null until setOrientationProvider is called.
     */
    OrientationProvider orientationProvider;
    /**
     * Maps a theme idx to its counts. When it is null, rows start at zero. ThemeLikeClickListener
     * writes changed counts back into it.
     */
    HashMap<Integer, LikesAndInstalls> likesMap;
    private String category = null;
    private String serverUrl = null;
    /**
     * Held strongly, unlike the context and the activity.
     */
    private List<ThemesListObject> themes;
    private final int layoutRes;
    final WeakReference<Activity> activityRef;
    /**
     * Reference time for the new badge, fixed at construction.
     */
    private final long createdAt;

    public ThemesAdapter(Context context, int layoutResource, List<ThemesListObject> data,
                         Activity activity, String category, String serverUrl) {
        this.category = category;
        this.serverUrl = serverUrl;
        this.themes = data;
        layoutRes = layoutResource;
        contextRef = new WeakReference<>(context);
        activityRef = new WeakReference<>(activity);
        createdAt = System.currentTimeMillis();
        previewCache = new androidx.collection.LruCache<>(cacheSize);
    }

    public List<ThemesListObject> getThemes() {
        return themes;
    }

    public void setOrientationProvider(OrientationProvider orientationProvider) {
        this.orientationProvider = orientationProvider;
    }

    public void setLikesMap(HashMap<Integer, LikesAndInstalls> likesMap) {
        this.likesMap = likesMap;
    }

    @Override
    public void onViewRecycled(ThemeViewHolder holder) {
        // Both tasks are cancelled with false and the preview is cleared, so a recycled holder
        // keeps neither work nor an image from its previous theme.
        super.onViewRecycled(holder);
        if (holder.pendingTask != null) {
            holder.pendingTask.cancel(false);
        }
        if (holder.loadTask != null) {
            holder.loadTask.cancel(false);
        }
        if (holder.preview3D != null) {
            holder.preview3D.clear();
        }
    }

    public void setThemes(List<ThemesListObject> themes) {
        this.themes = themes;
    }

    /**
     * Binds every row again from the current list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Drops the row at position from the list. The rows after it are rebound, because their
     * views carry their position in the IDX tag.
     */
    public void removeAt(int position) {
        themes.remove(position);
        notifyItemRemoved(position);
        // Example: removing position 2 from five themes leaves four, so the range covers positions
        // 2 and 3.
        notifyItemRangeChanged(position, themes.size() - position);
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void onViewAttachedToWindow(ThemeViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates with the weakly held context, which must still be alive.
        View view = LayoutInflater.from(contextRef.get())
                .inflate(layoutRes, viewGroup, false);
        return new ThemeViewHolder(view);
    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Static and shared by all instances; setListener sets it and ThemeClickListener reads it.
     */
    static ThemeActionListener listener;

    /**
     * One instance serves every row, and the view tags tell the rows apart.
     */
    private View.OnClickListener clickListener = new ThemeClickListener(this);

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
        final ThemesListObject theme = themes.get(position);
        // Records which theme the holder currently shows.
        holder.theme = theme;

        // A counts object taken from the map is shared with it, so like clicks update that map
        // entry in place.
        if (likesMap != null && likesMap.get(theme.idx) != null) {
            holder.counts = likesMap.get(theme.idx);
        } else {
            holder.counts = new LikesAndInstalls(0, 0);//init with default values
        }
        holder.likeCheck.setVisibility(View.VISIBLE);
        holder.likeCheck.setText(" " + holder.counts.likes);
        holder.downloadedBadge.setVisibility(View.VISIBLE);
        holder.downloadedBadge.setText(" " + holder.counts.installs);
        // Checked before the new click listener is attached, and setChecked does not fire an
        // OnClickListener, so binding never uploads a like.
        holder.likeCheck.setChecked(ThemeState.settings.doIlikeThis(theme.idx));
        // Created on every bind because it captures this holder and this theme.
        holder.likeCheck.setOnClickListener(new ThemeLikeClickListener(this, holder, theme));
        // Same 30-day window as the sound list: 30 × 86,400,000 = 2,592,000,000 ms.
        if (createdAt - theme.uploaded < (30 * (24 * 60 * 60 * 1000l))) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.INVISIBLE);
        }
        // Example: a pre-installed theme whose themeFile holds the Integer 7 uses key 7; any other
        // theme uses its idx.
        int cacheKey = theme.isPreInstalled ? (int) theme.themeFile : theme.idx;
        PreviewData data = previewCache.get(cacheKey);
        if (data != null) {
            android.util.Log.e("onBindViewHolder- get", "LRU SIze: " + previewCache.size()
                    + "From LRU:" + position);
            // On a cache hit the status is refreshed here; on a miss ThemePreviewCallback does it.
            if (!theme.isPreInstalled) {
                theme.status = ThemeStorage.getThemeStatus(contextRef.get(), (String) theme.themeFile);
                holder.actionButton.setImageDrawable(contextRef.get().getResources().getDrawable(
                        theme.status == ThemesListObject.Status.INSTALLED ? R.drawable.ic_delete_72dp : R.drawable.ic_file_download_24dp
                ));
            }
            holder.preview3D.showPreview(theme, previewCache.get(cacheKey), orientationProvider);
        } else {
            // The request carries ThemeState.fileNames, the same key as the cache lookup, and
            // themeFile.
            ItemReq itemReq = new ItemReq(ThemeState.fileNames,
                    theme.isPreInstalled ? (int) theme.themeFile : theme.idx, theme.themeFile);
            Gson jsonSerializer = new Gson();
            JSONObject object = null;
            try {
                object = new JSONObject(jsonSerializer.toJson(itemReq));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored on the holder so that onViewRecycled can cancel it.
            holder.loadTask = new PreviewDownloadTask(contextRef.get(), theme, serverUrl,
                    new ThemePreviewCallback(this, holder, theme), holder.preview3D);
            holder.loadTask.execute(object.toString());
        }

        holder.titleView.setText(theme.themeName);
        holder.titleView.setTag(R.id.VIEW, theme);
        holder.titleView.setTag(R.id.IDX, position);
        holder.titleView.setOnClickListener(clickListener);
        holder.preview3D.setTag(R.id.VIEW, theme);
        holder.preview3D.setTag(R.id.IDX, position);
        holder.preview3D.setOnClickListener(clickListener);
        // Pre-installed themes have no download or remove action, so only other themes wire up the
        // action button; a pre-installed one drops the listener an earlier theme left on it.
        if (!theme.isPreInstalled) {
            holder.actionButton.setOnClickListener(clickListener);
            holder.actionButton.setTag(R.id.ACTiON, theme);
            holder.actionButton.setTag(R.id.IDX, position);
        } else {
            holder.actionButton.setOnClickListener(null);
        }
        // Becomes true after the first bind and stays true.
        holder.bound = true;
    }


    @Override
    public void onViewDetachedFromWindow(ThemeViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.pendingTask != null) {
            // Detaching only flags the pending preview task; the download task is cancelled in
            // onViewRecycled.
            holder.pendingTask.setCancelled(true);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * index is the adapter position recorded in the IDX tag when the row was bound.
     */
    public interface ThemeActionListener {
        void onPreview(ThemesListObject item);

        void onDownload(ThemesListObject item, int index);

        void onRemove(ThemesListObject item, int index);
    }

    public static void setListener(ThemeActionListener listener) {
        ThemesAdapter.listener = listener;
    }

    /**
     * An inner class, so the constructor can pass ThemesAdapter.this to ShareClickListener.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ThemePreviewTask pendingTask;
        PreviewDownloadTask loadTask;
        final TextView titleView;
        final View3D preview3D;
        /**
         * Replaced on every bind, either from likesMap or with a new zero pair.
         */
        LikesAndInstalls counts;
        final TextView shareButton;
        boolean bound = false;
        final ImageButton actionButton;
        final CheckBox likeCheck;
        final ProgressBar progressBar;
        ThemesListObject theme;
        final ImageView newBadge;
        final TextView downloadedBadge;

        public ThemeViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = itemView.findViewById(R.id.theme_title);
            newBadge = itemView.findViewById(R.id.new_iv);
            preview3D = itemView.findViewById(R.id.theme_pw);
            actionButton = itemView.findViewById(R.id.action);
            shareButton = itemView.findViewById(R.id.share_iv);
            likeCheck = itemView.findViewById(R.id.like_chk);
            downloadedBadge = itemView.findViewById(R.id.downloaded);
            progressBar = itemView.findViewById(R.id.progress_3d);
            // The share button is made visible and gets its listener once per holder, not on each
            // bind.
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new ShareClickListener(this, ThemesAdapter.this));
        }
    }
}
