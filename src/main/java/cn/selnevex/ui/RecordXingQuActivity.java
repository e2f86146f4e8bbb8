/*
 * Shows every interest of one user in a vertical RecyclerView, either the logged-in user or
 * another user whose id comes in the intent. init picks the user id, sets the title and creates
 * one of two adapters over the shared allData and newData lists. getData then posts that id to
 * "/user/allInterests". On a success tip, successRes appends the parsed "newInterests" and
 * "allIntetrests" entries into those same lists and notifies the adapter that init created. The
 * adapter is built before any data arrives, so the lists must be filled in place rather than
 * replaced.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.adapter.OthersAllFunAdapter;
import cn.selnevex.adapter.RecordAllFunAdapter;
import cn.selnevex.bean.XingQuTongZhi;
import cn.selnevex.bean.XingQubean;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipResponse;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordXingQuActivity extends BaseActivity {

    private String u_id;
    private TextView title;
    private ImageView fanhuiImageView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager llManager;
    private RecordAllFunAdapter allFunAdapter;
    private OthersAllFunAdapter othersAllFunAdapter;
    private Context context;
    /**
     * Passed only to OthersAllFunAdapter; it stays 0 when there is no u_id extra, but then u_id is
     * the stored id and that adapter is never built.
     */
    private int all_num;
    /**
     * Both lists are handed by reference to the adapter in init and later filled by successRes, so
     * reassigning them would detach the adapter from the data.
     */
    private ArrayList<XingQubean> allData=new ArrayList<>();
    private ArrayList<XingQuTongZhi> newData=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xingqu_record);
        init();
        // getData reads u_id and successRes notifies an adapter, and init sets both up, so init
        // has to run first.
        initData();
        initClick();
    }

    private void initClick() {
        fanhuiImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            RecordXingQuActivity.this.finish();
            }
        });


    }
    private void init() {
        context=this;
        // A u_id extra selects that user's page, with all_num falling back to 1 when absent;
        // without it the stored logged-in id is used.
        if(getIntent().hasExtra("u_id")){
            u_id=getIntent().getStringExtra("u_id");
            all_num=getIntent().getIntExtra("all_num",1);
        }else{
            u_id = SPUtils.get(this, "u_id", "").toString();
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_record_funlable_y);
        fanhuiImageView = (ImageView) findViewById(R.id.iv_share_top_back);
        title = (TextView) findViewById(R.id.tv_share_top_title);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        llManager = new LinearLayoutManager(context);
        //这句就是设置垂直方向
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        //给RecyclerView设置LayoutManager
        mRecyclerView.setLayoutManager(llManager);
        // Exactly one of the two adapters is created here, and successRes relies on that to decide
        // which one to notify.
        if (u_id.equals(SPUtils.get(this,"u_id","").toString())) {
            title.setText("我的全部兴趣");
            allFunAdapter=new RecordAllFunAdapter(context,allData,newData);
            mRecyclerView.setAdapter(allFunAdapter);
        }else {
            title.setText(getIntent().getStringExtra("name")+"的全部兴趣");
            othersAllFunAdapter=new OthersAllFunAdapter(context,allData,newData,all_num);
            mRecyclerView.setAdapter(othersAllFunAdapter);
        }


    }

    private void initData() {
        getData();
    }
    private void getData() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", u_id);
        Fun.postStrRequest("/user/allInterests", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                cancelLoading();
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    String tip = TipResponse.getTip(code);
                    // Success is judged by the tip text mapped from the code, not by the code
                    // itself; any other tip is only shown as a toast.
                    if (tip.equals("操作成功")) {
                        successRes(response);
                    } else {
                        T.showShort(context, tip,1);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, so the list stays empty with the
                    // loading indicator already gone.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                L.i("Record",error.toString());
                cancelLoading();
            }
        });
    }

    private void successRes(String res) {
        Gson gson = new Gson();
        try {
            // "data" is read as a string and parsed again into an object before its two arrays are
            // taken.
            JSONObject object = new JSONObject(new JSONObject(res).getString("data"));
            JSONArray array=object.getJSONArray("allIntetrests");
            JSONArray array2=object.getJSONArray("newInterests");
            XingQuTongZhi newShare;
            int size= array2.length();
            for (int j = 0; j < size; j++) {
                JSONObject jsonObject= (JSONObject) array2.get(j);
                // Each element is turned back into JSON text and mapped by Gson onto the bean
                // class.
                newShare= gson.fromJson(jsonObject.toString(), XingQuTongZhi.class);
                newData.add(newShare);
            }
            XingQubean share;
             size= array.length();
            for (int i = 0; i < size; i++) {
                JSONObject json= (JSONObject) array.get(i);
                share = gson.fromJson(json.toString(), XingQubean.class);
                allData.add(share);
            }
            // A null allFunAdapter means init took the other-user branch.
            if (allFunAdapter!=null) {
                allFunAdapter.notifyDataSetChanged();
            }else{
                othersAllFunAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // An exception inside either loop skips the notify call, so entries added before the
            // failure stay in the lists but are not redrawn.
            e.printStackTrace();
        }
    }
}
