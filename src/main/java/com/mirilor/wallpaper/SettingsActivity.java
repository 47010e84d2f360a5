/*
 * Builds the settings screen. onCreate inflates the layout, points the navigation buttons and the
 * rate, my-images, promo, tutorial and social groups at listener objects, and seeds each spinner,
 * switch and seek bar from ThemeState.settings before attaching its change listener. The listener
 * classes are built with this activity, and the package-visible switch, bar and label fields,
 * along with getFacebookUrl, openYoutubeVideo and updateQualityLabel, are reachable from them
 * inside the package. onDestroy walks the main container and detaches drawables and child views.
 */
package com.mirilor.wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.storage.ThemeState;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirilor.parallaxlw.R;

public class SettingsActivity extends AppCompatActivity {
    Switch energySwitch;
    Switch changerSwitch;
    SeekBar parallaxBar;
    TextView parallaxLabel;
    SeekBar animBar;
    TextView animLabel;
    private Spinner animSpinner;
    private Spinner parallaxSpinner;
    private View promoView;
    private TextView qualityLabel;

    /**
     * Each listener is created once, when the activity is constructed, and shared by several
     * views, so a tap on a section's title, description or image all run the same handler.
     */
    private final View.OnClickListener promoListener = new PromoClickListener(this);

    private final View.OnClickListener soundsListener = new OpenSoundsClickListener(this);
    private final View.OnClickListener themesListener = new SettingsNavClickListener(this);
    private final View.OnClickListener socialListener = new SocialClickListener(this);
    private final View.OnClickListener rateListener = new RateClickListener(this);
    private final View.OnClickListener myListener = new SettingsMyListClickListener(this);

    /**
     * Walks the tree depth-first: every view's background drawable loses its callback, and a
     * ViewGroup's children are visited before removeAllViews, because once they are removed
     * getChildCount is zero and they would be skipped; a null root returns at once.
     */
    private void clearViewTree(View rootView) {
        if (rootView == null)
            return;

        if (rootView.getBackground() != null) {
            rootView.getBackground().setCallback(null);
        }
        if (rootView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                clearViewTree(((ViewGroup) rootView).getChildAt(i));
            }
            ((ViewGroup) rootView).removeAllViews();
            // Only ViewGroups have their background resource cleared; leaf views keep their
            // drawable and just lose its callback.
            rootView.setBackgroundResource(0);
        }
    }

    /**
     * Picks one of three page addresses: if the package com.facebook.katana is not installed,
     * getPackageInfo throws NameNotFoundException and the plain https address is returned;
     * otherwise its versionCode chooses between the facewebmodal form wrapping the https address
     * and the page form.
     */
    final String getFacebookUrl() {
        final String FACEBOOK_URL = "https://www.facebook.com/SampleStudio";
        String facewebUrl = "fb://facewebmodal/f?href=" + FACEBOOK_URL;

        PackageManager packageManager = this.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return facewebUrl;
            } else { //older versions of fb app
                return "fb://page/SampleStudio";
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    /**
     * The app-scheme intent is tried first; only when no activity handles it does
     * ActivityNotFoundException send the same video id to a browser intent.
     */
    final void openYoutubeVideo() {
        Intent ytApp = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:EXRSZgvwcQY"));
        Intent ytBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=EXRSZgvwcQY"));

        try {
            startActivity(ytApp);
        } catch (ActivityNotFoundException e) {
            startActivity(ytBrowser);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        FloatingActionButton settingsFa = findViewById(R.id.settings_fa);
        // Only the settings button's size is changed here; the other three buttons just get
        // navigation listeners.
        settingsFa.setSize(FloatingActionButton.SIZE_NORMAL);
        findViewById(R.id.my_fa).setOnClickListener(myListener);
        findViewById(R.id.themes_fa).setOnClickListener(themesListener);
        findViewById(R.id.sounds_fa).setOnClickListener(soundsListener);
        //RATE US
        TextView title = findViewById(R.id.rate_title);
        TextView subtitle = findViewById(R.id.rate_desc);
        ImageView iv = findViewById(R.id.rate_iv);
        title.setOnClickListener(rateListener);
        subtitle.setOnClickListener(rateListener);
        iv.setOnClickListener(rateListener);
        //LEGAL LINKS
        TextView terms = findViewById(R.id.terms);
        terms.setMovementMethod(LinkMovementMethod.getInstance());

        TextView policy = findViewById(R.id.policy);
        policy.setMovementMethod(LinkMovementMethod.getInstance());
        //MY IMAGES
        iv = findViewById(R.id.my_iv);
        title = findViewById(R.id.my_wallpapers_title);
        subtitle = findViewById(R.id.my_desc);
        iv.setOnClickListener(myListener);
        title.setOnClickListener(myListener);
        subtitle.setOnClickListener(myListener);
        //PROMO
        promoView = findViewById(R.id.promo2);
        // The promo container has its own listener, while its image, title and description open
        // the themes listener instead.
        promoView.setOnClickListener(promoListener);
        iv = findViewById(R.id.wiv);
        title = findViewById(R.id.inclip_title);
        subtitle = findViewById(R.id.inclip_desc);
        iv.setOnClickListener(themesListener);
        title.setOnClickListener(themesListener);
        subtitle.setOnClickListener(themesListener);
        //TUTORIAL
        ImageButton tube = findViewById(R.id.tube_tut);
        tube.setOnClickListener(new TutorialVideoClickListener(this));

        //SOCIAL
        title = findViewById(R.id.social_title);
        subtitle = findViewById(R.id.social_desc);
        iv = findViewById(R.id.social_iv);
        title.setOnClickListener(socialListener);
        subtitle.setOnClickListener(socialListener);
        iv.setOnClickListener(socialListener);

        animSpinner = findViewById(R.id.anim_select_sp);
        animSpinner.setSelection(ThemeState.settings.getAnimationType());
        animSpinner.setOnItemSelectedListener(new AnimationTypeSelectedListener(this));

        parallaxSpinner = findViewById(R.id.parallax_select_sp);
        parallaxSpinner.setSelection(ThemeState.settings.getParalaxType());
        parallaxSpinner.setOnItemSelectedListener(new ParallaxTypeSelectedListener(this));

        energySwitch = findViewById(R.id.energy_set);
        // setChecked runs before the listener is attached, so restoring the stored value does not
        // fire a toggle callback; the ON/OFF text is set by hand to match.
        energySwitch.setChecked(ThemeState.settings.isOnBatterySaveMode());
        if (ThemeState.settings.isOnBatterySaveMode())
            energySwitch.setText("ON");
        else
            energySwitch.setText("OFF");
        energySwitch.setOnCheckedChangeListener(new FrameCostToggleListener(this));

        changerSwitch = findViewById(R.id.changer_set);
        changerSwitch.setChecked(ThemeState.settings.isAutoChange());
        if (ThemeState.settings.isAutoChange())
            changerSwitch.setText("ON");
        else
            changerSwitch.setText("OFF");
        changerSwitch.setOnCheckedChangeListener(new AutoChangeToggleListener(this));

        parallaxLabel = findViewById(R.id.parallax_lb);
        parallaxBar = findViewById(R.id.parallax_set);
        parallaxBar.setProgress(ThemeState.settings.getParallaxStrenght());
        // The label reads the bar's progress after setProgress, so it shows the value the bar
        // kept, e.g. a stored 40 gives "40%".
        parallaxLabel.setText(parallaxBar.getProgress() + "%");
        parallaxBar.setOnSeekBarChangeListener(new ParallaxStrengthSeekListener(this));

        animLabel = findViewById(R.id.anim_lb);
        animBar = findViewById(R.id.anim_set);
        animBar.setProgress(ThemeState.settings.getAnimStrength());
        // Progress 0 and 1 pick their own strings; any other progress, such as 2, falls to
        // anim_strength_2.
        animLabel.setText(getString(animBar.getProgress() == 0 ? R.string.anim_strength_0 :
                animBar.getProgress() == 1 ? R.string.anim_strength_1 : R.string.anim_strength_2));
        animBar.setOnSeekBarChangeListener(new AnimStrengthSeekListener(this));

        qualityLabel = findViewById(R.id.quality_desc);
        SeekBar qualityBar = findViewById(R.id.quality_set);
        // The quality label is filled from the stored value before the bar's progress is set, and
        // the seek listener is attached last so restoring the progress does not go through it.
        updateQualityLabel(ThemeState.settings.getQuality());
        qualityBar.setProgress(ThemeState.settings.getQuality());
        qualityBar.setOnSeekBarChangeListener(new QualitySeekListener(this));
    }

    /**
     * Only 0, 1 and 2 set text; any other value leaves the label as it was.
     */
    final void updateQualityLabel(int quality) {
        switch (quality) {
            case 0:
                qualityLabel.setText(getString(R.string.q_low_desc));
                break;
            case 1:
                qualityLabel.setText(getString(R.string.q_med_desc));
                break;
            case 2:
                qualityLabel.setText(getString(R.string.q_high_desc));
                break;

        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Failures during teardown are swallowed so super.onDestroy still runs.
            clearViewTree(findViewById(R.id.main_cont));
        } catch (Exception ignored) {}
        super.onDestroy();
    }
}
