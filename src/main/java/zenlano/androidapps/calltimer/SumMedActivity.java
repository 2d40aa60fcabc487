/*
 * Shows a summary screen after a call: it reads the balances, phone number and contact name from
 * the launching Intent, shows them as HTML labels, and fills the lLayoutAd container with an ad.
 * onCreate builds the labels and then calls chooseAd, which goes to showDynaAd. showDynaAd uses
 * the ad held by NewNativeAdMemo, or falls back to loadMopubBanner when that ad is missing, older
 * than an hour, or an expired banner. AdsManager is told the summary is shown from onCreate until
 * onPause or onDestroy. onDestroy releases the cached ad and the banner and calls
 * setDynaNative(null) on the memo. The redial button calls the number only when one was supplied
 * and CALL_PHONE is granted. The config button opens BeginBalanceDialog, whose onBalanceSet
 * callback recalculates the balance.
 */
package zenlano.androidapps.calltimer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mopub.common.util.Views;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;
import com.mopub.network.Networking;

import zenlano.androidapps.calltimer.ads.NewNativeAdMemo;
import zenlano.androidapps.calltimer.ads.AdsManager;
import zenlano.androidapps.calltimer.ads.DynaNativeAd;
import zenlano.androidapps.calltimer.utils.BeginBalanceDialog;
import zenlano.androidapps.calltimer.utils.SharedStringHolder;

public class SumMedActivity extends Activity
implements BeginBalanceDialog.DialogResultListener,
BeginBalanceDialog.BalanceSetListener{

	private String contactName = null;
	/**
	 * Read from the "currentbl" extra, default 0; onBalanceSet shifts it whenever the begin
	 * balance changes.
	 */
	private long currentBalance = 0;
	/**
	 * The begin balance, read from the "total" extra; a value of 0 makes formatBalance show only
	 * the prompt string.
	 */
	private long totalBalance = 0;

	private TextView balanceView = null;
	private TextView contactView = null;

	/**
	 * Set on every MoPubView that loadMopubBanner creates.
	 */
	private final String adUnitId = "YOUR_MOPUB_AD_UNIT_ID";

	/**
	 * Set in onCreate when phoneNumber is non-empty; onDialClick does nothing while it is false.
	 */
	private boolean hasPhoneNumber = false;
	private String phoneNumber = null;
	
	/**
	 * Written by onResume and compared by onPause to decide whether to finish.
	 */
	private long resumeTime = 0;
	private int adType;

	/**
	 * Holds either the cached banner taken from dynaAd or the one loadMopubBanner inflated last;
	 * onDestroy destroys whichever is held.
	 */
	private MoPubView bannerView;
	// 0: initial, 1: loading a new banner, 2: showing the cached banner
	private volatile int bannerState = 0;
	
	private volatile boolean nativeAdShown = false;

	/**
	 * Set to true by the one-shot layout listener in watchAdVisibility when the ad container has a
	 * visible area.
	 */
	private boolean adDisplayed = false;
	
	final Activity activity = this;

	/**
	 * Fetched once, when the activity object is created, and may be null; every branch of
	 * showDynaAd and onDestroy checks it or relies on it.
	 */
	private final DynaNativeAd dynaAd = NewNativeAdMemo.getInstance().getNativeAd();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with setSummaryShown(false) in onPause and onDestroy; only onCreate sets it back
		// to true, so an instance resumed after a pause keeps it false.
		AdsManager.getInstance().setSummaryShown(true);
		setContentView(R.layout.activity_sum_hscroll);

		Intent i = getIntent();
		// Missing extras give 0; a zero total makes the balance label show only the prompt string.
		currentBalance = i.getLongExtra("currentbl", 0);
		totalBalance = i.getLongExtra("total", 0);

		phoneNumber = i.getStringExtra("phonenumber");
		// On Android 10 (Q) and later, an empty "phonenumber" extra falls back to the value kept
		// in SharedStringHolder.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (TextUtils.isEmpty(phoneNumber)) {
				phoneNumber = SharedStringHolder.getInstance().getValue();
				Log.i("CallTimer","===Out number: " + phoneNumber);
			}
		}

		balanceView = findViewById(R.id.tViewBL);
		if ( balanceView != null) {
            balanceView.setText(
                    formatBalance( totalBalance, currentBalance)
            );
		}

    	contactName = i.getStringExtra("contactname");

		contactView = findViewById(R.id.tViewContact);

		if ( contactView != null) {

			// Concatenating a null String would print the text "null", so it is replaced with ""
			// before the label is built.
			if (contactName == null) {
				contactName = "";
			}

			// Without a number, the label still gets the line break and an empty small-text line.
			if (!TextUtils.isEmpty(phoneNumber)) {
				contactView.setText(
						formatContactLabel(contactName, phoneNumber)
				);

			} else {
				contactView.setText(
						formatContactLabel(contactName, "")
				);
			}
		}

		if ( !TextUtils.isEmpty ( phoneNumber ) ) {
			hasPhoneNumber = true;
		}

		// The redial button stays in the layout with a transparent background; taps still reach
		// onDialClick, which ignores them because hasPhoneNumber is false.
		if ( !hasPhoneNumber ) {
			Button b = findViewById(R.id.btnRedial);
			if ( b != null ) {
				b.setBackground( new ColorDrawable(0x00000000));
			}
		}

		// The ad is chosen last, after both labels are set.
		chooseAd();
    }

	/**
	 * adType is fixed at 5 just above the switch, so every call goes to showDynaAd; case 3 and
	 * default reach loadMopubBanner only if that assignment changes.
	 */
	private void chooseAd() {
        // 3: banner, 5: cached ad
        adType = 5;
        switch (adType) {
            case 3:
                loadMopubBanner();
                break;
            case 5:
                showDynaAd();
                break;
            default:
                loadMopubBanner();
                break;
        }
    }
	
	/**
	 * Casts the cached object to MoPubView. A banner with child views is moved into lLayoutAd with
	 * autorefresh turned off. A banner with no children is replaced by a new request through
	 * loadMopubBanner, which overwrites bannerView.
	 */
	private void showMopubView(Object o) {
		bannerView = (MoPubView) o;
		Log.d("CallTimer","=== Showing BBANNER===");
		ViewGroup adContainer = findViewById(R.id.lLayoutAd);
		// Setting the same layout params again makes the container request a new layout pass.
		ViewGroup.LayoutParams params = adContainer.getLayoutParams();
		adContainer.setLayoutParams(params);
		if ( bannerView != null ) {
			Log.d("CallTimer","===Mopub View info: "+bannerView.getAutorefreshEnabled());
			if ( bannerView.getChildCount() != 0 ) {
				// Any exception while moving the banner is only printed, and the container keeps
				// whatever state it had reached.
				try {
					bannerView.setVisibility(View.VISIBLE);
					bannerView.setAutorefreshEnabled(false);
					adContainer.removeAllViews();
					adContainer.addView(bannerView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				loadMopubBanner();
			}
		}
	}

	/**
	 * Inflates a fresh banner layout with no parent and keeps its MoPubView in bannerView.
	 * onBannerLoaded adds the whole inflated layout (adView), not just the MoPubView, to
	 * lLayoutAd, replacing its children. A failed load is only logged, so the container keeps its
	 * previous content.
	 */
	private void loadMopubBanner() {

        final View adView = LayoutInflater.from(this).inflate(
                R.layout.mopub_banner, null);

        if (adView != null) {
            bannerView = (MoPubView) adView
                    .findViewById(R.id.adview);
        }

		if (bannerView != null) {
			bannerView
                    .setAdUnitId(adUnitId);
			bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {

				@Override
				public void onBannerLoaded(MoPubView view) {
					try {
						ViewGroup adContainer = findViewById(R.id.lLayoutAd);
						ViewGroup.LayoutParams params = adContainer.getLayoutParams();
						adContainer.setLayoutParams(params);
						if (view != null) {
							adContainer.removeAllViews();
							// The visibility listener is registered before the view is added, so
							// the layout pass triggered by addView runs the check.
							watchAdVisibility();
							adContainer.addView(adView);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onBannerFailed(MoPubView view,
                                           MoPubErrorCode errorCode) {
					Log.e( "CallTimer",
                            "onBannerFailed: " + errorCode.toString() );
				}

				@Override
				public void onBannerClicked(MoPubView view) {
				}

				@Override
				public void onBannerCollapsed(MoPubView view) {
				}

				@Override
				public void onBannerExpanded(MoPubView view) {
				}
			});

			Networking.useHttps(true);
			try {
				// Exceptions thrown by loadAd are printed and the container is left unchanged.
				bannerView.loadAd();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
    /**
     * Adds a global layout listener to lLayoutAd that runs once. On the first layout pass it
     * records whether the container is visible on screen, and then it removes itself.
     */
    private void watchAdVisibility () {
        final View adContainer = findViewById(R.id.lLayoutAd);
        final ViewTreeObserver observer =  adContainer.getViewTreeObserver();
        if ( observer != null && observer.isAlive() )
            observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final View content =
                                getWindow().findViewById(android.R.id.content);
                        final Rect contentArea = new Rect();
                        content.getHitRect(contentArea);
                        final Rect adRect = new Rect();
                        if (adContainer != null) {
                            adContainer.getHitRect(adRect);
                        }
                        // getLocalVisibleRect returns true when any part of the container is
                        // visible, and it writes the visible area into contentArea, overwriting
                        // the hit rect stored there just before.
                        if ( adContainer.getLocalVisibleRect(contentArea) ) {
                            Log.d("CallTimer","==== AD DISPLAYED ====");
                            adDisplayed = true;
                        }

                        // check only once, remove the listener; the observer taken before the
                        // view was attached is dead by now, so it is fetched again
                        if (Build.VERSION.SDK_INT
                                < Build.VERSION_CODES.JELLY_BEAN) {
                            // Below API 16 only the older removeGlobalOnLayoutListener method
                            // exists.
                            removeListenerLegacy(adContainer.getViewTreeObserver(),this);
                        } else {
                            removeListener(adContainer.getViewTreeObserver(),this);
                        }
                    }

                    private void removeListenerLegacy(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener
                            layoutListener) {
                        observer.removeGlobalOnLayoutListener(layoutListener);
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    private void removeListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener
                            layoutListener) {
                        observer.removeOnGlobalLayoutListener(layoutListener);
                    }
                }
            );
    }

	/**
	 * Shows the ad left in NewNativeAdMemo. A missing ad, or one loaded more than an hour ago
	 * (3600000 ms), is replaced by a fresh MoPub banner.
	 */
	private void showDynaAd() {
		
		// A null memo slot and a stale ad both end in loadMopubBanner. For example, an ad stamped
		// 3,540,000 ms (59 min) ago is shown, while one stamped 3,660,000 ms ago is replaced.
		if (dynaAd == null) {
			Log.i(
				"CallTimer",
                    "===DynaAd  is Null ==="
            );
			loadMopubBanner();
		} else if ( ( System.currentTimeMillis() - dynaAd.getTimeStamp() ) >
                3600000L) {
			Log.d(
				"CallTimer",
                    "===AD IS OUTDATE==="
            );
			loadMopubBanner();
		} else {
			// Only three ad types are handled; any other type leaves the container as inflated.
			switch ( dynaAd.getAdType() ) {
			case DynaNativeAd.MOPUB_AD_TYPE : // native ad
				
				// Set before the null checks, so it stays true even when an early return skips
				// rendering.
				nativeAdShown = true;
				
				NativeAd ad = (NativeAd) dynaAd.getNativeAd();
				
				ViewGroup v = (ViewGroup) findViewById ( R.id.lLayoutAd );
				if (v == null){
					return;
				}
				
				if (ad == null) {
					return;
				}
				
				try {
					// The view is created, rendered and prepared before the container's children
					// are removed, so a failure in any of these steps leaves the old children in
					// place.
					View adView = ad.createAdView(activity, v);
					if ( adView == null ) {
						return;
					}
					ad.renderAdView(adView);
					ad.prepare(adView);
					v.removeAllViews();
					v.addView(adView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DynaNativeAd.BACKGROUND_BANNER_AD_TYPE : // MoPub banner
				// A cached banner is reused only while AdsManager reports it unexpired; otherwise
				// a new banner is requested and bannerState records which path was taken.
				if ( !AdsManager.getInstance().isBannerExpired() ) {
					bannerState = 2;
					showMopubView(dynaAd.getNativeAd());
				} else {
					bannerState = 1;
					Log.d("CallTimer","===Bbanner not yet updated==");
					loadMopubBanner();
				}
				break;
			case DynaNativeAd.ADMOB_BACKGROUND_AD_TYPE : // AdMob banner loaded in background
				Log.i(
                        "CallTimer",
                        "===BG Admob here=="
                );
				ViewGroup adContainer = findViewById(R.id.lLayoutAd);
				try {
					AdView adv = (AdView) dynaAd.getNativeAd();
					if (adContainer == null) {
						return;
					}
				    if (adv != null) {
				        adv.setVisibility(View.VISIBLE);
				        adContainer.removeAllViews();
				        // A View can have only one parent, so an AdMob view still attached to the
				        // layout it was loaded in is detached before being added.
				        if ( adv.getParent() != null) {
				        	Views.removeFromParent(adv);
				        	adContainer.addView(adv);
				        } else {
				        	adContainer.addView(adv);
				        }
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * Puts the name on the first line and the number in smaller text below; the name is parsed as
	 * HTML, so markup characters in it are interpreted rather than shown.
	 */
	private Spanned formatContactLabel(String name, String number) {
		return Html.fromHtml(
				name + "<br><small>" + number + "</small>"
		);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdsManager.getInstance().setSummaryShown(false);
		// Finishes only if the screen stayed in the foreground for at least 8 seconds. For
		// example, a pause 5000 ms after resume keeps the activity, while a pause at 9000 ms
		// finishes it.
		if ( System.currentTimeMillis() - resumeTime >= 8000L ) {
			finish();
		}
	}

    @Override
    protected void onDestroy() {
        AdsManager.getInstance().setSummaryShown(false);
        if (dynaAd != null) {
            // dynaAd and bannerView are released before super.onDestroy, while the activity still
            // exists.
            dynaAd.onAdDestroyed();
        }
        if ( bannerView != null ) {
            try {
                bannerView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NewNativeAdMemo.getInstance().setDynaNative(null);
        super.onDestroy();
    }

	/**
	 * A zero begin balance gives only the prompt string. Otherwise, for begin 500 and current 320,
	 * the text is "<balance label> 320<br><small><begin label>: 500</small>". The CharSequence
	 * labels are turned into plain strings when appended, so any styling they carry is lost.
	 */
	private Spanned formatBalance ( long begin_balance,
									long current_balance ) {
		StringBuilder builder = new StringBuilder("");
		if ( begin_balance == 0 ) {
			builder.append( getString(R.string.act_sum_show_balance));
		} else {
			CharSequence strBeginBalance = getText(
					R.string.pref_cross_begin_balance
			);

			builder.append(
                    getText(R.string.pref_cross_balance)
            );

			builder.append(" " + current_balance );

			builder.append ("<br>");
			builder.append("<small>");

			builder.append (strBeginBalance);

			builder.append(": " + begin_balance);
			builder.append("</small>");
		}

		return Html.fromHtml(builder.toString());
	}

	/**
	 * Public, with a single View parameter, which is the signature an android:onClick handler
	 * needs; the dialog reports back through onBalanceSet.
	 */
	public void onConfigClick(View v) {

		FragmentManager fragmentManager = getFragmentManager();
        BeginBalanceDialog dialog = new BeginBalanceDialog();
        dialog.setBalanceListener(this);
        dialog.show(fragmentManager, "BeginBalanceDialog");
	}

	/**
	 * Builds a tel: URI and an ACTION_CALL intent in a new task. Without the CALL_PHONE permission
	 * it returns without calling or asking for the permission. A NullPointerException or
	 * ActivityNotFoundException is only logged.
	 */
	private void placeCall(String phoneNumber) {

		try {
			Uri callUri = Uri.fromParts("tel", phoneNumber, null);

			Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);

			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            int grant_status =
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);
            if (grant_status  != PackageManager.PERMISSION_GRANTED) {
                // the call permission is required to place call using this app
                return;
            }

            startActivity(callIntent);

		} catch (NullPointerException ex)  {
            Log.e("CallTimer",
                    "Error: null pointer exception occur when create uri for redial");
        } catch (ActivityNotFoundException ex) {
			Log.e( "CallTimer", "Activity not found: " + ex.getMessage() );
		}
	}
	
	public void onDialClick ( View v ) {
		
		if ( hasPhoneNumber ) {
			if (DebugFlags.enabled)
				Log.d("CallTimer", "Redial phone number: " + phoneNumber);
			placeCall(phoneNumber);
		}
	}

	@Override
	public void onDialogResult(DialogFragment dialog) {

	}

    @Override
    public void onBalanceSet(long l) {

		if (DebugFlags.enabled) {
			Log.d("CallTimer", "New Begin balance was input");
		}
		
        //update current balance
        currentBalance = l - totalBalance + currentBalance;

		//update total balance or begin balance
		totalBalance = l;

		//update current balance label
		if (balanceView != null) {
			balanceView.setText(
				formatBalance(totalBalance, currentBalance)
			);
		}
    }
}
