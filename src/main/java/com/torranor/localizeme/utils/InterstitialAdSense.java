/*
 * Shows a Google interstitial ad on a repeating timer while the app is marked as running. run
 * schedules a Timer that first fires after 45 seconds and then every 4 minutes. Each tick hands
 * off to init on the main thread, which loads an ad and shows it as soon as it loads. The static
 * isAppRunning flag is set by other classes through setIsAppRunning and by the ad listener. It
 * gates init, so no new ad loads while one is open.
 */
package com.torranor.localizeme.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torranor.localizeme.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Classe para geranciar a Janela Superior de Anuncios do AdSenses do google.
 */
public class InterstitialAdSense {

	InterstitialAd mInterstitialAd;
	AdRequest adRequestPrincipal;
	private Context contex;
	/**
	 * Shared by all instances; false makes init skip its tick.
	 */
	public static boolean isAppRunning = true;

	public InterstitialAdSense(Context con) {
		contex = con;
	}

	// método para ser chamado por outra classes para informa quando o app esta
	// abert ou não
	public static void setIsAppRunning(boolean paramIsAppRunning) {
		isAppRunning = paramIsAppRunning;
	}

	public void run() {

		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {

				// The empty doInBackground exists so that onPostExecute runs init on the main
				// thread rather than on the Timer thread.
				new AsyncTask<Integer, Integer, Integer>() {
					@Override
					protected Integer doInBackground(Integer... params) {

						return null;
					}

					@Override
					protected void onPostExecute(Integer result) {
						init();
					};
				}.execute();
			}
		}, 45000, 240000);

	}

	public void init() {

		if (!isAppRunning) {
			Log.i("I_ADSENSE", "ATIVIDADE PAUSADA");
		} else {

			AdView mAdView = new AdView(contex);
			mAdView.setAdSize(AdSize.FULL_BANNER);

			adRequestPrincipal = new AdRequest.Builder().build();

			try {

				mInterstitialAd = new InterstitialAd(contex);
				mInterstitialAd.setAdUnitId(contex.getString(R.string.admobsIdIntersticial));
				mInterstitialAd.loadAd(adRequestPrincipal);

				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						if (mInterstitialAd.isLoaded()) {
							mInterstitialAd.show();
						}
					}

					@Override
					public void onAdClosed() {
						// Opening an ad sets the flag to false and closing it sets it to true, so
						// timer ticks while an ad is shown do nothing.
						isAppRunning = true;
						Log.i("I_ADSENSE", "Ad is closed!");
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						Log.i("I_ADSENSE", "Ad failed to load! error code: " + errorCode);
					}

					@Override
					public void onAdLeftApplication() {
						Log.i("I_ADSENSE", "Ad left application!");
					}

					@Override
					public void onAdOpened() {
						isAppRunning = false;

						Log.i("I_ADSENSE", "Ad is opened!");
					}
				});

			} catch (Exception e) {
				isAppRunning = true;
				Log.e("error", e.getMessage());
			}
		}
	}
}
