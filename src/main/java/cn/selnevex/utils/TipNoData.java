/*
 * Inflates a no-data tip view with the given text once. setTip then queues the view's addition to
 * or removal from the container: true attaches it and false detaches it.
 */
package cn.selnevex.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import cn.selnevex.R;

public class TipNoData {
    private ViewGroup viewGroup;
    private Context context;
    private String tipText;
    private View view;
    /**
     * init runs in the constructor, so the tip text is fixed for the life of this object.
     */
    public TipNoData(Context context, String tipText, ViewGroup viewGroup){
        this.context=context;
        this.tipText=tipText;
        this.viewGroup=viewGroup;
        init();
    }
    private void init() {
        view= LayoutInflater.from(context).inflate(R.layout.common_tip_hasnodata,null);
        TextView textView=(TextView)view.findViewById(R.id.tv_common_nodata_tip);
        textView.setText(tipText);
    }
    /**
     * The change is posted to viewGroup's queue rather than done inline, so it takes effect later
     * on that view's thread.
     */
    public void setTip(final boolean b){
        try{
            viewGroup.post(new Runnable() {
                @Override
                public void run() {
                    if(b){
                        // addView throws if the view already has a parent, so it is detached
                        // first; this also keeps repeated setTip(true) calls from adding the view
                        // twice.
                        ViewParent vp=view.getParent();
                        if(vp!=null){
                            ViewGroup vg=(ViewGroup)vp;
                            vg.removeView(view);
                        }
                        viewGroup.addView(view);
                    }
                    else{
                        // Removing a view that is not a child of viewGroup simply has no effect.
                        viewGroup.removeView(view);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
