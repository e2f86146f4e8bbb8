/*
 * Lists XingQubean entries in a RecyclerView, followed by one footer row whose four controls open
 * MineFunLableActivity or RecordXingQuActivity. An empty list yields no rows at all, not even the
 * footer. Each item row shows its counts and a round progress of its share count against the
 * article_num value in SPUtils, read again at every bind. Tapping an item broadcasts
 * RECORD_FUN_CLICK with its fun_id. Tapping its publish icon, unless MApplication.isVisitorLogin
 * is set, stores publis_fun_id and calls openPubMeun on the hosting FirstPageActivity.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.bean.XingQubean;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.MineFunLableActivity;
import cn.selnevex.ui.RecordXingQuActivity;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.views.RoundProgressBarWidthNumber;
import cn.selnevex.views.VisitorDialog;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so a single onClick, which dispatches on the view id, serves all
 * four footer controls.
 */
public class RecordFunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    //原内容的type
    private static int TYPE_ITEM = 0;
    //底部的type
    private static int TYPE_FOOTER = 1;
    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<XingQubean> data;
    /**
     * Only rows 0 to 5 get a background from this array; later rows get no setBackgroundResource
     * call in onBindViewHolder.
     */
    private int[] xinqu = {R.drawable.biaoqian1, R.drawable.biaoqian2, R.drawable.biaoqian3, R.drawable.biaoqian4, R.drawable.biaoqian5, R.drawable.biaoqian6};
    public RecordFunAdapter(Context context, ArrayList<XingQubean> data) {
        this.data = data;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Example: 4 beans give 5 positions, the last being the footer; 0 beans give 0 positions.
        return data.size() == 0 ? 0 : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position, so its index follows getItemCount; with 4 beans,
        // position 4 is TYPE_FOOTER.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            try {
                final XingQubean entity = data.get(position);
                // Index 5 is the last valid index of xinqu, so this bound keeps the array access
                // in range.
                if (position <= 5) {
                    ((ItemHolder) holder).XingquId.setBackgroundResource(xinqu[position]);
                }
                if (entity.getFun_name() != null) {
                    ((ItemHolder) holder).XingquId.setText(entity.getFun_name());
                }
                if (entity.getFans_num() + "" != null) {
                    ((ItemHolder) holder).renqiId.setText(entity.getFans_num() + "");
                }
                if (entity.getPraise_number() + "" != null) {
                    ((ItemHolder) holder).zanId.setText(entity.getPraise_number() + "");
                }
                if (entity.getShare_num() + "" != null) {
                    ((ItemHolder) holder).fenxiangId.setText(entity.getShare_num() + "");
                }
                //圆圈进度
                double pro = (double) entity.getShare_num() / Integer.parseInt((String) SPUtils.get(mContext, "article_num", "1"));
                int progress = (int) Math.round(pro * 100);
                ((ItemHolder) holder).roundProgressBar1.setProgress(progress);
                ((ViewGroup) ((ItemHolder) holder).XingquId.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent("RECORD_FUN_CLICK");
                        intent.putExtra("fun_id", entity.getFun_id() + "");
                        // The hosting screen is not finished after the broadcast, unlike in
                        // RecordAllFunAdapter.
                        mContext.sendBroadcast(intent);
                    }
                });
                //点击圈子发布按钮
                ((ItemHolder) holder).fabu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //判断登陆权限
                        if(MApplication.isVisitorLogin){
                            // Visitors only see the dialog; nothing is stored and no menu is
                            // opened.
                            VisitorDialog.showDialog(mContext);
                            return;
                        }
                        // The cast below requires the context to be a FirstPageActivity; any other
                        // host throws ClassCastException when the publish icon is tapped.
                        SPUtils.put(mContext, "publis_fun_id", entity.getFun_id() + "");
                        ((FirstPageActivity)mContext).openPubMeun();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).tianjiaaihao.setOnClickListener(this);
            ((FooterHolder) holder).kanquanbu.setOnClickListener(this);
            ((FooterHolder) holder).xinaihaotianjia.setOnClickListener(this);
            ((FooterHolder) holder).kanquanbuxinaihao.setOnClickListener(this);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_record_xingqu, null);
            holder = new ItemHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View footerView = inflater.inflate(R.layout.item_xingqu_foot, null);
            // Layout params are set explicitly because the view was inflated with a null parent,
            // so it gets no params from its XML root.
            footerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder = new FooterHolder(footerView);
        }
        return holder;
    }

    @Override
    public void onClick(View view) {
        // The two add controls lead to the same screen and both pass fromRecord=fun; the two
        // see-all controls both open RecordXingQuActivity with no extras.
        switch (view.getId()) {
            case R.id.tianjiaaihao:
                Intent intent1 = new Intent(mContext, MineFunLableActivity.class);
                intent1.putExtra("fromRecord", "fun");
                mContext.startActivity(intent1);
                break;
            case R.id.kanquanbu:
                mContext.startActivity(new Intent(mContext, RecordXingQuActivity.class));
                break;
            case R.id.xinaihaotianjia:
                Intent intent2 = new Intent(mContext, MineFunLableActivity.class);
                intent2.putExtra("fromRecord", "fun");
                mContext.startActivity(intent2);
                break;
            case R.id.kanquanbuxinaihao:
                mContext.startActivity(new Intent(mContext, RecordXingQuActivity.class));
                break;
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private TextView XingquId, fenxiangId, zanId, renqiId;
        private RoundProgressBarWidthNumber roundProgressBar1;
        private ImageView fabu;

        public ItemHolder(View itemView) {
            super(itemView);
            XingquId = (TextView) itemView.findViewById(R.id.xingquId);
            fenxiangId = (TextView) itemView.findViewById(R.id.fenxiangId);
            zanId = (TextView) itemView.findViewById(R.id.zanId);
            renqiId = (TextView) itemView.findViewById(R.id.renqiId);
            roundProgressBar1 = (RoundProgressBarWidthNumber) itemView.findViewById(R.id.roundProgressBar1);
            fabu = (ImageView) itemView.findViewById(R.id.fabuId);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        private ImageView tianjiaaihao, kanquanbu;
        private TextView xinaihaotianjia, kanquanbuxinaihao;

        public FooterHolder(View itemView) {
            super(itemView);
            tianjiaaihao = (ImageView) itemView.findViewById(R.id.tianjiaaihao);
            kanquanbu = (ImageView) itemView.findViewById(R.id.kanquanbu);
            xinaihaotianjia = (TextView) itemView.findViewById(R.id.xinaihaotianjia);
            kanquanbuxinaihao = (TextView) itemView.findViewById(R.id.kanquanbuxinaihao);
        }
    }
}
