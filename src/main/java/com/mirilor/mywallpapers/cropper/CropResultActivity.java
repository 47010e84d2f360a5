/*
 * Shows the layers cropped so far in a GL preview and moves the user on to the next layer or, in
 * the last step, to editing and saving the theme. The MODE extra picks the step: 1 shows the back
 * layer, 2 shows back and middle, and 3 shows all three plus the layer buttons, the edit menu and
 * GL edit mode. The tool and layer fields are shared state that ToolClickListener changes and
 * EditSeekListener reads to apply the seek bar. Picking a new image reopens CropperMainActivity
 * for the next layer, and onCaptureDone stores the finished theme and opens MyList.
 */
package com.mirilor.mywallpapers.cropper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.mirilor.mywallpapers.MyList;
import com.mirilor.objects.MyListObject;
import com.mirilor.objects.MyThemesList;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;
import com.mirilor.special.opengl.MyGLSurfaceView;
import com.mirilor.special.opengl.ParallaxRenderer;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;

public final class CropResultActivity extends Activity implements ParallaxRenderer.ReadyListener {

    /**
     * Image picked while read permission was pending; onRequestPermissionsResult reads it, and
     * NextStepListener passes it on to the next cropper.
     */
    Uri cropUri;

    MyGLSurfaceView glView;

    ImageButton backButton;
    ImageButton middleButton;
    ImageButton frontButton;
    SeekBar adjustBar;

    ImageButton rotButton;
    ImageButton brightButton;
    ImageButton contrastButton;
    ImageButton bwButton;

    /**
     * Step number from the MODE extra: 1, 2 or 3 layers done; any other value shows no layers.
     */
    int mode;

    enum EditOption {
        BACK, MIDDLE, FRONT, BLUR, BRIGHT, CONTRAST, BW, ROT
    }

    /**
     * Tool and layer currently chosen. They default to rotation of the back layer, and the layer
     * stays BACK in modes 1 and 2, where the layer buttons are hidden.
     */
    EditOption tool = EditOption.ROT;
    EditOption layer = EditOption.BACK;

    TextView layerDesc;
    TextView nextStep;

    com.afollestad.materialdialogs.MaterialDialog dialog;
    String fileName;
    
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult", "resultCode: " + resultCode + "   requestCode: " + requestCode);

        // 200 is the request code of the image picker result read with CropImage. A URI that needs
        // read permission is kept in cropUri and waits for the grant; otherwise the cropper opens
        // at once for the next layer.
        if (requestCode == 200 && resultCode == RESULT_OK) {

            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            boolean requirePermissions = false;
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                requirePermissions = true;
                cropUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            }

            if (!requirePermissions) {

                Intent intent = new Intent(this, CropperMainActivity.class);
                intent.setData(imageUri);
                intent.putExtra("MODE", mode + 1);
                startActivity(intent);
                finish();

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reopens the cropper with the same mode rather than mode + 1, so the user redoes the
        // current layer; super.onBackPressed then finishes this screen.
        Intent intent = new Intent(this, CropperMainActivity.class);
        intent.putExtra("MODE", mode);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears all layer flags first, so a mode outside 1 to 3 renders no layer.
        ParallaxRenderer.setLayerFlags(false, false, false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_result);

        mode = getIntent().getIntExtra("MODE", 0);

        glView = findViewById(R.id.glcont);

        rotButton = findViewById(R.id.rot_btn);
        rotButton.setTag(EditOption.ROT);
        rotButton.setOnClickListener(toolClickListener);

        brightButton = findViewById(R.id.bright_btn);
        brightButton.setTag(EditOption.BRIGHT);
        brightButton.setOnClickListener(toolClickListener);

        contrastButton = findViewById(R.id.contrast_btn);
        contrastButton.setTag(EditOption.CONTRAST);
        contrastButton.setOnClickListener(toolClickListener);

        bwButton = findViewById(R.id.black_white_btn);
        bwButton.setTag(EditOption.BW);
        bwButton.setOnClickListener(toolClickListener);

        backButton = findViewById(R.id.edit_back);
        middleButton = findViewById(R.id.edit_middle);
        frontButton = findViewById(R.id.edit_front);

        backButton.setVisibility(View.INVISIBLE);
        middleButton.setVisibility(View.INVISIBLE);
        frontButton.setVisibility(View.INVISIBLE);

        findViewById(R.id.textView8).setVisibility(View.INVISIBLE);
        findViewById(R.id.textView10).setVisibility(View.INVISIBLE);
        findViewById(R.id.textView11).setVisibility(View.INVISIBLE);
        findViewById(R.id.cr_menu_bottom).setVisibility(View.INVISIBLE);

        adjustBar = findViewById(R.id.blur_bar);

        adjustBar.setOnSeekBarChangeListener(new EditSeekListener(this));

        if (mode == 1) {
            ParallaxRenderer.setLayerFlags(true, false, false);
        } else if (mode == 2) {
            ParallaxRenderer.setLayerFlags(true, true, false);
        } else if (mode == 3) {

            backButton.setVisibility(View.VISIBLE);
            middleButton.setVisibility(View.VISIBLE);
            frontButton.setVisibility(View.VISIBLE);

            findViewById(R.id.textView8).setVisibility(View.VISIBLE);
            findViewById(R.id.textView10).setVisibility(View.VISIBLE);
            findViewById(R.id.textView11).setVisibility(View.VISIBLE);
            findViewById(R.id.cr_menu_bottom).setVisibility(View.VISIBLE);

            backButton.setTag(EditOption.BACK);
            middleButton.setTag(EditOption.MIDDLE);
            frontButton.setTag(EditOption.FRONT);

            backButton.setOnClickListener(toolClickListener);
            middleButton.setOnClickListener(toolClickListener);
            frontButton.setOnClickListener(toolClickListener);

            // The back button is highlighted to match the layer field's starting value.
            setButtonSelected(backButton, true);

            glView.setInEditMode(true);

            ParallaxRenderer.setLayerFlags(true, true, true);
        }

        layerDesc = findViewById(R.id.layer_desc);

        layerDesc.setText(getString((mode == 1) ? R.string.back_layer
                : (mode == 2) ? R.string.middle_layer
                : (mode == 3) ? R.string.all_layers : R.string.no_layer));

        nextStep = findViewById(R.id.next_step);

        // In mode 3 the next-step text invites making the wallpaper, and NextStepListener opens
        // the finishing dialog for it.
        nextStep.setText((mode == 1) ? getString(R.string.add_middle)
                : (mode == 2) ? getString(R.string.add_front) : (mode == 3) ? getString(R.string.make_wp) : "");

        nextStep.setOnClickListener(new NextStepListener(this));
    }

    /**
     * Initialised when the activity object is built, before onCreate runs, so it is ready when the
     * buttons are wired above.
     */
    final private View.OnClickListener toolClickListener = new ToolClickListener(this);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 201 matches the code passed to requestPermissions in onActivityResult.
        if (requestCode == 201) {
            // A denied grant, an empty result or a null cropUri shows an error bar and keeps this
            // screen open.
            if (cropUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(this, CropperMainActivity.class);
                intent.setData(cropUri);
                intent.putExtra("MODE", mode + 1);
                startActivity(intent);
                finish();

            } else {
                MessageBar.show(this,getWindow().getDecorView().getRootView(),getString(R.string.permissions_error), MessageBar.MessageType.ERROR);
            }
        }
    }

    /**
     * Selected buttons get the shadows colour as background; others get a transparent one.
     */
    final void setButtonSelected(ImageButton button, boolean selected) {
        if (selected)
            button.setBackgroundColor(getResources().getColor(R.color.shadows));
        else
            button.setBackgroundColor(Color.TRANSPARENT);
    }

    final void showFinishingDialog() {
        // Any earlier dialog is dismissed first, so only one finishing dialog is shown at a time.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
        // Not cancelable and not auto-dismissed, so the dialog stays open until a button listener
        // closes it.
        builder.title(getString(R.string.finishing))
                        .iconRes(R.drawable.notification)
                        .cancelable(false)
                        .autoDismiss(false)
                        .customView(R.layout.my_info, true)
                        .positiveText(getString(R.string.ok))
                        .negativeText(getString(R.string.cancel));

        dialog = builder.show();

        EditText titleField = dialog.getCustomView().findViewById(R.id.my_title);
        EditText descriptionField = dialog.getCustomView().findViewById(R.id.my_desc);

        ProgressBar progressBar = dialog.getCustomView().findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        // The progress bar starts hidden and is handed to both button listeners.
        progressBar.setVisibility(View.INVISIBLE);

        titleField.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Focus moves to the title field and the keyboard is forced open, so the user can type the
        // theme name at once.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);

        dialog.getBuilder().onPositive(new ThemeNameConfirmListener(this, progressBar, titleField, descriptionField));

        dialog.getBuilder().onNegative(new DismissProgressListener(this, progressBar));
    }

    @Override
    public void onCaptureDone(boolean isAfterCrop) {
        glView.stopTimer();

        // my.back, my.middle and my.front are renamed after fileName, so "t.rnm" gives "t.back",
        // "t.middle" and "t.front".
        ThemeStorage.renameFile(this, "my.back", fileName.replace(".rnm", ".back"));
        ThemeStorage.renameFile(this, "my.middle", fileName.replace(".rnm", ".middle"));
        ThemeStorage.renameFile(this, "my.front", fileName.replace(".rnm", ".front"));

        ThemeStorage.saveThemeObjectSecure(this, ThemeState.currentObject, fileName);

        MyThemesList list = ThemeStorage.loadMyThemesList(this);

        // A missing list or list body is created empty, so the first saved theme starts a new
        // list.
        if (list == null) list = new MyThemesList(null);

        if (list.myThemes == null) list.myThemes = new ArrayList<>();

        list.myThemes.add(new MyListObject(ThemeState.currentTheme, fileName, themeTitle, themeSubtitle, false));

        ThemeStorage.saveMyThemesList(this, list);

        // Clearing currentObject makes NextStepListener build a fresh RenderObject for the next
        // theme.
        ThemeState.currentObject = null;

        dialog.dismiss();
        // Detaches this activity as the view's output listener before MyList opens and this screen
        // finishes.
        glView.setOutputCompleteListener(null);
        startActivity(new Intent(this, MyList.class));
        finish();
    }

    /**
     * Title and subtitle that onCaptureDone stores in the new MyListObject.
     */
    String themeTitle;
    String themeSubtitle;
}
