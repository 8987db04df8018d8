/*
 * Team member data that crosses screens as a Parcelable. The parcel constructor reads id then
 * name, in the same order writeToParcel writes them, so the two must change together.
 */
package com.prilatia.ut.tarbiyah.model.team_grade.all_team

import android.os.Parcel
import android.os.Parcelable

/**
 * A member of a team. Parcelable, since team members travel between screens in
 * "SELECTED_STUDENTS".
 */
class Student() : Parcelable {
    var id = ""
    var name = ""

    constructor(parcel: Parcel) : this() {
        // A null string read back becomes empty, so both fields stay non-null.
        id = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Student> {
            override fun createFromParcel(parcel: Parcel): Student = Student(parcel)
            override fun newArray(size: Int): Array<Student?> = arrayOfNulls(size)
        }
    }
}
