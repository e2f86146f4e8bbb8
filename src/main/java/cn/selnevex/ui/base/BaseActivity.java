/*
 * Base screen that locks portrait orientation, makes the status bar transparent, and offers a
 * loading dialog through showLoading and cancelLoading. The dialog is created on first use and
 * then reused. A touch on the activity body hides the soft keyboard. The back key finishes the
 * screen, closes the dialog and calls Fun.cancelAllReq for this activity.
 */
package cn.selnevex.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.selnevex.utils.Fun;
import cn.selnevex.utils.LoadingDialog;
import cn.selnevex.utils.StatusBarUtil;

public class BaseActivity extends Activity {
	/**
	 * Stays null until the first showLoading call, so every other use checks it first.
	 */
	private LoadingDialog ld;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		StatusBarUtil.setStatusBarTrans(this); 
	}

	public void showLoading(){
		if(ld==null)
			ld = new LoadingDialog(this);
		if(!ld.isShowing()){
			// While the dialog is up, back presses go to the dialog rather than to onKeyDown, so
			// this listener is what lets back close it.
			ld.setOnKeyListener(onKeyListener);
			ld.show();
		}
	}
	
	public void cancelLoading(){
		// Does nothing when the activity is finishing, when the dialog was never created or when
		// it is already hidden, so repeated calls are harmless.
		if(!this.isFinishing()&&ld!=null&&ld.isShowing())
		ld.dismiss();
	}
	
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Reacts only to the key press, not the release, so one tap dismisses once; returning
			// false keeps the dialog's default key handling.
			if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN){
				if (ld != null) {
					ld.dismiss();
				}
			}
			return false;
		}
	};
	@Override
public boolean onTouchEvent(MotionEvent event) {
	        boolean flag;
	        // Hides the keyboard only when some view has focus and the window's soft input mode is
	        // unspecified; in that case the hide result replaces normal touch handling.
	        if (getCurrentFocus() != null
	                && getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
	                ) {
	            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            flag=mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
	                    .getWindowToken(), 0);
	        } else {
	            flag= super.onTouchEvent(event);
	        }
	        return flag;
	    }
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean flag;
		 	// Back is consumed by returning true, so the default back handling never runs; the
		 	// screen is finished first, then the dialog and requests are cleaned up.
		 	if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        	BaseActivity.this.finish();
	        	cancelLoading();
	        	Fun.cancelAllReq(this);
	        	flag = true;
	        } else {
	        	flag = super.onKeyDown(keyCode, event);
	        }
		 	return flag;
	    }
}
