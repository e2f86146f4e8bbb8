/*
 * Builds the user's own page: avatar and nickname over two menu lists whose rows open profile,
 * password, album, tag, interest, follow, invite, feedback and settings screens. init builds the
 * view once, fills both lists from the parallel icon and name arrays, then asks
 * /user/getAbsentInfo which profile parts are still unset and marks those rows through the first
 * list's adapter. Screens started for a result return through onActivityResult, which refreshes
 * the header, broadcasts USER_LABLE_CHANGED_ACTION and repeats the unset-info request only when
 * the returned row was marked. Visitor logins get the visitor dialog for every row except
 * settings.
 */
package cn.selnevex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.adapter.MineAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.LoginForgetPwdActivity;
import cn.selnevex.ui.MineAlbumActivity;
import cn.selnevex.ui.MineFeedBackActivity;
import cn.selnevex.ui.MineFocusMeActivity;
import cn.selnevex.ui.MineFunLableActivity;
import cn.selnevex.ui.MineMyFocusActivity;
import cn.selnevex.ui.MinePersonInfoActivity;
import cn.selnevex.ui.MineSetActivity;
import cn.selnevex.ui.MineTagActivity;
import cn.selnevex.ui.RegEndActivity;
import cn.selnevex.ui.ShowBigImgActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.views.CircularImage;
import cn.selnevex.views.MyListView;
import cn.selnevex.views.VisitorDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MineFragment extends Fragment {

    private View view;
    private Context context;
    private MyListView mLv_a, mLv_b;
    private MineAdapter adapter_mLvA, adapter_mLvB;
    /**
     * Icons for the first list, index-aligned with names_a; this order fixes the positions 0 to 6
     * the click listener switches on. Each fragment has its own array, so the swap in init affects
     * only this instance.
     */
    private int[] icons_a = {
            R.drawable.mine_info, R.drawable.mine_pwd, R.drawable.mine_album,
            R.drawable.mine_lable, R.drawable.mine_fun, R.drawable.mine_myfocus,
            R.drawable.mine_focusme
    };
    /**
     * Entries 0, 3 and 4 also serve as keys in unSetInfo: they are added there from the server
     * reply and looked up again in onActivityResult, so both uses read the same text.
     */
    private String[] names_a = {
            "个人信息", "设置密码", "我的相册", "我的形象", "我的兴趣", "我关注的", "关注我的"
    };
    /**
     * Second list: position 0 opens the invite screen, 1 feedback and 2 settings.
     */
    private int[] icons_b = {R.drawable.mine_fri, R.drawable.mine_return,
            R.drawable.mine_set};
    private String[] names_b = {"邀请好友", "意见反馈", "设置"};
    private CircularImage civAvatar;
    private TextView tvName;
    /**
     * Names of first-list rows the server reports as unset; rebuilt on each accepted getUnknowData
     * reply and passed to the adapter as the rows to mark.
     */
    private ArrayList<String> unSetInfo = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        init();
        // The cached view is detached from any earlier parent before being returned, since a View
        // can have only one parent.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeAllViewsInLayout();
        }
        return view;
    }

    private void init() {
        context = getActivity();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.fragment_first_mine, null);

            civAvatar = (CircularImage) view.findViewById(R.id.iv_mine_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_mine_name);
            // Avatar and nickname come from local storage and the Glider helper rather than a
            // request; onHiddenChanged and onActivityResult refresh them later.
            Glider.getAvatarbitmap(context,civAvatar);
            tvName.setText(SPUtils.get(context, "u_nickName", "").toString());

            // Accounts whose stored u_name is thirdlogin get a different password icon, and the
            // row 1 click does nothing for them. The swap is done before the adapter receives the
            // array.
            if (SPUtils.get(context, "u_name", "").toString().equals("thirdlogin")) {
                icons_a[1] = R.drawable.mine_pwd_not;
            }

            mLv_a = (MyListView) view.findViewById(R.id.lv_mine_a);
            mLv_b = (MyListView) view.findViewById(R.id.lv_mine_b);
            adapter_mLvA = new MineAdapter(context, icons_a, names_a);
            adapter_mLvB = new MineAdapter(context, icons_b, names_b);
            mLv_a.setAdapter(adapter_mLvA);
            mLv_b.setAdapter(adapter_mLvB);

            // The request runs after the adapters exist, since its reply calls
            // adapter_mLvA.setPoints.
            getUnknowData();

            addListener();
        }
    }

    private void getUnknowData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userToken",(String) SPUtils.get(context,"access_token",""));

        Fun.postStrRequest("/user/getAbsentInfo", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // Codes A0000 and B0113 are handled the same way; any other code or a failed
                    // request leaves unSetInfo and the marks as they were.
                    if (res.getString("code").equals("A0000")||res.getString("code").equals("B0113")){

                        // Cleared before refilling so rows completed since the last reply lose
                        // their mark.
                        unSetInfo.clear();

                        // The number field goes to the host, which must be a FirstPageActivity for
                        // the cast to work; a failure there is caught silently after the clear and
                        // before any row is marked.
                        JSONObject data = res.getJSONObject("data");
                        ((FirstPageActivity)getActivity()).setNotifyMine(data.getString("number"));

                        if (!data.getBoolean("image")){
                                unSetInfo.add(names_a[3]);
                        }
                        if (!data.getBoolean("funLabel")){
                                unSetInfo.add(names_a[4]);
                        }
                        // Personal info counts as unset if any one of gender, province, city or
                        // time is false; a missing key throws and ends the parse.
                        if (!data.getBoolean("gender") || !data.getBoolean("province")
                                || !data.getBoolean("city") || !data.getBoolean("time")){
                                unSetInfo.add(names_a[0]);
                        }
                        // When every part is set, an empty list is passed.
                        adapter_mLvA.setPoints(unSetInfo);

                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onError(String error) {
            }
        });

    }

    private void addListener() {

        // Opens the full-size viewer with a one-element images array holding the stored
        // user_avatar value; this works for visitors too.
        civAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentBig = new Intent(context, ShowBigImgActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("images", new String[]{SPUtils.get(context, "user_avatar", "").toString()});
                intentBig.putExtra("bundle", bundle);
                startActivity(intentBig);
            }
        });

        mLv_a.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Visitors are stopped here for every row of this list, before any screen starts.
                if (MApplication.isVisitorLogin) {
                    VisitorDialog.showDialog(context);
                    return;
                }

                Intent intent;
                // Rows 0, 3 and 4 start for a result with codes 1009, 1010 and 1011, which
                // onActivityResult uses to decide which row to recheck; the other rows start
                // without one.
                switch (position) {
                    case 1:// 设置密码
                        // Third-party logins get no action on this row; others open the password
                        // screen with the change extra set.
                        if (!SPUtils.get(context, "u_name", "").toString().equals("thirdlogin")) {
                            Intent pwdIntent = new Intent(context, LoginForgetPwdActivity.class);
                            pwdIntent.putExtra("change", "change");
                            startActivity(pwdIntent);
                        }
                        break;
                    case 3://我的形象 标签
                        startActivityForResult(new Intent(context, MineTagActivity.class),1010);
                        break;
                    case 6://关注我的
                        startActivity(new Intent(context, MineFocusMeActivity.class));
                        break;
                    case 2://我的相册
                        startActivity(new Intent(context, MineAlbumActivity.class));
                        break;
                    case 5://我关注的
                        startActivity(new Intent(context, MineMyFocusActivity.class));
                        break;
                    case 4://我的兴趣 标签
                        startActivityForResult(new Intent(context, MineFunLableActivity.class),1011);
                        break;
                    case 0:// 个人信息
                        intent = new Intent();
                        intent.setClass(context, MinePersonInfoActivity.class);
                        startActivityForResult(intent, 1009);
                        break;
                    default:
                        break;
                }

            }
        });

        mLv_b.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Settings, position 2, is the only row of this list open to visitors; it is
                // started through the context.
                switch (position) {
                    case 2:
                        context.startActivity(new Intent(context, MineSetActivity.class));
                        break;
                    case 1:// 意见反馈

                        if (MApplication.isVisitorLogin) {
                            VisitorDialog.showDialog(context);
                            return;
                        }

                        startActivity(new Intent(context, MineFeedBackActivity.class));
                        break;
                    case 0:// 邀请好友
                        if (MApplication.isVisitorLogin) {
                            VisitorDialog.showDialog(context);
                            return;
                        }
                        Intent mineFriendsIntent = new Intent(context, RegEndActivity.class);
                        // The from extra is set to mine for the screen being started.
                        mineFriendsIntent.putExtra("from", "mine");
                        startActivity(mineFriendsIntent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /** The page is made with the main screen, before the avatar may be known: it shows it when shown. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            Glider.getAvatarbitmap(context, civAvatar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1009 is personal info: result 10090 reloads the avatar and 10091 the nickname, each
        // followed by a broadcast. The recheck below depends only on the row mark, so a screen
        // closed with any other result still triggers it while personal info is marked.
        if (requestCode == 1009) {

            if (resultCode == 10090) {
                Glider.getAvatarbitmap(context,civAvatar);
                context.sendBroadcast(new Intent("USER_LABLE_CHANGED_ACTION"));
            } else if (resultCode == 10091) {
                tvName.setText(SPUtils.get(context, "u_nickName", "").toString());
                context.sendBroadcast(new Intent("USER_LABLE_CHANGED_ACTION"));
            }

            if (unSetInfo.contains(names_a[0])){
                getUnknowData();
            }

        }else if (requestCode == 1010) {

            // The tag and interest screens broadcast on every return, whatever the result code,
            // and recheck only if their row was marked.
            context.sendBroadcast(new Intent("USER_LABLE_CHANGED_ACTION"));

            if (unSetInfo.contains(names_a[3])){
                getUnknowData();
            }

        }else if (requestCode == 1011) {

            context.sendBroadcast(new Intent("USER_LABLE_CHANGED_ACTION"));
            if (unSetInfo.contains(names_a[4])){
                getUnknowData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
