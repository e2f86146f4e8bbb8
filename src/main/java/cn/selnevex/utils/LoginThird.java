/*
 * Runs a third-party login through the Umeng social SDK in two rounds that share one listener: an
 * OAuth verify that yields the user id and access token, then a platform-info fetch for the
 * nickname and avatar. The isVerify flag tells the listener which round a callback belongs to.
 * After the info round, whether or not it succeeded, the collected fields are posted to the
 * server; on the expected response code the token and ids are saved to preferences, the first page
 * opens and the current screen closes. The context must be an Activity, because it is cast for the
 * SDK calls and for finish().
 */
package cn.selnevex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.RegisterActivity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginThird {
	/**
	 * Order matters: openVerify maps its 1-based index onto this array, so WEIXIN, SINA and QQ are
	 * 1, 2 and 3.
	 */
	private SHARE_MEDIA[] sharePlats = {SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SINA,SHARE_MEDIA.QQ};
	private UMShareAPI mShareAPI;
	private Context context;
	private String nickName,avatarURL;
	private String  curType;//第三方类型
	private String u_id,token;
	/**
	 * True from openVerify until the first verify callback; while false, onComplete parses profile
	 * info and onError or onCancel still start the login.
	 */
	private boolean isVerify;

    private int curIndex;


	public LoginThird(Context context){
		this.context = context; //初始化上下文
		init();
	}
	
	public UMShareAPI getUmShareAPI(){
		return mShareAPI;
	}
	private void init() {
		 mShareAPI = UMShareAPI.get(context);

	}

    /**
     * 开启授权操作
     * @param index 选择第三方登录入口
     *      WEIXIN=1,SINA=2,QQ=3
     */
    public void openVerify(int index){
        // For example, index 3 sends curType "3" to the server and selects sharePlats[2], which is
        // QQ; an index outside 1 to 3 makes the array access throw.
        curType = index+"";//登录类型编号
        curIndex = --index;//对应集合索引
        mShareAPI.doOauthVerify((Activity) context,
                sharePlats[curIndex], umAuthListener);
        isVerify = true;
        T_Test.showShort(context,"申请授权",1);
    }
    /**
     * 开启授权回调
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if(isVerify){
                try {
                    T_Test.showShort(context,"授权---------"+data.toString(),1);
                     // Cleared before the info request so that the next callback on this same
                     // listener takes the info branch.
                     isVerify = false;
                    // Sina returns the user id under "uid", the other platforms under "openid".
                    if(platform.toString().equals("SINA")){
                        u_id = data.get("uid");
                    }else{
                        u_id = data.get("openid");
                    }
                    token = data.get("access_token");
                    //填入授权后信息进入下一步
                    mShareAPI.getPlatformInfo((Activity) context,sharePlats[curIndex],umAuthListener);
                }catch (Exception e){
                    // An exception here ends the flow: neither the info request nor the login is
                    // sent.
                    e.printStackTrace();
                    L.i("第三方登录授权");
                    T_Test.showShort(context,"授权异常",1);
                }

            }else{
                try{
                    T_Test.showShort(context,"获取信息---------"+data.toString(),1);

                    if(platform.toString().equals("SINA")){
                        // Sina nests the profile fields in a JSON string under "result", whereas
                        // WeChat and QQ give them as flat map entries.
                        JSONObject result = new JSONObject(data.get("result"));
                        nickName = result.getString("screen_name");
                        avatarURL = result.getString("profile_image_url");
                    }else if(platform.toString().equals("WEIXIN")){
                        nickName = data.get("nickname");
                        avatarURL  = data.get("headimgurl");
                    }else if(platform.toString().equals("QQ")){
                        nickName = data.get("screen_name");
                        avatarURL = data.get("profile_image_url");
                    }else{
                        nickName = "";
                        avatarURL = "";
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    L.i("第三方登录授权结果处理异常");
                    T_Test.showShort(context,"获取信息异常",1);
                }finally {
                    //无论是否取到用户信息都发起登录
                    thirdLogin();

                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            L.i("授权","失败");
            // An error in the verify round is only logged; in the info round the login still goes
            // ahead without profile data.
            if(!isVerify) {
                T.showShort(context, "获取头像失败", 1);
                thirdLogin();
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            L.i("授权","取消");
            if(!isVerify) {
                T.showShort(context, "获取头像失败", 1);
                thirdLogin();
            }

        }
    };

	/**
	 * 开始登录
	 */
	private void thirdLogin(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("u_id", u_id);
		params.put("token", token);
		params.put("type", curType);
		params.put("nickName",nickName);
        // A null avatar is sent as an empty string, while nickName, u_id and token are put in as
        // they are.
        if(avatarURL == null)avatarURL = "";
    		params.put("avatarURL",avatarURL);
        T_Test.showShort(context,"参数"+params.toString(),1);
		// Posted as form fields through Fun.postStrRequest, so the reply arrives on the callback
		// below.
		Fun.postStrRequest("/user/loginThird15", params, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {
				try {
                    T_Test.showShort(context,"登录成功---------"+response,1);
					L.i("第三方登录", response);
					JSONObject res = new JSONObject(response);
					// Only code "A0000" opens FirstPageActivity; any other code is turned into a
					// message by TipResponse.
					if (res.getString("code").equals("A0000")) {
						// The data field is itself a JSON string, so it is parsed a second time to
						// read u_token, u_id and nickName.
						JSONObject data = new JSONObject(res.getString("data"));
                        Intent intent = new Intent(context, FirstPageActivity.class);
                        intent.putExtra("userToken",data.getString("u_token"));//标识
                        if(avatarURL != null)intent.putExtra("userAvatar",avatarURL);
                        context.startActivity(intent);
						SPUtils.put(context, "access_token", data.getString("u_token"));
						// u_name gets the fixed marker "thirdlogin" instead of an account name.
						SPUtils.put(context, "u_name", "thirdlogin");//直接登录
						SPUtils.put(context, "u_id", data.getString("u_id"));
						SPUtils.put(context, "u_nickName", data.getString("nickName"));
						((Activity)context).finish();
					} else {
						T.showShort(context, TipResponse.getTip(res.getString("code")), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(context, TipError.getTip(e.toString()), 1);
				}			
			}
			
			@Override
			public void onError(String error) {
                T_Test.showShort(context,"登录失败---------"+error,1);
				T.showShort(context, TipError.getTip(error.toString()), 1);
				L.i("第三方登录", error);				
			}
		});
	}

	
	/**
	 * Opens RegisterActivity with the type, token and id as extras, then closes the current
	 * screen.
	 */
	private void bindUser(String type,String token,String u_id){

		Intent intent = new Intent(context,RegisterActivity.class); //跳转绑定页
		intent.putExtra("thirdlogin","thirdlogin");
		intent.putExtra("userToken",token);
		intent.putExtra("type",type);
		intent.putExtra("u_id",u_id);
		context.startActivity(intent);
		((Activity)context).finish();
	
	}
	/**
	 * 是否集成微信功能
	 */
	public boolean hasWx(){
		// Asks the SDK whether the WeChat app is installed on the device.
		return mShareAPI.isInstall((Activity)context,SHARE_MEDIA.WEIXIN);
	}
}
