/*
 * Shows a list of interest entries as cards, each with a label, fan, praise and share counts and a
 * round progress value, and adds one footer row after them when the list is not empty.
 * getItemCount and getItemViewType together put the footer at the last position.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder either fills a card from
 * the entry at the same index or wires up the footer. Tapping the footer opens
 * RecordXingQuActivity with the user id, name and total count given to the constructor.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.XingQubean;
import cn.selnevex.ui.RecordXingQuActivity;
import cn.selnevex.views.RoundProgressBarWidthNumber;

import java.util.ArrayList;

public class OtherFunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched again in onCreateViewHolder to pick
     * the holder class.
     */
    private static int TYPE_ITEM=0;
    private static int TYPE_FOOTER=1;
    private ArrayList<XingQubean> data;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Label backgrounds, chosen by row position, so each of the first six rows gets its own
     * drawable.
     */
    private int[] xinqu = new int[]{R.drawable.biaoqian1, R.drawable.biaoqian2,
            R.drawable.biaoqian3, R.drawable.biaoqian4,
            R.drawable.biaoqian5, R.drawable.biaoqian6,
    };
    private String u_id;
    private String name;
    /**
     * Denominator for every card's progress value, shared by all rows and also passed on by the
     * footer tap.
     */
    private int all_num;

    public OtherFunAdapter(Context context,ArrayList<XingQubean> data,String u_id,String name,int all_num) {
        this.data=data;
        this.mContext=context;
        this.u_id=u_id;
        this.name=name;
        this.all_num=all_num;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The footer row is added only when there is data: 4 entries give 5 rows with the footer
        // at position 4, while an empty list gives 0 rows and no footer.
        return data.size()==0? 0:data.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, so every other position can index data directly.
        return position == getItemCount() -1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder){
            // Any exception while binding is printed and the card keeps whatever was set before
            // the failing step.
            try {
                XingQubean entity=data.get(position);
                // Rows at position 6 or later get no background set here.
                if (position<xinqu.length){
                    ((ItemHolder) holder).tvLable.setBackgroundResource(xinqu[position]);
                }
                if (entity.getFun_name()!=null){
                    ((ItemHolder) holder).tvLable.setText(entity.getFun_name());
                }
                if (entity.getFans_num()+""!=null){
                    ((ItemHolder) holder).hotNum.setText(entity.getFans_num()+"");
                }
                if (entity.getPraise_number()+""!= null){
                    ((ItemHolder) holder).praiseNum.setText(entity.getPraise_number()+"");
                }
                if (entity.getShare_num()+""!=null){
                    ((ItemHolder) holder).shareNum.setText(entity.getShare_num()+"");
                }
                // The share count as a rounded percentage of all_num: 3 shares out of 12 gives
                // 0.25, shown as 25.
                double pro=((double)entity.getShare_num()/(double)all_num);
                int progress = (int)Math.round(pro*100);
                ((ItemHolder) holder).rpb.setProgress(progress);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (holder instanceof FooterHolder){
            ((View) ((FooterHolder) holder).tv.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext,RecordXingQuActivity.class);
                    intent.putExtra("u_id",u_id);
                    intent.putExtra("name",name);
                    intent.putExtra("all_num",all_num);
                    mContext.startActivity(intent);
                }
            });
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder=null;
        if (viewType==TYPE_ITEM){
            // Inflated with no parent, so the layout's root parameters are not applied from a
            // parent here.
            View view=inflater.inflate(R.layout.item_other_fun,null);
            holder=new ItemHolder(view);
        }else if (viewType==TYPE_FOOTER){
            View footerView=inflater.inflate(R.layout.footer_other_fun,null);
            // The footer has no parent at inflation, so its width is set here to match the parent,
            // with wrapped height.
            footerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            holder=new FooterHolder(footerView);
        }
        return holder;
    }
    class ItemHolder extends RecyclerView.ViewHolder{
        private TextView tvLable;
        private TextView shareNum;
        private TextView praiseNum;
        private TextView hotNum;
        private RoundProgressBarWidthNumber rpb;

        public ItemHolder(View itemView) {
            super(itemView);
            tvLable= (TextView) itemView.findViewById(R.id.tv_other_fun_lable);
            shareNum= (TextView) itemView.findViewById(R.id.tv_other_fun_sharenum);
            praiseNum= (TextView) itemView.findViewById(R.id.tv_other_fun_praisenum);
            hotNum= (TextView) itemView.findViewById(R.id.tv_other_fun_hotnum);
            rpb= (RoundProgressBarWidthNumber) itemView.findViewById(R.id.rpb_other_fun);
        }
    }
    class FooterHolder extends RecyclerView.ViewHolder{
        private TextView tv;
        public FooterHolder(View itemView) {
            super(itemView);
            tv= (TextView) itemView.findViewById(R.id.tv_other_fun_footer);
        }
    }
}
