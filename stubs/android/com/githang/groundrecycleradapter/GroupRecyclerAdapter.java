// Stand-in for the grouped RecyclerView adapter library: shows, for each group in list order, one
// group (header) row followed by getChildCount(group) child rows, and maps adapter positions to
// (group, child) for the subclass's create and bind hooks.
package com.githang.groundrecycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class GroupRecyclerAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    private final List<G> groups;

    public GroupRecyclerAdapter(List<G> groups) {
        this.groups = groups;
    }

    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent);

    protected abstract void onBindGroupViewHolder(GVH holder, int groupPosition);

    protected abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition);

    protected abstract int getChildCount(G group);

    @Override
    public int getItemCount() {
        int count = 0;
        if (groups != null) {
            for (G group : groups) {
                count += 1 + getChildCount(group);
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindGroupViewHolder((GVH) holder, at[0]);
        } else {
            onBindChildViewHolder((CVH) holder, at[0], at[1]);
        }
    }

    /**
     * {groupPosition, childPosition} of an adapter position; childPosition is -1 for the group row.
     * Group g's row sits at the sum of (1 + children) of the groups before it, its child c at that + 1 + c.
     */
    private int[] locate(int position) {
        int groupStart = 0;
        for (int g = 0; g < groups.size(); g++) {
            int next = groupStart + 1 + getChildCount(groups.get(g));
            if (position < next) {
                return new int[]{g, position - groupStart - 1};
            }
            groupStart = next;
        }
        throw new IndexOutOfBoundsException("position " + position + ", item count " + groupStart);
    }
}
