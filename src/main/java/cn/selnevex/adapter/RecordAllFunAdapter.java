/*
 * Builds a RecyclerView list with three kinds of rows: one row per XingQubean in allData, then a
 * single static row from item_record_allfun, then a last row holding a three-column MyGridView of
 * the newData entries. getItemCount and getItemViewType use the same position arithmetic:
 * positions 0 to allData.size()-1 are bean rows, allData.size() is the static row and
 * allData.size()+1 is the grid. Each bean row shows its counts and a round progress of its share
 * count against totalShare, which is read once from SPUtils in the constructor. Tapping a row's
 * container broadcasts RECORD_FUN_CLICK with its fun_id and then finishes the hosting Activity.
 * Tapping its publish icon, or a grid cell, stores publis_fun_id and calls PublishUtil.pubShare.
 */
package cn.selnevex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.XingQuTongZhi;
import cn.selnevex.bean.XingQubean;
import cn.selnevex.utils.PublishUtil;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.views.MyGridView;
import cn.selnevex.views.RoundProgressBarWidthNumber;

import java.util.ArrayList;
import java.util.List;

public class RecordAllFunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; getItemViewType returns one of these and onCreateViewHolder branches on the
     * same values, so they must stay distinct.
     */
    private static int TYPE_ALL = 0;
    private static int TYPE_TAB = 1;
    private static int TYPE_NEW = 2;
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<XingQubean> allData = new ArrayList<XingQubean>();
    private ArrayList<XingQuTongZhi> newData = new ArrayList<XingQuTongZhi>();
    /**
     * Six background drawables; rows 0 to 4 take the entry at their own index and every later row
     * takes the last one.
     */
    private int[] xinqu = {R.drawable.biaoqian1, R.drawable.biaoqian2, R.drawable.biaoqian3, R.drawable.biaoqian4, R.drawable.biaoqian5, R.drawable.biaoqian6};
    /**
     * Denominator for every row's progress, read once when the adapter is built, so a later change
     * to the stored article_num is only seen by a new adapter.
     */
    private int totalShare;

    /**
     * Both lists are kept by reference, not copied. The stored article_num must parse as an int,
     * or this constructor throws NumberFormatException.
     */
    public RecordAllFunAdapter(Context context, ArrayList<XingQubean> allData, ArrayList<XingQuTongZhi> newData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.allData = allData;
        this.newData = newData;
        //总分享重
        totalShare = Integer.parseInt((String) SPUtils.get(context, "article_num", ""));
    }

    @Override
    public int getItemCount() {
        // One row per bean, plus the static row, plus the grid row. With 3 beans the list has 5
        // positions: 0-2 are beans, 3 is static and 4 is the grid. An empty allData still yields
        // the static and grid rows.
        return allData.size() + 1 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With allData.size() of 3, positions 0 to 2 give TYPE_ALL, 3 gives TYPE_TAB, and 4 or
        // anything above gives TYPE_NEW.
        return position >= 0 && position <= allData.size() - 1 ? TYPE_ALL : position == allData.size() ? TYPE_TAB : TYPE_NEW;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AllHolder) {
            // Any exception while binding this row is printed and swallowed, so the row stays
            // partly bound and the list does not crash.
            try {
                final XingQubean entity = allData.get(position);
                // Example: position 2 uses biaoqian3, and position 7 falls back to the last entry,
                // biaoqian6.
                if (position <= 4) {
                    ((AllHolder) holder).xingquId.setBackgroundResource(xinqu[position]);
                } else {
                    ((AllHolder) holder).xingquId.setBackgroundResource(xinqu[xinqu.length - 1]);
                }
                if (entity.getFun_name() != null) {
                    ((AllHolder) holder).xingquId.setText(entity.getFun_name());
                }
                if (entity.getFans_num() + "" != null) {
                    ((AllHolder) holder).renqiId.setText(entity.getFans_num() + "");
                }
                if (entity.getPraise_number() + "" != null) {
                    ((AllHolder) holder).zanId.setText(entity.getPraise_number() + "");
                }
                if (entity.getShare_num() + "" != null) {
                    ((AllHolder) holder).fenxiangId.setText(entity.getShare_num() + "");
                }
                //圆圈进度
                double pro = (double) entity.getShare_num() / totalShare;
                // Share count as a rounded percentage of totalShare. For example, 7 shares of 20
                // gives 0.35, which becomes progress 35; counts above totalShare give more than
                // 100.
                int progress = (int) Math.round(pro * 100);
                ((AllHolder) holder).roundProgressBar1.setProgress(progress);
                ((ViewGroup) ((AllHolder) holder).xingquId.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Receivers get fun_id as a string. The cast below requires the adapter's
                        // context to be an Activity; any other context throws ClassCastException
                        // on tap.
                        Intent intent = new Intent("RECORD_FUN_CLICK");
                        intent.putExtra("fun_id", entity.getFun_id() + "");
                        context.sendBroadcast(intent);
                        ((Activity)context).finish();
                    }
                });
                //点击圈子发布按钮
                ((AllHolder) holder).fabu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the row's id as a string before starting the publish step; the
                        // grid cells write the same key.
                        SPUtils.put(context, "publis_fun_id", entity.getFun_id() + "");
                        PublishUtil.pubShare(context);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (holder instanceof NewHolder) {
            ((NewHolder) holder).gvNew.setAdapter(new NewFunAdapter(context, newData));
            ((NewHolder) holder).gvNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Grid index i maps directly into newData, because NewFunAdapter shows newData
                    // in the same order.
                    SPUtils.put(context, "publis_fun_id", newData.get(i).getId() + "");
                    PublishUtil.pubShare(context);
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ALL) {
            View view = inflater.inflate(R.layout.item_record_xingqu, null);
            holder = new AllHolder(view);
        } else if (viewType == TYPE_TAB) {
            View view = inflater.inflate(R.layout.item_record_allfun, null);
            holder = new TabHolder(view);
        } else if (viewType == TYPE_NEW) {
            // The grid row is built in code rather than inflated; its width fills the parent and
            // its height wraps its content.
            MyGridView myGridView = new MyGridView(context);
            myGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            myGridView.setNumColumns(3);
            // Padding is 2.6% of the screen width; for example, a width of 1080 px gives (int)
            // 28.08 = 28 px on every side.
            int spec = (int) (ScreenUtils.getScreenWidth(context) * 0.026);
            myGridView.setPadding(spec, spec, spec, spec);
            myGridView.setVerticalSpacing(2);
            myGridView.setHorizontalSpacing(1);
            holder = new NewHolder(myGridView);
        }
        return holder;
    }

    private class AllHolder extends RecyclerView.ViewHolder {
        private TextView xingquId, fenxiangId, zanId, renqiId;
        private RoundProgressBarWidthNumber roundProgressBar1;
        private ImageView fabu;

        public AllHolder(View itemView) {
            super(itemView);
            xingquId = (TextView) itemView.findViewById(R.id.xingquId);
            fenxiangId = (TextView) itemView.findViewById(R.id.fenxiangId);
            zanId = (TextView) itemView.findViewById(R.id.zanId);
            renqiId = (TextView) itemView.findViewById(R.id.renqiId);
            roundProgressBar1 = (RoundProgressBarWidthNumber) itemView.findViewById(R.id.roundProgressBar1);
            fabu = (ImageView) itemView.findViewById(R.id.fabuId);
        }
    }

    private class TabHolder extends RecyclerView.ViewHolder {
        public TabHolder(View v) {
            super(v);
        }
    }

    private class NewHolder extends RecyclerView.ViewHolder {
        MyGridView gvNew;

        public NewHolder(View v) {
            super(v);
            gvNew = (MyGridView) v;
        }
    }

    /**
     * Plain list adapter for the grid; it uses the outer adapter's inflater and ignores its own
     * context argument.
     */
    private class NewFunAdapter extends BaseAdapter {
        private List<XingQuTongZhi> datas;

        public NewFunAdapter(Context context, List<XingQuTongZhi> data) {
            this.datas = data;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A fresh view is inflated for each cell instead of reusing the one passed in, and
            // only the name text is set.
            view = inflater.inflate(R.layout.item_record_allfun_new, null);
            XingQuTongZhi item = datas.get(position);
            TextView tvName = (TextView) view.findViewById(R.id.tv_allfun_new_name);
            tvName.setText(item.getName());
            return view;
        }
    }
}
