/*
 * Checks the server for a newer app version and offers to download and install it. checkAppUpdate
 * posts the request, and its callback stores the version and download URL in static fields, then
 * calls handleVersion. handleVersion compares version codes and shows the dialog. The update
 * button starts a background thread that writes the APK and posts progress to mHandler. When the
 * download finishes, the dialog closes and installApk opens the system installer, but only if the
 * file's package name and signature set match the running app.
 */
package cn.selnevex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selnevex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 检测是否有新版本
 */
public class CheckUpdate {
	/**
	 * Every download overwrites the same file, FunUpdate/selnevex.apk on the shared storage (/sdcard).
	 */
	private final String saveFilePath = Environment.getExternalStorageDirectory() + "/FunUpdate/";
	private final String saveFileName = saveFilePath + "selnevex.apk";
	
	/**
	 * Message codes that the download thread sends to mHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	/**
	 * Written by the download thread and read by mHandler; it is a percentage of the reported
	 * content length.
	 */
	private int progress;
	/**
	 * Cleared by the next and cancel buttons so the download loop stops after its current chunk;
	 * downLoadApk sets it back to true.
	 */
	private boolean isLoadFlag = true;
	/**
	 * Static, so values from the last response are seen by every instance.
	 */
	private static String apkUrl;
	private static String version;
	private static String update_required;

	private Dialog notifyDialog;
	private Thread downThread;
	private TextView tvProgress,tvCancel;
	private ProgressBar pbProgress;
	private Context context;
	public CheckUpdate(Context context){
		this.context = context;
	}
	public void checkAppUpdate(){
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "Android");
		Fun.postStrRequest("/user/getVersionInfo",params, new Fun.FunCallBack(){

			@Override
			public  void onResponse(String response) {
				try {
					// Only responses containing one of these status codes are parsed; any other
					// response, and any parse error, is dropped without notice.
					if(response.contains("B0113")||response.contains("A0000")){
						JSONObject data = new JSONObject(response).getJSONObject("data");
						version = data.getString("version");
						apkUrl = data.getString("down_url");
						update_required = "dd";
						handleVersion();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				L.i(error);
			}
			
		});
	
	}
	private void handleVersion(){
		if(isNewVersion()){
			showNotifyDialog();
		}
	}
	
	private void showNotifyDialog(){
		try {
			// Only one dialog at a time: a call while it exists does nothing, and the buttons and
			// DOWN_OVER reset the field to null.
			if (null == notifyDialog) {
				notifyDialog = new Dialog(context,R.style.update_dialog);
				
				View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_update, null);
				ImageView ivNext = (ImageView) view.findViewById(R.id.iv_dialog_update_next);
				ImageView ivUpdate = (ImageView) view.findViewById(R.id.iv_dialog_update_update);
				tvCancel = (TextView) view.findViewById(R.id.tv_dialog_update_cancel);
				tvProgress = (TextView) view.findViewById(R.id.tv_dialog_update_progress);
				pbProgress = (ProgressBar) view.findViewById(R.id.pb_dialog_update_progress);
				
				if(update_required.equals("Y")){
					ivNext.setVisibility(View.GONE);
				}
				
				ivNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isLoadFlag = false;
						notifyDialog.dismiss();
						notifyDialog = null;
					}
				});
				
				tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isLoadFlag = false;
						notifyDialog.dismiss();
						notifyDialog = null;
					}
				});
				
				ivUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((View)pbProgress.getParent()).setVisibility(View.VISIBLE);
						
						downLoadApk();
					}
				});
				
				notifyDialog.setContentView(view);
				// Not cancelable, so back cannot close it; only the buttons or a finished download
				// do.
				notifyDialog.setCancelable(false);
				Window dialogWindow = notifyDialog.getWindow();	 
		        notifyDialog.show();
		        
		        // Sized after show(); with a 1080 px screen width it becomes 540 px high and 745
		        // px wide.
		        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		        p.height = (int)(ScreenUtils.getScreenWidth(context) * 0.5); // 高度设置为屏幕宽度的0.5
		        p.width = (int)(ScreenUtils.getScreenWidth(context) * 0.69); // 宽度设置为屏幕宽度的0.69
		        dialogWindow.setAttributes(p);
			}
		} catch (Exception e) {}
	}
	
	private void downLoadApk(){
		// A second tap while the file is still being written starts nothing.
		if (downThread != null && downThread.isAlive()) {
			return;
		}
		// Reset because a previous dismiss may have cleared it, which would stop the new loop
		// after one chunk.
		isLoadFlag = true;
		downThread = new Thread(downApkRunnable);
		downThread.start();
	}
	
	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// getContentLength returns -1 when the server sends no length.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				
				File file = new File(saveFilePath);
				if (!file.exists()) {
					file.mkdir();
				}
				File ApkFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				
				int count = 0;
				byte buf[] = new byte[1024];
			
				do {
					int numread = is.read(buf);
					count += numread;
					// Computed before the end check; with length 2,048,000 and count 1,024,000
					// this gives 50.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at end of stream, which sends DOWN_OVER and leaves the loop
					// before writing.
					if (numread <= 0) {
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (isLoadFlag);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * new Handler() binds to the looper of the thread that creates this object, so that thread
	 * must have one, and view updates run there rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				pbProgress.setProgress(progress);
				tvProgress.setText(progress + " %");
				break;
			case DOWN_OVER:
				tvCancel.setText("下载完成");
				notifyDialog.dismiss();
				notifyDialog = null;
				installApk();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 安装新版本
	 */
	private void installApk() {
		// Clears the "greenhand" preference before the install attempt.
		SPUtils.put(context, "greenhand", "");
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		// The file is deleted unless its package name matches this app and its signatures equal
		// the installed ones.
		if (!isSignedAsCurrentApp(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}
	
	/**
	 * 校验安装包与当前应用的包名及签名是否一致
	 */
	private boolean isSignedAsCurrentApp(File apkfile) {
		PackageManager pm = context.getPackageManager();
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package.
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null) {
				return false;
			}
			// Compared as sets, so order does not matter, but every signer must match on both
			// sides.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 判断是否有新版本
	 * 
	 * @return
	 */
	private boolean isNewVersion() {
		// A non-numeric version throws NumberFormatException, which the catch in onResponse
		// absorbs.
		int newCode = Integer.parseInt(version);
		int curCode = AppUtils.getVersionCode(context);
		// True only when the current code is known and lower: 12 against 13 gives true, and 13
		// against 13 gives false.
		return curCode > 0 && curCode < newCode;
	}
}
