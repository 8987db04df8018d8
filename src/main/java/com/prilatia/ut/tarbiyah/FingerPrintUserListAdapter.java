/*
 * Shows a list of users, one name per row, in a RecyclerView. Every row's text view shares the
 * single click listener passed in by the caller and carries its row position as a tag, so the
 * listener reads the tag to find the tapped user in the same list.
 */
package com.prilatia.ut.tarbiyah;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.model.finger_print_login.UserByFingerPrintDatum;

import java.util.ArrayList;

public class FingerPrintUserListAdapter extends RecyclerView.Adapter<FingerPrintUserListAdapter.ViewHolder> {

    private ArrayList<UserByFingerPrintDatum> userList;
    private Context context;
    private View.OnClickListener listener;

    public FingerPrintUserListAdapter(Context context, ArrayList<UserByFingerPrintDatum> userList, View.OnClickListener listener) {
        // The list is kept by reference, so the adapter shows whatever the caller's list holds at
        // bind time.
        this.userList = userList;
        this.context = context;
        this.listener = listener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_batch_recycler, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {


        if (userList.get(i).getBatch() != null) {
            if (!userList.get(i).getBatch().equals("")) {

            }
        }
        viewHolder.tvBatch.setText(userList.get(i).getName());
        // The tag is the row position boxed as an Integer; the caller's listener must cast it back
        // and index into the list given to this adapter.
        viewHolder.tvBatch.setTag(i);
        viewHolder.tvBatch.setOnClickListener(listener);


    }

    @Override
    public int getItemCount() {
        return userList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvBatch;

        public ViewHolder(View view) {
            super(view);
            // The text view is looked up once per holder and reused each time the row is rebound.
            tvBatch = view.findViewById(R.id.tvBatch);


        }
    }

}
