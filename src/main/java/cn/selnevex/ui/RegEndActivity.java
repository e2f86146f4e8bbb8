/*
 * Shows the phone's contacts after registration, or after being opened with a "from" extra, so the
 * user can invite them by SMS. init builds the list and starts a background thread. On it,
 * getLinkmanList reads each contact's name and a number and hands the list to MyHandler on the
 * main thread, which fills the adapter data and the count text. Choosing contacts in
 * ReqFriendAdapter turns the invite label on or off. sendMSM opens the SMS composer for the chosen
 * numbers, and its result, cancel or back leads to toHomePage.
 */
package cn.selnevex.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.adapter.ReqFriendAdapter;
import cn.selnevex.bean.Linkman;
import cn.selnevex.ui.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RegEndActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvCancel, tvFriendNum, tvComplete;
	private ImageView ivBack;
	private RecyclerView recyclerView;
	private ReqFriendAdapter reqAdapter;

	private ArrayList<Linkman> mData = new ArrayList<Linkman>();

	/**
	 * True when the intent carries a "from" extra; then the back arrow is shown and leaving does
	 * not open FirstPageActivity.
	 */
	private boolean isFromMine = false;
	/**
	 * Created while the activity is constructed on the main thread, so it handles messages on the
	 * main looper.
	 */
	private MyHandler handler=new MyHandler(this);

	/**
	 * Static with a weak reference so a pending message does not hold the activity; if it is
	 * already collected, the message is dropped.
	 */
	private static class MyHandler extends Handler{
		WeakReference<RegEndActivity> mActivityReference;

		MyHandler(RegEndActivity activity){
			mActivityReference=new WeakReference<RegEndActivity>(activity);
		}

			@Override
			public void handleMessage(Message msg){
				final RegEndActivity activity=mActivityReference.get();
				if (activity!=null){
					// msg.obj is the list from getLinkmanList, appended to the list the adapter
					// holds, and the count text shows the new total with the number coloured.
					activity.mData.addAll((ArrayList<Linkman>) msg.obj);
					activity.tvFriendNum.setText(Html
							.fromHtml("<font color='#e64238'>"
									+ activity.mData.size()
									+ "</font>位手机联系人尚未加入趣也"));
					activity.reqAdapter.notifyDataSetChanged();

				}
			}


		}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_requestfriend);
		init();
	}

	private void init() {
		// With "from" only the back arrow is wired and it simply finishes; otherwise the cancel
		// text is wired and goes through toHomePage.
		if (getIntent().getStringExtra("from") != null) {
			isFromMine = true;
			ivBack = (ImageView) findViewById(R.id.iv_req_top_left);
			ivBack.setVisibility(View.VISIBLE);
			ivBack.setClickable(true);
			ivBack.setOnClickListener(this);
		} else {
			tvCancel = (TextView) findViewById(R.id.tv_req_top_left);
			tvCancel.setVisibility(View.VISIBLE);
			tvCancel.setClickable(true);
			tvCancel.setOnClickListener(this);
		}
		tvComplete = (TextView) findViewById(R.id.tv_req_top_right);
		tvComplete.setOnClickListener(this);

		tvFriendNum = (TextView) findViewById(R.id.tv_reg_friend_num);
		recyclerView = (RecyclerView) findViewById(R.id.rv_reg_friend);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		LinearLayoutManager llManager = new LinearLayoutManager(this);
		// 这句就是设置垂直方向
		llManager.setOrientation(LinearLayoutManager.VERTICAL);
		// 给RecyclerView设置LayoutManager
		recyclerView.setLayoutManager(llManager);
		reqAdapter = new ReqFriendAdapter(RegEndActivity.this, mData);
		recyclerView.setAdapter(reqAdapter);

		reqAdapter.setOnItemClickListener(new ReqFriendAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {

				// The invite label is blanked and made unclickable when nothing is chosen; onClick
				// also checks the count before sending.
				if (reqAdapter.getChosedList().size() == 0) {
					tvComplete.setText("");
					tvComplete.setClickable(false);
				} else {
					tvComplete.setText("邀请");
					tvComplete.setClickable(true);
				}

			}
		});

		// The contacts query runs off the main thread; its result reaches the UI only through the
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getLinkmanList();
			}
		}).start();

	}

	private void sendMSM() {
		StringBuffer sBuffer = new StringBuffer();
		String content = "我在趣也找到了许多兴趣相同的朋友，在这里，有趣的人不孤单（在App Store中搜索“趣也”下载）";

		ArrayList<String> phones = reqAdapter.getChosedList();

		for (int i = 0; i < phones.size(); i++) {
			sBuffer.append(phones.get(i));
			sBuffer.append(";");
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Numbers are joined with ";" and the last separator dropped, so "138" and "139" become
		// "138;139".
		intent.putExtra("address", sBuffer.substring(0, sBuffer.length() - 1));
		intent.putExtra("sms_body", content);
		intent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(intent, 1);

		// The selection is cleared right after launching the composer, whose result arrives in
		// onActivityResult.
		reqAdapter.cleanChosed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_req_top_left:
			toHomePage();
			break;
		case R.id.iv_req_top_left:
			finish();
			break;
		case R.id.tv_req_top_right:
			if (reqAdapter.getChosedList().size() > 0) {
				sendMSM();
			}
			break;
		}
	}

	/**
	 * Only the registration entry opens FirstPageActivity; both entries finish this screen.
	 */
	private void toHomePage() {
		if (!isFromMine) {
			startActivity(new Intent(RegEndActivity.this, FirstPageActivity.class));
		}
		finish();
	}

	private void getLinkmanList() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		ArrayList<Linkman> list = new ArrayList<Linkman>();

		while (cursor.moveToNext()) {
			int nameFieldColumnIndex = cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
			String name = "";
			name = cursor.getString(nameFieldColumnIndex);
			String ContactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ ContactId, null, null);
			String number = "";
			// Each contact's phone rows are read and the last one wins; with two numbers the
			// second is kept, and with none the number stays empty.
			while (phone.moveToNext()) {
				number = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			phone.close();
			Linkman linkman = new Linkman(name, number);
			list.add(linkman);
		}
		cursor.close();

		// The list reaches the adapter's data on the main thread, in the handler.
		handler.obtainMessage(0, list).sendToTarget();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the cancel text and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toHomePage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the composer, sent or cancelled, leaves this screen through toHomePage.
		toHomePage();
		super.onActivityResult(requestCode, resultCode, data);
	}

}
