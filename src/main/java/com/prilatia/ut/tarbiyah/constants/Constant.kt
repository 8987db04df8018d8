/*
 * Holds shared string keys, an API base address and crop-size limits as companion constants, used
 * as Constant.NAME without creating an instance.
 */
package com.prilatia.ut.tarbiyah.constants

class Constant {

    companion object {

        const val BASE_URL = "https://www.school.example/newapicalls/"

        /**
         * Lookups depend on the exact string values, which do not always follow the constant names
         * or one style: FIRST_NAME holds "Name", while LAST_NAME holds "lastName".
         */
        const val IS_LOGIN = "isLogin"
        const val IS_PIN_ENABLE = "isPinEnable"
        const val USER_DATA = "UserData"
        const val STUDENT_ID = "StudentId"
        const val TEACHER_ID = "TeacherId"
        const val T_ID = "TId"
        const val FIRST_NAME = "Name"
        const val LAST_NAME = "lastName"
        const val EMAIL = "Email"
        const val LOGIN_TYPE = "Login_type"
        const val THEME = "Theme"
        const val BATCH = "Batch"
        const val USER_TYPE = "UserType"
        const val STUDENT_SUBSCRIPTIONS = "StudentSubscriptions"
        const val MOBILE_NUMBER = "mobileNumber"
        const val ADMIN_DATA = "admin_data"
        const val STUDENT_DATA = "student_data"
        const val TEACHER_DATA = "teacher_data"
        const val BRANCH_LIST = "branch_list"
        const val BATCH_LIST_COUNT = "BatchListCount"
        const val ADMISSION_FEE = "AdmitionFee"
        const val MONTHLY_FEE = "MonthlyFee"
        const val LAST_SHIPPING_ADDRESS = "last_ship_address"
        const val BK_LANGUAGE = "bk_language"
        const val USER_PIN = "userPin"
        const val ACCESS_TYPE = "accessType"
        const val IS_SPECIAL_RIGHT = "isSpecialRight"
        const val IS_SPECIFIC_RIGHTS_ACCESS = "rightAccess"
        const val DEVICE_IMEI = "deviceImei"
        const val USER_ID = "userId"
        const val DEVICE_TOKEN="device_tokens"

        const val DOWNLOAD_DONE_REPORT_ID = "_download_done_report_id_"
        /**
         * Crop limits pair up per axis as a minimum and a maximum: width runs from 500 to 2200 and
         * height from 800 to 3500.
         */
        const val MIN_CROP_WIDTH = 500
        const val MIN_CROP_HEIGHT = 800
        const val MAX_CROP_HEIGHT = 3500
        const val MAX_CROP_WIDTH = 2200
        const val LOCALE_KEY = "_locale_key"
    }
}
