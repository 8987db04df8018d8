/*
 * Student record read from JSON and handed between components as a Parcelable. The parcel
 * constructor reads the twelve strings and the selected flag in exactly the order writeToParcel
 * writes them, so adding or reordering a field means changing both methods together. Gson skips
 * the transient flags, and only selected crosses a parcel, so selectedRadioId, onTime, late and
 * absent fall back to their defaults in a copy rebuilt from a parcel.
 */
package com.prilatia.ut.tarbiyah.model.student;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One student of a batch. The selection and attendance flags are kept on the client only.
 */
public class Datum implements Parcelable {

    /**
     * Fields without SerializedName take their JSON key from the field name, so student_photo and
     * the fee fields are read from keys spelled exactly like them.
     */
    private String id = "";
    private String name = "";
    @SerializedName("student_id")
    private String studentId = "";
    private String contact = "";
    private String student_photo = "";
    @SerializedName("blood_group")
    private String bloodGroup = "";
    private String admission_fee_type = "";
    private String admission_fee_amount = "";
    private String monthly_fee_type = "";
    private String monthly_fee_amount = "";
    @SerializedName("admission_date")
    private String admissionDate = "";
    @SerializedName("current_grading")
    private String currentGrading = "";

    /**
     * transient keeps Gson from reading or writing these, so after parsing they stay false or 0
     * until set on the device.
     */
    private transient boolean selected;
    private transient int selectedRadioId;
    /**
     * Each setter changes only its own flag; setting one does not clear the others.
     */
    private transient boolean onTime, late, absent;

    /**
     * Gson builds instances through this no-arg constructor, so the field initializers run and a
     * missing key stays an empty string.
     */
    public Datum() {
    }

    /**
     * The strings come back in write order; a mismatch with writeToParcel would shift every later
     * value into the wrong field.
     */
    protected Datum(Parcel in) {
        id = in.readString();
        name = in.readString();
        studentId = in.readString();
        contact = in.readString();
        student_photo = in.readString();
        bloodGroup = in.readString();
        admission_fee_type = in.readString();
        admission_fee_amount = in.readString();
        monthly_fee_type = in.readString();
        monthly_fee_amount = in.readString();
        admissionDate = in.readString();
        currentGrading = in.readString();
        // selected was written as byte 1 or 0; any non-zero byte reads back as true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(studentId);
        dest.writeString(contact);
        dest.writeString(student_photo);
        dest.writeString(bloodGroup);
        dest.writeString(admission_fee_type);
        dest.writeString(admission_fee_amount);
        dest.writeString(monthly_fee_type);
        dest.writeString(monthly_fee_amount);
        dest.writeString(admissionDate);
        dest.writeString(currentGrading);
        // The boolean goes in as a single byte and is decoded the same way in the parcel
        // constructor.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs a public static CREATOR; the framework calls createFromParcel to rebuild a
     * Datum and newArray for arrays of them.
     */
    public static final Creator<Datum> CREATOR = new Creator<Datum>() {
        @Override
        public Datum createFromParcel(Parcel in) {
            return new Datum(in);
        }

        @Override
        public Datum[] newArray(int size) {
            return new Datum[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getContact() {
        return contact;
    }

    public String getStudent_photo() {
        return student_photo;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public String getAdmission_fee_type() {
        return admission_fee_type;
    }

    /**
     * Fee amounts are returned as the stored strings, unparsed.
     */
    public String getAdmission_fee_amount() {
        return admission_fee_amount;
    }

    public String getMonthly_fee_type() {
        return monthly_fee_type;
    }

    public String getMonthly_fee_amount() {
        return monthly_fee_amount;
    }

    public String getAdmissionDate() {
        return admissionDate;
    }

    public String getCurrentGrading() {
        return currentGrading;
    }

    /**
     * The only transient flag that survives parcelling, because writeToParcel writes it as a byte.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Back to 0 in a copy rebuilt from a parcel, since writeToParcel skips it.
     */
    public int getSelectedRadioId() {
        return selectedRadioId;
    }

    public void setSelectedRadioId(int selectedRadioId) {
        this.selectedRadioId = selectedRadioId;
    }

    /**
     * Like late, lost across a parcel and reset to false in the rebuilt copy.
     */
    public boolean isOnTime() {
        return onTime;
    }

    public void setOnTime(boolean onTime) {
        this.onTime = onTime;
    }

    public boolean isLate() {
        return late;
    }

    public void setLate(boolean late) {
        this.late = late;
    }

    public void setAbsent(boolean absent) {
        this.absent = absent;
    }

    /**
     * Spinners show the student's name.
     */
    @Override
    public String toString() {
        // Returns name as stored: "" for a fresh Datum, or null if a null was set or read from a
        // parcel.
        return name;
    }
}
