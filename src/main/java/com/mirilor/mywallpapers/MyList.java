/*
 * Lists the user's own wallpapers and handles every button on the screen through one onClick.
 * onCreate loads the list through ThemeStorage and binds it to MyListAdapter, whose rows tag their
 * buttons with their item, so onClick knows which wallpaper to set, export or delete. Export runs
 * LayerSaveTask, which reports back through onResult; when the storage permission is missing, the
 * item waits in pendingExport until onRequestPermissionsResult. The floating buttons open the
 * other screens and finish this one.
 */
package com.mirilor.mywallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirilor.mywallpapers.cropper.CropperMainActivity;
import com.mirilor.objects.MyListObject;
import com.mirilor.objects.MyThemesList;
import com.mirilor.parallaxlw.ParallaxWallpaper;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;
import com.mirilor.wallpaper.SettingsActivity;
import com.mirilor.wallpaper.SoundsList;
import com.mirilor.wallpaper.ThemesList3DMOBI;

import java.util.ArrayList;

/**
 * The user's own wallpapers from wpmlst.mlst. Each row shows the thumbnail, name and description,
 * and sets the wallpaper live, exports its layers or deletes it. The add button starts a new one in
 * the cropper (MODE 1), whose last step saves it and returns here.
 */
public class MyList extends AppCompatActivity implements View.OnClickListener, LayerSaveTask.ResultCallback {

    CoordinatorLayout coordinator;
    RecyclerView listView;
    /**
     * Loaded once in onCreate; deleteWallpaper edits it and saves it back.
     */
    MyThemesList themes;
    /**
     * The wallpaper whose export waits for the storage permission (request code 1974).
     */
    MyListObject pendingExport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.my_wallpapers);
        coordinator = findViewById(R.id.cont);
        FloatingActionButton myFa = findViewById(R.id.my_fa);
        myFa.setSize(FloatingActionButton.SIZE_NORMAL);
        findViewById(R.id.themes_fa).setOnClickListener(this);
        findViewById(R.id.sounds_fa).setOnClickListener(this);
        findViewById(R.id.settings_fa).setOnClickListener(this);
        findViewById(R.id.my_new).setOnClickListener(this);

        themes = ThemeStorage.loadMyThemesList(getApplicationContext());
        // A missing list becomes an empty one, so the adapter can count and index it.
        if (themes.myThemes == null) themes.myThemes = new ArrayList<>();
        listView = findViewById(R.id.my_ls);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new MyListAdapter());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_new) {
            // NextStepListener makes a fresh render object for the new wallpaper.
            ThemeState.currentObject = null;
            Intent intent = new Intent(this, CropperMainActivity.class);
            intent.putExtra("MODE", 1);
            startActivity(intent);
            // Finished here, so a later visit starts a new MyList whose onCreate reads the list
            // again.
            finish();
        } else if (id == R.id.themes_fa || id == R.id.sounds_fa || id == R.id.settings_fa) {
            // One intent serves the three floating buttons: themes, sounds, or otherwise settings.
            startActivity(new Intent(this, id == R.id.themes_fa ? ThemesList3DMOBI.class
                    : id == R.id.sounds_fa ? SoundsList.class : SettingsActivity.class));
            finish();
        } else if (id == R.id.my_set) {
            // The row buttons carry their MyListObject as a tag, set in onBindViewHolder.
            setWallpaper((MyListObject) v.getTag());
        } else if (id == R.id.my_export) {
            exportLayers((MyListObject) v.getTag());
        } else if (id == R.id.my_delete) {
            askDelete((MyListObject) v.getTag());
        }
    }

    /**
     * ThemeLoadTask reads the render object from the item's .rnm file, so none is passed here.
     */
    final void setWallpaper(MyListObject item) {
        // The settings are saved and the change is broadcast before the system picker is
        // requested, so the choice is kept even when the picker cannot open.
        ThemeState.settings.setActiveTheme(item, null, this);
        ThemeStorage.saveSettings(getApplicationContext(), ThemeState.settings);
        sendBroadcast(new Intent("com.mirilor.wallpaper.change.theme"));
        try {
            // Asks the system live wallpaper picker to offer this app's ParallaxWallpaper service.
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, ParallaxWallpaper.class));
            startActivity(intent);
        } catch (Exception e) {
            MessageBar.show(this, coordinator, getString(R.string.lwp_changer_error), MessageBar.MessageType.ERROR);
        }
    }

    final void askDelete(final MyListObject item) {
        // The themeName placeholder in the message is replaced by the wallpaper's name.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.delete_lwp).replace("themeName", item.themeName))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteWallpaper(item);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * deleteTheme takes the name without ".rnm" and removes the .rnm file with its three layers.
     */
    final void deleteWallpaper(MyListObject item) {
        // For example, "sky.rnm" becomes "sky".
        ThemeStorage.deleteTheme(getApplicationContext(), item.filename.replace(".rnm", ""));
        // The index is taken before removal, so notifyItemRemoved gets the row's old position.
        int index = themes.myThemes.indexOf(item);
        themes.myThemes.remove(index);
        // Saved at once, so the stored list matches the files that are left.
        ThemeStorage.saveMyThemesList(getApplicationContext(), themes);
        listView.getAdapter().notifyItemRemoved(index);
        MessageBar.show(this, coordinator, getString(R.string.theme_deleted).replace("themeName", item.themeName), MessageBar.MessageType.INFO);
    }

    /**
     * The PNGs go to the external storage root, which needs the write permission first.
     */
    final void exportLayers(MyListObject item) {
        // Checked on every call; after a grant, onRequestPermissionsResult calls back in here and
        // passes this check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingExport = item;
            // 1974 ties the answer to this request in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1974);
            return;
        }
        // Works from the item's file name; the result comes back to this activity through
        // onResult.
        new LayerSaveTask(getApplicationContext(), this, this).execute(item.filename);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1974 && pendingExport != null) {
            MyListObject item = pendingExport;
            // Cleared first, so a later answer with nothing pending is ignored.
            pendingExport = null;
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                exportLayers(item);
            else
                MessageBar.show(this, coordinator, getString(R.string.permissions_error), MessageBar.MessageType.ERROR);
        }
    }

    /**
     * Row 0 is the storage check; rows 1, 3 and 5 give each layer's load status and rows 2, 4 and 6
     * its {status, path}. The first failure is shown, else the three saved paths.
     */
    @Override
    public void onResult(String[][] result) {
        // Any value in row 0 other than "ok" is shown as the error as it stands.
        String error = "ok".equals(result[0][0]) ? null : result[0][0];
        StringBuilder paths = new StringBuilder(getString(R.string.my_exported));
        // The loop stops at the first error. Example: rows 1 to 5 are ok and row 6 is {fail,
        // path}; the back and middle paths are appended, then the error becomes the export error
        // text plus that path, and only the error is shown.
        for (int i = 1; error == null && i < 7; i += 2) {
            if (!"ok".equals(result[i][0]))
                error = result[i][0];
            else if (!"ok".equals(result[i + 1][0]))
                error = getString(R.string.my_export_error) + " " + result[i + 1][1];
            else
                paths.append('\n').append(result[i + 1][1]);
        }
        MessageBar.show(this, coordinator, error == null ? paths.toString() : error,
                error == null ? MessageBar.MessageType.INFO : MessageBar.MessageType.ERROR);
    }

    /**
     * Looks up the row's views once per inflated row.
     */
    static final class RowHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final TextView about;
        final View set;
        final View export;
        final View delete;

        RowHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.my_thumb);
            name = itemView.findViewById(R.id.my_name);
            about = itemView.findViewById(R.id.my_about);
            set = itemView.findViewById(R.id.my_set);
            export = itemView.findViewById(R.id.my_export);
            delete = itemView.findViewById(R.id.my_delete);
        }
    }

    /**
     * Rows of themes.myThemes. The row buttons carry their item as tag and report to MyList.
     */
    final class MyListAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RowHolder holder = new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_list_item, parent, false));
            // The listeners are set once per holder; only the tags change when a row is rebound.
            holder.set.setOnClickListener(MyList.this);
            holder.export.setOnClickListener(MyList.this);
            holder.delete.setOnClickListener(MyList.this);
            return holder;
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            MyListObject item = themes.myThemes.get(position);
            holder.name.setText(item.themeName);
            holder.about.setText(item.themeInfo);
            // b64Preview is the PNG thumbnail the capture made; it is null when none was made.
            byte[] png = item.b64Preview == null ? new byte[0] : Base64.decode(item.b64Preview, Base64.NO_WRAP);
            // An empty array decodes to null, which clears any image a recycled row still shows.
            holder.thumb.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
            // The tags are reset on every bind, because a recycled holder may have shown another
            // item.
            holder.set.setTag(item);
            holder.export.setTag(item);
            holder.delete.setTag(item);
        }

        @Override
        public int getItemCount() {
            return themes.myThemes.size();
        }
    }
}
