/*
 * Builds an informational dialog whose message depends on the device manufacturer, as reported by
 * Build.MANUFACTURER. onCreateDialog tests the manufacturer against four fixed names in a set
 * order, picks a string resource and a numeric type code, and renders the resource as HTML. The
 * host activity is captured as a lock-app listener in onAttach. The dialog's OK button calls that
 * listener back only when none of the four manufacturers matched.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;

import com.pixplicity.htmlcompat.HtmlCompat;

import zenlano.androidapps.calltimer.R;

public class OldIgnoreOptDl extends InfoDialog {
	
	public interface OnLockAppListener {
        public void onLockAppRequested();
    }

    /**
     * Null when the host activity does not implement OnLockAppListener, because the failed cast in
     * onAttach is caught; the OK handler checks for null before calling it.
     */
    OnLockAppListener listener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnLockAppListener)activity;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		String titleToUse = getString(R.string.keep_standby_title);
		// Type code recorded for the OK handler: 1, 2, 4 and 5 mark the four manufacturer-specific
		// messages, and 3 marks the generic one. The first matching test wins, so the order of the
		// branches decides the result.
		int type =0;
		String messageToUse =null;
		
		if(isOppo()){
			type = 1;
			messageToUse = getString(R.string.lock_app_oppo);
		}else if(isHuawei()){
			type = 2;
			messageToUse = getString(R.string.lock_app_china);
		}else if(isXiaomi()){
			type = 4;
			messageToUse = getString(R.string.lock_xiaomi);
		}else if(isVivo()){
			type=5;
			messageToUse = getString(R.string.lock_vivo);
		}else{
			type=3;
			messageToUse = getString(R.string.lock_app_gen);
		}


        if(titleToUse !=null){
            // title is inherited from InfoDialog; a non-null resource string overrides it.
            title = titleToUse;
        }

        Spanned content = HtmlCompat.fromHtml(getContext(),messageToUse,0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
		
		// Copied into a final local so the anonymous click listener can read it.
		final int lockType = type;
		builder
			.setTitle(title)
			.setIcon(R.drawable.icon)
			.setMessage(content)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Only the generic case asks the host to lock the app; for the
					// manufacturer-specific messages the button just closes the dialog.
					if(lockType==3){
						if(listener!=null){
							listener.onLockAppRequested();
						}
					}
				}
			});
            
        return builder.create();
    }
    private boolean isHuawei() {
        return matchesManufacturer(new String[]{"HUAWEI"});
    }

    private boolean isXiaomi() {
        return matchesManufacturer(new String[]{"Xiaomi"});
    }

    private boolean isVivo() {
        return matchesManufacturer(new String[]{"vivo"});
    }

    /**
     * Returns true when the manufacturer string equals any entry, ignoring letter case. An empty
     * or null manufacturer returns false before the loop. The comparison covers the whole string,
     * so a manufacturer value carrying extra text around a name does not match.
     */
    private boolean matchesManufacturer(String[] supported) {

        boolean supportedManufacturer = false;
        String tmanufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(tmanufacturer)) {
            return false;
        }
        for (int counter = 0; counter < supported.length; counter++) {
            if (tmanufacturer.equalsIgnoreCase(supported[counter])) {
                supportedManufacturer = true;
                break;
            }
        }
        return supportedManufacturer;
    }

    private boolean isOppo() {
        return matchesManufacturer(new String[]{"Oppo"});
    }
}
