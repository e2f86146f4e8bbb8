/*
 * Lets the user pick image tags using two grids: rvY shows the chosen tags and rvN the remaining
 * ones. initData sends two requests, one for every tag and one for the user's saved tag ids. Each
 * response sets its flag and calls setData, which proceeds only once both flags are true. It then
 * moves the saved tags from the full list into the chosen list and snapshots that selection. Taps
 * move tags between the lists, and checkChosedList shows the done button only while the selection
 * differs from the snapshot. submit posts the chosen ids, stores their names under "mine_lable",
 * returns result 10100 and finishes.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.adapter.MineFunLableAdapter;
import cn.selnevex.adapter.MineFunLableAllAdapter;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineTagActivity extends BaseActivity {

    private TextView tv_name_send;
    private Context context;
    /**
     * The adapters hold these same list objects, so every change is made in place and followed by
     * notifyDataSetChanged on both adapters.
     */
    private ArrayList<JSONObject> chosed_fun_ids;
    private ArrayList<JSONObject> all_fun_ids;
    private MineFunLableAdapter funAdapter;
    private MineFunLableAllAdapter funAllAdapter;
    private GridView rvY;
    private GridView rvN;
    /**
     * The saved tag ids as strings, split from the comma-separated field in the user's tag
     * response.
     */
    private String[] fun_ids;
    /**
     * Stays null until setData has merged both responses, and the available-grid listener uses
     * that as its ready check.
     */
    private ArrayList<JSONObject> original_ids;
    /**
     * req1 marks the full tag list as received, and req2 marks the user's saved ids as received.
     */
    private boolean req1;
    private boolean req2;
    private ImageView ivErrorPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_image);
        // init must come first, because addListener and initData use the grids, lists, adapters
        // and error view it creates.
        init();
        addListener();
        initData();

        TextView tv_top_title = (TextView) findViewById(R.id.tv_share_top_title);
        tv_top_title.setText("形象标签");
        ImageView iv_name_top_back = (ImageView) findViewById(R.id.iv_share_top_back);
        iv_name_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_name_send = (TextView) findViewById(R.id.tv_share_top_right);
        tv_name_send.setText("完成");
        // Done starts hidden and disabled, and only checkChosedList enables it.
        tv_name_send.setEnabled(false);
        tv_name_send.setVisibility(View.INVISIBLE);
        tv_name_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void initData() {

        //获得全部标签
        showLoading();
        HashMap<String, String> paramAll = new HashMap<>();
        Fun.postStrRequest("/funlables/first/getall", paramAll, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    String message = TipResponse.getTip(res.getString("code"));
                    // Both of these messages count as success for the full list. Any other message
                    // leaves req1 false, so setData never merges.
                    if (message.equals("操作成功") || message.equals("手机号不存在")) {
                        successAllLable(res.getString("data"));
                    } else {
                        T.showShort(context, message, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                T.showShort(context, TipError.getTip(error), 1);
                // Showing the error image's parent reveals the error page, and tapping the image
                // retries both requests.
                cancelLoading();
                ((ViewGroup) ivErrorPage.getParent()).setVisibility(View.VISIBLE);
            }
        });


        //获得个人选择的标签
        HashMap<String, String> params = new HashMap<>();
        params.put("userToken", SPUtils.get(context, "access_token", "").toString());
        Fun.postStrRequest("/user/getUserFunLabels", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    String message = TipResponse.getTip(res.getString("code"));
                    if (message.equals("操作成功")) {
                        // Only the first element of data is read. Example: "3,7" becomes ["3",
                        // "7"].
                        String funString = res.getJSONArray("data").getJSONObject(0).getString("u_fun_image_ids");
                        // An empty field gives a zero-length array, so setData moves nothing and
                        // the chosen grid starts empty.
                        if (!funString.equals("") && funString.length() != 0) {
                            fun_ids = funString.split(",");
                        } else {
                            fun_ids = new String[0];
                        }
                        // The flag is set before setData is called, so whichever response arrives
                        // second finds both flags true.
                        req2 = true;
                        setData();
                    } else {
                        T.showShort(context, message, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                T.showShort(context, TipError.getTip(error), 1);
                cancelLoading();
                ((ViewGroup) ivErrorPage.getParent()).setVisibility(View.VISIBLE);
            }
        });

    }

    private void successAllLable(String data) {
        try {
            // Tags are appended in the order the server sent them, which is the order of the
            // available grid.
            JSONArray dataArray = new JSONArray(data);
            int size = dataArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject json = dataArray.getJSONObject(i);
                all_fun_ids.add(json);
            }
            req1 = true;
            setData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // The loading dialog is hidden on every response, even while the other request is still
        // pending; the error page only once both have answered.
        cancelLoading();
        if (!req1 || !req2) {
            return;
        }
        ((ViewGroup) ivErrorPage.getParent()).setVisibility(View.GONE);
        // Example: with all ids [1,3,5,7] and saved ["7","3"], chosen becomes [7,3] and all
        // becomes [1,5]. Chosen order follows the saved order. A saved id absent from the full
        // list is skipped, and a repeated id finds nothing the second time.
        int length = fun_ids.length;
        for (int i = 0; i < length; i++){
            for (int j = 0; j < all_fun_ids.size(); j++) {
                // The tag whose id is the saved id is moved.
                if (all_fun_ids.get(j).optString("id").equals(fun_ids[i])){
                    chosed_fun_ids.add(all_fun_ids.remove(j));
                    // The inner loop stops right after the removal, because the removal shifts
                    // later indexes down.
                    break;
                }
            }
        }
        // A shallow copy, so the snapshot holds the same tag objects that are later moved between
        // the lists.
        original_ids = (ArrayList<JSONObject>) chosed_fun_ids.clone();
        funAdapter.notifyDataSetChanged();
        funAllAdapter.notifyDataSetChanged();
    }

    //功能标签改变时，判断是否和初始加载的内容有差异
    private void checkChosedList() {
        // Equal size plus containsAll ignores order. Example: with snapshot [3,7], the selection
        // [7,3] hides the button, while swapping 3 for 5 shows it.
        if (chosed_fun_ids.size() == original_ids.size() && chosed_fun_ids.containsAll(original_ids)){
            tv_name_send.setVisibility(View.INVISIBLE);
            tv_name_send.setEnabled(false);
        } else {
            tv_name_send.setEnabled(true);
            tv_name_send.setVisibility(View.VISIBLE);
        }
    }

    private void addListener() {
        ivErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry loads both lists afresh.
                all_fun_ids.clear();
                funAllAdapter.notifyDataSetChanged();
                // Both flags are cleared so setData waits for both fresh responses before merging
                // again.
                req1 = false;
                req2 = false;
                initData();
            }
        });
        rvN.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps wait for the user's own tags, which setData moves first.
                if (original_ids == null) {
                    return;
                }
                // position indexes all_fun_ids directly, because it is the list behind the
                // available grid's adapter.
                JSONObject json = all_fun_ids.remove(position);
                chosed_fun_ids.add(json);
                funAdapter.notifyDataSetChanged();
                funAllAdapter.notifyDataSetChanged();
                checkChosedList();
            }
        });

        rvY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject json = chosed_fun_ids.remove(position);
                // A tag taken off the chosen list goes to the front of the available list, so it
                // appears first in that grid.
                all_fun_ids.add(0, json);
                funAdapter.notifyDataSetChanged();
                funAllAdapter.notifyDataSetChanged();
                checkChosedList();
            }
        });
    }

    private void init() {
        context = this;

        rvY = (GridView) findViewById(R.id.rv_mine_image_chosed);
        rvN = (GridView) findViewById(R.id.rv_mine_image_all);
        chosed_fun_ids = new ArrayList<>();
        all_fun_ids = new ArrayList<>();
        funAdapter = new MineFunLableAdapter(context, chosed_fun_ids);
        funAllAdapter = new MineFunLableAllAdapter(context, all_fun_ids);
        rvY.setAdapter(funAdapter);
        rvN.setAdapter(funAllAdapter);
        // The grid spacing is 2.5% of the screen width, so 1080 px gives 27 px.
        int margin = (int) (ScreenUtils.getScreenWidth(context) * 0.025);
        rvY.setHorizontalSpacing(margin);
        rvY.setVerticalSpacing(margin);
        rvN.setHorizontalSpacing(margin);
        rvN.setVerticalSpacing(margin);

        // This image acts as the retry button, and its parent is the error page that is shown or
        // hidden.
        ivErrorPage = (ImageView) findViewById(R.id.bt_request_error);
    }

    //提交时，从 chosed_fun_ids 对应 拼成用于提交的 ayy字符串
    private void submit() {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        JSONObject json;
        // An empty selection is rejected before any request. This also keeps sb non-empty for the
        // substring below, where an empty builder would give an end index of -1.
        if (chosed_fun_ids.size() == 0) {
            T.showShort(context, "请选择形象标签", 1);
            return;
        }
        int size = chosed_fun_ids.size();
        //将名称与id提取出来
        for (int i = 0; i < size; i++) {
            json = chosed_fun_ids.get(i);
            try {
                // Each entry gets a trailing separator that the substrings below remove. An
                // element without an id or name is missing only from the builder that failed.
                sb.append(json.getString("id") + ",");
                sb2.append(json.getString("name") + "、");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
        // Example: ids 7 and 3 build "7,3,", which is sent as "7,3".
        params.put("strAyy", sb.substring(0, sb.length() - 1));
        Fun.postStrRequest("/user/setUserImageFunLabels", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                cancelLoading();
                try {
                    JSONObject res = new JSONObject(response);
                    String message = TipResponse.getTip(res.getString("code"));
                    if (message.equals("操作成功") || message.equals("手机号不存在")) {
                        T.showShort(context, "修改成功!", 1);
                        // The names joined with "、" are stored for display elsewhere, and result
                        // code 10100 tells the caller the tags changed.
                        SPUtils.put(context, "mine_lable", sb2.substring(0, sb2.length() - 1));
                        setResult(10100);
                        finish();
                    } else {
                        T.showShort(context, message, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                T.showShort(context, TipError.getTip(error.toString()), 1);
                cancelLoading();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back simply finishes, so a selection that was not submitted is dropped.
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
