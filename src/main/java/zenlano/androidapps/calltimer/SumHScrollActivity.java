/*
 * Shows a post-call summary screen with a balance text, a contact label with the dialed number, a
 * redial action and a horizontal strip of native ads. onCreate reads the launch intent, fills both
 * labels and starts loading ads. onAdsLoaded puts a new ad scroll view into the ad container each
 * time ads arrive. The balance and beginBalance fields are shared by onCreate and
 * onBeginBalanceChanged, which rebases the current balance when a new begin value is entered.
 * onResume and onPause together close the screen when it is paused two seconds or more after it
 * last resumed.
 */
package zenlano.androidapps.calltimer;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.mopub.common.ClientMetadata;

import zenlano.androidapps.calltimer.utils.BeginBalanceDialog;

public class SumHScrollActivity extends Activity implements AdListener
        , NativeAdsManager.Listener, BeginBalanceDialog.BalanceListener, BeginBalanceDialog.DialogCallback {
    private NativeAdsManager adsManager;
    private NativeAdScrollView adScrollView;
    private LayoutInflater inflater;
    private  String contactName = null;
    private long balance = 0L;
    /**
     * Zero means no begin balance was given, and buildBalanceText then shows only a prompt string
     * instead of the figures.
     */
    private long beginBalance = 0L;
    private TextView balanceView = null;
    private TextView contactView = null;
    /**
     * True only when the intent supplied a non-empty number; onDialClick does nothing while it is
     * false.
     */
    private boolean canRedial = false;
    private String phoneNumber = null;
    /**
     * Set on every resume so that onPause can measure how long the screen stayed in front.
     */
    private long lastResumeTime = 0L;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hscroll);
        final Intent startIntent = getIntent();
        balance = startIntent.getLongExtra("currentbl", 0L);
        beginBalance = startIntent.getLongExtra("total", 0L);
        phoneNumber = startIntent.getStringExtra("phonenumber");
        balanceView = findViewById(R.id.tViewBL);
        if(balanceView != null) {
            balanceView.setText(buildBalanceText(beginBalance, balance));
        }
        contactName = startIntent.getStringExtra("contactname");
        contactView = findViewById(R.id.tViewContact);
        if(contactView != null) {
            // StringBuilder.append(null) would print the literal text "null", so a missing name
            // becomes an empty first line instead.
            if(contactName == null) {
                contactName = "";
            }
            contactView.setText(buildContactLabel(contactName, phoneNumber));
        }
        // TextUtils.isEmpty treats both null and "" as empty, so neither enables redial.
        if(!TextUtils.isEmpty(phoneNumber)) {
            canRedial = true;
        }
        //get all info about client device
        final ClientMetadata clientMetadata = ClientMetadata.getInstance(getApplicationContext());
        Log.d("CallTimer", "Network type: " + clientMetadata.getActiveNetworkType());
        Log.d("CallTimer", "Screen high: " + clientMetadata.getDeviceScreenHeightDip());
        // Asks the manager for up to five native ads, which the scroll view later pages through.
        adsManager = new NativeAdsManager(this, "YOUR_FAN_PLACEMENT_ID", 5);
        adsManager.setListener(this);
        adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adsManager.loadAds();
    }

    private Spanned buildContactLabel(final String contactName, final  String phoneNumber) {
        final StringBuilder sb = new StringBuilder("");
        // For a name and a number this yields "name<br><small>number</small>", and Html.fromHtml
        // turns the tags into a line break and a smaller-text span.
        sb.append(contactName).append("<br>").append("<small>").append(phoneNumber).append("</small>");
        return Html.fromHtml(sb.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        final long currentTime = System.currentTimeMillis();
        // For example, resumed at 10000 ms and paused at 11500 ms gives 1500 ms, so the screen
        // stays; a pause at 12000 ms gives 2000 ms and finishes it.
        if((currentTime - lastResumeTime) >= 2000L) {
            finish();
        }
    }

    private Spanned buildBalanceText(final long total, final long currentTotal) {
        final StringBuilder sb = new StringBuilder("");
        // With a begin balance, the current balance goes on the first line and the begin balance
        // in small text below, both taken from string resources.
        if(total == 0L) {
            sb.append(getString(R.string.act_sum_show_balance));
        } else {
            final CharSequence beginbalLabel = getText(R.string.pref_cross_begin_balance);
            sb.append(getText(R.string.pref_cross_balance))
                    .append(" " + currentTotal)
                    .append("<br>")
                    .append("<small>")
                    .append(beginbalLabel).append(": " + total)
                    .append("</small>");
        }
        return Html.fromHtml(sb.toString());
    }

    public void onConfigClick(final View view) {
        // This activity is passed as the listener; a new begin value entered there is applied in
        // onBeginBalanceChanged.
        final BeginBalanceDialog balanceDialog = new BeginBalanceDialog();
        balanceDialog.setListener(this);
        balanceDialog.show(getFragmentManager(), "BeginBalanceDialog");
    }

    private  void callNumber(final String number) {
        try {
            final Uri number_uri = Uri.fromParts("tel", number, null);
            // ACTION_CALL places the call at once rather than opening the dialer, which on Android
            // needs the CALL_PHONE permission.
            final Intent dial_intent = new Intent(Intent.ACTION_CALL, number_uri);
            dial_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dial_intent);
        } catch (NullPointerException ex) {
            Log.e("CallTimer", "Error: null pointer exception occur when create uri for redial");
        } catch (ActivityNotFoundException notFoundException) {
            Log.e("CallTimer", "Activity not found: " + notFoundException.getMessage());
        }
    }

    public void onDialClick(final View view) {
        if(canRedial) {
            if (BuildConfig.DEBUG) {
                Log.d("CallTimer", "Redial phone number: " + phoneNumber);
            }
            callNumber(phoneNumber);
        }
    }

    @Override
    public void onBeginBalanceChanged(final long newBegin) {
        if (BuildConfig.DEBUG) {
            Log.d("CallTimer", "New Begin balance was input");
        }
        // Keeps the amount already used. For example, begin 1000 and balance 700 means 300 used; a
        // new begin of 1500 gives 700 - 1000 + 1500 = 1200, still 300 used.
        balance = balance - beginBalance + newBegin;
        beginBalance = newBegin;
        if (balanceView != null) {
            // The view is null-checked as in onCreate, because the layout might not contain it.
            balanceView.setText(buildBalanceText(beginBalance, balance));
        }
    }

    @Override
    public void onDialogClosed(DialogFragment dialog) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("CallTimer", "FAN ad loaded");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d("CallTimer", "FAN error: " + adError.getErrorCode() + " Message :" + adError.getErrorMessage());

    }

    @Override
    public void onAdsLoaded() {
        // Each load removes the previous scroll view first, so repeated onAdsLoaded calls replace
        // the ads instead of stacking views.
        if(adScrollView != null) {
            final LinearLayout lLay = findViewById(R.id.lLayoutAd);
            lLay.removeView(adScrollView);
        }
        // The HEIGHT_300 template sets the height of each ad card in the strip.
        adScrollView = new NativeAdScrollView(this, adsManager, NativeAdView.Type.HEIGHT_300);
        final LinearLayout lLay = findViewById(R.id.lLayoutAd);
        lLay.addView(adScrollView);
    }

    @Override
    public void onAdError(AdError adError) {
        // Manager-level load failures are only logged, so the ad container simply stays empty.
        Log.d("CallTimer", "FAN error: " + adError.getErrorCode() + " Message :" + adError.getErrorMessage());
    }
}
