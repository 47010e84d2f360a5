/*
 * Applies the edit seek bar to the GL view, sending the value to the setter for the tool and layer
 * currently chosen in CropResultActivity.
 */
package com.mirilor.mywallpapers.cropper;

import android.widget.SeekBar;

class EditSeekListener implements SeekBar.OnSeekBarChangeListener {

    final CropResultActivity activity;

    EditSeekListener(CropResultActivity activity) {
        this.activity = activity;
    }

    /**
     * fromUser is ignored, so the programmatic setProgress calls in ToolClickListener also push
     * their value back into the GL view.
     */
    @Override
    public void onProgressChanged(SeekBar bar,
                                  int progress, boolean fromUser) {
        // Only ROT, BRIGHT, CONTRAST and BW change anything. Any other tool value does nothing,
        // and so does a layer value other than BACK, MIDDLE or FRONT.
        switch (activity.tool) {
            case ROT:

                switch (activity.layer) {
                    case BACK:
                        // Progress maps linearly to degrees: 0 gives -180, 50 gives 0 and 100
                        // gives 180.
                        activity.glView.setBackRot(-180 + bar.getProgress() * 3.6f);

                        break;
                    case MIDDLE:
                        activity.glView.setMiddleRot(-180 + bar.getProgress() * 3.6f);

                        break;
                    case FRONT:
                        activity.glView.setFrontRot(-180 + bar.getProgress() * 3.6f);
                        break;

                    default:
                        break;


                }
                break;
            case BRIGHT:
                switch (activity.layer) {
                    case BACK:
                        // Brightness is progress / 50, so 50 gives 1.0 and 100 gives 2.0; contrast
                        // below uses the same scale.
                        activity.glView.setBrightB(bar.getProgress() / 50f);

                        break;
                    case MIDDLE:
                        activity.glView.setBrightM(bar.getProgress() / 50f);

                        break;
                    case FRONT:
                        activity.glView.setBrightF(bar.getProgress() / 50f);
                        break;

                    default:
                        break;


                }
                break;
            case CONTRAST:

                switch (activity.layer) {
                    case BACK:
                        activity.glView.setContrastB(bar.getProgress() / 50f);

                        break;
                    case MIDDLE:
                        activity.glView.setContrastM(bar.getProgress() / 50f);

                        break;
                    case FRONT:
                        activity.glView.setContrastF(bar.getProgress() / 50f);
                        break;

                    default:
                        break;


                }
                break;
            case BW:

                switch (activity.layer) {
                    case BACK:
                        // Black-and-white uses progress / 100, so 50 gives 0.5.
                        activity.glView.setBlackWhiteB(bar.getProgress() / 100f);

                        break;
                    case MIDDLE:
                        activity.glView.setBlackWhiteM(bar.getProgress() / 100f);

                        break;
                    case FRONT:
                        activity.glView.setBlackWhiteF(bar.getProgress() / 100f);
                        break;

                    default:
                        break;


                }
                break;
        }

    }

    /**
     * Only progress changes matter, so touch start and stop need no work.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {

    }
}
