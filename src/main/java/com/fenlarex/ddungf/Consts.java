package com.fenlarex.ddungf;

/** Constants of the store's in-app billing. */
public class Consts {

    /** The store's answer to a request; the ordinal is the code that the store sends. */
    public enum ResponseCode {
        /**
         * Keep this order: valueOf maps the store's number to a constant by its position.
         */
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            // Out-of-range numbers, say -1 or 7, become RESULT_ERROR instead of throwing.
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    /** The state of a purchased item. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED
    }
}
