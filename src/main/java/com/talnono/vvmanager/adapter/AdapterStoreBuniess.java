/*
 * Shows a fixed list of Buniess entries, each a logo and a name, and marks at most one row as
 * selected. The selected index lives in chose. A tap, or an outside call to setCurrent, stores the
 * index and rebinds every row so that only the matching row shows its check image. The tapped
 * entry's name is then passed to an optional OnItemSelect callback.
 */
package com.talnono.vvmanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.Buniess;

import java.util.List;

public class AdapterStoreBuniess extends RecyclerView.Adapter<AdapterStoreBuniess.MyHolder> {

    private Context context;
    private List<Buniess> list;
    OnItemSelect items;
    /**
     * A value of -1 means nothing is selected, since no position equals it and every row hides its
     * check image.
     */
    int chose = -1;

    /**
     * The list is given once here and has no setter, so later changes to it show only after a
     * notify call such as the one in setCurrent.
     */
    public AdapterStoreBuniess(Context context, List<Buniess> list, OnItemSelect items) {
        this.context = context;
        this.list = list;
        this.items = items;
    }

    @Override
    public MyHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_buniess, parent, false));

    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        final Buniess buniess = list.get(position);
        holder.mLogo.setImageResource(buniess.getLogo());
        holder.mName.setText(buniess.getName());
        // The divider under the last row is made INVISIBLE rather than GONE, so it keeps its space
        // but is not drawn.
        if (position == list.size() - 1) {
            holder.mDiver.setVisibility(View.INVISIBLE);
        } else {
            holder.mDiver.setVisibility(View.VISIBLE);
        }
        if (chose == position) {
            holder.mSelect.setVisibility(View.VISIBLE);
        } else {
            holder.mSelect.setVisibility(View.GONE);
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is updated before the callback, so by the time the listener runs the
                // adapter already marks this row; for example, a tap on position 2 sets chose to 2
                // and rebinds, and only that row shows the check.
                setCurrent(position);
                if (items != null) {
                    items.onItemSelected(buniess.getName());
                }
            }
        });
    }

    public interface OnItemSelect {
        void onItemSelected(String name);
    }

    /**
     * Also usable from outside to preselect a row; notifyDataSetChanged rebinds every row so the
     * old check is cleared.
     */
    public void setCurrent(int current) {
        chose = current;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView mLogo;
        private TextView mName;
        private ImageView mSelect;
        private View mDiver;
        private View mView;

        public MyHolder(View itemView) {
            super(itemView);
            mLogo = (ImageView) itemView.findViewById(R.id.item_buniessImg);
            mName = (TextView) itemView.findViewById(R.id.item_buniessName);
            mSelect = (ImageView) itemView.findViewById(R.id.item_buniessSelect);
            mDiver = itemView.findViewById(R.id.item_buniessDiver);
            mView = itemView.findViewById(R.id.item_view);
        }
    }
}
