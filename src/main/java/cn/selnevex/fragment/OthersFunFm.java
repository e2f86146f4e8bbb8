/*
 * Lists a user's interests from the /user/getMyInterests reply for the u_id given in the fragment
 * arguments. init reads u_id, name and all_num once, builds a vertical RecyclerView over mDatas
 * with an OtherFunAdapter given those values, and requests the data. successRes replaces the
 * contents of mDatas from the reply and notifies the adapter; getData can be called again, and a
 * result with request code 1210 does so. Through OnCurrentRvListener the fragment exposes its
 * RecyclerView and a top spacing of 0.
 */
package cn.selnevex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.adapter.OtherFunAdapter;
import cn.selnevex.bean.XingQubean;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.OnCurrentRvListener;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersFunFm extends Fragment implements OnCurrentRvListener{

    private View view;
    private Context context;
    private RecyclerView mRecyclerView;
    /**
     * The adapter is built with this list; successRes clears and refills it in place.
     */
    private ArrayList<XingQubean> mDatas = new ArrayList<XingQubean>();
    private OtherFunAdapter otherFunAdapter;
    private LinearLayoutManager llManager;
    private String u_id,name;
    /**
     * Handed to the adapter together with u_id and name; not used elsewhere in this class.
     */
    private int all_num;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init();
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeAllViewsInLayout();
        }
        return view;
    }

    private void addListener() {

    }

    private void init() {
        context = getActivity();
        if (view == null) {

            // The arguments must be set before the view is first created, or getArguments returns
            // null here. Missing keys give null for the strings and 0 for all_num.
            u_id = getArguments().getString("u_id");
            name = getArguments().getString("name");
            all_num = getArguments().getInt("all_num");

            view = LayoutInflater.from(context).inflate(R.layout.fragment_other_fun, null);

            mRecyclerView = (RecyclerView)view.findViewById(R.id.rv_other_fun);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            llManager = new LinearLayoutManager(context);
            llManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(llManager);

            // The adapter gets the user id, name and count from the arguments alongside the shared
            // list.
            otherFunAdapter = new OtherFunAdapter(getActivity(),mDatas,u_id,name,all_num);
            mRecyclerView.setAdapter(otherFunAdapter);

            addListener();
            initData();
        }
    }

    private void initData() {
        getData();
    }

    public void getData(){
        HashMap<String, String> params = new HashMap<>();
        params.put("userID",u_id);
        Fun.postStrRequest("/user/getMyInterests", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // The reply code is mapped to a message by TipResponse; only the fixed success
                    // text leads to parsing, any other is shown as a toast.
                    String message = TipResponse.getTip(jObject.getString("code"));
                    if (message.equals("操作成功")) {
                        successRes(response);
                    } else {
                        T.showShort(context, message, Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                T.showShort(context, TipError.getTip(error.toString()), Toast.LENGTH_LONG);
                L.i("Record", error.toString());
            }
        });
    }

    private void successRes(String res) {
        try {
            JSONObject jSonRootObject = new JSONObject(res);
            // data is read as a string and parsed again, so it is accepted both as a nested JSON
            // object and as text holding one.
            JSONObject data = new JSONObject(jSonRootObject.getString("data"));

            // Both arrays are fetched before the clear, so if either is missing the exception
            // leaves mDatas and the list unchanged.
            JSONArray myInterests = data.getJSONArray("myIntetrests");
            JSONArray newInterests = data.getJSONArray("newInterests");
            int newCount = newInterests.length();
            mDatas.clear();
            Gson gson = new Gson();
            StringBuffer sb = new StringBuffer();

            for (int j = 0; j < newCount; j++) {
                JSONObject newInterest = (JSONObject) newInterests.get(j);
                String name = newInterest.getString("name");
                sb.append(name + "、");
            }

            int size = myInterests.length();
            // Items are added only when there are six or fewer interests. A longer array leaves
            // mDatas cleared, and the list is redrawn empty.
            if (size <= 6) {
                for (int i = 0; i < size; i++) {
                    JSONObject json = (JSONObject) myInterests.get(i);

                    // Each element is turned back into JSON text and mapped onto XingQubean by
                    // Gson field names.
                    XingQubean interest = gson.fromJson(json.toString(),XingQubean.class);
                    mDatas.add(interest);
                }

            }
            otherFunAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // A failure inside the loop leaves mDatas partly refilled and the adapter not
            // notified.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1210 reloads the interests.
        if (requestCode == 1210){
            getData();
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        L.i("生命home", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i("生命home", "onDestroy");
    }

    @Override
    public RecyclerView getRv() {
        return mRecyclerView;
    }

    @Override
    public int getTopSpec() {
        // Reports no top spacing; no padding is set on this list.
        return 0;
    }
}
