package cn.selnevex.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.PublishChoseActivity;
import cn.selnevex.ui.PublishFilterActivity;

import java.io.File;

/**
 * 拍照页 of PublishChoseActivity: takes a picture with the system camera into mPhotoPath, adds it
 * to the selection and then goes on as the gallery page PublishChoseImgFm does.
 */
public class PublishCameraImgFm extends Fragment implements View.OnClickListener {

	/** The app's picture folder; its name is among PublishChoseImgFm's common folders. */
	public static String mPhotoPath = Environment.getExternalStorageDirectory().getPath() + "/QuYe";

	private View view;
	private File photoFile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Same reuse of one view as PublishChoseImgFm, since PublishChoseActivity swaps the pages.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_record_camera, null);
			view.findViewById(R.id.tv_fm_camera_back).setOnClickListener(this);
			view.findViewById(R.id.tv_fm_camera_take).setOnClickListener(this);
		}
		ViewGroup vg = (ViewGroup) view.getParent();
		if (vg != null) {
			vg.removeAllViewsInLayout();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_fm_camera_take) {
			new File(mPhotoPath).mkdirs();
			photoFile = new File(mPhotoPath, "fun" + System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, 1);
		} else {
			// Back, as on the gallery page: "share" ends the publish, "topic" returns 1622.
			if (isShare()) {
				getActivity().sendBroadcast(new Intent("PUBLISH_END_ACTION"));
			} else {
				getActivity().setResult(1622);
			}
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1 || resultCode != Activity.RESULT_OK || photoFile == null)
			return;
		// Lets the gallery page find the new picture.
		getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photoFile)));
		if (MApplication.selectedImage.size() < MApplication.MAXIMGSIZE)
			MApplication.selectedImage.add(photoFile.getAbsolutePath());
		// Goes on as the gallery page's "继续" does.
		if (isShare()) {
			startActivity(new Intent(getActivity(), PublishFilterActivity.class));
		} else {
			getActivity().setResult(1622);
			getActivity().finish();
		}
	}

	private boolean isShare() {
		return ((PublishChoseActivity) getActivity()).shareOrTopic.equals("share");
	}
}
