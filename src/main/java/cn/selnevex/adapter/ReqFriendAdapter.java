/*
 * Lists contacts as rows showing a name, a phone number and a tick image, and records which phone
 * numbers are ticked in chosedList. Tapping the tick adds or removes the number, swaps the image
 * on that row directly, and then passes the row position to the listener. View types other than
 * TYPEITEM get the header layout, which has nothing bound to it. getChosedList returns the list
 * field itself, and cleanChosed replaces it with a new empty list and redraws every row.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.Linkman;

import java.util.ArrayList;

public class ReqFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Linkman> data;
    private LayoutInflater inflater;
    private int TYPETOP;
    private int TYPEITEM;
    /**
     * Keyed by phone number, so two contacts with the same number share one tick state.
     */
    private ArrayList<String> chosedList = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ReqFriendAdapter(Context context, ArrayList<Linkman> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPETOP : TYPEITEM;
    }

    /**
     * 返回选中的phone
     */
    public ArrayList<String> getChosedList() {
        return chosedList;
    }

    public void cleanChosed() {
        // A new list replaces the old one, so a list fetched earlier through getChosedList keeps
        // its old entries.
        chosedList = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            // Captured at bind time and passed to the listener on tap.
            final int pos = holder.getLayoutPosition();
            Linkman linkman = data.get(position);
            final String phone = linkman.getPhone();
            ((ItemHolder) holder).tvName.setText(linkman.getName());
            ((ItemHolder) holder).tvPhone.setText(phone);

            // Rebinding restores the tick from chosedList, so recycled rows show the correct
            // state.
            if (chosedList.contains(phone)) {
                ((ItemHolder) holder).ivChose.setImageResource(R.drawable.chose_ok);
            } else {
                ((ItemHolder) holder).ivChose.setImageResource(R.drawable.chose_no);
            }
            ((ItemHolder) holder).ivChose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chosedList.contains(phone)) {
                        // remove(Object) on a String drops the first equal number.
                        chosedList.remove(phone);
                        ((ItemHolder) holder).ivChose.setImageResource(R.drawable.chose_no);
                    } else {
                        chosedList.add(phone);
                        ((ItemHolder) holder).ivChose.setImageResource(R.drawable.chose_ok);
                    }
                    // The listener runs after the list has changed, so it sees the new selection.
                    if (listener != null) {
                        listener.onItemClick(pos);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Any other view type gets the header layout, which has no fields to bind.
        if (viewType == TYPEITEM) {
            view = inflater.inflate(R.layout.item_req_friend, null);
            holder = new ItemHolder(view);
        } else {
            view = inflater.inflate(R.layout.header_req_friend, null);
            holder = new HeaderHolder(view);
        }
        return holder;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvPhone;
        private ImageView ivChose;

        public ItemHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tv_item_req_name);
            tvPhone = (TextView) v.findViewById(R.id.tv_item_req_phone);
            ivChose = (ImageView) v.findViewById(R.id.iv_item_req_chose);
        }
    }


    private class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View v) {
            super(v);
        }
    }
}
