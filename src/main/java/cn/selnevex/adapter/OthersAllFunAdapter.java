/*
 * Lays out one list in three sections: a card for each entry in allData, then one tab row, then
 * one grid showing the entries in newData. getItemViewType maps a position to its section by
 * comparing it with allData.size(). onCreateViewHolder builds a card from a layout, the tab from
 * another layout, or a three-column MyGridView in code. onBindViewHolder fills cards and gives the
 * grid a new NewFunAdapter over newData. Each card's progress is its share count against the
 * all_num given to the constructor.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.XingQuTongZhi;
import cn.selnevex.bean.XingQubean;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.views.MyGridView;
import cn.selnevex.views.RoundProgressBarWidthNumber;

import java.util.ArrayList;
import java.util.List;

public class OthersAllFunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both lists start empty but are replaced by the constructor arguments.
     */
    private ArrayList<XingQubean> allData=new ArrayList<>();
    private ArrayList<XingQuTongZhi> newData=new ArrayList<>();
    private int all_num;
    private Context context;
    private LayoutInflater inflater;
    private int[] xinqu = new int[]{R.drawable.biaoqian1, R.drawable.biaoqian2,
            R.drawable.biaoqian3, R.drawable.biaoqian4,
            R.drawable.biaoqian5, R.drawable.biaoqian6,
    };
    private static int TYPE_ALL=0;
    private static int TYPE_TAB=1;
    private static int TYPE_NEW=2;
    public OthersAllFunAdapter(Context context,ArrayList<XingQubean> allData,ArrayList<XingQuTongZhi> newData,int all_num) {
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.allData=allData;
        this.newData=newData;
        this.all_num=all_num;
    }
    @Override
    public int getItemCount() {
        // The tab row and the grid row are always present, even when allData is empty.
        return allData.size()+1+1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 entries: positions 0 to 2 are cards, 3 is the tab and 4 is the grid. With no
        // entries, size()-1 is -1, so position 0 is the tab and 1 is the grid.
        return position>=0 && position<=allData.size()-1 ? TYPE_ALL : position==allData.size() ?TYPE_TAB:TYPE_NEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AllHolder){
            try {
                XingQubean entity=allData.get(position);
                // Positions 0 to 4 use their own drawable; position 5 and later all reuse the last
                // one in xinqu.
                if (position<=4){
                    ((AllHolder) holder).tvLable.setBackgroundResource(xinqu[position]);
                }else {
                    ((AllHolder) holder).tvLable.setBackgroundResource(xinqu[xinqu.length-1]);
                }
                if (entity.getFun_name()!=null){
                    ((AllHolder) holder).tvLable.setText(entity.getFun_name());
                }
                if (entity.getFans_num()+""!=null){
                    ((AllHolder) holder).hotNum.setText(entity.getFans_num()+"");
                }
                if (entity.getPraise_number()+""!= null){
                    ((AllHolder) holder).praiseNum.setText(entity.getPraise_number()+"");
                }
                if (entity.getShare_num()+""!=null){
                    ((AllHolder) holder).shareNum.setText(entity.getShare_num()+"");
                }
                // Share count as a rounded percentage of all_num, for example 5 out of 20 gives
                // 25.
                double pro=((double)entity.getShare_num()/(double)all_num);
                int progress = (int)Math.round(pro*100);
                ((AllHolder) holder).rpb.setProgress(progress);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else if(holder instanceof NewHolder){
            ((NewHolder)holder).gvNew.setAdapter(new NewFunAdapter(context,newData));
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder=null;
        if (viewType==TYPE_ALL){
            View view=inflater.inflate(R.layout.item_other_fun,null);
            holder=new AllHolder(view);
        }else if (viewType==TYPE_TAB){
            View view=inflater.inflate(R.layout.item_record_allfun,null);
            holder=new TabHolder(view);
        }else if(viewType==TYPE_NEW){
            // The grid is built in code instead of inflated, and its holder keeps it as the item
            // view itself.
            MyGridView myGridView=new MyGridView(context);
            myGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            myGridView.setNumColumns(3);
            // Padding is 2.6% of the screen width on each side, so a 1080 px wide screen gives 28
            // px.
            int spec= (int) (ScreenUtils.getScreenWidth(context)*0.026);
            myGridView.setPadding(spec,spec,spec,spec);
            myGridView.setVerticalSpacing(2);
            myGridView.setHorizontalSpacing(1);
            holder=new NewHolder(myGridView);
        }
        return holder;
    }
    private class AllHolder extends RecyclerView.ViewHolder{
        private TextView tvLable;
        private TextView shareNum;
        private TextView praiseNum;
        private TextView hotNum;
        private RoundProgressBarWidthNumber rpb;

        public AllHolder(View itemView) {
            super(itemView);
            tvLable= (TextView) itemView.findViewById(R.id.tv_other_fun_lable);
            shareNum= (TextView) itemView.findViewById(R.id.tv_other_fun_sharenum);
            praiseNum= (TextView) itemView.findViewById(R.id.tv_other_fun_praisenum);
            hotNum= (TextView) itemView.findViewById(R.id.tv_other_fun_hotnum);
            rpb= (RoundProgressBarWidthNumber) itemView.findViewById(R.id.rpb_other_fun);
        }
    }
    /**
     * The tab row shows only its layout, and onBindViewHolder sets nothing on it.
     */
    private class TabHolder extends RecyclerView.ViewHolder{
        public TabHolder(View v) {
            super(v);
        }
    }
    private class NewHolder extends RecyclerView.ViewHolder{
        MyGridView gvNew;
        public NewHolder(View v) {
            super(v);
            gvNew= (MyGridView) v;
        }
    }

    /**
     * Shows the name of each newData entry in a grid cell, inflating through the enclosing
     * adapter's inflater.
     */
    private class NewFunAdapter extends BaseAdapter {
        private List<XingQuTongZhi> datas;
        public NewFunAdapter(Context context,List<XingQuTongZhi> data){
            this.datas=data;
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell, so convertView is not reused.
            View view=inflater.inflate(R.layout.item_record_allfun_new,null);
            XingQuTongZhi item=datas.get(position);
            TextView tvName= (TextView) view.findViewById(R.id.tv_allfun_new_name);
            tvName.setText(item.getName());
            return view;
        }
    }
}
