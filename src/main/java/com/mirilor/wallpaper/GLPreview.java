/*
 * Shows a full-screen preview of one theme before it is set or bought, driven by static fields
 * that must be filled before the activity is created, since onCreate reads theme and mode at once.
 * onCreate wires the effects panel controls to the shared ThemeState settings and decides which
 * buy buttons appear. Loading of the theme file waits until the enter animation completes, and a
 * ThemeFileLoader reports back to a PreviewCallback. Settings are saved on every pause, and the GL
 * view, once set, is paused and resumed along with the activity.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.ThemeFileLoader;

public class GLPreview extends AppCompatActivity {

    public enum PreviewMode{
        PURCHASE, PREVIEW
    }

    /**
     * These static fields are shared with whatever starts this activity; theme is dereferenced in
     * onCreate, so it must be non-null before launch.
     */
    static boolean canPurchase;
    public static PreviewMode mode;
    static ThemesListObject theme;
    static int themeIndex;
    static boolean tokenAdsEnabled;


    /**
     * Nothing in this class assigns this view, so every lifecycle method checks it for null before
     * use.
     */
    WallpaperGLView glView;

    FrameLayout glContainer;
    ImageView loadingView;

    RelativeLayout effectsContainer;
    private Button effectsButton;
    /**
     * toggleEffectsPanel only reads this flag to pick the fade direction; nothing in this class
     * writes it.
     */
    boolean effectsShown;
    private SeekBar effectSeekBar;
    private SeekBar parallaxSeekBar;

    /**
     * When true, onEnterAnimationComplete skips loading; nothing in this class sets it.
     */
    boolean started;

    private RadioGroup animationGroup;
    private RadioGroup parallaxGroup;


    /**
     * Fades the effects panel over 500 ms, with effectsShown picking the direction. Only the show
     * branch sets VISIBLE up front, so the fade-in can be seen.
     */
    final void toggleEffectsPanel(){
        if(effectsShown){
            effectsContainer.animate().alpha(0f).setDuration(500).setListener(new HideAnimationListener(this));
        }
        else{
            effectsContainer.setVisibility(View.VISIBLE);
            effectsContainer.animate().alpha(1f).setDuration(500).setListener(new ShowAnimationListener(this));
        }
    }

    /**
     * Loads the theme file asynchronously and sends the result to a PreviewCallback; the cast
     * requires themeFile to hold a String.
     */
    private void loadTheme(){
        ThemeFileLoader loadTask = new ThemeFileLoader(this, new PreviewCallback(this));
        loadTask.execute((String) theme.themeFile);
    }

    @Override
    public void onBackPressed() {
        // glView may still be null here, so it is checked before pausing.
        if(glView != null){
            glView.onPause();
        }
        // The caller receives RESULT_CANCELED with an empty themeFile extra.
        Intent outData = new Intent();
        outData.putExtra("themeFile", "");
        setResult(RESULT_CANCELED, outData);
        finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glpreview);


        loadingView = findViewById(R.id.loading);
        glContainer = findViewById(R.id.gl_cont);
        ((TextView)findViewById(R.id.title)).setText("Preview of " + theme.themeName);

        effectsContainer = findViewById(R.id.effects_cont);
        // The panel starts fully transparent so that the first toggleEffectsPanel call fades it
        // in.
        effectsContainer.setAlpha(0f);
        effectsButton = findViewById(R.id.effects_btn);
        effectSeekBar = findViewById(R.id.effect_s);
        // Each control gets its value from the settings before its listener is attached, so this
        // initial setProgress or check does not reach the new listener.
        effectSeekBar.setProgress(ThemeState.settings.getAnimStrength());
        effectSeekBar.setOnSeekBarChangeListener(new PreviewAnimStrengthSeekListener(this));

        parallaxSeekBar = findViewById(R.id.parallax_s);
        parallaxSeekBar.setProgress(ThemeState.settings.getParallaxStrenght());
        parallaxSeekBar.setOnSeekBarChangeListener(new ParallaxSeekListener(this));

        animationGroup = findViewById(R.id.rg1);
        // Only types 0 and 1 map to a radio button; any other value leaves the group unchecked,
        // and the same holds for the parallax group below.
        switch (ThemeState.settings.getAnimationType()){
            case 0:
                animationGroup.check(R.id.zoom);
                break;
            case 1:
                animationGroup.check(R.id.drif);
                break;
        }
        animationGroup.setOnCheckedChangeListener(new AnimationTypeListener(this));

        parallaxGroup = findViewById(R.id.rg2);
        switch (ThemeState.settings.getParalaxType()){
            case 0:
                parallaxGroup.check(R.id.rotate);
                break;
            case 1:
                parallaxGroup.check(R.id.translate);
                break;
        }
        parallaxGroup.setOnCheckedChangeListener(new ParallaxTypeListener(this));

        effectsButton.setOnClickListener(new PreviewClickListener(this));


        Button buyBtn = findViewById(R.id.get_for);
        String buttonText = "Set wallpaper";
        // In PURCHASE mode the button shows the price and is visible only when canPurchase is
        // true; in PREVIEW mode it reads Set wallpaper and is always visible, with the same click
        // listener in both cases.
        if(mode == PreviewMode.PURCHASE){
            buttonText = "Get it for " + ThemeState.settings.getThemePrice(theme);
        }
        buyBtn.setText(buttonText);
        buyBtn.setOnClickListener(new ThemeSelectClickListener(this));
        if(mode == PreviewMode.PURCHASE){
            if(canPurchase){
                buyBtn.setVisibility(View.VISIBLE);
            }
            else{
                buyBtn.setVisibility(View.INVISIBLE);
            }
        }
        else{
            buyBtn.setVisibility(View.VISIBLE);
        }
        final Button buyBtnTokens = findViewById(R.id.get_for_tokens);
        if(mode == PreviewMode.PURCHASE){
            if(tokenAdsEnabled){
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The token button unlocks after a random wait of 12000 to just under 17000 ms
                // since the time stored under lastAd; with no stored value, lastTime is 0 and the
                // wait has long passed. For example, if the last ad was 5000 ms ago and the delay
                // drew 14000, the countdown starts at 9000 ms with 1000 ms ticks.
                long lastTime = sharedPreferences.getLong("lastAd", 0);
                long timeDelay = 12000 + (long) (5000 * Math.random());
                // A one-element array lets the countdown timer and the click listener share one
                // mutable flag after onCreate returns.
                final boolean[] finishedState = {System.currentTimeMillis() - lastTime > timeDelay};
                if(finishedState[0]){
                    buyBtnTokens.setText("Watch an AD\nAnd Get it");
                }
                else{
                    new AdCountdownTimer(this, timeDelay - (System.currentTimeMillis() - lastTime), 1000, buyBtnTokens, finishedState).start();
                }
                buyBtnTokens.setVisibility(View.VISIBLE);

                buyBtnTokens.setOnClickListener(new UnlockThemeClickListener(this, finishedState));
            }
            else{
                buyBtnTokens.setVisibility(View.INVISIBLE);
            }
        }
        else{
            buyBtnTokens.setVisibility(View.INVISIBLE);
        }


        findViewById(R.id.close_btn).setOnClickListener(new CancelClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if(started){
            return;
        }
        loadTheme();
    }

    @Override
    protected void onPause() {
        if(glView!=null){
            glView.onPause();
        }
        // Settings changed through the effects panel are saved here whenever the activity pauses.
        ThemeStorage.saveSettings(this, ThemeState.settings);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(glView!=null) glView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
