/*
 * Holds one transaction record as nine text fields and a list of FieldModel entries, and can be
 * flattened into an Android Parcel and rebuilt from one, as Parcelable requires. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor reads them back in that same
 * order. CREATOR is the entry point the platform calls to run that constructor.
 */
package com.pelneno.mcmlite.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TransactionHistoryModel implements Parcelable {
    private String trans_id = "";
    private String merchant_name = "";
    private String payment_type = "";
    private String currency = "";
    private String amount = "";
    private String status = "";
    private String status_id = "";
    private String merchant_img = "";
    private String created_at = "";
    /**
     * Starts as an empty list. The setter stores the caller's list itself, so later changes made
     * through either reference are seen by both.
     */
    private ArrayList<FieldModel> fieldModels = new ArrayList<>();

    public TransactionHistoryModel() {
    }

    public String getTrans_id() {
        return trans_id;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getMerchant_img() {
        return merchant_img;
    }

    public void setMerchant_img(String merchant_img) {
        this.merchant_img = merchant_img;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public ArrayList<FieldModel> getFieldModels() {
        return fieldModels;
    }

    public void setFieldModels(ArrayList<FieldModel> fieldModels) {
        this.fieldModels = fieldModels;
    }

    /**
     * Must read in exactly the order writeToParcel writes: swapping two reads would silently put
     * one string into another field. A field that was written as null comes back null, not "".
     */
    protected TransactionHistoryModel(Parcel in) {
        trans_id = in.readString();
        merchant_name = in.readString();
        payment_type = in.readString();
        currency = in.readString();
        amount = in.readString();
        status = in.readString();
        status_id = in.readString();
        merchant_img = in.readString();
        created_at = in.readString();
        // Rebuilds each element with FieldModel.CREATOR. This read comes last because
        // writeTypedList is the last write.
        fieldModels = in.createTypedArrayList(FieldModel.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trans_id);
        dest.writeString(merchant_name);
        dest.writeString(payment_type);
        dest.writeString(currency);
        dest.writeString(amount);
        dest.writeString(status);
        dest.writeString(status_id);
        dest.writeString(merchant_img);
        dest.writeString(created_at);
        dest.writeTypedList(fieldModels);
    }

    /**
     * The platform looks up this static CREATOR to rebuild instances, and createFromParcel hands
     * the parcel to the protected constructor.
     */
    public static final Creator<TransactionHistoryModel> CREATOR = new Creator<TransactionHistoryModel>() {
        @Override
        public TransactionHistoryModel createFromParcel(Parcel source) {
            return new TransactionHistoryModel(source);
        }

        @Override
        public TransactionHistoryModel[] newArray(int size) {
            return new TransactionHistoryModel[size];
        }
    };
}
