package com.prilatia.ut.tarbiyah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.javaclass.GridData;
import com.prilatia.ut.tarbiyah.utils.AppPreference;

import java.util.ArrayList;

/**
 * Teacher home grid. Each tile's root carries its position as a tag so one shared click listener
 * can tell the tiles apart.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
    private ArrayList<GridData> alist;
    private Context context;
    private View.OnClickListener listener;

    public GridAdapter(ArrayList<GridData> alist, Context context, View.OnClickListener listener) {
        this.alist = alist;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GridData data = alist.get(position);
        holder.imageView.setImageResource(data.getImage());
        holder.textView.setText(data.getName());
        holder.llRootA.setTag(position);
        holder.llRootA.setOnClickListener(listener);
        // The tile at position 9 shows the unread badge from "notificationCount", which
        // MyFirebaseMessagingService increments. A count of zero hides the badge.
        if (position == 9) {
            int i = AppPreference.getIntegerPreference(context, "notificationCount");
            if (i == 0) {
                holder.tvNotificationCount.setVisibility(View.GONE);
            } else {
                holder.tvNotificationCount.setVisibility(View.VISIBLE);
                holder.tvNotificationCount.setText("" + i);
            }
        }else{
            // The badge is hidden explicitly on other positions because a recycled holder may
            // still be showing it.
            holder.tvNotificationCount.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return alist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView, tvNotificationCount;
        LinearLayout llRoot, llRootA;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
            tvNotificationCount = itemView.findViewById(R.id.tvNotificationCount);
            llRoot = itemView.findViewById(R.id.llRoot);
            llRootA = itemView.findViewById(R.id.llRootA);
        }
    }
}
