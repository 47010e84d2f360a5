/*
 * Handles clicks on both the layer buttons and the tool buttons of CropResultActivity, telling
 * them apart by the EditOption set as each button's tag. A layer tag replaces activity.layer and a
 * tool tag replaces activity.tool, clearing that group's highlight. It then highlights the current
 * layer and tool, selects the layer in the GL view and moves the seek bar to the stored value for
 * that pair, so EditSeekListener continues from it.
 */
package com.mirilor.mywallpapers.cropper;

import android.view.View;

class ToolClickListener implements View.OnClickListener {

    final CropResultActivity activity;

    ToolClickListener(CropResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag was set in CropResultActivity.onCreate on every button wired to this listener.
        CropResultActivity.EditOption option = (CropResultActivity.EditOption) v.getTag();


        if (option == CropResultActivity.EditOption.BACK
                || option == CropResultActivity.EditOption.MIDDLE
                || option == CropResultActivity.EditOption.FRONT) {
            // A layer click keeps the current tool, so the bar then shows that tool's value for
            // the new layer.
            activity.layer = option;

            activity.setButtonSelected(activity.backButton, false);
            activity.setButtonSelected(activity.middleButton, false);
            activity.setButtonSelected(activity.frontButton, false);

        } else {

            // Any non-layer tag is taken as a tool; the wired tool buttons carry ROT, BRIGHT,
            // CONTRAST and BW.
            activity.tool = option;

            activity.setButtonSelected(activity.rotButton, false);
            activity.setButtonSelected(activity.brightButton, false);
            activity.setButtonSelected(activity.contrastButton, false);
            activity.setButtonSelected(activity.bwButton, false);

        }

        // The chosen layer is also selected in the GL view, which then drags and scales that
        // layer. This runs on every click, tool clicks included.
        switch (activity.layer) {
            case BACK:

                activity.glView.selectBackLayer();

                activity.setButtonSelected(activity.backButton, true);
                break;
            case MIDDLE:

                activity.glView.selectMiddleLayer();


                activity.setButtonSelected(activity.middleButton, true);
                break;
            case FRONT:

                activity.glView.selectFrontLayer();

                activity.setButtonSelected(activity.frontButton, true);
                break;

            default:
                break;
        }

        // Each seek position inverts EditSeekListener's scale and is truncated by the int cast. A
        // rotation of 90 gives 50 + 25 = 75, a brightness of 1.2 gives 60 and a black-and-white
        // value of 0.5 gives 50.
        switch (activity.tool) {
            case ROT:

                activity.setButtonSelected(activity.rotButton, true);

                switch (activity.layer) {
                    case MIDDLE:
                        // setProgress fires EditSeekListener when the position changes, and it
                        // reapplies the value to the same layer.
                        activity.adjustBar.setProgress((int) (50 + (activity.glView.getMiddleRot() / 3.6f)));

                        break;
                    case BACK:

                        activity.adjustBar.setProgress((int) (50 + (activity.glView.getBackRot() / 3.6f)));
                        break;
                    case FRONT:
                        activity.adjustBar.setProgress((int) (50 + (activity.glView.getFrontRot() / 3.6f)));
                        break;

                    default:
                        break;


                }
                break;
            case BRIGHT:

                activity.setButtonSelected(activity.brightButton, true);

                switch (activity.layer) {
                    case MIDDLE:
                        // The getter arrays are indexed 0 for back, 1 for middle and 2 for front.
                        activity.adjustBar.setProgress((int) (activity.glView.getBright()[1] * 50));

                        break;
                    case BACK:

                        activity.adjustBar.setProgress((int) (activity.glView.getBright()[0] * 50));
                        break;
                    case FRONT:
                        activity.adjustBar.setProgress((int) (activity.glView.getBright()[2] * 50));
                        break;

                    default:
                        break;


                }
                break;
            case CONTRAST:

                activity.setButtonSelected(activity.contrastButton, true);

                switch (activity.layer) {
                    case MIDDLE:
                        activity.adjustBar.setProgress((int) (activity.glView.getContrast()[1] * 50));


                        break;
                    case BACK:

                        activity.adjustBar.setProgress((int) (activity.glView.getContrast()[0] * 50));
                        break;
                    case FRONT:
                        activity.adjustBar.setProgress((int) (activity.glView.getContrast()[2] * 50));
                        break;

                    default:
                        break;


                }
                break;
            case BW:
                activity.setButtonSelected(activity.bwButton, true);

                switch (activity.layer) {
                    case MIDDLE:
                        // Black-and-white uses a factor of 100 instead of 50, matching its
                        // setter's scale.
                        activity.adjustBar.setProgress((int) (activity.glView.getBlackWhite()[1] * 100));


                        break;
                    case BACK:

                        activity.adjustBar.setProgress((int) (activity.glView.getBlackWhite()[0] * 100));
                        break;
                    case FRONT:
                        activity.adjustBar.setProgress((int) (activity.glView.getBlackWhite()[2] * 100));
                        break;

                    default:
                        break;


                }

                break;
        }

    }
}
