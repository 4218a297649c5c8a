/*
 * Gson model for a sender lookup reply: a status code and message, the sender's details under
 * "data", and a list of saved beneficiary accounts under "benedata". Each nested class maps JSON
 * keys to plain public fields through SerializedName, and the toString methods give a one-line
 * dump of the whole tree for logging.
 */
package com.evleria.humaypay;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Appresponse {

    @SerializedName("statuscode")
    public String statusCode;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public SenderData senderData;

    @SerializedName("benedata")
    public List<BeneData> beneDataList;

    @Override
    public String toString() {
        // Labels itself ApiResponse; the nested sender and list print through their own toString
        // methods.
        return "ApiResponse{" +
                "statusCode='" + statusCode + '\'' +
                ", message='" + message + '\'' +
                ", senderData=" + senderData +
                ", beneDataList=" + beneDataList +
                '}';
    }

    public static class SenderData {

        @SerializedName("fname")
        public String firstName;

        @SerializedName("lname")
        public String lastName;

        @SerializedName("mobile")
        public String mobile;

        @SerializedName("status")
        public String status;

        /**
         * Stored as an int, so Gson leaves it 0 when the key is missing.
         */
        @SerializedName("bank1_limit")
        public int bankLimit;

        @Override
        public String toString() {
            return "SenderData{" +
                    "firstName='" + firstName + '\'' +
                    ", lastName='" + lastName + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", status='" + status + '\'' +
                    ", bankLimit=" + bankLimit +
                    '}';
        }
    }

    /**
     * Serializable so an instance can be placed in an Intent or Bundle extra.
     */
    public static class BeneData implements Serializable {
        @SerializedName("bankname")
        public String bankName;

        @SerializedName("accno")
        public String accountNumber;

        @SerializedName("bankid")
        public String bankId;

        @SerializedName("ifsc")
        public String ifsc;

        /**
         * Kept as the raw string the server sends, not a boolean.
         */
        @SerializedName("verified")
        public String verified;

        @Override
        public String toString() {
            return "BeneData{" +
                    "bankName='" + bankName + '\'' +
                    ", accountNumber='" + accountNumber + '\'' +
                    ", bankId='" + bankId + '\'' +
                    ", ifsc='" + ifsc + '\'' +
                    ", verified='" + verified + '\'' +
                    '}';
        }
    }
}
