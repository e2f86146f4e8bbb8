/*
 * Collects a new account's profile (nickname, age band, sex, province and city, avatar) and sends
 * it to the server. Province and city lists are parsed from a bundled JSON asset on a worker
 * thread and handed to two linked wheels through a handler on the main thread. Pressing next
 * validates the fields, uploads the avatar bytes, and only when the upload callback reports
 * success posts the profile. A successful post saves the id and nickname to preferences and opens
 * RegChoseFunActivity. The loading dialog shown before each request is closed in both the success
 * and error paths.
 */
package cn.selnevex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.base.RegBaseActivity;
import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.CompressImage;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.GetBitmapFromUri;
import cn.selnevex.utils.ImageCropUtils;
import cn.selnevex.utils.L;
import cn.selnevex.utils.LoadingDialog;
import cn.selnevex.utils.OSSFileUtil;
import cn.selnevex.utils.OSSLoadPicUtil;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面-填写信息
 */
public class RegWriteInfoActivity extends RegBaseActivity implements View.OnClickListener, OnWheelChangedListener {

	private Context							context;
	private ImageView						ivBack, ivNext, ivCamera, ivChoseWoman, ivChoseMan;
	private TextView						tvTopTitle;
	private EditText						etName, etName_a;
	private TextView						etYear, etAddr;
	/**
	 * Stays null until the camera or gallery path produces a bitmap; nextClick refuses to upload
	 * while it is null.
	 */
	private byte[]							mContent	= null;	// 图片（二进制）
	// 选择城市区域
	private WheelView						mProvince, mCity;
	private TextView						tvTimeCancel, tvTimeSub, tvCommonCancel, tvCommonSubmit;
	/**
	 * Filled by initDatas on the worker thread; the province wheel shows these names in this
	 * order.
	 */
	private ArrayList<String>				mProvinceDatas	= new ArrayList<String>();
	/**
	 * Keyed by province name, so a repeated name in the asset replaces the earlier city list.
	 */
	private Map<String, ArrayList<String>>	mCitisDatasMap	= new HashMap<String, ArrayList<String>>();
	private String							mCurrentProviceName	= "";	// 记录当前选中的省和市
	private String							mCurrentCityName	= "";
	private WheelView						mTime;
	/**
	 * The age-band wheel shows these labels; its current index picks mCurrentTime in onChanged.
	 */
	private String[]						mTimeStrings		= { "60后", "70后", "80后", "90后", "00后" };
	private String							mCurrentTime;
	/**
	 * Both IDs stay empty until the address wheel is confirmed and getAreaId finds matching names.
	 */
	private String							provinceId			= "";
	private String							cityId				= "";
	private String							sex					= "";
	private String							user_token			= "";
	private String							u_id				= "";
	private LoadingDialog					ld;
	private ImageCropUtils					cropUtils;
	/**
	 * Request codes that tell onActivityResult which step of the avatar flow has returned.
	 */
	private static final int				OPEN_CAMERA			= 0x101;
	private static final int				CUT_CAMERA_RESULT	= 0x102;
	private static final int				CUT_GALLERY_RESULT	= 0x103;
	private JSONArray						mJsonObj;
	private LinearLayout					wheelLayoutTime,wheelLayout;
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private MyHandler						handler				= new MyHandler(this);

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_writeinfo);
		context = this;
		ld = new LoadingDialog(context);
		// Pressing back while the loading dialog is up closes it; returning false leaves the key
		// to normal handling.
		ld.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (ld != null) {
						ld.dismiss();
					}
				}
				return false;
			}
		});
		// Both extras come from the previous registration step; user_token is sent with every
		// request here.
		user_token = getIntent().getStringExtra("user_token");
		u_id = getIntent().getStringExtra("u_id");
		// initAPP runs after ld is built because it shows the dialog at once.
		initAPP();
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		cropUtils = new ImageCropUtils(this);
		ivBack = (ImageView) this.findViewById(R.id.iv_reg_top_back);
		ivBack.setOnClickListener(this);
		tvTopTitle = (TextView) this.findViewById(R.id.tv_reg_top_title);
		tvTopTitle.setText("填写信息");
		ivCamera = (ImageView) this.findViewById(R.id.iv_writeinfo_camera);
		ivCamera.setOnClickListener(this);
		ivNext = (ImageView) this.findViewById(R.id.iv_reg_writeinfo_next);
		ivNext.setOnClickListener(this);
		etName = (EditText) this.findViewById(R.id.et_writeinfo_name);
		etName_a = (EditText) this.findViewById(R.id.et_writeinfo_name_a);
		etYear = (TextView) this.findViewById(R.id.et_writeinfo_year);
		etYear.setOnClickListener(this);
		etAddr = (TextView) this.findViewById(R.id.et_writeinfo_addr);
		etAddr.setOnClickListener(this);
		ivChoseWoman = (ImageView) this.findViewById(R.id.iv_writeinfo_wm);
		ivChoseMan = (ImageView) this.findViewById(R.id.iv_writeinfo_m);
		ivChoseWoman.setOnClickListener(this);
		ivChoseMan.setOnClickListener(this);
		// Starts with the female option selected, so sex is never empty when submit runs.
		setSex(0);
		wheelLayoutTime = (LinearLayout) findViewById(R.id.common_wheel_time_vew);
		tvTimeCancel = (TextView) findViewById(R.id.tv_common_time_cancel);
		tvTimeCancel.setOnClickListener(this);
		tvTimeSub = (TextView) findViewById(R.id.tv_common_time_submit);
		tvTimeSub.setOnClickListener(this);
		mTime = (WheelView) findViewById(R.id.wheel_common_time_first);
		mTime.setViewAdapter(new ArrayWheelAdapter<String>(context, mTimeStrings));
		mTime.addChangingListener(this);
		// Matches the wheel's initial position so confirming without scrolling still yields a
		// label.
		mCurrentTime = mTimeStrings[0];
		wheelLayout = (LinearLayout) findViewById(R.id.common_wheel_vew);
		tvCommonCancel = (TextView) findViewById(R.id.tv_common_cancel);
		tvCommonCancel.setOnClickListener(this);
		tvCommonSubmit = (TextView) findViewById(R.id.tv_common_submit);
		tvCommonSubmit.setOnClickListener(this);
		mProvince = (WheelView) findViewById(R.id.wheel_common_first);
		mCity = (WheelView) findViewById(R.id.wheel_common_second);
		mProvince.addChangingListener(this);
		mCity.addChangingListener(this);
		mProvince.setVisibleItems(6);
		mCity.setVisibleItems(6);
		// Reading and parsing the asset happens off the main thread; initDatas signals the handler
		// when the lists are ready.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initJsonData();
			}
		}).start();
		
		// Registers UpLoadResult as the upload callback, which links a finished avatar upload to
		// submit.
		OSSLoadPicUtil ossLoadPicUtil = new OSSLoadPicUtil();
		ossLoadPicUtil.setUploadCallBack(new UpLoadResult());
	}

/**
 * 本地读取省市数据
 */
	private void initJsonData() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads the whole asset into memory in 1024-byte chunks before parsing.
			InputStream is = getAssets().open("area_data.json");
			int len = -1;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			is.close();
			// Decoded once: a character may be split between two reads.
			mJsonObj = new JSONArray(baos.toString("utf-8"));
			// Parsing runs only if reading and JSON conversion succeeded; on an exception the
			// wheels are never filled.
			initDatas();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析省市区的Json数据
	 */
	private void initDatas() {
		// The array is a flat list with provinces followed by their children; an entry with an
		// empty PARENT_ID starts a new province.
		int arrayLength = mJsonObj.length();
		try {
			for (int i = 0; i < arrayLength; i++) {
				JSONObject proJson = new JSONObject(mJsonObj.get(i).toString());
				// PARENT_ID为空的是省级数据
				if (proJson.get("PARENT_ID").toString().length() < 1) {
					ArrayList<String> citys = new ArrayList<String>();
					// 筛选出四个直辖市
					String proId = proJson.getString("ID");
					// For these four IDs the child list keeps only entries whose PARENT_ID is
					// longer than four characters, i.e. the deeper level, rather than direct
					// children.
					if (proId.equals("001") || proId.equals("002") || proId.equals("008") || proId.equals("021")) {
						mProvinceDatas.add(proJson.getString("NAME"));
						// The inner scan starts right after the province entry.
						i++;
						for (int j = i; j < arrayLength; j++) {
							JSONObject proJson2 = new JSONObject(mJsonObj.get(j).toString());
							if (proJson2.getString("PARENT_ID").length() < 1) {
								// Setting i to j - 1 lets the outer loop's i++ land on the next
								// province; e.g. a province at 5 with the next at 20 sets i to 19,
								// then the outer loop reads 20.
								i = j - 1;
								break;
							} else {
								if (proJson2.getString("PARENT_ID").length() > 4) {
									// This one ID is listed under a fixed name instead of its NAME
									// field.
									if (proJson2.getString("ID").equals("001001005")) {
										citys.add("宣武区");
									} else {
										citys.add(proJson2.getString("NAME"));
									}
								}
							}
						}
					} else {
						mProvinceDatas.add(proJson.getString("NAME"));
						i++;
						// 获取子省内城市的列表
						for (int j = i; j < arrayLength; j++) {
							JSONObject proJson2 = new JSONObject(mJsonObj.get(j).toString());
							if (proJson2.getString("PARENT_ID").length() < 1) {
								// These two top-level IDs are taken as cities of the current
								// province instead of ending its scan.
								if (proJson2.getString("ID").equals("031001") || proJson2.getString("ID").equals("032001")) {
									citys.add(proJson2.getString("NAME"));
								}
								// 满足条件后跳出循环
								else {
									i = j - 1;
									break;
								}
							} else {
								// Only entries with a PARENT_ID of four characters or fewer count
								// as cities here.
								if (proJson2.getString("PARENT_ID").length() <= 4) {
									// This one ID is listed under a fixed name instead of its NAME
									// field.
									if (proJson2.getString("ID").equals("030007")) {
										citys.add("巴音郭楞蒙古自治州");
									} else {
										citys.add(proJson2.getString("NAME"));
									}
								}
							}
						}
					}
					mCitisDatasMap.put(proJson.getString("NAME"), citys);
				}
			}
			// Signals MyHandler, which fills the wheels on the main thread; message 0 is the only
			// one sent.
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 更新城市显示
	 */
	private void updateCities() {
		// Reads the province wheel, rebuilds the city wheel from that province's list, and resets
		// it to the first city.
		int pCurrent = mProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas.get(pCurrent);
		String[] cities = convertToStringArray(mCitisDatasMap.get(mCurrentProviceName));
		if (cities == null) {
			cities = new String[] { "" };
		}
		mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mCity.setCurrentItem(0);
		// Keeps mCurrentCityName matching the wheel after the reset, so confirming without
		// touching the city wheel still has a value.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName).get(mCity.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		// Each picker-opening case hides the other wheel first, so at most one panel shows at a
		// time.
		switch (v.getId()) {
		case R.id.iv_writeinfo_camera:
			getImg();
			closeEtFocus();
			break;
		case R.id.iv_writeinfo_wm:
			setSex(0);
			closeEtFocus();
			break;
		case R.id.iv_writeinfo_m:
			setSex(1);
			closeEtFocus();
			break;
		case R.id.et_writeinfo_year:
			wheelLayout.setVisibility(View.GONE);
			wheelLayoutTime.setVisibility(View.VISIBLE);
			closeEtFocus();
			break;
		case R.id.et_writeinfo_addr:
			wheelLayoutTime.setVisibility(View.GONE);
			wheelLayout.setVisibility(View.VISIBLE);
			closeEtFocus();
			break;
		case R.id.iv_reg_writeinfo_next:
			nextClick();
			break;
		case R.id.iv_reg_top_back:
			back();
			break;
		case R.id.tv_common_cancel:
			wheelLayout.setVisibility(View.GONE);
			break;
		case R.id.tv_common_submit:
			// The address shows the province and city separated by two spaces, e.g. a province and
			// city become "P  C".
			etAddr.setText(new StringBuilder(mCurrentProviceName).append("  ").append(mCurrentCityName).toString());
			wheelLayout.setVisibility(View.GONE);
			// Looks up the IDs only after the address is confirmed; cancelling leaves the previous
			// IDs.
			getAreaId();
			break;
		case R.id.tv_common_time_cancel:
			wheelLayoutTime.setVisibility(View.GONE);
			break;
		case R.id.tv_common_time_submit:
			etYear.setText(mCurrentTime);
			wheelLayoutTime.setVisibility(View.GONE);
			break;
		}
		
	}

	/**
	 * 隐藏软键盘并移开输入框焦点
	 */
	private void closeEtFocus() {
		hideSoftKey();
		// Moving focus to the second text field takes it away from the nickname input.
		etName_a.requestFocus();
		
	}

	private void hideSoftKey() {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active for the nickname field.
		if (inputMethodManager.isActive(etName)) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * next按钮点击事件
	 */
	private void nextClick() {
		// A false result from CheckText.isEmpty triggers the prompt, and the same check guards
		// year and address.
		if (!CheckText.isEmpty(etName.getText().toString())) {
			T.showShort(context, "请输入昵称", 1);

		} else {
			// Counts UTF-16 units, so any nickname of 17 or more characters is rejected whatever
			// the script.
			int stringLength = etName.getText().toString().length();
			if (stringLength > 16) {
				T.showShort(context, "昵称最长8个汉字或16个字符", 1);
				return;
			}
			if (!CheckText.isEmpty(etYear.getText().toString())) {
				T.showShort(context, "请输入年代", 1);
			} else if (!CheckText.isEmpty(etAddr.getText().toString())) {
				T.showShort(context, "请输入所在地", 1);
			} else if (mContent == null) {
				T.showShort(context, "请设置头像", 1);

			} else {
				// After validation the flow continues asynchronously: upload, then UpLoadResult,
				// then submit.
				ld.show();
				uploadImg();
			}
		}
	}

	/**
	 * 初始化时获取分享地址和OSS配置
	 */
	private void initAPP() {
		ld.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userToken", user_token);
		Fun.postStrRequest("/share/init", params, new Fun.FunCallBack() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only code A0000 stores the share URLs in preferences and the storage
					// settings in MApplication's static fields; other codes leave them unchanged
					// without a message.
					if (json.getString("code").equals("A0000")) {
						JSONObject data = new JSONObject(json.getString("data"));
						SPUtils.put(context, "shareActivitUrl", data.getString("shareActivitUrl"));
						SPUtils.put(context, "shareUrl", data.getString("shareUrl"));
						MApplication.bucketName = data.getString("bucketName");
						MApplication.endPoint = data.getString("endpoint");
						MApplication.accessKeyId = data.getString("accessKeyId");
						MApplication.accessKeySecret = data.getString("accessKeySecret");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(context, "获取oss地址失败", 1);
				}
				ld.dismiss();
			}

			@Override
			public void onError(String error) {
				L.i("Error", error);
				T.showShort(context, "获取oss地址失败", 1);
				ld.dismiss();
			}
		});
	}

	/**
	 * Sends the form values; gender is "2" or "1" from setSex and the area IDs come from
	 * getAreaId.
	 */
	private void submit() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userToken", user_token);
		map.put("nickName", etName.getText().toString());
		map.put("ageLabel", etYear.getText().toString());
		map.put("gender", sex);
		map.put("provinceId", provinceId);
		map.put("cityId", cityId);
		Fun.postStrRequest("/user/setUserInfo", map, new Fun.FunCallBack() {

			@Override
			public void onResponse(String response) {
				JSONObject result;
				try {
					result = new JSONObject(response);
					String message = TipResponse.getTip(result.getString("code"));
					// Success is decided by comparing the text TipResponse maps the code to, not
					// the code itself.
					if (message.equals("操作成功")) {
						success(result);
					} else {
						T.showShort(context, message, 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ld.cancel();
			}

			@Override
			public void onError(String error) {
				L.i("请求失败", error);
				T.showShort(context, TipError.getTip(error), 1);
				ld.cancel();
			}
		});
	}

	private void success(JSONObject result) {
		// Saved only after the server accepts the profile, before moving to the next registration
		// screen.
		SPUtils.put(context, "u_id", u_id);
		SPUtils.put(context, "u_nickName", etName.getText().toString());
		Intent intent = new Intent(context, RegChoseFunActivity.class);
		intent.putExtra("token", user_token);
		startActivity(intent);
	}

	/**
	 * 设置性别
	 */
	private void setSex(int sexIndex) {
		// Index 0 selects the female image and sends "2"; any other index selects the male image
		// and sends "1".
		if (sexIndex == 0) {
			ivChoseMan.setImageResource(R.drawable.manweixuan);
			ivChoseWoman.setImageResource(R.drawable.yixuangwoman);
			sex = "2";
		} else {
			ivChoseMan.setImageResource(R.drawable.yixuanman);
			ivChoseWoman.setImageResource(R.drawable.womanweixuan);
			sex = "1";
		}
	}

	/**
	 * 获取图片按钮点击事件
	 */
	private void getImg() {
		final CharSequence[] items = { "从相册选择", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(true).setTitle("选择头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 1 opens the camera, whose result is cropped afterwards; item 0
						// opens the gallery with cropping in one request.
						if (item == 1) {
							cropUtils.openCamera(OPEN_CAMERA);
						} else {
							cropUtils.openGalleryAndCropSmallPhoto(CUT_GALLERY_RESULT);
						}
					}
				}).create();

		dlg.show();
	}

	/**
	 * Holds the activity weakly so a pending message does not keep it alive; once it is collected
	 * the message is ignored.
	 */
	private static class MyHandler extends Handler {
		WeakReference<RegWriteInfoActivity>	mActivityReference;

		MyHandler(RegWriteInfoActivity activity) {
			mActivityReference = new WeakReference<RegWriteInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RegWriteInfoActivity act = mActivityReference.get();
			if (act != null) {
				act.mProvince.setViewAdapter(new ArrayWheelAdapter<String>(act.context, act
						.convertToStringArray(act.mProvinceDatas)));
				// Fills the city wheel for the initially selected province, which also sets the
				// current names.
				act.updateCities();
			}
		}

	}

	/**
	 * 将ArrayList<String>转换成String[]
	 */
	private String[] convertToStringArray(ArrayList<String> list) {
		// Copies the list element by element into a new array of the same size, as the wheel
		// adapter takes an array.
		int length = list.size();
		String[] strArray = new String[length];
		for (int i = 0; i < length; i++) {
			strArray[i] = list.get(i);
		}
		return strArray;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The wheels are told apart by identity, since all three share this listener.
		if (wheel == mProvince) {
			updateCities();
		} else if (wheel == mCity) {
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName).get(mCity.getCurrentItem());
		}else if(wheel == mTime){
			mCurrentTime = mTimeStrings[mTime.getCurrentItem()];
		}
	}

	private void getAreaId() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Scans every entry without stopping, so when names repeat, the last matching
				// entry's ID is kept.
				int length = mJsonObj.length();
				for (int i = 0; i < length; i++) {
					JSONObject json;
					try {
						json = new JSONObject(mJsonObj.get(i).toString());
						if (json.getString("NAME").equals(mCurrentProviceName)) {
							provinceId = json.getString("ID");
						}
						if (json.getString("NAME").equals(mCurrentCityName)) {
							cityId = json.getString("ID");
						}
						if (provinceId == null && cityId == null) {
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

	}

	/**
	 * The avatar is stored under the user id as the file name, in the directory OSSFileUtil builds
	 * from that id.
	 */
	private void uploadImg() {
		String picName = u_id;
		String dir = OSSFileUtil.getAvatarDir(u_id);
		OSSLoadPicUtil.uploadAvatar(context, dir, mContent, picName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving any previous avatar in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case OPEN_CAMERA:
				// A camera shot is not used directly; it goes through a crop step that returns
				// with CUT_CAMERA_RESULT.
				cropUtils.cropBigPhotoByCamera(CUT_CAMERA_RESULT);
				break;
			case CUT_CAMERA_RESULT:
				Bitmap bitmap = cropUtils.getBitmapByUri();
				if (bitmap != null) {
					// Stores the compressed bytes for upload while the preview shows the
					// uncompressed bitmap.
					mContent = CompressImage.compressBitmap2byte(bitmap, 200);
					ivCamera.setImageBitmap(bitmap);
				}
				break;
			case CUT_GALLERY_RESULT:
				if (data != null) {
					// Takes the cropped bitmap from the intent first and falls back to decoding
					// the returned URI.
					Bitmap b = cropUtils.getBitmapByIntent(data);
					if (b == null) {
						try {
							b = GetBitmapFromUri.getBitmap(context, data.getData(), 400);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (b != null) {
						ivCamera.setImageBitmap(b);
						mContent = CompressImage.compressBitmap2byte(b, 200);
					}
				}
				break;
			}
		}
	}
	
	private class UpLoadResult implements OSSLoadPicUtil.UpLoadCallBack {

		@Override
		public void onSuccess() {
			// The profile is posted only after the avatar is stored, so submit never runs without
			// an uploaded picture.
			submit();
		}

		@Override
		public void onError() {
			T.showShort(context, "头像上传失败", 1);
			// The dialog is closed through runOnUiThread, so the cancel runs on the main thread
			// whatever thread this callback comes from.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ld.cancel();
				}
			});
		}

	}

	/**
	 * 返回
	 */
	private void back() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back finishes the screen and the key counts as handled; any other key first cancels
		// pending requests through Fun, then gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		} else {
			Fun.cancelAllReq(context);
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
