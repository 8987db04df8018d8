/*
 * Shows attendance per student as an expandable list, with each student as a parent row and that
 * student's Attendance entries as its child rows. ExpandableRecyclerAdapter builds the flat row
 * list from the student list and handles expanding and collapsing. This adapter inflates a layout
 * for each row kind, wraps it in a view holder, and passes the bound object to that holder's bind
 * method. The view type methods tell the base class which types are parent rows.
 */
package com.prilatia.ut.tarbiyah.adapter.reports.attendance;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.reports.attendance.Attendance;
import com.prilatia.ut.tarbiyah.model.reports.attendance.StudentAttendanceDatum;
import com.prilatia.ut.tarbiyah.utils.ex_recycler.ExpandableRecyclerAdapter;
import com.prilatia.ut.tarbiyah.utils.view_holder.StudentAttendanceDetailViewHolder;
import com.prilatia.ut.tarbiyah.utils.view_holder.StudentAttendanceViewHolder;

import java.util.List;

public class RvStudentAttendanceAdapter extends ExpandableRecyclerAdapter<StudentAttendanceDatum, Attendance, StudentAttendanceViewHolder, StudentAttendanceDetailViewHolder> {

    private List<StudentAttendanceDatum> mStudentList;
    private LayoutInflater mInflater;
    private Context mContext;
    private Activity mActivity;


    public RvStudentAttendanceAdapter(Context context, Activity mActivity,  List<StudentAttendanceDatum> mStudentList) {
        // The base class builds the parent and child rows from this list, and mStudentList holds
        // the same reference.
        super(mStudentList);
        this.mStudentList = mStudentList;
        // One inflater is created from the given context and reused for every parent and child
        // row.
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mActivity = mActivity;

    }


    @Override
    public StudentAttendanceViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {

        View studentView;
        StudentAttendanceViewHolder studentViewHolder;

        // attachToRoot is false because RecyclerView attaches the row view itself.
        studentView = mInflater.inflate(R.layout.row_reports_student_attendance_list, parentViewGroup, false);
        studentViewHolder = new StudentAttendanceViewHolder(studentView, mContext);
        return studentViewHolder;

    }

    @Override
    public StudentAttendanceDetailViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {

        View detailView;
        StudentAttendanceDetailViewHolder detailViewHolder;

        detailView = mInflater.inflate(R.layout.row_report_attendance, childViewGroup, false);
        // Child holders receive the Activity as well as the context, while parent holders receive
        // only the context.
        detailViewHolder =  new StudentAttendanceDetailViewHolder(detailView, mContext, mActivity);
        return detailViewHolder;
    }

    @Override
    public void onBindParentViewHolder(StudentAttendanceViewHolder studentViewHolder, int position, StudentAttendanceDatum student) {

        // All field binding happens inside the holder; the flat position is not used here.
        studentViewHolder.bind(student);
    }

    @Override
    public void onBindChildViewHolder(StudentAttendanceDetailViewHolder detailViewHolder, int position, int childPosition, Attendance childObject) {

        detailViewHolder.bind(childObject);
    }



    // View types 0 (normal) and 1 (expanded) are parent rows
    @Override
    public boolean isParentViewType(int viewType) {
        return viewType == 0 || viewType == 1;
    }


    @Override
    public int getParentViewType(int position) {
        // Every parent row reports type 0, which isParentViewType accepts.
        return 0;
    }

    @Override
    public int getChildViewType(int position, int childPosition) {
        // Child rows report type 3, which isParentViewType rejects, so the base class treats these
        // rows as children.
        return 3;
    }


}
