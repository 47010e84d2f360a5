/*
 * Confirm-button callback for the theme naming dialog. It checks the title and description, builds
 * a file name, refuses names whose theme files already exist, then locks the dialog and starts a
 * capture of the GL view. Clicks are ignored while the progress bar shows, so a capture cannot
 * start twice. The activity gets the results through its themeTitle, fileName and themeSubtitle
 * fields and as the renderer's listener.
 */
package com.mirilor.mywallpapers.cropper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;
import com.mirilor.special.opengl.ParallaxRenderer;
import app.storage.ThemeState;
import app.storage.ThemeStorage;

class ThemeNameConfirmListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    final CropResultActivity activity;
    final ProgressBar progressBar;
    final EditText  titleField, descriptionField;

    ThemeNameConfirmListener(CropResultActivity activityIn, ProgressBar progressBarIn,
                             EditText titleFieldIn, EditText descriptionFieldIn) {
        activity = activityIn;
        progressBar = progressBarIn;
        titleField = titleFieldIn;
        descriptionField = descriptionFieldIn;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        if(progressBar.isShown()) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden on each click that gets past the progress check, including clicks
        // that then fail validation.
        imm.hideSoftInputFromWindow(titleField.getWindowToken(), 0);

        if(titleField.getText().toString().isEmpty() ||
                descriptionField.getText().toString().isEmpty()) {
            // Errors are shown on the dialog window's root view, so the bar appears over the
            // dialog rather than the activity.
            MessageBar.show(activity, activity.dialog.getWindow().getDecorView().getRootView(),
                    activity.getString(R.string.missing_title), MessageBar.MessageType.ERROR);

            return;
        }

        // Each of / : * ? " < > | becomes an underscore; for example, "Sea:Night" gives
        // "Sea_Night" and the file name "sea_night.rnm".
        activity.themeTitle = titleField.getText().toString().replaceAll("[\\/:*?\"<>|]","_");
        activity.fileName = activity.themeTitle.toLowerCase() + ".rnm";

        // The check uses the lowercased file name, so titles that differ only in case count as the
        // same theme.
        if(ThemeStorage.hasThemeFiles(activity,activity.fileName)) {
            MessageBar.show(activity, activity.dialog.getWindow().getDecorView().getRootView(),
                activity.getString(R.string.theme_exists), MessageBar.MessageType.ERROR);

            return;
        }

        // Only an accepted name locks the dialog (it stays open) until the capture is done.
        progressBar.setVisibility(View.VISIBLE);
        titleField.setEnabled(false);
        descriptionField.setEnabled(false);

        activity.themeSubtitle = descriptionField.getText().toString();

        /*** UPDATE THE CURRENT OBJECT DETAILS WITH THE THEME NAME/DESC **/
        ThemeState.currentObject.themeName = activity.themeTitle;
        ThemeState.currentObject.themeDesc = descriptionField.getText().toString();

        // Name and description are set on ThemeState.currentObject before the activity is set as
        // the renderer's listener and the capture frame requested.
        ParallaxRenderer.setListener(activity);
        activity.glView.requestCapture();
    }
}
