package com.prilatia.ut.tarbiyah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.javaclass.GridData;

import java.util.ArrayList;

/**
 * Student grid. Each tile shows its name over a fixed "Syllabus" subtitle, and clicks reach the
 * shared listener with the position as the tag.
 */
public class GridStudentAdapter extends RecyclerView.Adapter<GridStudentAdapter.MyViewHolder> {
    private ArrayList<GridData> alist;
    private Context context;
    private View.OnClickListener listener;

    public GridStudentAdapter(ArrayList<GridData> alist, Context context, View.OnClickListener listener) {
        this.alist = alist;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return alist.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.student_main_grid_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // This check always passes, because onCreateViewHolder only creates MyViewHolder.
        if (holder instanceof MyViewHolder) {
            holder.onBind(alist.get(position), position);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageView)
        ImageView mImageView;
        @BindView(R.id.textView1)
        TextView mTextView;
        @BindView(R.id.textView2)
        TextView mTextView2;
        @BindView(R.id.llRootA)
        LinearLayout mLlRootA;

        MyViewHolder(View view) {
            super(view);
            // Fills the @BindView fields through the generated MyViewHolder_ViewBinding. Nothing
            // here calls unbind.
            ButterKnife.bind(this, view);
        }

        void onBind(GridData data, int position) {
            mImageView.setImageResource(data.getImage());
            mTextView.setText(data.getName());
            mTextView2.setText("Syllabus");
            mLlRootA.setTag(position);
            mLlRootA.setOnClickListener(listener);
        }
    }
}
