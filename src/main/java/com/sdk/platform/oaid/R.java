package com.sdk.platform.oaid;

public final class R {
    /**
     * 私有的构造函数
     */
    private R() {
    }

    /**
     * R.string
     */
    public static final class string {
        /**
         * 私有的构造函数
         */
        private string() {
        }

        /**
         * string.identifier_hiad_str_2
         */
        public static int identifier_hiad_str_2 = 0x7f0e0056;

        /**
         * string.identifier_hiad_str_3
         */
        public static int identifier_hiad_str_3 = 0x7f0e0057;
    }

}
