/*
 * Lets the user pick images for a post from device storage. init inflates the layout once, and
 * getImages scans MediaStore on a worker thread. The scan groups images by parent folder into
 * mImageFloders and gathers pictures from common folders into a set ordered by time taken.
 * mHandler then, on the thread that built the fragment, closes the progress dialog, builds the
 * folder popup and opens entry 0. Picking a folder calls selected, which shows the common set
 * through PublishImgAdapter or one folder through LocalImgAdapter. Picks live in the shared
 * MApplication.selectedImage list, and changed keeps the continue button's label and enabled state
 * in step with its size.
 */
package cn.selnevex.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.PublishChoseActivity;
import cn.selnevex.ui.PublishFilterActivity;
import cn.selnevex.ui.localimg.ImageFloder;
import cn.selnevex.ui.localimg.ListImageDirPopupWindow;
import cn.selnevex.ui.localimg.LocalImgAdapter;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.T;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PublishChoseImgFm extends Fragment implements ListImageDirPopupWindow.OnImageDirSelected, LocalImgAdapter.ISelectChanged {
    private View view;
    private ProgressDialog mProgressDialog;
    private Context context;
    /**
     * Parent folder names are tested with contains against this joined text, so any name that is a
     * substring of it counts, e.g. "Camera" or "WeiXin".
     */
    private String normalPaths = "QuYeCameraWeiXinScreenshotsPictures相机微信截屏图片";
    /**
     * Maps time taken to path; two images with the same time keep whichever was scanned last.
     */
    private HashMap<Long, String> imgMap = new HashMap<>();
    /**
     * Distinct times, newest first; this is the data behind PublishImgAdapter.
     */
    private List<Long> imgTime = new ArrayList<>();
    /**
     * Built with the looper of the thread that creates the fragment, so UI work runs there. Any
     * message triggers it, and get(0) is the common folder that getImages inserts at index 0
     * before sending.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            initListDirPopupWindw();
            selected(mImageFloders.get(0));
        }
    };
    private String mImgDir;
    private List<String> mImgs = new ArrayList<>();
    private GridView mGirdView;
    private LocalImgAdapter mAdapter;
    private PublishImgAdapter normalAdapter;
    /**
     * Folders already turned into an ImageFloder during the scan, so each folder is added once;
     * dropped when the scan ends.
     */
    private HashSet<String> mDirPaths = new HashSet<>();
    private List<ImageFloder> mImageFloders = new ArrayList<>();
    /**
     * Created in initView, which must run before getImages and selected use it; the extension test
     * is case-sensitive, so "A.JPG" is rejected.
     */
    private FilenameFilter filenameFilter;
    private TextView tvDirName;
    private TextView tvDirCoutinue;
    private ImageView ivDirBack;
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    private int mScreenHeight;

    private void data2View() {
        // Entry 0 is always the common folder, so this shows that set on the grid.
        tvDirName.setText(mImageFloders.get(0).getName());
        mGirdView.setAdapter(normalAdapter);
        normalAdapter.notifyDataSetChanged();
    }

    private void initListDirPopupWindw() {
        // Full width and 70% of screen height, e.g. 1280 px gives 896.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT
                , (int) (mScreenHeight * 0.7), mImageFloders,
                LayoutInflater.from(context).inflate(R.layout.lib_localimg_list_dir, null));
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener
                () {
            @Override
            public void onDismiss() {
                // Restores full window alpha, undoing the 0.3 dimming applied when the popup
                // opens.
                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                lp.alpha = 1.0f;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    private void getImages() {
        // With no mounted storage, no scan runs and the folder popup is made with no folders.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            T.showShort(context, "暂无外部存储", 1);
            initListDirPopupWindw();
            return;
        }
        // Dismissed by mHandler once the worker thread finishes.
        mProgressDialog = ProgressDialog.show(context, null, "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImage = null;
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();
                // Only JPEG and PNG rows, ordered by DATE_MODIFIED ascending.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    if (firstImage == null) {
                        firstImage = path;
                    }
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null)
                        continue;
                    String dirPath = parentFile.getAbsolutePath();
                    // The folder's own name, the part after the last "/", e.g.
                    // "/storage/emulated/0/DCIM/Camera" gives "Camera".
                    String parentFolderName = dirPath.substring(dirPath.lastIndexOf("/") + 1, dirPath.length());
                    if (normalPaths.contains(parentFolderName)) {
                        // Keyed by the "datetaken" column, not by the DATE_MODIFIED value used for
                        // ordering.
                        long time = mCursor.getLong(mCursor.getColumnIndex("datetaken"));
                        imgMap.put(time, path);
                        int length = imgTime.size();
                        // The first time seeds the list; the loop below then runs zero times
                        // because length is 0.
                        if (length == 0) {
                            imgTime.add(time);
                        }
                        // keep imgTime sorted newest first
                        for (int i = 0; i < length; i++) {
                            // Inserts before the first smaller value or appends after the last:
                            // with [300, 100], 200 goes in at index 1 and 50 goes at the end. An
                            // equal time is kept out by contains.
                            if (time > imgTime.get(i)) {
                                if (!imgTime.contains(time))
                                    imgTime.add(i, time);
                                break;
                            } else if (i == length - 1) {
                                if (!imgTime.contains(time))
                                    imgTime.add(time);
                            }
                        }
                    }

                    ImageFloder imageFloder;
                    // The first image seen in a new folder becomes its cover.
                    if (mDirPaths.contains(dirPath))
                        continue;
                    else {
                        mDirPaths.add(dirPath);
                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                        imageFloder.setName(parentFolderName);
                    }

                    int picSize = 0;
                    // The count comes from the filtered folder listing on disk, not from
                    // MediaStore; it stays 0 when the folder can't be listed.
                    if (parentFile.list(filenameFilter) != null) {
                        picSize = parentFile.list(filenameFilter).length;
                    }
                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                }
                mCursor.close();
                // The common folder has no dir, which is how selected tells it apart from real
                // folders.
                ImageFloder normalFolder = new ImageFloder();
                normalFolder.setImgMap(imgMap);
                normalFolder.setImgTime(imgTime);
                normalFolder.setName("常用图片");
                if (!imgTime.isEmpty()) {
                    // The cover is the newest common image; without any, no cover is set.
                    normalFolder.setFirstImagePath(imgMap.get(imgTime.get(0)));
                }
                mImageFloders.add(0, normalFolder);
                mDirPaths = null;
                // Hands the finished lists to mHandler.
                mHandler.sendEmptyMessage(0x110);
            }
        }).start();
    }

    private void initView() {
        mGirdView = (GridView) view.findViewById(R.id.id_gridView);
        tvDirCoutinue = (TextView) view.findViewById(R.id.tv_fm_img_continue);
        normalAdapter = new PublishImgAdapter();
        // The starting button state reflects picks already stored in MApplication, e.g. 2 picks
        // show the count against MAXIMGSIZE and enable the button.
        if (MApplication.selectedImage.size() == 0) {
            tvDirCoutinue.setText("继续");
            tvDirCoutinue.setTextColor(Color.parseColor("#CCCCCC"));
            tvDirCoutinue.setEnabled(false);
        } else {
            tvDirCoutinue.setText("继续("+MApplication.selectedImage.size()+"/"+MApplication.MAXIMGSIZE+")");
            tvDirCoutinue.setTextColor(Color.parseColor("#333333"));
            tvDirCoutinue.setEnabled(true);
        }
        tvDirName = (TextView) view.findViewById(R.id.tv_fm_img_dir_name);
        ivDirBack = (ImageView) view.findViewById(R.id.iv_fm_img_back);
        filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg"))
                    return true;
                return false;
            }
        };
    }

    private void initEvent() {
        tvDirName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAtLocation(mGirdView, Gravity.BOTTOM, 0, 0);
                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                lp.alpha = .3f;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });

        tvDirCoutinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a PublishChoseActivity: "share" moves on to the filter screen
                // and keeps this screen open, while any other mode returns result 1622 and closes.
                if(((PublishChoseActivity)getActivity()).shareOrTopic.equals("share")){
                    Intent intent = new Intent(context, PublishFilterActivity.class);
                    startActivity(intent);
                }else{
                    getActivity().setResult(1622);
                    ((Activity)context).finish();
                }
            }
        });

        ivDirBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // In "share" mode the back button broadcasts "PUBLISH_END_ACTION" before closing;
               // in other modes it sets result 1622.
               if(((PublishChoseActivity)getActivity()).shareOrTopic.equals("share")){
                    Intent intent = new Intent("PUBLISH_END_ACTION");
                    context.sendBroadcast(intent);
                }else{
                   getActivity().setResult(1622);
               }
                ((Activity)context).finish();
            }
        });
    }

    @Override
    public void selected(ImageFloder floder) {

        // A null dir marks the common folder.
        if (floder.getDir() == null) {
            data2View();
        } else {
            mImgDir = floder.getDir();
            mImgs.clear();
            // list() returns null when the folder can't be listed (e.g. removed since the scan).
            String[] files = new File(mImgDir).list(filenameFilter);
            // Falls back to an empty array so a folder that can't be listed shows an empty grid.
            List<String> filesList = Arrays.asList(files != null ? files : new String[0]);
            // Reverses the order list() returned; the Arrays.asList view allows this in place but
            // can't grow.
            Collections.reverse(filesList);
            mImgs.addAll(filesList);
            // A new adapter is made for each folder, with names relative to mImgDir.
            mAdapter = new LocalImgAdapter(context, mImgs,
                    R.layout.lib_localimg_grid_item, mImgDir);
            mGirdView.setAdapter(mAdapter);
            mAdapter.setSelectChangedListener(this);
            tvDirName.setText(floder.getName());
        }
        // Also runs on the first open from mHandler, before the popup has been shown.
        mListImageDirPopupWindow.dismiss();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        init();
        // Same reuse as onCreateView elsewhere: the view is built once, so it is detached from any
        // earlier parent before being returned.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeAllViewsInLayout();
        }
        return view;
    }

    private void init() {
        context = getActivity();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_record_choseimg, null);
            // The screen height and initView must come before getImages, since the scan and popup
            // use the filter and the height.
            mScreenHeight = ScreenUtils.getScreenHeight(context);
            initView();
            getImages();
            initEvent();
        }
    }

    @Override
    public void changed(List<String> list) {
        // Zero picks disable the button; otherwise it shows the count, e.g. "继续(3/" followed by
        // MAXIMGSIZE and ")".
        if(list.size()<=0){
            tvDirCoutinue.setText("继续");
            tvDirCoutinue.setTextColor(Color.parseColor("#CCCCCC"));
            tvDirCoutinue.setEnabled(false);
        }else{
            tvDirCoutinue.setText("继续("+list.size()+"/"+MApplication.MAXIMGSIZE+")");
            tvDirCoutinue.setTextColor(Color.parseColor("#333333"));
            tvDirCoutinue.setEnabled(true);
        }
    }

    /**
     * Rows are positions in imgTime; each path is found through imgMap by its time.
     */
    private class PublishImgAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public PublishImgAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imgTime.size();
        }

        @Override
        public Object getItem(int location) {
            return imgTime.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class Holder {
            ImageView iv;

            ImageButton ivIcon;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.lib_localimg_grid_item, null);
                holder.iv = ((ImageView) convertView.findViewById(R.id.id_item_image));
                holder.ivIcon = (ImageButton) convertView.findViewById(R.id.id_item_select);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final String path = imgMap.get(imgTime.get(position));
            Glider.loadNoAnim(context, path, R.drawable.icon_stub_gridview, holder.iv);

            // The tick and dimming are rebuilt from selectedImage on every bind, because recycled
            // views keep their old state.
            if (MApplication.selectedImage.contains(path)) {
                holder.ivIcon.setImageResource(R.drawable.pictures_selected);
                holder.iv.setColorFilter(Color.parseColor("#77000000"));
            } else {
                holder.ivIcon.setImageResource(R.drawable.picture_unselected);
                holder.iv.setColorFilter(null);
            }

            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (MApplication.selectedImage.contains(path)) {
                        MApplication.unselectImage(path);
                        ((ImageView) ((ViewGroup) v.getParent()).getChildAt(1))
                                .setImageResource(R.drawable.picture_unselected);
                        ((ImageView) v).setColorFilter(null);
                    } else {

                        // At MAXIMGSIZE a new pick is ignored, so this path never grows the list
                        // past the limit.
                        if (MApplication.selectedImage.size() == MApplication.MAXIMGSIZE) {
                            return;
                        }
                        MApplication.selectedImage.add(path);
                        ((ImageView) ((ViewGroup) v.getParent()).getChildAt(1))
                                .setImageResource(R.drawable.pictures_selected);
                        ((ImageView) v).setColorFilter(Color
                                .parseColor("#77000000"));
                    }
                    // Updates the continue button from the shared list after any add or remove.
                    changed(MApplication.selectedImage);
                }
            });

            return convertView;
        }

    }
}
