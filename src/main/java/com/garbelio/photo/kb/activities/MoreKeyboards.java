/*
 * Shows a list of promoted keyboards and, optionally, one featured app, all loaded in the
 * background when the screen is created. onCreate binds the views and starts
 * DownloadCrossPromotionApps. That task shows a blocking progress dialog and runs the parser off
 * the main thread. Back on the main thread it fills the featured panel and the list from the
 * parser's public fields, or shows the empty-list text on failure. Leaving first asks WAMS for an
 * interstitial, and the screen finishes either at once or in onInterstitialClose.
 */
package com.garbelio.photo.kb.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.promotion.LatestAppListAdapter;
import com.garbelio.photo.kb.promotion.LatestAppsParser;
import com.wamslib.WAMSActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class MoreKeyboards extends WAMSActivity {

	View header;
	ImageView backButton, onePromoGraphicImage;
	TextView emtyListView, oneAppTitle;
	ListView keyboarListView;
	LinearLayout oneButton;
	View oneAppView;
	RelativeLayout BannerLayout;

	// app_promo layer
	RelativeLayout oneAppLayout;

	LatestAppListAdapter appAdapter;
	/**
	 * Written in doInBackground and read later in onPostExecute and in the click listeners, so
	 * every reader sees the parser from the latest run.
	 */
	LatestAppsParser appParser;

	DisplayImageOptions options;
	/**
	 * Starts empty, so the failure log in onPostExecute always has a string, even when no
	 * exception was caught.
	 */
	String errorMessage = "";
	/**
	 * One map is reused for every analytics event, so a key put for one event stays in the map and
	 * is sent with later events too.
	 */
	Map<String, String> flurryParams;
	/**
	 * Kept as a field so onDestroy can cancel the task and reach its dialog.
	 */
	DownloadCrossPromotionApps downloadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_keyboards);
		BannerLayout = (RelativeLayout) findViewById(R.id.BannerLayout);
		keyboarListView = (ListView) findViewById(R.id.keyboard_list_view);
		emtyListView = (TextView) findViewById(R.id.emptyListText);
		emtyListView
				.setTypeface(Typeface
						.createFromAsset(this.getAssets(), "arial.ttf"));

		flurryParams = new HashMap<String, String>();

		header = findViewById(R.id.header);
		backButton = (ImageView) header.findViewById(R.id.back_button);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A false return means no interstitial was shown, so the screen finishes now.
				// Otherwise onInterstitialClose finishes it when the ad for the same location
				// closes.
				if (!com.wamslib.WAMS.getInstance().showInterstitial(
						MoreKeyboards.this,
						getString(R.string.OtherBack),
						MoreKeyboards.this)) {
					finish();
				}
			}
		});

		oneAppLayout = (RelativeLayout) findViewById(R.id.promo_app);
		// Stays hidden until onPostExecute confirms there is a featured app and binds it without
		// error.
		oneAppLayout.setVisibility(View.GONE);

		oneAppView = findViewById(R.id.one_app_promo_layer);
		onePromoGraphicImage = (ImageView) oneAppView
				.findViewById(R.id.one_app_promo_feature);
		oneAppTitle = (TextView) oneAppView.findViewById(R.id.one_app_title);
		oneButton = (LinearLayout) oneAppView.findViewById(R.id.one_app_button);
		// An AsyncTask instance can run only once, so each onCreate builds a new one.
		downloadTask = new DownloadCrossPromotionApps();
		downloadTask.execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After cancel, onPostExecute is not called, so the dialog would never be dismissed there;
		// it is dismissed here instead.
		downloadTask.cancel(true);
		if (downloadTask.dialog != null) {
			downloadTask.dialog.dismiss();
		}
	}

	/**
	 * Returns 1 when parsing succeeds and -1 when the parser throws anything.
	 */
	class DownloadCrossPromotionApps extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			emtyListView.setVisibility(View.GONE);
			keyboarListView.setVisibility(View.VISIBLE);
			dialog = new ProgressDialog(MoreKeyboards.this, 0);
			dialog.setMessage("Loading keyboard list...");
			// Not cancelable, so the dialog stays up until onPostExecute or onDestroy dismisses
			// it.
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {

			appParser = new LatestAppsParser(
					getApplicationContext(), 0);

			int res = 1;

			// Call parser and catch potential exceptions
			try {
				Log.v("XML_TEST", "usao u try parse u klasi");
				appParser.parseXML(getApplicationContext());

			} catch (Exception e) {
				// The exception message wins when present. Otherwise the instanceof chain picks a
				// type name; for example, a NullPointerException with no message gives
				// "NullPointerException". Every exception sets res to -1.
				if (e.getMessage() != null) {
					errorMessage = e.getMessage();
				} else if (e instanceof NullPointerException) {
					errorMessage = "NullPointerException";
				} else if (e instanceof IOException) {
					errorMessage = "IOException";
				}

				else if (e instanceof MalformedURLException) {
					errorMessage = "MalformedURLException";
				} else
					errorMessage = "Exception";
				res = -1;
			}

			return res;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// check result and show the promoted app on the screen
			if (result == 1) {
				// The featured panel is shown only when the parser flags oneAppExists as exactly
				// 1.
				if (appParser != null && appParser.oneAppExists == 1) {

					// Any exception while setting up the image loader or binding the views hides
					// the featured panel, and the list below is still filled.
					try {
						// Initialize image loader
						ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
								MoreKeyboards.this)
								.memoryCache(new LruMemoryCache(1048576))
								.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
								.build();

						// ImageLoader is a process-wide singleton, and it is initialised again on
						// each successful load.
						com.nostra13.universalimageloader.core.ImageLoader
								.getInstance().init(config);

						// The same loading drawable stands in while loading, for an empty URI and
						// after a failed download.
						options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.loading)
								.showImageForEmptyUri(R.drawable.loading)
								.showImageOnFail(R.drawable.loading)
								.cacheInMemory(true).build();

						ImageLoader.getInstance().displayImage(
								appParser.onePromoGraphic, onePromoGraphicImage,
								options);

						oneAppTitle.setText(appParser.oneTitle);

						oneButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// oneMarketLink is read at click time from the current parser, not
								// copied when the listener is bound.
								intent.setData(Uri
										.parse(appParser.oneMarketLink));
								flurryParams.put("one_app_promo", "link_opened");
								FlurryAgent.logEvent("TPPM_One_App", flurryParams);
								try {
									// ActivityNotFoundException is thrown when nothing handles
									// this VIEW intent, so a toast replaces a crash.
									startActivity(intent);
								} catch (ActivityNotFoundException e) {

									Toast.makeText(getApplicationContext(),
											"Error while starting Google Play Store, please try again later!",
											Toast.LENGTH_SHORT).show();

								}
							}
						});

						oneAppLayout.setVisibility(View.VISIBLE);

					} catch (Exception e) {
						oneAppLayout.setVisibility(View.GONE);
					}

				} else {
					oneAppLayout.setVisibility(View.GONE);
				}

				if (appParser != null && appParser.appTitles != null) {
					// Stuff to show on list on the screen
					try {
						// The adapter gets three parallel lists, indexed by row position.
						appAdapter = new LatestAppListAdapter(
								getApplicationContext(), appParser.appTitles,
								appParser.appIconLinks, appParser.appMarketLinks);
						keyboarListView.setAdapter(appAdapter);

						// The click listener is attached only when there is at least one icon
						// link. Clicks index appMarketLinks and appTitles by position, so those
						// lists must be at least as long as the adapter's row count.
						if (keyboarListView != null && appParser != null
								&& appParser.appMarketLinks != null
								&& appParser.appTitles != null
								&& appParser.appIconLinks.size() > 0) {
							keyboarListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {

											// A null link entry makes that row's click do nothing.
											if (appParser.appMarketLinks
													.get(position) != null) {
												flurryParams.put("open_keyboard", appParser.appTitles.get(position));
												FlurryAgent.logEvent("PAS_Keyboard_Event", flurryParams);
												Intent intent = new Intent(
														Intent.ACTION_VIEW);
												intent.setData(Uri
														.parse(appParser.appMarketLinks
																.get(position)));
												try {
													startActivity(intent);
												} catch (ActivityNotFoundException e) {
													Toast.makeText(
															getApplicationContext(),
															"Error while starting Google Play Store, please try again later!",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}
									});
						}

					} catch (Exception e) {
						// Uses the same message selection as doInBackground. Here, though, the
						// list keeps its visible state and the empty text is not shown.
						if (e.getMessage() != null) {
							errorMessage = e.getMessage();
						} else if (e instanceof NullPointerException) {
							errorMessage = "NullPointerException";
						} else if (e instanceof IOException) {
							errorMessage = "IOException";
						}

						else if (e instanceof MalformedURLException) {
							errorMessage = "MalformedURLException";
						} else
							errorMessage = "Exception";

					}

				} else {
					Log.e("XML_TEST", "Titles list null");
				}

			} else {
				// Reverses the visibility set in onPreExecute, so the empty-list text replaces the
				// list.
				emtyListView.setVisibility(View.VISIBLE);
				keyboarListView.setVisibility(View.GONE);
				Log.e("XML_TEST", "res je -1");
				Log.e("XML_TEST", errorMessage);
			}
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Setting dialog to null makes the null check in onDestroy skip a dialog that is
                // already dismissed.
                dialog = null;
            }
		}

	}

	@Override
	public void onBackPressed() {
		if (!com.wamslib.WAMS.getInstance().showInterstitial(
				MoreKeyboards.this,
				getString(R.string.OtherBack),
				MoreKeyboards.this)) {
			finish();
		}
	}


	@Override
	public void onAppStartReady(boolean launch) {

	}

	@Override
	public void onWAMSBannerReady(String location) {
		// A null banner view leaves whatever the layout already holds.
		View v= com.wamslib.WAMS.getInstance().addBanner(this, getString(R.string.Banner));
    	if (v != null) {
    		BannerLayout.removeAllViews();
    		BannerLayout.addView(v);
    	}
	}

	@Override
	public void onInterstitialClose(String location) {
		// Only the interstitial started by back navigation finishes the screen; other locations
		// leave it open.
		if (location.equalsIgnoreCase(getString(R.string.OtherBack))) {
			finish();
		}
	
	}

}
