/*
 * Holds the students reply as status, message and a Datum list, with a getter and setter for each.
 * Fields start as empty strings and an empty list, so a reply missing a key leaves a usable
 * default.
 */
package com.prilatia.ut.tarbiyah.model.student;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of students.php: status "1" carries the batch's students in data.
 */
public class AllStudentModel {

    private String status = "";
    private String message = "";
    private List<Datum> data = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }
}
