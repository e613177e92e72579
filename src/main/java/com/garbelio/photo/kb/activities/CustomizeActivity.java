/*
 * Lets the user customize a keyboard look: a letter color, one of eight button themes, and a
 * background photo from the camera or gallery, all shown live as stacked image overlays. onCreate
 * reads the stored preferences, and initializeViews builds the preview from them; clicks then edit
 * the color, theme index and cropped bitmap held in fields. Camera and gallery picks pass a
 * storage-permission check, return in onActivityResult, are decoded at reduced size with EXIF
 * rotation applied, and go to a crop dialog. The done button runs SaveCustomization, which writes
 * the background PNG and preference values off the UI thread, then finishes with RESULT_OK.
 */
package com.garbelio.photo.kb.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelio.photo.kb.GlobalKeyboardSettings;
import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.SharedPreferencesCompat;
import com.garbelio.photo.kb.customComponents.CropDialog;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * One click listener serves every button on the screen, and onClick routes by view id. The WAMS
 * callbacks at the end place a banner in BannerLayout.
 */
public class CustomizeActivity extends WAMSActivity implements View.OnClickListener {
    /**
     * Preference key for the chosen theme. The value is a string holding an index from 0 to 7 and
     * is parsed back with Integer.valueOf, so it must stay numeric.
     */
    public static final String PREF_KEYBOARD_LAYOUT = "pref_keyboard_layout";
    /**
     * Both storage permissions are asked for in one request, and onRequestPermissionsResult
     * expects exactly two results in this order.
     */
    private static String[] PERMISSION_LIST = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's permission
     * request.
     */
    private static int PERMISSION_REQUEST = 0;
    RelativeLayout BannerLayout;
    /**
     * Current letter color as an ARGB int. initializeViews replaces it with the stored value, and
     * the color picker replaces it again.
     */
    int color = Color.WHITE;
    TextView fontColorText, buttonShapeText, backgroundText, btnDoneText;
    ImageView pickColorImage;
    RelativeLayout buttonTheme1, buttonTheme2, buttonTheme3, buttonTheme4, buttonTheme5, buttonTheme6, buttonTheme7, buttonTheme8;
    Typeface typeface;
    ImageView galleryButton, cameraButton, keyboardBackground, keyboardThemeOverlay, keyboardLettersOverlay;
    RelativeLayout doneButton;
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    Drawable lettersDrawable;
    ColorFilter letterColorFilter;
    View header;
    ImageView headerBackBtn;
    private static final int MODE_CAMERA = 0;
    private static final int MODE_GALLERY = 1;
    /**
     * Remembers whether camera or gallery was tapped while permissions were missing, so a later
     * grant can resume that action.
     */
    private int MODE_SELECTED = MODE_CAMERA;
    /**
     * True when both storage permissions are held, or on platforms below Android M where they are
     * granted at install. It gates the camera and gallery buttons.
     */
    private boolean appIsUsable;

    private void requestPermissions() {
        // shouldShowRequestPermissionRationale is true after an earlier plain denial. In that case
        // the user first sees an explanation dialog, and the system request starts only when they
        // press Ok.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.permission_have_to));
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(CustomizeActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });
            AlertDialog dialogA = adb.create();
            dialogA.show();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST) {
            // A denial of either permission marks the screen unusable. An empty result array, as
            // when the request is interrupted, matches neither branch and changes nothing.
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                appIsUsable = false;
                // If neither permission may show a rationale after a denial, the system will not
                // show its own dialog again. The only route left is the app's details page in
                // settings, which the Settings button opens.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.permission_have_to));
                    adb.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            settingsIntent.addCategory("android.intent.category.DEFAULT");
                            settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(settingsIntent);
                        }
                    });
                    adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialogA = adb.create();
                    dialogA.show();
                }
            } else if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.v("PERMISSION_TEST", "wams instantiate 1");
                appIsUsable = true;
                if (MODE_SELECTED == MODE_CAMERA) {
                    openCamera();
                } else {
                    openGalery();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize);
        // Runtime permissions exist from Android M onward. Older versions grant them at install,
        // so the screen is usable at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                appIsUsable = true;
            } else {
                appIsUsable = false;
            }
        } else {
            appIsUsable = true;
        }
        sp = PreferenceManager.getDefaultSharedPreferences(CustomizeActivity.this);
        editor = sp.edit();
        // The theme index defaults to 0 when nothing is stored.
        currentTheme = Integer.valueOf(sp.getString(PREF_KEYBOARD_LAYOUT, "0"));
        // initializeViews reads sp and currentTheme, so it must run after both are set.
        initializeViews();
        // Restores the camera output path after the activity is recreated while the camera app was
        // in front, so onActivityResult can still find the photo.
        if (savedInstanceState != null) {
            chosenImagePath = savedInstanceState.getString("chosenImagePath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera writes to chosenImagePath, and that path exists only in this field. Saving it
        // keeps a request-code-0 result usable after recreation.
        outState.putString("chosenImagePath", chosenImagePath);
    }

    //initialize the views.
    private void initializeViews() {
        BannerLayout = (RelativeLayout) findViewById(R.id.BannerLayout);
        // Loads arial.ttf from assets and applies it to the four label texts below.
        typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");
        fontColorText = (TextView) findViewById(R.id.font_color_text);
        fontColorText.setTypeface(typeface);
        buttonShapeText = (TextView) findViewById(R.id.pick_button_text);
        buttonShapeText.setTypeface(typeface);
        backgroundText = (TextView) findViewById(R.id.select_background_text);
        backgroundText.setTypeface(typeface);
        btnDoneText = (TextView) findViewById(R.id.btn_done_text);
        btnDoneText.setTypeface(typeface);
        header = findViewById(R.id.header);
        headerBackBtn = (ImageView) header.findViewById(R.id.back_button);
        headerBackBtn.setOnClickListener(this);

        pickColorImage = (ImageView) findViewById(R.id.font_color_image);
        pickColorImage.setOnClickListener(this);
        // The stored color is a string in the "#AARRGGBB" form that SaveCustomization writes, with
        // white as the default.
        color = Color.parseColor(sp.getString("COLOR_PICKER_COLOR", "#ffffff"));
        lettersDrawable = getResources().getDrawable(R.drawable.letters_overlay);
        // SRC_ATOP tints only the non-transparent pixels of the letters overlay. The letters take
        // the color while their transparent surroundings stay clear.
        letterColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        lettersDrawable.setColorFilter(letterColorFilter);
        pickColorImage.setColorFilter(color);

        buttonTheme1 = (RelativeLayout) findViewById(R.id.pick_button_bg_1);
        buttonTheme2 = (RelativeLayout) findViewById(R.id.pick_button_bg_2);
        buttonTheme3 = (RelativeLayout) findViewById(R.id.pick_button_bg_3);
        buttonTheme4 = (RelativeLayout) findViewById(R.id.pick_button_bg_4);
        buttonTheme5 = (RelativeLayout) findViewById(R.id.pick_button_bg_5);
        buttonTheme6 = (RelativeLayout) findViewById(R.id.pick_button_bg_6);
        buttonTheme7 = (RelativeLayout) findViewById(R.id.pick_button_bg_7);
        buttonTheme8 = (RelativeLayout) findViewById(R.id.pick_button_bg_8);
        buttonTheme1.setOnClickListener(this);
        buttonTheme2.setOnClickListener(this);
        buttonTheme3.setOnClickListener(this);
        buttonTheme4.setOnClickListener(this);
        buttonTheme5.setOnClickListener(this);
        buttonTheme6.setOnClickListener(this);
        buttonTheme7.setOnClickListener(this);
        buttonTheme8.setOnClickListener(this);

        galleryButton = (ImageView) findViewById(R.id.select_background_gallery);
        galleryButton.setOnClickListener(this);
        cameraButton = (ImageView) findViewById(R.id.select_background_camera);
        cameraButton.setOnClickListener(this);
        keyboardBackground = (ImageView) findViewById(R.id.select_background_image);
        keyboardThemeOverlay = (ImageView) findViewById(R.id.theme_buttons_overlay);
        keyboardLettersOverlay = (ImageView) findViewById(R.id.font_color_overlay);
        keyboardLettersOverlay.setImageDrawable(lettersDrawable);
        doneButton = (RelativeLayout) findViewById(R.id.btn_done_customize);
        doneButton.setOnClickListener(this);
        // Clears the background state before getStoredImage, which fills it again when a saved
        // file exists. Because croppedImage is static, this also drops a bitmap left over from an
        // earlier instance.
        imagePath = "";
        croppedImage = null;
        // Highlights the stored theme's button and loads its overlay.
        changeThemeButton(currentTheme);
        getStoredImage();
    }

    /**
     * Resets all eight buttons to transparent, then highlights the one for theme and swaps the
     * keyboard overlay image. Index 0 maps to button 1 and theme_overlay_1, up to index 7 for
     * button 8. Any other index leaves every button unhighlighted and the overlay unchanged.
     */
    void changeThemeButton(int theme) {
        buttonTheme1.setBackgroundColor(Color.parseColor("#00000000"));
        buttonTheme2.setBackgroundColor(Color.parseColor("#00000000"));
        buttonTheme3.setBackgroundColor(Color.parseColor("#00000000"));
        buttonTheme4.setBackgroundColor(Color.parseColor("#00000000"));
        buttonTheme5.setBackgroundColor(Color.parseColor("#00000000"));
        buttonTheme6.setBackgroundColor(Color.parseColor("#00000000"));
        buttonTheme7.setBackgroundColor(Color.parseColor("#00000000"));
        buttonTheme8.setBackgroundColor(Color.parseColor("#00000000"));
        switch (theme) {
            case 0:
                // setBackground exists from Jelly Bean onward. Older versions use
                // setBackgroundResource to apply the same drawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme1.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme1.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_1);
                break;
            case 1:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme2.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme2.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_2);
                break;
            case 2:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme3.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme3.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_3);
                break;
            case 3:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme4.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme4.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_4);
                break;
            case 4:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme5.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme5.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_5);
                break;
            case 5:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme6.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme6.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_6);
                break;
            case 6:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme7.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme7.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_7);
                break;
            case 7:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme8.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme8.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_8);
                break;
        }
    }

    //check if there is a saved image
    private void getStoredImage() {
        // A file is loaded only when the shared settings hold a non-empty location. Even then, the
        // file is read from the fixed path below, not from that location string.
        if (!GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION.equalsIgnoreCase("")) {
            //there is a saved image
            File root = getFilesDir();
            // The background lives at <files dir>/<package name>/keyboard_background.png.
            // setStoredImage writes to the same path, so both must change together.
            File dir = new File(root.getAbsolutePath() + File.separator + getPackageName());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File image = new File(dir, "keyboard_background.png");
            // If the file is missing, imagePath becomes empty, and SaveCustomization will store an
            // empty location.
            if (image.exists()) {
                croppedImage = BitmapFactory.decodeFile(image.getAbsolutePath());
                keyboardBackground.setImageBitmap(croppedImage);
                this.imagePath = image.getAbsolutePath();
                Log.v("CROP_TEST", "file exists");
            } else {
                this.imagePath = "";
                Log.v("CROP_TEST", "file doesn't exist");
            }
        }
    }

    //store selected/edited image
    private void setStoredImage() {
        // Does nothing when croppedImage is null, leaving imagePath at its loaded or empty value.
        if (croppedImage != null) {
            File root = getFilesDir();
            File dir = new File(root.getAbsolutePath() + File.separator + getPackageName());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File image = new File(dir, "keyboard_background.png");
            // try-with-resources closes the stream even on failure. imagePath is set only after
            // compression succeeds; on an exception it keeps its previous value and the error is
            // only logged.
            try (FileOutputStream out = new FileOutputStream(image)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                this.imagePath = image.getAbsolutePath();
                Log.v("SET_BACKGROUND_TEST", "location saved in editor!");
                MediaScannerConnection.scanFile(this, new String[]{image.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) { }
                });
            } catch (Exception e) {
                Log.e("CROP_TEST", e.toString());
            }
        }
    }

    //open color picker dialog.
    void openDialog(boolean supportsAlpha) {
        // The picker opens on the current color. Cancel leaves the color unchanged.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                //do nothing
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int selectedColor) {
                // Only OK changes the color. It is persisted later by SaveCustomization, not here.
                color = selectedColor;
                displayColor();
            }
        });
        dialog.show();
    }

    //display selected color in the colorpicker and fonts.
    void displayColor() {
        // %06X on an ARGB int prints all eight hex digits when alpha is set. For example, opaque
        // red 0xFFFF0000 gives "#FFFF0000".
        Log.v("COLOR_TEST", "color: " + String.format("#%06X", color));
        pickColorImage.setColorFilter(color);
        // A new filter is built and set on the drawable each time. The drawable is then set on the
        // overlay again so the preview redraws.
        letterColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        lettersDrawable.setColorFilter(letterColorFilter);
        keyboardLettersOverlay.setImageDrawable(lettersDrawable);
    }

    //open gallery picker.
    void openGalery() {
        // Request code 1 routes the result to the gallery branch of onActivityResult.
        Intent photoPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPick.setType("image/*");
        startActivityForResult(photoPick, 1);
    }

    /**
     * Absolute path of the camera output file. decodeSampledBitmapFromResource reads EXIF from it
     * in camera mode.
     */
    String chosenImagePath;

    //open camera
    void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The path is recorded before launch because the camera only writes to the
            // EXTRA_OUTPUT file. Request code 0 routes the result to the camera branch. If the
            // file cannot be prepared, the IOException is printed and nothing launches.
            File f = createImageFile();
            chosenImagePath = f.getAbsolutePath();
            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            startActivityForResult(cameraIntent, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File createImageFile() throws IOException {
        // Every camera shot reuses one file name in the public Pictures folder, overwriting the
        // previous capture. mkdirs creates the folder if it is missing.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = "photo_keyboard_image.jpg";
        path.mkdirs();
        return new File(path, fileName);
    }

    /**
     * Public and static, so code outside this instance can set them. The crop dismiss listeners
     * show croppedImage only when cropDone is true, and setStoredImage writes whatever bitmap
     * croppedImage holds.
     */
    public static Bitmap croppedImage = null;
    public static boolean cropDone = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.font_color_image:
                openDialog(false);
                break;
            case R.id.pick_button_bg_1:
                currentTheme = 0;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_2:
                currentTheme = 1;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_3:
                currentTheme = 2;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_4:
                currentTheme = 3;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_5:
                currentTheme = 4;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_6:
                currentTheme = 5;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_7:
                currentTheme = 6;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_8:
                currentTheme = 7;
                changeThemeButton(currentTheme);
                break;
            case R.id.select_background_camera:
                // Without storage access, the tap is remembered in MODE_SELECTED and a permission
                // request starts. After a grant, onRequestPermissionsResult opens the camera.
                if (appIsUsable) {
                    openCamera();
                } else {
                    MODE_SELECTED = MODE_CAMERA;
                    requestPermissions();
                }
                break;
            case R.id.select_background_gallery:
                if (appIsUsable) {
                    openGalery();
                } else {
                    MODE_SELECTED = MODE_GALLERY;
                    requestPermissions();
                }
                break;
            case R.id.btn_done_customize:
                // Saves on a background task, and the activity finishes when the task completes.
                new SaveCustomization().execute();
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    String imagePath;
    /**
     * Public static theme index from 0 to 7. Theme clicks change it, and saving writes it as a
     * string under PREF_KEYBOARD_LAYOUT.
     */
    public static int currentTheme;

    //saving the all customizations.
    class SaveCustomization extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CustomizeActivity.this);
            progressDialog.setMessage("Almost done.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            System.gc();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // RESULT_OK tells the calling activity that new settings were saved.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.v("PROGRESS_TEST", "progress: " + values);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Writes the PNG first, so imagePath holds the saved file's path before that path is
            // stored.
            setStoredImage();
            // Both keys are first emptied and applied, then the final values are put and applied
            // again. The second apply leaves the location, theme index and color as the stored
            // values.
            editor.putString("CUSTOM_IMAGE_LOCATION", "");
            editor.putString("COLOR_PICKER_COLOR", "");
            SharedPreferencesCompat.apply(editor);
            Log.v("IMAGE_TEST", imagePath);
            editor.putString("CUSTOM_IMAGE_LOCATION", imagePath);
            editor.putString(PREF_KEYBOARD_LAYOUT, String.valueOf(currentTheme));
            // Stored in the same hex form that initializeViews parses back with Color.parseColor.
            editor.putString("COLOR_PICKER_COLOR", String.format("#%06X", color));
            SharedPreferencesCompat.apply(editor);
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks return a non-OK result and are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: //open camera
                    // Tells the media scanner about the new photo file, then decodes it at roughly
                    // 720 px scale before cropping.
                    if (hasCamera(this)) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File f = new File(chosenImagePath);
                        Log.v("CROP_TEST", "chosenImagePath = " + chosenImagePath);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        this.sendBroadcast(mediaScanIntent);
                        try {
                            // A decode or read failure shows a retry toast instead of the crop
                            // dialog.
                            Bitmap bmp = decodeSampledBitmapFromResource(contentUri, 720, 720, MODE_CAMERA);
                            Log.v("BITMAP_DECODE_TEST", bmp.getWidth() + "x" + bmp.getHeight());
                            CropDialog cropDialog = new CropDialog(this, bmp);
                            // After the crop dialog closes, the preview updates only when cropDone
                            // is set. croppedImage is then the bitmap that setStoredImage later
                            // saves.
                            cropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    System.gc();
                                    if (cropDone) {
                                        keyboardBackground.setImageBitmap(croppedImage);
                                    }
                                }
                            });
                            cropDialog.show();
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 1: //open gallery
                    Uri imageUri;
                    try {
                        // The picked item's content URI serves both for reading the bytes and for
                        // the MediaStore path lookup that finds the EXIF data.
                        imageUri = data.getData();
                        Bitmap bmp = decodeSampledBitmapFromResource(imageUri, 720, 720, MODE_GALLERY);
                        Log.v("BITMAP_DECODE_TEST", bmp.getWidth() + "x" + bmp.getHeight());
                        CropDialog cropDialog = new CropDialog(this, bmp);
                        cropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                System.gc();
                                if (cropDone) {
                                    keyboardBackground.setImageBitmap(croppedImage);
                                }
                            }
                        });
                        cropDialog.show();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /*This method is used to sampled the image bitmap chosen by the user*/
    public Bitmap decodeSampledBitmapFromResource(Uri res, int reqWidth, int reqHeight, int mode) throws IOException {
        int rotate = 0;
        final String imgPath;
        if (mode == MODE_GALLERY) {
            imgPath = getPath(res);
        } else {
            imgPath = chosenImagePath;
        }
        // EXIF is read from a file path. Without a path, or without an orientation tag,
        // ORIENTATION_NORMAL is assumed and no rotation is applied.
        ExifInterface exif = imgPath != null ? new ExifInterface(imgPath) : null;
        Log.v("ROTATION_TEST", "res.getPath() = " +res.getPath());
        String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        // Only the three pure rotations are handled. Other orientation values, such as flips,
        // leave rotate at 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        InputStream inputStream = getContentResolver().openInputStream(res);
        byte[] imageByteArray = convertInputStreamToByteArray(inputStream);
        // convertInputStreamToByteArray returns null on a read error, and this check turns that
        // into an IOException for the caller.
        if (imageByteArray == null) {
            inputStream.close();
            throw new IOException("Could not read " + res);
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        inputStream.close();
        options.inJustDecodeBounds = false;
        Log.v("ROTATION_TEST", "rotation angle = " + rotate);
        Bitmap bmp = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);
        // decodeByteArray returns null when the bytes are not a decodable image.
        if (bmp == null) {
            throw new IOException("Not an image: " + res);
        }
        if(rotate != 0){
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // createBitmap with the rotation matrix returns a new bitmap, whose width and height
            // swap for 90 and 270 degrees.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        return bmp;
    }

    /**
     * Doubles the sample size while both half-dimensions, divided by it, stay above the target.
     * Example: 4000x3000 with a 720x720 target gives halves of 2000 and 1500. Size 1 passes and
     * becomes 2; 1000 and 750 pass and it becomes 4; then 500 fails, so 4 is returned and the
     * decode is 1000x750.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        Log.v("CROP_TEST", width + "x" + height);
        int inSampleSize = 1;
        // An image already within both limits keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth){
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth){
                inSampleSize *= 2;
            }
        }
        Log.v("CROP_TEST", "inSampleSize = " + inSampleSize);
        return inSampleSize;
    }

    /**
     * Copies the whole stream into memory in 1 KB chunks and closes it. On an IOException it
     * returns null.
     */
    public static byte[] convertInputStreamToByteArray(InputStream inputStream) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                bos.write(data, 0, count);
            }
            bos.flush();
            bos.close();
            inputStream.close();
            bytes = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * True when the device reports the camera feature. Without it, the camera result branch is
     * skipped.
     */
    public static boolean hasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

    }

    @Override
    public void onAppStartReady(boolean b) {

    }

    @Override
    public void onWAMSBannerReady(String s) {
        // Asks the WAMS instance for a banner view using the R.string.Banner text. A null view
        // leaves the banner area unchanged; otherwise the new view replaces any earlier banner.
        View v = WAMS.getInstance().addBanner(CustomizeActivity.this, getString(R.string.Banner));
        if (v != null){
            BannerLayout.removeAllViews();
            BannerLayout.addView(v);
        }

    }
}
