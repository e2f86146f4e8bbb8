/*
 * Lets the user pick a province and city on two wheels and saves that choice to the user's profile
 * on the server. onCreate sets up the views and starts a thread that parses the bundled
 * area_data.json into name lists and matching id lists. The thread then messages MyHandler, which
 * fills the wheels on the main thread. Confirming the wheels writes "province city" into the
 * label; if that differs from the defaultAddr extra, getAreaId looks up the ids on another thread
 * and enables the top-right button, whose click runs submit. The loader thread writes the lists
 * and maps, and getAreaId's thread writes provinceId and cityId, while the UI thread reads them.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.LoadingDialog;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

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

public class MineAddressActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

    private WheelView mCity;
    private WheelView mProvince;
    private WheelView mTime;
    private View wheelAddrView;
    private ImageView iv_name_top_back;
    private TextView tv_name_send;
    private TextView tv_ProvinceAndCity;
    /**
     * The parsed asset, a flat array of area entries; initDatas only reads it, and nothing reads
     * it after that.
     */
    private JSONArray mJsonObj;
    private ArrayList<String> mProvinceDatas = new ArrayList<String>();// 所有省
    private Map<String, ArrayList<String>> mCitisDatasMap = new HashMap<String, ArrayList<String>>();// key - 省 value - 市s
    private ArrayList<String> mProvinceIds = new ArrayList<String>();// ids of mProvinceDatas, in its order
    private Map<String, ArrayList<String>> mCitisIdsMap = new HashMap<String, ArrayList<String>>();// key - 省 value - ids of its cities, in their order
    private String mCurrentProviceName = "";// 当前省的名称
    private String mCurrentCityName = "";// 当前市的名称
    /**
     * Set by getAreaId and sent by submit. It stays "" until a choice differing from defaultAddr
     * has been confirmed.
     */
    private String provinceId = "";
    private String cityId = "";
    private Context context;
    private LoadingDialog ld;
    private TextView tvCommonCancel;
    private TextView tvCommonSubmit;
    private String defaultAddr;// 默认地址


    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * even though the loader thread sends the message.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_di);
        initVews();
        // Parsing the whole asset runs off the main thread. Until MyHandler receives the message,
        // the wheels have no adapter and the lists are empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initJsonData();
            }
        }).start();
    }

    private void initVews() {
        context = this;
        ld = new LoadingDialog(context);

        // May be null when the extra is missing; then the equals check in onClick is false, so any
        // confirmed choice shows the send button.
        defaultAddr = getIntent().getStringExtra("defaultAddr");


        TextView tvTitle = (TextView) findViewById(R.id.tv_share_top_title);
        tvTitle.setText("所在地");

        iv_name_top_back = (ImageView) findViewById(R.id.iv_share_top_back);
        tv_ProvinceAndCity = (TextView) findViewById(R.id.tv_ProvinceAndCity);
        tv_ProvinceAndCity.setText(defaultAddr);
        tvCommonSubmit = (TextView) findViewById(R.id.tv_common_submit);
        tvCommonCancel = (TextView) findViewById(R.id.tv_common_cancel);


        mProvince = (WheelView) findViewById(R.id.wheel_common_first);
        mCity = (WheelView) findViewById(R.id.wheel_common_second);
        PercentLinearLayout llAddrLayout = (PercentLinearLayout) findViewById(R.id.ll_addr_layout);
        llAddrLayout.setOnClickListener(this);

        wheelAddrView = findViewById(R.id.include_addr_wheel);
        // The wheel panel stays hidden until ll_addr_layout is tapped, and both of its buttons
        // hide it again.
        wheelAddrView.setVisibility(View.GONE);
        tv_name_send = (TextView) findViewById(R.id.tv_share_top_right);

        tv_name_send.setText("完成");
        // The send button stays hidden and disabled until a choice different from the starting
        // address is confirmed.
        tv_name_send.setVisibility(View.INVISIBLE);
        tv_name_send.setEnabled(false);

        iv_name_top_back.setOnClickListener(this);
        tvCommonCancel.setOnClickListener(this);
        tvCommonSubmit.setOnClickListener(this);
        tv_name_send.setOnClickListener(this);

        mProvince.addChangingListener(this);
        mCity.addChangingListener(this);


        mProvince.setVisibleItems(6);
        mCity.setVisibleItems(6);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mProvince) {
            updateCities();
        } else if (wheel == mCity) {
            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)
                    .get(mCity.getCurrentItem());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_addr_layout:
                wheelAddrView.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_share_top_back:
                finish();
                break;
            case R.id.tv_share_top_right:
                submit();
                break;
            case R.id.tv_common_cancel:
                wheelAddrView.setVisibility(View.GONE);
                break;
            case R.id.tv_common_submit:
                // The label is built with one space between the two names, so it only equals
                // defaultAddr if the extra uses that same format.
                tv_ProvinceAndCity.setText(mCurrentProviceName + " " + mCurrentCityName);
                if (tv_ProvinceAndCity.getText().toString().equals(defaultAddr)) {
                    tv_name_send.setVisibility(View.INVISIBLE);
                    tv_name_send.setEnabled(false);
                } else {
                    tv_name_send.setEnabled(false);
                    tv_name_send.setVisibility(View.VISIBLE);
                    // Resolves provinceId and cityId on a background thread, which then enables
                    // the button, so submit() sends the ids of this choice.
                    getAreaId();

                }
                wheelAddrView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The token and ids go in the query string of a GET request. On success the label text is
     * saved under "address", result 10021 is set and the screen closes. Any other code shows its
     * message and leaves the screen open.
     */
    private void submit() {
        ld.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
        params.put("province_id", provinceId);
        params.put("city_id", cityId);
        Fun.getStringRequest("/user/updateAddress?" +
                        "userToken=" + (String) SPUtils.get(context, "access_token", "") + "&" +
                        "province_id=" + provinceId + "&" +
                        "city_id=" + cityId,
                new Fun.FunCallBack() {
                    @Override
                    public void onResponse(String response) {
                        ld.cancel();
                        try {
                            JSONObject jo = new JSONObject(response);
                            String message = TipResponse.getTip(jo.getString("code"));
                            // TipResponse turns the response code into a message; only the exact
                            // success text counts as saved.
                            if (message.equals("操作成功")) {
                                T.showShort(context, "修改成功", Toast.LENGTH_LONG);
                                SPUtils.put(context, "address", tv_ProvinceAndCity.getText().toString());
                                setResult(10021);
                                finish();

                            } else {
                                T.showShort(context, message, Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ld.cancel();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        T.showShort(context, TipError.getTip(error.toString()), Toast.LENGTH_LONG);
                        L.i("修改地址", error.toString());
                        ld.cancel();
                    }
                });
    }


    /**
     * The city wheel always restarts at its first row, so mCurrentCityName becomes the first city
     * of the newly selected province.
     */
    private void updateCities() {
        int pCurrent = mProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas.get(pCurrent);
        String[] cities = convertToStringArray(mCitisDatasMap.get(mCurrentProviceName));

        if (cities == null) {
            cities = new String[]{""};
        }
        // Each province change gets a new adapter built from a copied array of that province's
        // city names.
        mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mCity.setCurrentItem(0);
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)
                .get(mCity.getCurrentItem());
    }


    /**
     * Copies the list element by element into an array of the same size, so an empty list gives an
     * empty array.
     */
    private String[] convertToStringArray(ArrayList<String> list) {
        int size = list.size();
        String[] strArray = new String[size];
        for (int i = 0; i < size; i++) {
            strArray[i] = list.get(i);
        }
        return strArray;
    }

    /**
     * Reads the whole asset into one buffer sized by available(), decodes it as UTF-8 and parses
     * it. An IO or JSON error is only printed; initDatas then never runs, so the wheels stay
     * empty.
     */
    private void initJsonData() {
        try {
            InputStream is = getAssets().open("area_data.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            String json = new String(buffer, "utf-8");
            is.close();
            mJsonObj = new JSONArray(json);
            initDatas();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one entry in the province lists for each top-level entry, meaning an entry with an
     * empty PARENT_ID. The entries after it become its cities until the next top-level entry. The
     * catch covers the whole loop, so any failure skips the handler message and the wheels are
     * never filled.
     */
    private void initDatas() {
        int i = 0;
        int j;
        int arrayLength = mJsonObj.length();
        try {

            for (; i < arrayLength; i++) {
                JSONObject proJson = new JSONObject(mJsonObj.get(i).toString());
                if (proJson.get("PARENT_ID").toString().length() < 1) {
                    ArrayList<String> citys = new ArrayList<String>();
                    ArrayList<String> cityIds = new ArrayList<String>();
                    String proId = proJson.getString("ID");
                    mProvinceIds.add(proId);
                    // For these four ids, only the children whose PARENT_ID is longer than 4
                    // characters become cities. For every other province, the children with a
                    // non-empty PARENT_ID of at most 4 characters do.
                    if (proId.equals("001") || proId.equals("002") || proId.equals("008") || proId.equals("021")) {
                        mProvinceDatas.add(proJson.getString("NAME"));
                        // Moves past the province so the scan starts at its first child.
                        i++;
                        for (j = i; j < arrayLength; j++) {
                            JSONObject cityJson = new JSONObject(mJsonObj.get(j).toString());
                            if (cityJson.getString("PARENT_ID").length() < 1) {
                                // Sets i one below the next top-level entry, so the outer loop's
                                // i++ lands on it. For example, a province at 0 with children 1 to
                                // 3 breaks at j=4, sets i=3, and the outer loop resumes at 4.
                                i = j - 1;
                                break;
                            }
                            if (cityJson.getString("PARENT_ID").length() > 4) {
                                // The entry keeps its own id but is shown under a fixed name
                                // instead of its NAME.
                                if (cityJson.getString("ID").equals("001001005"))
                                    citys.add("宣武区");
                                else
                                    citys.add(cityJson.getString("NAME"));
                                cityIds.add(cityJson.getString("ID"));

                            }
                        }
                    } else {
                        mProvinceDatas.add(proJson.getString("NAME"));
                        i++;
                        for (j = i; j < arrayLength; j++) {
                            JSONObject cityJson = new JSONObject(mJsonObj.get(j).toString());
                            if (cityJson.getString("PARENT_ID").length() < 1) {
                                // These two ids have an empty PARENT_ID but are still added as
                                // cities of the current province instead of ending it.
                                if (cityJson.getString("ID").equals("031001") || cityJson.getString("ID").equals("032001")) {
                                    citys.add(cityJson.getString("NAME"));
                                    cityIds.add(cityJson.getString("ID"));
                                } else {
                                    i = j - 1;
                                    break;
                                }
                            } else if (cityJson.getString("PARENT_ID").length() <= 4) {
                                // As above, this id keeps its own id but is shown under a fixed
                                // display name.
                                if (cityJson.getString("ID").equals("030007"))
                                    citys.add("巴音郭楞蒙古自治州");
                                else
                                    citys.add(cityJson.getString("NAME"));
                                cityIds.add(cityJson.getString("ID"));
                            }
                        }
                    }
                    // Both maps are keyed by the province NAME, so two provinces with the same
                    // name share one slot and the later one wins.
                    mCitisDatasMap.put(proJson.getString("NAME"), citys);
                    mCitisIdsMap.put(proJson.getString("NAME"), cityIds);
                }
            }
            handler.sendEmptyMessage(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动一个线程，防止阻塞
     */
    private void getAreaId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ids sit at the wheels' positions in the lists initDatas built beside the
                // names, so a repeated or replaced name still gives the chosen entry's id.
                provinceId = mProvinceIds.get(mProvince.getCurrentItem());
                // cityId comes from the current city wheel position in the id list of
                // mCurrentProviceName, which updateCities kept in step with the province wheel.
                cityId = mCitisIdsMap.get(mCurrentProviceName).get(mCity.getCurrentItem());
                // View updates must happen on the UI thread, so enabling the button is posted back
                // to it.
                tv_name_send.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_name_send.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a closed
     * activity in memory. If the activity is already gone, the message is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<MineAddressActivity> mActivityReference;

        MyHandler(MineAddressActivity activity) {
            mActivityReference = new WeakReference<MineAddressActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MineAddressActivity activity = mActivityReference.get();
            if (activity != null) {
                // The province wheel gets its adapter only here, after parsing; updateCities then
                // fills the city wheel for its current row.
                activity.mProvince.setViewAdapter(new ArrayWheelAdapter<String>(activity.context, activity.convertToStringArray(activity.mProvinceDatas)));
                activity.updateCities();
            }
        }
    }
}
