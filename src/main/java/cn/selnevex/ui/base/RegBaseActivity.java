/*
 * Base for the registration screens. It makes the status bar transparent and hides the soft
 * keyboard on touches, as BaseActivity does. It also listens for the "REG_END_ACTION" broadcast so
 * that every open screen built on it finishes when that broadcast is sent. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package cn.selnevex.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.selnevex.utils.StatusBarUtil;

public class RegBaseActivity extends FragmentActivity {
	/**
	 * Kept so that onDestroy unregisters the same instance that initReceiver registered.
	 */
	BroadcastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarTrans(this);
		initReceiver();
		
	}
	private void initReceiver() {
		receiver = new RegEndReceiver();
		IntentFilter filter  = new IntentFilter("REG_END_ACTION");
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	        boolean flag;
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
	 class RegEndReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes the outer activity without reading anything from the intent.
			RegBaseActivity.this.finish();
		}
		 
	 }
}
