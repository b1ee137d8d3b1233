/*
 * Read-only model of the login reply. data nests the user record and the list of functions the
 * user may use, and every value in it is a string.
 */
package com.nordano.bean;

import java.util.List;

/**
 * The login reply: code 200 on success, else info tells why.
 */
public class LoginEntity {

    private int code;
    private String info;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Read data only after checking code, since a failed login need not carry it.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Getter names follow the field names as they stand, underscores and capitals included.
         */
        private BrUserBean br_User;
        /**
         * The functions the user may use. A reply without the list leaves this null rather than
         * empty.
         */
        private List<FunListBean> funList;

        public BrUserBean getBr_User() {
            return br_User;
        }

        public List<FunListBean> getFunList() {
            return funList;
        }

        /**
         * The user's ids and names, each kept as the string the reply gave.
         */
        public static class BrUserBean {
            private String U_ID;
            private String RC_ID;
            private String CD_ID;
            private String CD_NAME;
            private String U_NICK;
            private String RC_NAME;
            private String RC_TYPE;

            public String getU_ID() {
                return U_ID;
            }

            public String getRC_ID() {
                return RC_ID;
            }

            public String getCD_ID() {
                return CD_ID;
            }

            public String getCD_NAME() {
                return CD_NAME;
            }

            public String getU_NICK() {
                return U_NICK;
            }

            public String getRC_NAME() {
                return RC_NAME;
            }

            public String getRC_TYPE() {
                return RC_TYPE;
            }
        }

        /** A menu function the user may use, by name. */
        public static class FunListBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
