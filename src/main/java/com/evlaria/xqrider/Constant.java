/*
 * Holds the app's shared constants: keys for Intent extras, service identifiers, codes from server
 * responses, and integer codes for box sizes, banners, order statuses and list filters. None of it
 * has behaviour. Other code compares server fields and intent data against these values, as the
 * activities here do with ApiCode.SUCCESS and BUNDLE_KEY_PHONE.
 */
package com.evlaria.xqrider;

public class Constant {

    /**
     * Sentinel value meaning that no discount has been set.
     */
    public static final int DISCOUNT_VALUE_NOT_SET = -1;

    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    /**
     * Keys for Intent extras. Each key's value equals its own name, so two constants with the same
     * name would collide. BindOldAccountActivity.go writes the phone under BUNDLE_KEY_PHONE, and
     * onCreate reads it back with the same key.
     */
    public static final String BUNDLE_KEY_SELLER_ID = "BUNDLE_KEY_SELLER_ID";
    public static final String BUNDLE_KEY_LUNCH_TYPE = "BUNDLE_KEY_LUNCH_TYPE";
    public static final String BUNDLE_KEY_LNG = "BUNDLE_KEY_LNG";
    public static final String BUNDLE_KEY_LAT = "BUNDLE_KEY_LAT";
    public static final String BUNDLE_KEY_LUNCH_ID = "BUNDLE_KEY_LUNCH_ID";
    public static final String BUNDLE_KEY_PHONE = "BUNDLE_KEY_PHONE";
    public static final String BUNDLE_KEY_SELECTED_DEVICE = "BUNDLE_KEY_SELECTED_DEVICE";
    public static final String BUNDLE_KEY_LUNCH_ORDER_ID = "BUNDLE_KEY_LUNCH_ORDER_ID";
    public static final String BUNDLE_KEY_LUNCH_ORDER_TYPE = "BUNDLE_KEY_LUNCH_ORDER_TYPE";
    public static final String BUNDLE_KEY_FAQ_ITEM = "BUNDLE_KEY_FAQ_ITEM";
    public static final String BUNDLE_KEY_ID_CARD_NAME = "BUNDLE_KEY_ID_CARD_NAME";
    public static final String BUNDLE_KEY_ID_CARD_NO = "BUNDLE_KEY_ID_CARD_NO";
    public static final String BUNDLE_KEY_ID_CARD_SCAN_PIC_PATH = "BUNDLE_KEY_ID_CARD_SCAN_PIC_PATH";
    public static final String BUNDLE_KEY_USER_NAME = "BUNDLE_KEY_USER_NAME";
    public static final String BUNDLE_KEY_USER_AVATAR = "BUNDLE_KEY_USER_AVATAR";
    public static final String BUNDLE_KEY_WX_LOGIN_DATA = "BUNDLE_KEY_WX_LOGIN_DATA";

    public static class WX {
        public static String APP_ID = "YOUR_WX_APP_ID";
        public static String SECRET = "YOUR_WX_APP_SECRET";

        public static String MINI_PROGRAM_USER_NAME = "YOUR_MINI_PROGRAM_USER_NAME";
        /**
         * A format string with two %s slots, filled in order with an id and then a token, for
         * example by String.format.
         */
        public static String MINI_PROGRAM_PATH = "pages/launch?pagePath=/pages/redpack/details?id=%s&token=%s";
    }

    /**
     * Values of the code field in wrapped API responses. The code shown here tests only SUCCESS
     * and treats every other value as a failure.
     */
    public static class ApiCode {
        public static final int SUCCESS = 100;
        public static final int UNLOGIN = 101;
        public static final int SELL_OUT = 202;
        public static final int NOT_PAIED = 206;
        public static final int NEED_BIND_WX_ACCOUNT = 121;
        public static final int WX_HAS_BIND_TO_OTHER = 211;
    }

    public static class SendSmsType {
        public final String CONFIRM = "CONFIRM";
    }

    /**
     * INVALID (-1) marks a size that is neither of the two real sizes, 0 and 1.
     */
    public static class BoxSize {
        public static final int BIG = 1;
        public static final int SMALL = 0;
        public static final int INVALID = -1;
    }

    public static class Banner {
        /**
         * Tells how a banner opens: H5, OUT, or an inner page named by one of the InnerPage
         * strings.
         */
        public static class Type {
            public static class InnerPage {
                public static final String PAY = " xiangqupay";
                public static final String TUTORIAL = " xiangquvideo";
            }

            public static final int H5 = 0;
            public static final int INNER_PAGE = 1;
            public static final int OUT = 2;
        }

        public static class Status {
            public static final int DISABLE = 0;
            public static final int ENABLE = 1;
            public static final int DELETE = 2;
        }

        public static class Src {
            public static final int HOME_PAGE = 0;
            public static final int RED_PACKAGE = 1;
        }
    }

    /**
     * The status values are not contiguous (0, 15, 19, 20), so compare against the named constants
     * rather than numeric ranges.
     */
    public static class OrderStatus {
        public static final int WAIT_FETCH = 0;
        public static final int EXPIRE = 15;
        public static final int CANCEL = 19;
        public static final int FETCHED = 20;
    }

    public static class OrderListType {
        public static final int ALL = 0;
        public static final int WAIT_FETCH_TODY = 1;
        public static final int EXCEPTION_TODY = 2;
    }

    public static class LunchOrderType {
        public static final int UNUSED = 0;
        public static final int USED = 1;
        public static final int OVER_TIME = 2;
    }
}
