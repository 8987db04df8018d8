/*
 * Adapts a caller's book list to grid rows and reports taps together with that row's views, so the
 * caller can show download state in place. The list is held by reference: the owner adds to it and
 * calls notifyDataSetChanged, and the adapter itself never changes it. Each bound row loads the
 * cover with Glide, sets both titles and hides the download icon when the PDF is already saved.
 */
package com.prilatia.ut.tarbiyah.ui.books;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.book.Book;

import java.util.ArrayList;

public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.MyViewHolder> {

    private final ArrayList<Book> alist;
    private final Context context;
    private final BookUtil bookUtil;
    /**
     * Public and may be null; taps are ignored until it is set.
     */
    public OnBookClickListener<Book> mOnBookClickListener;

    public BooksAdapter(ArrayList<Book> list, Context mContext) {
        this.alist = list;
        this.context = mContext;
        bookUtil = new BookUtil(context);
    }

    @Override
    public int getItemCount() {
        return alist.size();
    }

    @Override
    public BooksAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.books_grid_items, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BooksAdapter.MyViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {

            holder.onBind(alist.get(position), position);

        }
    }

    public void setOnBookClickListener(OnBookClickListener<Book> onBookClickListener) {
        this.mOnBookClickListener = onBookClickListener;
    }

    /**
     * Not static, so each holder reads the adapter's current list and listener at tap time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.llRootA)
        LinearLayout mLlRootA;

        @BindView(R.id.textView1)
        TextView mTextView;

        @BindView(R.id.textView2)
        TextView mTextView2;

        @BindView(R.id.imageView)
        ImageView mImageView;

        @BindView(R.id.img_download)
        ImageView mImgDownload;

        @BindView(R.id.constraintProgress)
        ConstraintLayout constraintProgress;

        @BindView(R.id.txt_value)
        TextView txtValue;

        @BindView(R.id.txt_value2)
        TextView txtValue2;

        @BindView(R.id.progressBar)
        ProgressBar progressBar;

        MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mLlRootA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are dropped while the list is empty.
                    if (alist.size() <= 0) {
                        return;
                    }
                    if (mOnBookClickListener != null) {
                        // getAdapterPosition gives -1 while the row is being removed or its
                        // position is pending, so the range check drops such taps rather than
                        // reading a wrong book.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < alist.size()) {
                            // The holder's own views are passed so the listener updates exactly
                            // this row.
                            mOnBookClickListener.onBookClick(view, position, alist.get(position),
                                    mImgDownload, txtValue, txtValue2, progressBar, constraintProgress);
                        }

                    }

                }
            });
        }

        /**
         * A null title2 clears the second title, so a recycled row keeps no earlier one.
         */
        void onBind(final Book book, int position) {
            Glide.with(context).load(book.getCover()).into(mImageView);
            mTextView.setText(book.getTitle1());
            if (book.getTitle2() != null) {
                mTextView2.setText(book.getTitle2());
            } else {
                mTextView2.setText("");
            }

            mLlRootA.setTag(position);

            // Checked on every bind, so a row whose PDF was saved since it was last drawn loses
            // its icon when it is bound again.
            if (bookUtil.pdfExists(book.getId())){
                mImgDownload.setVisibility(View.GONE);
            } else {
                mImgDownload.setVisibility(View.VISIBLE);
            }


        }

    }
}
