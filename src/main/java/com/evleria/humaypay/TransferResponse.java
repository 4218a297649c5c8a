/*
 * Carries a transfer result between Android components through a Parcel: a status code, date and
 * amount held as text, plus a list of per-transaction entries. Both this class and its nested
 * TransactionDetail write fields in a fixed order and read them back in that same order, because a
 * Parcel stores values without names. The outer object rebuilds its list through the nested type's
 * CREATOR, so each entry is read by its own constructor.
 */
package com.evleria.humaypay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TransferResponse implements Parcelable  {
    private String statusCode;
    private String date;
    private String amount;
    private ArrayList<TransactionDetail> data;

    /**
     * Reads must mirror writeToParcel exactly (String, String, String, typed list). Reordering one
     * side without the other shifts every later value into the wrong field.
     */
    protected TransferResponse(Parcel in) {
        statusCode = in.readString();
        date = in.readString();
        amount = in.readString();
        data = in.createTypedArrayList(TransactionDetail.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statusCode);
        dest.writeString(date);
        dest.writeString(amount);
        // Pairs with createTypedArrayList in the constructor. Each element is written by its own
        // writeToParcel, without a class name, so the reader must know the element type.
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the contents are file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by name to unparcel the type. newArray is used when a typed
     * array of these objects is read.
     */
    public static final Creator<TransferResponse> CREATOR = new Creator<TransferResponse>() {
        @Override
        public TransferResponse createFromParcel(Parcel in) {
            return new TransferResponse(in);
        }

        @Override
        public TransferResponse[] newArray(int size) {
            return new TransferResponse[size];
        }
    };

    public String getStatusCode() {
        return statusCode;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Hands out the list itself, so a caller that changes it changes this object.
     */
    public ArrayList<TransactionDetail> getData() {
        return data;
    }

    /**
     * One transaction entry. The order is int amount, int billAmount, status, refNo, int txnId,
     * message, and the constructor below must keep the same order.
     */
    public static class TransactionDetail implements Parcelable {
        private int amount;
        private int billAmount;
        private String status;
        private String refNo;
        private int txnId;
        private String message;

        /**
         * Follows writeToParcel field for field: readInt matches writeInt and readString matches
         * writeString.
         */
        protected TransactionDetail(Parcel in) {
            amount = in.readInt();
            billAmount = in.readInt();
            status = in.readString();
            refNo = in.readString();
            txnId = in.readInt();
            message = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(amount);
            dest.writeInt(billAmount);
            dest.writeString(status);
            dest.writeString(refNo);
            dest.writeInt(txnId);
            dest.writeString(message);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TransactionDetail> CREATOR = new Creator<TransactionDetail>() {
            @Override
            public TransactionDetail createFromParcel(Parcel in) {
                return new TransactionDetail(in);
            }

            @Override
            public TransactionDetail[] newArray(int size) {
                return new TransactionDetail[size];
            }
        };

        public int getAmount() {
            return amount;
        }

        public int getBillAmount() {
            return billAmount;
        }

        public String getStatus() {
            return status;
        }

        public String getRefNo() {
            return refNo;
        }

        public int getTxnId() {
            return txnId;
        }

        public String getMessage() {
            return message;
        }
    }
}
