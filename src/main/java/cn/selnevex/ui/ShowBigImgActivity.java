/*
 * Shows a swipeable full-screen pager of image URLs passed in the intent's "bundle" extra:
 * "images" is required and "index" is optional. Each page is a zoomable PhotoView that Glide fills
 * with no memory or disk caching. A tap on the photo or the back key closes the screen. The save
 * button downloads the current page's URL on a background thread into
 * PublishCameraImgFm.mPhotoPath, and stays disabled until the download finishes or a page is
 * instantiated.
 */
package cn.selnevex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.fragment.PublishCameraImgFm;
import cn.selnevex.utils.StatusBarUtil;
import cn.selnevex.utils.T;
import cn.selnevex.views.HackyViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 展示大图
 * 
 */
public class ShowBigImgActivity extends Activity {
	
	/** 分段指示器 */
	private CirclePageIndicator mIndicator;
	
	/** 自定义ViewPager */
	private HackyViewPager mPager;
	
	/** 保存到本地 */
	private TextView tvSave;
	
	/** 图片数组 */
	private String[] imgList = null;
	
	/** 当前位置 */
	private int curPosition;
	
	/** 大小 */
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// 设置整个界面实现沉浸式状态栏
		StatusBarUtil.setStatusBarMoved(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showbigimg);

		// The activity needs the "bundle" extra and its "images" array. If either is missing, the
		// dereferences below throw.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle.containsKey("index")) {
			// 获取图片位置
			curPosition = bundle.getInt("index");
		} else {
			curPosition = 0;
		}
		//全部图片
		imgList = bundle.getStringArray("images");
		// size feeds both getCount and the modulo in instantiateItem, so it has to be set before
		// the adapter is attached.
		size = imgList.length;
		
		mPager = (HackyViewPager) findViewById(R.id.vp_showbigimg);
		mPager.setAdapter(new MPagerAdapter());
		
		//分段指示器
		mIndicator = (CirclePageIndicator) findViewById(R.id.showbig_indicator);
		mIndicator.setViewPager(mPager);
		// The start page is set after both adapter and indicator are attached, so the pager opens
		// on the passed index.
		mPager.setCurrentItem(curPosition);
		
		// 保存到手机上
		tvSave = (TextView) findViewById(R.id.tv_bigimg_save);
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//执行保存
				save2Local();
				
				// Save stays disabled until this download ends (or the adapter instantiates a
				// page), so repeated taps on one page do not start extra downloads.
				tvSave.setEnabled(false);
			}
		});

	
	}
	
	/**
	 * 保存到本地
	 */
	private void save2Local(){
		// The blocking network download runs off the main thread. The toast and the re-enabled
		// save button are posted back through runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The URL is taken from the page showing when the thread runs, which can
					// differ from the page on screen at the tap.
					URL url=new URL(imgList[mPager.getCurrentItem()]);
					HttpURLConnection conn=(HttpURLConnection) url.openConnection();
					// Only a 10-second connect timeout is set; reads use the connection's default.
					conn.setConnectTimeout(10000);
					
					// Nothing is written unless the server answers 200 and external storage is
					// mounted. In every other case no toast appears, but the button is still
					// re-enabled below.
					if(conn.getResponseCode()==HttpURLConnection.HTTP_OK && 
							Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						
						InputStream inStream=conn.getInputStream();
						
						// The name is "fun" plus the current millisecond count, so each save makes
						// a new file instead of overwriting.
						File file=new File(PublishCameraImgFm.mPhotoPath, "fun"+System.currentTimeMillis()+".jpg");
						
						if(!file.getParentFile().exists()){
							file.getParentFile().mkdirs();
						}
						
						if(!file.exists()){
							file.createNewFile();
						}
						
						FileOutputStream outStream=new FileOutputStream(file);
						
						byte[] buffer=new byte[1024];
						int len=0;
						
						// The body is copied in 1024-byte chunks until read returns -1.
						while((len=inStream.read(buffer))!=-1){
							outStream.write(buffer, 0, len);
						}
						
						//显示提示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								T.showShort(ShowBigImgActivity.this, "已保存到"+PublishCameraImgFm.mPhotoPath+"下", Toast.LENGTH_SHORT);
							}
						});
						
						outStream.close();
						inStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs after both a finished download and a caught exception, so the save
				// button never stays disabled.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tvSave.setEnabled(true);
					}
				});
			}
		}).start();
	}

	private void back(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			b=true;
		} else {
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	
	/**
	 * Each page is a fresh PhotoView, and the view itself is the key object returned to the pager.
	 */
	private class MPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
				
		@Override
		public void destroyItem(ViewGroup container, int position, Object o) {
			container.removeView((View) o);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			PhotoView iv = new PhotoView(ShowBigImgActivity.this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			//点击退出
			iv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					back();
				}
			});
		
			//加载大图
			Glide.with(ShowBigImgActivity.this)
			.load(imgList[position % size])
			.skipMemoryCache(true)
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.into(iv);
			
			container.addView(iv);
			
			//可以再次点击
			tvSave.setEnabled(true);
			
			return iv;
		}
				
		
		@Override
		public int getCount() {
			return size;
		}
	}

}
