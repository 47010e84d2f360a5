/*
 * Holds the app's persisted user settings and unlock state as one Java- and Gson-serializable
 * record. It covers the active theme with its start time, parallax, animation, quality and
 * frame-pacing values, the token balance, theme and sound unlocks, liked items and flags for
 * dialogs and notifications already shown. Token-based unlocks record the unlock and deduct from
 * the shared mTokens balance through spendTokens. setActiveTheme stores the chosen theme,
 * classifies it and restarts themeStart. postDurationFromAutoUpdate then reports the whole minutes
 * spent on a list theme and restarts the clock. Many accessors recreate a map when it is null, so
 * callers never see a null collection.
 */
package com.mirilor.objects;

import android.content.Context;
import android.util.Log;

import app.storage.ThemeState;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SettingsObject implements Serializable {

    /**
     * Same value as the serialVersionUID in SoundInfo and ThemesListObject.
     */
    @SerializedName("serialVersionUID") static final long serialVersionUID = 3741669080426329793L;



    public enum RatePrompt {
        ASK,
        NEVER
    }

    /**
     * Pairs the theme object with its RenderObject; null until setActiveTheme is first called. Per
     * setActiveTheme, first is a ThemesListObject or a MyListObject.
     */
    @SerializedName("currentTheme") private MyPair currentTheme = null;
    @SerializedName("themeType") private ThemeType themeType;
    @SerializedName("parallaxStrenght") private int parallaxStrength = 100;
    /**
     * Derived value kept in step by setParallaxStrenght, which stores parallaxStrength / 9000.
     */
    @SerializedName("parallaxStrengthScaled") private float parallaxStrengthScaled = 0.012f;
    @SerializedName("quality")private int quality = 2;
    @SerializedName("ratePrompt")public RatePrompt ratePrompt;
    @SerializedName("lastRatePrompt")public long lastRatePrompt = 0;
    @SerializedName("lastListUpdate")public long lastListUpdate = 0;
    @SerializedName("lastSoundListUpdate") public long lastSoundListUpdate = 0;
    @SerializedName("ringtonesUnlocked")private boolean ringtonesUnlocked = false;
    @SerializedName("isUnlocked")private boolean unlocked = false;
    /**
     * Epoch milliseconds when the current theme started; 0 means no start recorded, which both
     * duration methods check first.
     */
    @SerializedName("themeStart") private long themeStart;
    /**
     * Stored as the integer UI setting divided by 5, so the default 0.2 corresponds to
     * setAnimStrength(1).
     */
    @SerializedName("animStrength") private float animStrength = 0.2f;
    /**
     * Value true marks a theme unlocked with tokens and false one unlocked by item payment.
     * Lookups try both themeName and themeFile as the key.
     */
    @SerializedName("unlockedFromTokensOrItemPayment") private HashMap<String,Boolean> themeUnlocks = new HashMap<>();
    @SerializedName("themesPrices") private HashMap<String,String> themePrices = new HashMap<>();
    @SerializedName("soundsUnlockedFromTokens") private HashMap<String,Boolean> soundUnlocks = new HashMap<>();
    @SerializedName("activeSound") private SoundInfo activeSound;
    /**
     * Keyed by the item index; only the key's presence matters, and the stored value is always
     * true.
     */
    @SerializedName("myLikes") private HashMap<Integer,Boolean> likes = new HashMap<>();
    @SerializedName("tokensCostsUpdated") private boolean tokensCostsUpdated = false;


    /**
     * Recreates the map when it is null, so likethis, dislikethis and doIlikeThis can run on any
     * instance.
     */
    private void ensureLikes(){
        if(likes==null){
            likes = new HashMap<>();
        }
    }

    public void likethis(int idx){
        ensureLikes();
        likes.put(idx,true);
    }

    /**
     * Removing an index that was never liked does nothing.
     */
    public void dislikethis(int idx){
        ensureLikes();
        likes.remove(idx);
    }

    /**
     * Tests key presence only; the stored Boolean is never read.
     */
    public boolean doIlikeThis(int idx){
        ensureLikes();
        if(likes.containsKey(idx))return true;
        return false;
    }


    @SerializedName("requiresListCleanUp")private boolean requiresListCleanUp;

    public boolean getRequiresListCleanUp() {
        return requiresListCleanUp;
    }

    public void setRequiresListCleanUp(boolean requiresListCleanUp) {
        this.requiresListCleanUp = requiresListCleanUp;
    }

    @SerializedName("userNotifiedForSharing")public boolean userNotifiedForSharing;

    public boolean isUserNotifiedForSharing(){
        return userNotifiedForSharing;
    }

    public void setUserNotifiedForSharing(boolean show){
        this.userNotifiedForSharing = show;
    }


    public enum ThemeType {
        PRE_INSTALLED,
        FROM_LIST,
        MY_THEME
    }

    @SerializedName("keywordsUpdated")private boolean keywordsUpdated;

    @SerializedName("tiltFo3DViewDialogShown")private boolean tiltFo3DViewDialogShown;



    public boolean isKeywordsUpdated() {
        return keywordsUpdated;
    }

    public void setKeywordsUpdated(boolean keywordsUpdated) {
        this.keywordsUpdated = keywordsUpdated;
    }

    public boolean isTiltFo3DViewDialogShown() {
        return tiltFo3DViewDialogShown;
    }

    public void setTiltFo3DViewDialogShown(boolean tiltFo3DViewDialogShown) {
        this.tiltFo3DViewDialogShown = tiltFo3DViewDialogShown;
    }

    @SerializedName("nextAdAvailable")public long nextAdAvailable;
    @SerializedName("promoNotifShown2")private boolean promoNotifShown;
    @SerializedName("promoNotifShown2")private boolean promoNotifShown2;
    @SerializedName("mTokens")private int mTokens;

    public long getNextAdAvailableAt(){
        return nextAdAvailable;
    }

    public void setNextAdAvailableAt(long nextAd){
        this.nextAdAvailable = nextAd;
    }

    public boolean isPromoNotifShown() {
        return promoNotifShown;
    }

    public void setPromoNotifShown(boolean promoNotificationShown) {
        this.promoNotifShown = promoNotificationShown;
    }

    public boolean isPromoNotifShown2(){
        return promoNotifShown2;
    }

    public void setPromoNotifShown2(boolean promoNotificationShown) {
        this.promoNotifShown2 = promoNotificationShown;
    }


    /**
     * Milliseconds per frame. 16 is normal pacing, and isOnBatterySaveMode treats anything higher,
     * such as 32, as battery saving.
     */
    @SerializedName("frameCost")private long frameCost = 16; // minimum 16 ms
    public void setFrameCost32(){
        frameCost =32;
    }


    @SerializedName("nickName")public String nickName;

    public String getNickName(){
        return nickName;
    }

    public void setNickName(String nickname){
        nickName = nickname;
    }

    public void setFrameCost16(){
        frameCost = 16;
    }

    public long getFrameCost(){
        // Values below 16 are clamped and written back, so a stored 0 is returned and kept as 16.
        if(frameCost<16){
            frameCost = 16;
        }
        return frameCost;
    }

    public boolean isOnBatterySaveMode(){
        // Only values above 16 count, so 16 is normal mode and 32 is battery save.
        return frameCost>16;
    }

    /**
     * Looks the price up by the theme's themeFile. It returns "" both when the map is null and
     * when there is no entry, so callers cannot tell a missing price from an empty one.
     */
    public String getThemePrice(ThemesListObject theme){
        if(themePrices==null)return "";
        if(themePrices.containsKey(theme.themeFile)){
            return themePrices.get(theme.themeFile);
        }else{
            return "";
        }
    }

    public void setThemePrice(String theme, String cost){
        if(themePrices==null)themePrices = new HashMap<>();
        themePrices.put(theme,cost);
    }

    public boolean isTokensCostsUpdated() {
        return tokensCostsUpdated;
    }

    public void setTokensCostsUpdated(boolean tokensCostsUpdated) {
        this.tokensCostsUpdated = tokensCostsUpdated;
    }

    public boolean soundIsUnlockedFromTokens(String key){
        // Only key presence counts; a null map is replaced first, and the answer for it is false.
        if(soundUnlocks==null)soundUnlocks = new HashMap<>();
        if(soundUnlocks.containsKey(key))return true;
        return false;
    }

    public SoundInfo getactiveSound(){
        return activeSound;
    }

    public void setActiveSound(SoundInfo sound){
        activeSound = sound;
    }

    public boolean isRingtonesUnlocked(){
        return ringtonesUnlocked;
    }

    public void setringtonesUnlocked(boolean unlocked){
        ringtonesUnlocked = unlocked;
    }


    public void deleteAllPayedOrTokensThemes(){
        // Replaces the map outright, dropping both token and item-payment unlocks.
        themeUnlocks = new HashMap<>();
    }

    // drops the themes unlocked by item payment, keeps those unlocked with tokens
    public void resetPurchasedThemes(){
        if(themeUnlocks==null){
            themeUnlocks = new HashMap<>();
        }else{
            // Removal goes through the iterator, so the entry set can shrink while it is being
            // walked without a ConcurrentModificationException.
            Iterator<Map.Entry<String,Boolean>> iterator = themeUnlocks.entrySet().iterator();
            while(iterator.hasNext()){
                if(!iterator.next().getValue()){
                    iterator.remove();
                }
            }
        }
    }

    public boolean unlockSoundWithTokens(String key, int cost){
        // getmTokens clamps a negative balance to 0 first. With 50 tokens and a cost of 60, the
        // result is -10, so the method returns false and changes nothing.
        if(getmTokens()-cost<0)return false;
        if(soundUnlocks==null)soundUnlocks = new HashMap<>();
        if(!soundUnlocks.containsKey(key))soundUnlocks.put(key,true);
        spendTokens(cost);
        return true;
    }



    /**
     * The item-payment path stores false and spends nothing. The token path stores true and
     * deducts the cost. Both paths return true. An existing entry is never overwritten, so a theme
     * first unlocked by item payment stays false.
     */
    public boolean unlockThemeWithTokensOrItemPayment(String key, int cost,boolean isItemPayment) {
            if(isItemPayment){
            if(themeUnlocks==null)themeUnlocks = new HashMap<String,Boolean>();
            if(!themeUnlocks.containsKey(key))themeUnlocks.put(key,false);
            return true;
        }
        if(themeUnlocks==null)themeUnlocks = new HashMap<String,Boolean>();
        if(!themeUnlocks.containsKey(key))themeUnlocks.put(key,true);
        spendTokens(cost);
        return true;
    }

    /**
     * A null map is replaced and reported as not unlocked. Otherwise a match on either the display
     * name or the file key counts.
     */
    public boolean themeIsUnlockedFromTokensOrItemPayment(ThemesListObject theme){
        if(themeUnlocks==null){
            themeUnlocks = new HashMap<>();
            return false;
        }
        if(themeUnlocks.containsKey(theme.themeName)
                ||
                themeUnlocks.containsKey(theme.themeFile)){
            return true;
        }else{
            return false;
        }
    }

    public void addTokens(int tokens){
        // A negative balance is reset to 0 before adding, so with -5 stored, addTokens(10) gives
        // 10, not 5.
        if(mTokens<0)mTokens = 0;
        mTokens+=tokens;
    }

    /**
     * A non-negative balance is reduced by the full amount and may go below zero. For example, 10
     * - 30 leaves -20, which the next getmTokens or addTokens treats as 0. A balance that is
     * already negative is reset to 0 instead of being reduced.
     */
    private void spendTokens(int spent){
        if(this.mTokens<0){
            this.mTokens = 0;
        }else{
           this.mTokens-=spent;
        }
    }

    public int getmTokens(){
        if(mTokens<0)mTokens = 0;
        return mTokens;
    }

    public float getAnimStrengthF(){
        return animStrength;
    }

    public double getAnimStrengthD() {
        return animStrength;
    }


    /**
     * Maps the integer UI setting into the stored float, so 2 becomes 0.4. getAnimStrength
     * reverses this by multiplying by 5 and truncating with the int cast.
     */
    public void setAnimStrength(int animStrength) {
        this.animStrength = animStrength/5.f;
    }

    public int getAnimStrength(){
        return (int)(animStrength*5.f);
    }



    @SerializedName("enable3DView") private boolean enable3DView = true;

    public boolean isEnabled3DView() {
        return enable3DView;
    }

    public void setEnable3DView(boolean enable3DView) {
        this.enable3DView = enable3DView;
    }


    @SerializedName("animationType") private int animationType = 1;

    public int getAnimationType(){
        return animationType;
    }

    public void setAnimationType(int type){
        this.animationType = type;
    }


    @SerializedName("parallaxType") private int parallaxType = 1;

    public int getParalaxType(){
        return parallaxType;
    }

    public void setParalaxType(int type){
        this.parallaxType=type;
    }



    @SerializedName("autoChange") private boolean autoChange = false;

    public boolean isAutoChange(){
        return autoChange;
    }

    public void setAutoChange(boolean autoChange){
        this.autoChange = autoChange;
    }



    public SettingsObject() {}

    /**
     * The context is not used; both constructors leave every field at its declared default.
     */
    public SettingsObject(Context context) {
    }

    /**
     * Returns null when no start is recorded, when the context is null, when fewer than 2 whole
     * minutes have passed, when there is no theme, or when the theme is a MyListObject. Otherwise
     * it returns a Duration built from ThemeState.fileNames, the theme's idx and the minutes.
     */
    public Duration postDurationFromAutoUpdate(Context context){
            if(this.themeStart==0){
                return null;
            }
        if(context==null)return null;
            // Integer division gives whole minutes. 150000 ms gives 2, and 119999
            // ms gives 1, which is not reported.
            long durMin = (System.currentTimeMillis()-this.themeStart)/(60*1000);
            if(durMin>1){ // more than 1 minute
                Duration duration=null;
                try {
                    if(currentTheme==null)return null;
                    if(currentTheme.first==null)return null;
                    if(currentTheme.first instanceof MyListObject)return null;
                    duration = new Duration(ThemeState.fileNames,((ThemesListObject)currentTheme.first).idx,durMin);
                }catch (Exception e){
                   // Any failure while building the Duration, including a ClassCastException when
                   // first is not a ThemesListObject, gives null. themeStart is left untouched, so
                   // the minutes keep accumulating toward the next call.
                   return null;
                }
                try {
                    // The clock restarts only after a Duration is built, so the next report counts
                    // from now rather than adding the same minutes again.
                    this.themeStart=System.currentTimeMillis();
                }catch (Exception e){}
                return duration;
            }
        return null;
    }

    public void setActiveTheme(Object theme, RenderObject renderObject, Context context){
        this.currentTheme = new MyPair(theme,renderObject);

       // A null theme still replaces currentTheme with a pair holding null. themeType and
       // themeStart keep their previous values.
       if(theme == null)return;

            Duration duration;
            Gson gson;

             if(this.currentTheme!=null){
                 if(this.currentTheme.first!=null){
                     if(this.currentTheme.first instanceof ThemesListObject){
                         if(themeStart==0){ // theme was just selected init it start time
                             themeStart = System.currentTimeMillis();
                         }else{
                             if(context!=null){
                                 // themeStart still holds the previous theme's start here, because
                                 // it is reset only at the end of this method.
                                 long durMin = (System.currentTimeMillis()-this.themeStart)/(60*1000);
                                 if(durMin>1){ // more than 1 minute
                                     try {
                                         duration = new Duration(ThemeState.fileNames, ((ThemesListObject)currentTheme.first).idx, durMin);
                                        gson = new Gson();
                                        gson.toJson(duration, Duration.class);
                                    }catch (Exception e){
                                    }
                                }
                            }
                        }
                    }
                }
            }


        if(theme instanceof ThemesListObject){
            // List themes come from the String constructors, so themeFile is a String.
            // Pre-installed ones come from the int constructor, where themeFile is an autoboxed
            // Integer. Any other object type leaves themeType unchanged.
            themeType = (((ThemesListObject) theme).themeFile instanceof String) ? ThemeType.FROM_LIST : ThemeType.PRE_INSTALLED;
        }else if(theme instanceof MyListObject){
            themeType = ThemeType.MY_THEME;
        }

        // Every non-null theme restarts the clock, so durations always count from the most recent
        // selection.
        themeStart = System.currentTimeMillis(); // restart
    }



    public MyPair getCurrentTheme() {
        return currentTheme;
    }

    public ThemeType getThemeType() {
        return themeType;
    }

    public int getParallaxStrenght() {
        return parallaxStrength;
    }

    public void setParallaxStrenght(int parallaxStrength) {
        this.parallaxStrength = parallaxStrength;
        // For example, a strength of 100 gives 100 / 9000 ≈ 0.0111.
        parallaxStrengthScaled = parallaxStrength/9000.0f;
        Log.e("Parallax Strength is",""+parallaxStrengthScaled);
    }

    public float getParallaxStrengthScaled() {
        return parallaxStrengthScaled;
    }

    public void setQuality(int quality){
        Log.e("setQuality is",""+quality);
        this.quality = quality;
    }

    public int getQuality(){
        Log.e("getQuality is",""+quality);
        return this.quality;
    }


    public boolean isUnlocked(){
        return unlocked;
    }


    public void setUnlocked(boolean unlocked){
        this.unlocked = unlocked;
    }



}
