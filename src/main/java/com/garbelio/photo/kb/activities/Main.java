/*
 * Runs the keyboard app's home screen: it checks whether this app's input method is enabled and
 * whether it is the system default, then shows only the setup row for the next step (enable, pick
 * as default, or customize). The status is recomputed in onCreate and onResume, and after the
 * input method picker closes, which is tracked by a small state machine driven by window focus
 * changes. Clicks open the system input method settings, the picker, the settings screen, the
 * more-keyboards screen or an instructions dialog. Callbacks from the ad library fill a banner
 * slot and a native ad slot, and a back-press interstitial decides when the activity finishes,
 * while Flurry sessions are bracketed by onStart and onStop.
 */
package com.garbelio.photo.kb.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.SharedPreferencesCompat;
import com.garbelio.photo.kb.services.MyIntentService;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

import java.util.ArrayList;
import java.util.List;

public class Main extends WAMSActivity implements OnClickListener {
	
	/**
	 * Selectors for showAlertDialog; for any other value the dialog keeps whatever caption and
	 * text its layout defines.
	 */
	private static final int DIALOG_INTRO = 0;
	private static final int DIALOG_INFO = 1;
	
	/**
	 * Set only by checkIfEnabledAndDefaultKB and read by enableOrDisableOptions; isDefaultKB
	 * matters only while isEnabledKB is true.
	 */
	private boolean isEnabledKB;
	private boolean isDefaultKB;
	
	RelativeLayout defaultKB;
	RelativeLayout enableKB;
	RelativeLayout settingsKB;
	RelativeLayout infoKB;
	RelativeLayout moreKB;
	
	TextView enableKBtext;
	TextView defaultKBtext;
	TextView settingsKBtext;
	TextView moreKbText;
	TextView instructionsText;
	
	Typeface tf;
	
	// States of the input method picker flow
	private static final int NONE = 0;
	/**
	 * Picker flow: a click sets PICKING, the first focus change (the picker taking focus) moves to
	 * CHOSEN, and the next one (focus returning here) re-checks the keyboard status and goes back
	 * to NONE.
	 */
	private static final int PICKING = 1;
	private static final int CHOSEN = 2;
	private int mState;
	
	boolean appStart = true;
	/**
	 * Static flag raised just before leaving for the system input method settings; onResume
	 * consumes it once so the interstitial appears only on that return.
	 */
	public static boolean EnableKeyboardRequest = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initializeViews();
        initializeVariables();
                
        // Runs before the intro check so the intro dialog is shown only while this app's keyboard
        // is not enabled.
        checkIfEnabledAndDefaultKB();
        
        mState = NONE;

        if (!isEnabledKB){
        	showAlertDialog(DIALOG_INTRO);
        }
 
        
        //ADS
        WAMS.getInstance().init(this,this);
        WAMS.getInstance().setShowLog(true);
        
		List<String> testDevices = new ArrayList<String>();
		testDevices.add("feb9a722a3706765c8a89c1a5a1b6c68");
		testDevices.add("35bf8e56f311a4f08cf7fe0b7768b3e2");
		testDevices.add("00df0de459eedd4cc2264bf0a9d020c9");
		
		// Registers the listed device hashes as ad test devices.
		AdSettings.addTestDevices(testDevices);
		
		//FLURRY
		FlurryAgent.setLogEnabled(false);
		// Must be initialized before onStart opens the Flurry session.
		FlurryAgent.init(this, getString(R.string.flurry_app_key));
		
    }
    
    @Override
    public void onStart() {
        FlurryAgent.onStartSession(this);
        super.onStart();
    }

    @Override
    public void onStop() {
    	// Cleared on every stop.
    	appStart = false;
        
        FlurryAgent.onEndSession(this);
        
        super.onStop();
    }
    
    private void initializeViews() {
    	// Loaded once and applied to every text view here and in the dialogs, so initializeViews
    	// must run before showAlertDialog.
    	tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
    	
    	// These three holders are fields declared near the native ad code; the empty placeholder
    	// stays visible until a native ad replaces it.
    	BannerLayout = (RelativeLayout) findViewById(R.id.adsdkContent);
    	
  		emptyView = (RelativeLayout) findViewById(R.id.empty);
  		emptyView.setVisibility(View.VISIBLE);
  		
  		nativeAdHolder = (RelativeLayout) findViewById(R.id.native_ad_holder);
  		nativeAdHolder.setVisibility(View.GONE);
        
    	enableKB = (RelativeLayout) findViewById(R.id.enable_kb_layout);
    	enableKB.setOnClickListener(this);
    	defaultKB = (RelativeLayout) findViewById(R.id.default_kb_layout);
    	defaultKB.setOnClickListener(this);
    	settingsKB = (RelativeLayout) findViewById(R.id.customize_kb_layout);
    	settingsKB.setOnClickListener(this);
    	infoKB = (RelativeLayout) findViewById(R.id.instructions_layout);
    	infoKB.setOnClickListener(this);
    	
    	enableKBtext = (TextView) findViewById(R.id.enable_kb_text);
    	enableKBtext.setTypeface(tf);
    	defaultKBtext = (TextView) findViewById(R.id.default_kb_text);
    	defaultKBtext.setTypeface(tf);
    	settingsKBtext = (TextView) findViewById(R.id.customize_kb_text);
    	settingsKBtext.setTypeface(tf);
    	moreKbText = (TextView) findViewById(R.id.more_keyboards_text);
    	moreKbText.setTypeface(tf);
    	instructionsText = (TextView) findViewById(R.id.instructions_text);
    	instructionsText.setTypeface(tf);
    	
    	moreKB = (RelativeLayout) findViewById(R.id.more_keyboards);
    	moreKB.setOnClickListener(this);
    }
    
    private void initializeVariables() {
    	// Both start false until the first status scan sets them.
    	isEnabledKB = false;
    	isDefaultKB = false;
    }
    
    private void showAlertDialog(int type) {
    	final Dialog alertDialog = new Dialog(this);
    	alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// Transparent window and no title so the dialog layout draws its own frame.
    	alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	alertDialog.setContentView(R.layout.dialog_layout);
    	
    	TextView dialogCaption = (TextView) alertDialog.findViewById(
				R.id.dialog_text_caption);    	
    	dialogCaption.setTypeface(tf);
    	TextView dialogText = (TextView) alertDialog.findViewById(
				R.id.dialog_text);
    	dialogText.setTypeface(tf);
    	if (type == DIALOG_INTRO) {
    		dialogCaption.setText(getString(R.string.notification_caption));
    		// The intro text is the keyboard name followed directly by the warning, with no
    		// separator added here.
    		dialogText.setText(getString(R.string.english_ime_name) 
    				+ getString(R.string.notification_warning));
    	} else if (type == DIALOG_INFO) {
    		dialogCaption.setText(getString(R.string.tutorial_caption));
    		dialogText.setText(getString(R.string.tutorial_text_1)
    				+ getString(R.string.english_ime_name)
    				+ getString(R.string.tutorial_text_2)
    				+ getString(R.string.english_ime_name)
    				+ getString(R.string.tutorial_text_3));
    	}
		Button dialogButton = (Button) alertDialog.findViewById(
				R.id.dialog_button);
		dialogButton.setTypeface(tf);
		dialogButton.setBackgroundResource(R.drawable.btn_empty);
		// The only button just dismisses; no state changes when the dialog closes.
		dialogButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
    }
    
    /**
     * Exactly one of the three setup rows is visible: not enabled shows enable; enabled but not
     * default shows default; enabled and default shows settings. The info and more-keyboards rows
     * are not touched.
     */
    private void enableOrDisableOptions() {
    	if (isEnabledKB) {
    		enableKB.setVisibility(View.GONE);
    		if (isDefaultKB) {
    			defaultKB.setVisibility(View.GONE);
    			settingsKB.setVisibility(View.VISIBLE);
    		} else {
    			defaultKB.setVisibility(View.VISIBLE);
    			settingsKB.setVisibility(View.GONE);
    		}
    	} else {
    		enableKB.setVisibility(View.VISIBLE);
    		defaultKB.setVisibility(View.GONE);
    		settingsKB.setVisibility(View.GONE);
    	}
    }

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case (R.id.more_keyboards):
				intent = new Intent(this, MoreKeyboards.class);
				startActivity(intent);
				break;
			case (R.id.instructions_layout):
				showAlertDialog(DIALOG_INFO);
				break;
			case (R.id.enable_kb_layout):
				// The flag and the service start happen before the settings screen opens, so
				// onResume can react when the user comes back.
				EnableKeyboardRequest = true;
				Intent doneIntent = new Intent(this,MyIntentService.class);
				startService(doneIntent);
				
				Intent newIntent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
				startActivityForResult(newIntent,2000);
				break;
			case (R.id.default_kb_layout):
				InputMethodManager imeManager = (InputMethodManager)
				getSystemService(INPUT_METHOD_SERVICE);
				if (imeManager != null) {
					// The picker is a system overlay and this call returns at once, so the user's
					// choice is seen later through onWindowFocusChanged.
					imeManager.showInputMethodPicker();
					mState = PICKING;
				}
				else {
					Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
				}
				// At this point the user has not picked yet, so this refresh shows the status
				// before the choice; the focus flow refreshes it again afterwards.
				checkIfEnabledAndDefaultKB();
				
				break;
			case (R.id.customize_kb_layout):
				intent = new Intent(this, MainSettingsActivity.class);
				startActivity(intent);
				break;
		}
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mState == PICKING) {
        	mState = CHOSEN;
        } else if (mState == CHOSEN) {
            // Second focus change after the picker: the choice is made, so the status is re-read.
            checkIfEnabledAndDefaultKB();
            mState = NONE;
        }
    }
	
	private void checkIfEnabledAndDefaultKB() {
		 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		 // Only enabled input methods are scanned, so an input method that is default but not in
		 // this list leaves isDefaultKB false.
		 List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();
			 
		 // Reset first so a keyboard that was disabled since the last scan is reported as
		 // disabled.
		 isEnabledKB = false;
		 isDefaultKB = false;
			 
		 final int N = mInputMethodProperties.size();
		 for (int i = 0; i < N; i++) {
			 InputMethodInfo imi = mInputMethodProperties.get(i);
			 // Enabled means any enabled input method belongs to this app's package.
			 if (imi.getPackageName().equals(getPackageName())) {
				 isEnabledKB = true;
			 }
			 // The default is the secure setting's input method id; only the entry whose id
			 // matches it decides isDefaultKB, and it is true only when that entry is from this
			 // package.
			 if (imi.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
				 if (imi.getPackageName().equals(getPackageName())) {
					 isDefaultKB = true;
				 } else {
					 isDefaultKB = false;
				 }
			 }
		 }
		 enableOrDisableOptions();
	 }
	
	@Override
	public void onBackPressed() {		
		// When the library shows no Exit interstitial the activity finishes now; otherwise
		// finishing waits for onInterstitialClose with the Exit action id.
		if(!WAMS.getInstance().showInterstitial(this,getString(R.string.Exit),this))
		{
			WAMS.getInstance().finish();
			finish();
		}
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Re-checked on every resume because the user may have changed input methods elsewhere.
		checkIfEnabledAndDefaultKB();
		if(EnableKeyboardRequest)
		{
			EnableKeyboardRequest = false;
			
			WAMS.getInstance().showInterstitial(this,getString(R.string.EnableKbBack),this);
		}
	}
	
	@Override
	public void onDestroy(){
		// On destroy the static rate flag is reset and FIRST_TIME_SP is stored as false through
		// the compat apply helper.
		MainSettingsActivity.rateShown = false;        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	final SharedPreferences.Editor edit = sp.edit();
    	edit.putBoolean("FIRST_TIME_SP", false);
    	SharedPreferencesCompat.apply(edit);
    	Log.v("TEST_TEST_TEST","ON DESTROY");	
		super.onDestroy();
	}

	@Override
	public void onWAMSReady(boolean success) {
		
	}

	@Override
	public void onAppStartReady(boolean success) {
		// The start interstitial is requested only once the library reports it is ready.
		WAMS.getInstance().showInterstitialAtStart(this, this);
	}
	
	
	public void onWAMSBannerReady(String actionID)
	{
		View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
		
		// A null banner leaves the current banner slot content as it is.
		if(banner  != null){
			BannerLayout.removeAllViews();
			BannerLayout.addView(banner);
		}
	}

	

	@Override
	public void onInterstitialClose(String actionID) {
		// Only the Exit interstitial ends the activity; closing any other interstitial keeps it
		// running.
		if(actionID.equalsIgnoreCase(getString(R.string.Exit)))
		{
			WAMS.getInstance().finish();
			finish();
		}
	}

	
	
	
	RelativeLayout BannerLayout;
	RelativeLayout nativeAdHolder;
	RelativeLayout emptyView;
	
	public void onWAMSNativeReady(String actionID)
	{
		// When no native ad is returned, the else branch hides the holder and shows the
		// placeholder again.
		NativeAd nativeAd = WAMS.getInstance().getNativeAd(this,getString(R.string.Native));
		Log.v("NATIVE_TEST","onWAMSNativeReady");
		
		if(nativeAd != null)
		{
			Log.v("NATIVE_TEST","nativeAd != null");
		    	    	
	    	// Create native UI using the ad metadata.
	        RelativeLayout nativeAdView = (RelativeLayout) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_native_ad, null);
	
	        // Set the Title.
	        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
	        String title = nativeAd.getAdTitle();
	        // Titles over 20 characters become the first 17 plus "...", so a 30-character title
	        // shows as 20 characters.
	        if(title.length() > 20)
	        	title = title.substring(0, 17) + "...";
	        nativeAdTitle.setText(title);

	        MediaView mediaView = (MediaView)nativeAdView.findViewById(R.id.native_ad_media);
	        
	        // A failure while binding the media is printed and ignored, so the title and call to
	        // action are still shown.
	        try{
	        	
	        	mediaView.setNativeAd(nativeAd);   
	         }
	         catch (Exception e)
	         {
	        	 e.printStackTrace();		        	 
	         }
	
	        TextView nativeAdCallToAction = (TextView) nativeAdView.findViewById(R.id.native_ad_cta);
	        String cta = nativeAd.getAdCallToAction();
	        // Same trimming with a limit of 25: the first 22 characters plus "...".
	        if(cta.length() > 25)
	        	cta = cta.substring(0, 22) + "...";
	        nativeAdCallToAction.setText(cta);
	
	        // Register the clickable layout to listen for clicks.
	        RelativeLayout nativeAdClickableLayout = (RelativeLayout) nativeAdView.findViewById(R.id.native_ad_click);
	        // Only this inner layout is registered, so clicks elsewhere in the ad view are not
	        // reported as ad clicks.
	        nativeAd.registerViewForInteraction(nativeAdClickableLayout);
	          
	    	View choiseView = new AdChoicesView(this, nativeAd, true);
	        RelativeLayout chView = (RelativeLayout) nativeAdView.findViewById(R.id.native_ad_choise);
	        if(choiseView  != null)
			{
	        	chView.removeAllViews(); 
	        	chView.addView(choiseView);
			}  
	        
			// Clearing first makes a repeated callback replace the previous ad instead of stacking
			// a second one.
			nativeAdHolder.removeAllViews();	
			nativeAdHolder.setVisibility(View.VISIBLE);
	        nativeAdHolder.addView(nativeAdView);  
	        
	        // The placeholder is hidden only after the ad view is attached.
	        emptyView.setVisibility(View.GONE);  	
		}
		else
		{
			nativeAdHolder.setVisibility(View.GONE);
			
			emptyView.setVisibility(View.VISIBLE);	
		}
	}

}
