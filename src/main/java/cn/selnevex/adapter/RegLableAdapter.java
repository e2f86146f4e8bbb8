/*
 * Shows registration labels as tappable text items and keeps the selected positions in
 * chosedLables. A tap reports the item to the listener, adds or removes its position in that list,
 * and rebinds the item so its background switches between the chosen and plain drawables. The
 * click handler is attached only if a listener was set before the item is bound.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selnevex.R;

import java.util.ArrayList;
import java.util.List;

public class RegLableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds adapter positions, not label strings, so it matches data only while the list order
     * stays the same.
     */
    private ArrayList<Integer> chosedLables = new ArrayList<>();
    private List<String> data;
    private LayoutInflater inflater;
    private OnItemClickListener listener;


    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public RegLableAdapter(Context context, List<String> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        chosedLables.clear();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MViewHolder) {
            // The position is captured at bind time and used for both the selection check and the
            // click.
            final int pos = ((MViewHolder) holder).getLayoutPosition();
            ((MViewHolder) holder).tv.setText(data.get(position));
            if (chosedLables.contains(pos)) {
                ((MViewHolder) holder).tv.setBackgroundResource(R.drawable.kongyuan_b);
            } else {
                ((MViewHolder) holder).tv.setBackgroundResource(R.drawable.kongyuan);
            }
            if (listener != null) {
                ((MViewHolder) holder).tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(((MViewHolder) holder).tv, pos);

                        if (chosedLables.contains(pos)) {
                            // indexOf turns the value into an index, so remove(int) drops the
                            // matching entry instead of treating pos as the index.
                            chosedLables.remove(chosedLables.indexOf(pos));
                        } else {
                            chosedLables.add(pos);
                        }

                        // Rebinding redraws the background from the updated list.
                        notifyItemChanged(pos);
                    }
                });

            }
        }
    }

    public ArrayList<Integer> getChosedLable() {
        // Returns the field itself, so later taps change the list the caller holds.
        return chosedLables;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_reg_lable, null);
        return new MViewHolder(view);
    }


    class MViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;

        public MViewHolder(View v) {
            super(v);
            tv = (TextView) v.findViewById(R.id.tv_reg_lable_items);
        }
    }
}
