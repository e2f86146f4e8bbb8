package cn.selnevex.adapter;

import android.content.Context;

import cn.selnevex.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The labels not chosen yet ("待添加"), shown as plain chips. The activity moves items in and out
 * of the passed list, so the instance is kept.
 */
public class MineFunLableAllAdapter extends MineFunLableAdapter {

    public MineFunLableAllAdapter(Context context, ArrayList<JSONObject> data) {
        super(context, data, R.drawable.baibaibaibai);
    }

}
