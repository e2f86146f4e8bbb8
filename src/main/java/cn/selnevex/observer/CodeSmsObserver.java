/*
 * Watches the SMS inbox and extracts a verification code from the newest message. On each change
 * notification it reads the inbox newest first and checks whether the top message body contains
 * the keyword. If so, it hands the first standalone run of CHECKCODELEN digits, together with that
 * message's id, to the listener. The Activity passed in is used for managed queries, so the
 * observer must not outlive it.
 */
package cn.selnevex.observer;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeSmsObserver extends ContentObserver {
	private Cursor cursor = null;

	private Activity activity = null;
	public static final int CHECKCODELEN = 4;
	public static final String MO_ADDR_UMPAY = "10658008";
	public static final String NUM_PATTERN = "[0-9]";
	public static final String SMS_KEYWORD_CHECKCODE = "验证码";
	private String filter = MO_ADDR_UMPAY;
	private String keyword = SMS_KEYWORD_CHECKCODE;

	private OnCodeReceiveListener codeReceiveListener;

	public CodeSmsObserver(Handler h, Activity activity,
			OnCodeReceiveListener listener) {
		super(h);
		this.activity = activity;
		this.codeReceiveListener = listener;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Column order matters: index 0 is the id, 1 the address, 2 the body. Sorting by date
		// descending puts the newest message at the first row.
		cursor = activity.managedQuery(Uri.parse("content://sms/inbox"),
				new String[] { "_id", "address", "body", "read" }, null, null,
				"date desc");
		if (cursor == null) {
			return;
		} else {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String curSmsId = cursor.getString(0);
				String address = cursor.getString(1);
				String body = cursor.getString(2);
				if (this.checkCodeSMS(address, body)) {
					if (codeReceiveListener != null)
						codeReceiveListener.onReceive(CodeSmsObserver
								.getNumInString(body, CodeSmsObserver.CHECKCODELEN),
								curSmsId);
				}
				// The cursor is closed here only below ICE_CREAM_SANDWICH; from that version on it
				// is left to the activity that manages it.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					cursor.close();
				}
			}
		}
	}

	public void setCodeReceiveListener(OnCodeReceiveListener codeReceiveListener) {
		this.codeReceiveListener = codeReceiveListener;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setKey(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * The lookbehind and lookahead reject digits next to the match, so only a run of exactly
	 * numlen digits counts. For "验证码 1234，10分钟有效" with 4 it returns "1234"; "123456" alone gives
	 * null.
	 */
	public static String getNumInString(String smsstr, int numlen) {
		Pattern p = Pattern.compile("(?<![" + CodeSmsObserver.NUM_PATTERN
				+ "])([" + CodeSmsObserver.NUM_PATTERN + "]{" + numlen
				+ "})(?![" + CodeSmsObserver.NUM_PATTERN + "])");
		Matcher m = p.matcher(smsstr);
		if (m.find()) {
			return m.group(0);
		} else {
			return null;
		}
	}

	/**
	 * An empty or null body is always rejected; otherwise the result only depends on whether the
	 * body contains the keyword.
	 */
	public boolean checkCodeSMS(String tel, String smsstr) {
		boolean ret = false;
		if (TextUtils.isEmpty(smsstr)) {
			ret = false;
		} else {
			if (smsstr.contains(this.keyword)) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Returns "" when the query fails or the inbox is empty; otherwise it returns the id of the
	 * newest message.
	 */
	public String getLastSmsId(Context context) {
		Cursor cursor = ((Activity) context).managedQuery(Uri
				.parse("content://sms/inbox"), new String[] { "_id", "address",
				"body", "read" }, null, null, "date desc");
		// 查询当前收件箱中的最新的sms id
		String lastSmsId = "";
		if (cursor == null) {
			return "";
		} else {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				lastSmsId = cursor.getString(0);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					cursor.close();
				}
			}
		}
		return lastSmsId;
	}

	public interface OnCodeReceiveListener {
		public void onReceive(String code, String id);
	}
}
