/*
 * Gathers shared string names, fixed values and a few process-wide mutable settings as static
 * fields of one class. Most entries are short identifiers, and some sit beside a matching value
 * constant, such as APPVERSION with APPVERVALUE or VER with VERVALUE.
 */
package com.britenix.android.lining.tools;

public class Constant {
    /**
     * Unlike most entries this one is not final, so any code can reassign it, and every reader
     * then sees the new value.
     */
    public static String SOURCEIDVALUE = "Ln91AndroidA5";
    public static final String APPVERSION = "appversion";
    public static final String APPVERVALUE = "1.2.0";
    public static final String CLIENT_V = "client_v";
    public static final String APPKEY = "appkey";
    public static final String APPKEYVALUE = "YOUR_APP_KEY";
    public static final String AUTHTYPEVALUE = "md5";

    public static final String VER = "ver";
    public static final String VERVALUE = "2.0";
    public static final String CARRIER = "carrier";
    public static final String CN_OPERATOR = "cn_operator";
    public static final String SMS_CENTER_NUMBER = "sms_center_number";
    public static final String IMEI = "imei";
    public static final String UDID = "udid";
    public static final String IMSI = "imsi";
    public static final String LANGUAGE = "language";
    public static final String OS = "os";
    public static final String OSVERSION = "osversion";
    public static final String DEVICENAME = "devicename";
    public static final String MODEL = "model";
    public static final String WANTYPE = "wantype";
    public static final String WEBLOGID = "weblogid";
    public static final String SOURCEID = "sourceid";

    public static final String SESSIONID = "sessoinid";
    public static final String MESID = "mesid";
    public static final String PLATFORM_N = "platform_n";
    public static final String NAME = "name";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CLASS = "class";
    public static final String SOURCE = "source";
    public static final String UID = "uid";
    public static final String USER = "user";
    /**
     * Differs from UID only by its capital letter; string comparison is case-sensitive, so the two
     * are distinct strings.
     */
    public static final String K_UID = "Uid";
    public static final String USERNAME = "username";
    public static final String SIGN = "sign";
    public static final String POINT = "point";
    public static final String CLEAR_BUFF_FLAG = "clearBuffFlag";
    public static final String HTTPHEAD = "httphead";
    public static final String FAILURE = "failure";
    public static final String SUCCESS = "success";
    public static final String USERID = "userid";
    public static final String SHOPCARTNUM = "shopcartnum";
    public static final String COUPONID = "couponid";
    public static final String COUPONID_VALC = "coupon";
    public static final String COUPONPRICE = "couponprice";
    /**
     * Likewise distinct from HTTPHEAD, differing in both case and suffix.
     */
    public static final String HTTPHEADER = "Httpheader";

    public static final String ADD_ADDRESS = "ADD_ADDRESS";
    public static final String DeliverTimeStr = "DeliverTimeStr";
    public static final String DeliverTimeId = "DeliverTimeId";
    public static final String Freight_Pric = "Freight_Pric";
    public static final String SpinnerPosition = "SpinnerPosition";
    public static final String DeliverRequest = "DeliverRequest";
    public static final int SPACETIME = 30;
    /**
     * ISADD_SUBMIT and IS_MORE are mutable static ints starting at 0, shared by all code in the
     * process rather than held per screen.
     */
    public static int ISADD_SUBMIT = 0;
    public static int IS_MORE = 0;
    /**
     * 1000 times 120 is 120000, which is two minutes if read as milliseconds.
     */
    public static final int TIMEOUT_TIME = 1000 * 120;// 超时时间
    /**
     * 1000 times 60 times 60 is 3600000, which is one hour if read as milliseconds.
     */
    public static final int PUSH_LOOP_TIME = 1000 * 60 * 60;// 循环推送时间
    /**
     * Non-final, and it holds 0 until some code assigns it.
     */
    public static float density = 0;
}
