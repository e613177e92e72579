/*
 * Shows a bitmap in a crop view locked to a 3:2 frame and returns the result through static fields
 * on CustomizeActivity. onCreate styles the view and resets cropDone to false. Done stores the
 * cropped bitmap in croppedImage, sets cropDone to true and closes. Cancel and the back key close
 * with cropDone still false, so only Done reports success.
 */
package com.garbelio.photo.kb.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.activities.CustomizeActivity;

public class CropDialog extends Dialog implements View.OnClickListener {
    Bitmap bmp;
    Context context;
    Button doneBtn, cancelBtn;
    Typeface tf;
    CropImageView cropView;

    public CropDialog(Context context, Bitmap bmp) {
        super(context);
        this.context = context;
        this.bmp = bmp;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, or Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.crop_dialog);

        // A transparent window background lets only the layout's own drawing show, not the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tf = Typeface.createFromAsset(context.getAssets(), "arial.ttf");

        cropView = (CropImageView)findViewById(R.id.crop_image_view);
        // Keeps the crop frame at width to height of 3 to 2 while the user drags it.
        cropView.setCustomRatio(3, 2);
        cropView.setBackgroundColor(context.getResources().getColor(R.color.crop_bg_color));
        cropView.setOverlayColor(context.getResources().getColor(R.color.crop_overlay_color));
        cropView.setFrameColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));
        cropView.setHandleColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));
        cropView.setGuideColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));
        // Handles are sized in density-independent pixels, so they look the same size on every
        // screen density.
        cropView.setHandleSizeInDp(10);

        TextView cropText = (TextView)findViewById(R.id.crop_text_view);
        cropText.setTypeface(tf);

        doneBtn = (Button)findViewById(R.id.done_crop_btn);
        doneBtn.setTypeface(tf);
        doneBtn.setOnClickListener(this);
        cancelBtn = (Button)findViewById(R.id.cancel_crop_btn);
        cancelBtn.setOnClickListener(this);
        cancelBtn.setTypeface(tf);

        cropView.setImageBitmap(bmp);

        // Resets the shared flag on each showing, so a true left by an earlier crop is not read as
        // this one's result.
        CustomizeActivity.cropDone = false;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.done_crop_btn: {
                // Takes the part of the bitmap inside the frame as a new bitmap and stores it
                // before the flag is set.
                CustomizeActivity.croppedImage = cropView.getCroppedBitmap();
                CustomizeActivity.cropDone = true;
                this.dismiss();
                break;
            }

            case R.id.cancel_crop_btn: {
                CustomizeActivity.cropDone = false;
                this.dismiss();
                break;
            }

        }
    }

    /**
     * Back acts like Cancel: the flag stays false and no image is stored.
     */
    @Override
    public void onBackPressed() {
        CustomizeActivity.cropDone = false;
        this.dismiss();
    }
}
