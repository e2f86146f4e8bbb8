/*
 * Shows a grid of extra photos for one item, titled with the "funName" extra. getData posts the
 * user id from preferences and the "funId" extra to /user/getMorePhotos. successRes turns each
 * element of "data" into a MoreXiangce with Gson and adds it to Datas, the list the grid adapter
 * was built on, then refreshes the grid once. The intent has to carry a "bundle" extra, because
 * its "images" array is read on start.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.adapter.MoreXiangCeAdapter;
import cn.selnevex.bean.MoreXiangce;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.MyGridView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiangCeDianJiActivity extends BaseActivity {

	private ImageView iv_share_top_back;
	String Funname;
	String funId;
	private int gvSpac;
	private String[] imgList = null;
	
	private TextView tv_item_record_fun;
	private TextView tv_share_top_title;
	private MoreXiangCeAdapter moreXiangCeAdapter;
	private MyGridView gv_image_more;
	
	private Context context;
	private ArrayList<MoreXiangce> Datas=new ArrayList<MoreXiangce>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiangce_dianji);
		context=this;
		
		Intent intent=getIntent();
		Funname=intent.getStringExtra("funName");
		funId=intent.getStringExtra("funId");
		Bundle bundle = getIntent().getBundleExtra("bundle");
		
		// getBundleExtra must not return null here, or onCreate throws before the screen is built.
		imgList = bundle.getStringArray("images");

		
		// init has to run before getData, because successRes calls notifyDataSetChanged on the
		// adapter that init creates.
		init();
		getData();
	}
	private void init(){
		gv_image_more=(MyGridView) findViewById(R.id.gv_image_more);
		tv_item_record_fun=(TextView) findViewById(R.id.tv_item_record_fun);
		tv_share_top_title=(TextView) findViewById(R.id.tv_share_top_title);
		
		iv_share_top_back=(ImageView) findViewById(R.id.iv_share_top_back);
		
		tv_item_record_fun.setText(Funname);
		tv_share_top_title.setText(Funname);
		
		moreXiangCeAdapter=new MoreXiangCeAdapter(context, Datas);
		gv_image_more.setAdapter(moreXiangCeAdapter);
		
		// Grid spacing is 0.6% of screen width and truncated to int: 1080 px gives 6.48, so 6 px
		// both ways.
		gvSpac = (int) (ScreenUtils.getScreenWidth(context) * 0.006);
		gv_image_more.setHorizontalSpacing(gvSpac);
		gv_image_more.setVerticalSpacing(gvSpac);
		
		iv_share_top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getData(){
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id is read from preferences under the "u_id" key.
		params.put("userID", (String) SPUtils.get(this, "u_id", ""));
		params.put("funID", funId);
		
		Fun.postStrRequest("/user/getMorePhotos", params, new Fun.FunCallBack() {

			@Override
			public void onResponse(String s) {					
				try {
					JSONObject jsonObject = new JSONObject(s);
					String msg=TipResponse.getTip(jsonObject.getString("code"));			   
				   // Success is decided by comparing the tip text with "操作成功", not by checking the
				   // raw code.
				   if(msg.equals("操作成功")){
					   successRes(s);  
				   }else{
					   T.showShort(context, msg, Toast.LENGTH_LONG);
				   }
				   
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not JSON shows the error tip built from the exception text.
					T.showShort(context, TipError.getTip(e.toString()), Toast.LENGTH_LONG);
				}

			}

			@Override
			public void onError(String e) {
				T.showShort(context, TipError.getTip(e.toString()), Toast.LENGTH_LONG);
				L.i("Record", e.toString());
			}
		});
	}	
	private void successRes(String res){
		Gson gson=new Gson();
		try {
			JSONObject obj=new JSONObject(res);
			JSONArray shareArray=obj.getJSONArray("data");
			int size=shareArray.length();
			L.d("AAAA", size+"QQQQ");
			for(int i=0;i<size;i++){
				JSONObject json = (JSONObject) shareArray.get(i);
				MoreXiangce share=gson.fromJson(json.toString(),MoreXiangce.class);
				// Items are appended to the list the adapter already holds, so the grid shows them
				// without a new adapter.
				Datas.add(share);
			}
			// The grid is refreshed once, after every element has been added.
			moreXiangCeAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
