/*
 * Gson model of the login reply. Gson fills fields by name, so apptoken, userdata and vpa_account
 * must match the JSON keys exactly. The nested UserData carries the profile text and two balances.
 */
package com.evleria.humaypay;

/**
 * Reply of api/android/auth: status and message; once the OTP is taken, the app token and the user's data.
 */
public class LoginResponse {
    private String status;
    private String message;
    /**
     * When a reply leaves this key or userdata out, the field stays null, so check it before
     * storing it.
     */
    private String apptoken;
    private UserData userdata;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getApptoken() {
        return apptoken;
    }

    public UserData getUserdata() {
        return userdata;
    }

    public static class UserData {
        /**
         * id is a primitive int, so a missing key reads as 0 rather than null.
         */
        private int id;
        private String name;
        private String email;
        private String mobile;
        private String address;
        private String city;
        private String state;
        private String kyc;
        /**
         * The balances are doubles. Gson reads a number such as 1500.5 straight in, and a missing
         * key leaves 0.0.
         */
        private double mainwallet;
        private double aepsbalance;
        private String vpa_account;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getKyc() {
            return kyc;
        }

        public double getMainwallet() {
            return mainwallet;
        }

        public double getAepsbalance() {
            return aepsbalance;
        }

        public String getVpa_account() {
            return vpa_account;
        }
    }
}
