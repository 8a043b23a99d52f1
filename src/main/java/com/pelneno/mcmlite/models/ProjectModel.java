/*
 * A mutable data holder of strings, flags, integers and JSON arrays, read and changed through
 * plain getters and setters, that Android can pass between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel stores bare values with no names. CREATOR is how Android rebuilds an instance from
 * those values. Only part of the state makes that trip: the JSON arrays, the SalesPersonsModel and
 * several flag and installment fields are never written, so a rebuilt copy holds their declared
 * defaults instead.
 */
package com.pelneno.mcmlite.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

/**
 * Most String fields start as empty strings rather than null, so getters on a fresh instance
 * return "" until a setter runs.
 */
public class ProjectModel implements Parcelable {
    private String id = "";
    private String name = "";
    private String code = "";
    private String value = "";
    private String profit = "";
    private String desc = "";
    private String close = "";
    /**
     * Has no initializer, so it stays 0 unless the three-argument constructor or its setter
     * assigns it.
     */
    private int drawable_img_id;

    private String merchant_cover_image = "";



    private String account_number = "";
    private String bill_number = "";
    private String base64_invoice_img = "";
    private String invoice_number = "";
    private String remarks = "";
    private String entered_amount = "";
    private String convenience_fee = "";
    private String final_amount = "";
    private String ip_address = "";
    private String SUBMERCHANT_REF = "";
    private String img_url = "";
    /**
     * Both arrays start empty and are not parcelled. Getters return the stored reference itself,
     * so a caller that appends to the returned array changes this model directly.
     */
    private JSONArray fieldsArr = new JSONArray();
    private JSONArray sendingFieldVals = new JSONArray();
    private boolean hasSalesPersons = false;

    /**
     * Starts as a fresh SalesPersonsModel rather than null and is not written to the parcel, so a
     * rebuilt copy gets a new empty one.
     */
    private SalesPersonsModel salesPersonsModel = new SalesPersonsModel();
    /**
     * Defaults to "MYR" until set. Unlike the fields around it, it is parcelled and survives the
     * round trip.
     */
    private String str_currency = "MYR";
    private String address = "";
    private boolean favourite = false;
    private boolean extra_field = false;
    private boolean show_remove_button = false;
    /**
     * This is the only boolean that starts true. Its accessors are isAmountEditable and
     * setAmountEditable, not the underscore style used elsewhere.
     */
    private boolean isAmountEditable = true;
    /**
     * These int fields all start at 0. Only charges_apply and is_cpc are parcelled; installment,
     * investment_plan_apply and zappewallet come back as 0 after a round trip.
     */
    private int charges_apply = 0;
    private int installment = 0;
    private String installment_term = "";
    private String installment_bank = "";
    private int investment_plan_apply = 0;
    private int zappewallet = 0;
    private int is_cpc = 0;
    private String payment_method_type = "";
    private String pop_up_text="";
    private String enable_nfc="";
    private String uuid="";
    private String static_url="";
    private String flag="";


    public String getPop_up_text() {
        return pop_up_text;
    }

    public void setPop_up_text(String pop_up_text) {
        this.pop_up_text = pop_up_text;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getEnable_nfc() {
        return enable_nfc;
    }

    public void setEnable_nfc(String enable_nfc) {
        this.enable_nfc = enable_nfc;
    }



    /**
     * Leaves every field at its initializer. Used where values are filled in afterwards through
     * setters.
     */
    public ProjectModel(){

    }

    /**
     * Sets only id, name and drawable_img_id; every other field keeps its declared default.
     */
    public ProjectModel(String id, String name, int drawable_img_id) {
        this.id = id;
        this.name = name;
        this.drawable_img_id = drawable_img_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public int getDrawable_img_id() {
        return drawable_img_id;
    }

    public void setDrawable_img_id(int drawable_img_id) {
        this.drawable_img_id = drawable_img_id;
    }

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public String getBill_number() {
        return bill_number;
    }

    public void setBill_number(String bill_number) {
        this.bill_number = bill_number;
    }

    public String getBase64_invoice_img() {
        return base64_invoice_img;
    }

    public void setBase64_invoice_img(String base64_invoice_img) {
        this.base64_invoice_img = base64_invoice_img;
    }

    public String getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(String invoice_number) {
        this.invoice_number = invoice_number;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getEntered_amount() {
        return entered_amount;
    }

    public void setEntered_amount(String entered_amount) {
        this.entered_amount = entered_amount;
    }

    public String getConvenience_fee() {
        return convenience_fee;
    }

    public void setConvenience_fee(String convenience_fee) {
        this.convenience_fee = convenience_fee;
    }

    public String getFinal_amount() {
        return final_amount;
    }

    public void setFinal_amount(String final_amount) {
        this.final_amount = final_amount;
    }

    public String getSUBMERCHANT_REF() {
        return SUBMERCHANT_REF;
    }

    public void setSUBMERCHANT_REF(String SUBMERCHANT_REF) {
        this.SUBMERCHANT_REF = SUBMERCHANT_REF;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public JSONArray getFieldsArr() {
        return fieldsArr;
    }

    /**
     * Stores the given reference as is, and a null argument is kept as null, so a later
     * getFieldsArr() can return null.
     */
    public void setFieldsArr(JSONArray fieldsArr) {
        this.fieldsArr = fieldsArr;
    }

    public JSONArray getSendingFieldVals() {
        return sendingFieldVals;
    }

    public void setSendingFieldVals(JSONArray sendingFieldVals) {
        this.sendingFieldVals = sendingFieldVals;
    }

    public boolean isHasSalesPersons() {
        return hasSalesPersons;
    }

    public void setHasSalesPersons(boolean hasSalesPersons) {
        this.hasSalesPersons = hasSalesPersons;
    }

    public SalesPersonsModel getSalesPersonsModel() {
        return salesPersonsModel;
    }

    public void setSalesPersonsModel(SalesPersonsModel salesPersonsModel) {
        this.salesPersonsModel = salesPersonsModel;
    }

    public String getStr_currency() {
        return str_currency;
    }

    public void setStr_currency(String str_currency) {
        this.str_currency = str_currency;
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isShow_remove_button() {
        return show_remove_button;
    }

    public void setShow_remove_button(boolean show_remove_button) {
        this.show_remove_button = show_remove_button;
    }

    public int getCharges_apply() {
        return charges_apply;
    }

    public void setCharges_apply(int charges_apply) {
        this.charges_apply = charges_apply;
    }

    public int getIs_cpc() {
        return is_cpc;
    }

    public void setIs_cpc(int is_cpc) {
        this.is_cpc = is_cpc;
    }

    public String getPayment_method_type() {
        return payment_method_type;
    }

    public void setPayment_method_type(String payment_method_type) {
        this.payment_method_type = payment_method_type;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names, so this sequence of 31 writes is the format. The
        // constructor below must read the same types in the same positions, or every later field
        // is shifted into the wrong variable.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.value);
        dest.writeString(this.profit);
        dest.writeString(this.desc);
        dest.writeString(this.close);
        // An int sits between strings here, so the reader must call readInt at exactly this point.
        dest.writeInt(this.drawable_img_id);
        dest.writeString(this.account_number);
        dest.writeString(this.bill_number);
        dest.writeString(this.base64_invoice_img);
        dest.writeString(this.invoice_number);
        dest.writeString(this.remarks);
        dest.writeString(this.entered_amount);
        dest.writeString(this.convenience_fee);
        dest.writeString(this.final_amount);
        dest.writeString(this.SUBMERCHANT_REF);
        dest.writeString(this.img_url);
        // Booleans are written as one byte each: for example, favourite true becomes 1 and false
        // becomes 0.
        dest.writeByte((byte) (this.hasSalesPersons ? 1 : 0));
        dest.writeString(this.str_currency);
        dest.writeString(this.address);
        dest.writeByte((byte) (this.favourite ? 1 : 0));
        dest.writeByte((byte) (this.show_remove_button ? 1 : 0));
        dest.writeInt(this.charges_apply);
        dest.writeInt(this.is_cpc);
        dest.writeString(this.payment_method_type);
        // These later fields are appended at the end. A new field added here needs a matching read
        // at the same place in the Parcel constructor.
        dest.writeString(this.pop_up_text);
        dest.writeString(this.enable_nfc);
        dest.writeString(this.uuid);
        dest.writeString(this.static_url);
        dest.writeString(this.flag);
    }


    /**
     * Called only through CREATOR. Field initializers run before this body, so fields that are
     * never read keep their defaults; for example, isAmountEditable comes back true and
     * installment_bank comes back "". If a string field was set to null before writing, readString
     * returns null here and replaces the "" default.
     */
    protected ProjectModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.code = in.readString();
        this.value = in.readString();
        this.profit = in.readString();
        this.desc = in.readString();
        this.close = in.readString();
        this.drawable_img_id = in.readInt();
        this.account_number = in.readString();
        this.bill_number = in.readString();
        this.base64_invoice_img = in.readString();
        this.invoice_number = in.readString();
        this.remarks = in.readString();
        this.entered_amount = in.readString();
        this.convenience_fee = in.readString();
        this.final_amount = in.readString();
        this.SUBMERCHANT_REF = in.readString();
        this.img_url = in.readString();
        // Any nonzero byte is read as true, which matches the 1 or 0 written above.
        this.hasSalesPersons = in.readByte() != 0;
        this.str_currency = in.readString();
        this.address = in.readString();
        this.favourite = in.readByte() != 0;
        this.show_remove_button = in.readByte() != 0;
        this.charges_apply = in.readInt();
        this.is_cpc = in.readInt();
        this.payment_method_type = in.readString();
        this.pop_up_text = in.readString();
        // These last four strings must stay in the same order as the final four writes.
        this.enable_nfc=in.readString();
        this.uuid=in.readString();
        this.static_url=in.readString();
        this.flag=in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel the class; without it, reading a
     * ProjectModel from a Parcel or Intent fails.
     */
    public static final Creator<ProjectModel> CREATOR = new Creator<ProjectModel>() {
        @Override
        public ProjectModel createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, which consumes the values in write
            // order.
            return new ProjectModel(source);
        }

        @Override
        public ProjectModel[] newArray(int size) {
            // Returns an array of the requested length with every slot null; Android fills it when
            // it reads a parcelled array.
            return new ProjectModel[size];
        }
    };

    /**
     * merchant_cover_image is not parcelled, so a rebuilt copy returns "" here.
     */
    public String getMerchant_cover_image() {
        return merchant_cover_image;
    }

    public void setMerchant_cover_image(String merchant_cover_image) {
        this.merchant_cover_image = merchant_cover_image;
    }

    /**
     * ip_address is also not parcelled; set it again after receiving an instance through a Parcel
     * if it is needed.
     */
    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public boolean isAmountEditable() {
        return isAmountEditable;
    }

    /**
     * Named setAmountEditable, without an underscore, so it differs from the naming of the
     * surrounding accessors.
     */
    public void setAmountEditable(boolean amountEditable) {
        isAmountEditable = amountEditable;
    }

    public int getInvestment_plan_apply() {
        return investment_plan_apply;
    }

    public void setInvestment_plan_apply(int investment_plan_apply) {
        this.investment_plan_apply = investment_plan_apply;
    }

    /**
     * zappewallet is an int flag that defaults to 0 and does not survive parcelling.
     */
    public int getZappewallet() {
        return zappewallet;
    }

    public void setZappewallet(int zappewallet) {
        this.zappewallet = zappewallet;
    }

    /**
     * extra_field defaults to false and is not written to the parcel.
     */
    public boolean isExtra_field() {
        return extra_field;
    }

    public void setExtra_field(boolean extra_field) {
        this.extra_field = extra_field;
    }

    /**
     * installment, installment_term and installment_bank are all left out of writeToParcel, so
     * their values are lost across a parcel round trip.
     */
    public int getInstallment() {
        return installment;
    }

    public void setInstallment(int installment) {
        this.installment = installment;
    }

    public String getInstallment_term() {
        return installment_term;
    }

    public void setInstallment_term(String installment_term) {
        this.installment_term = installment_term;
    }

    public String getInstallment_bank() {
        return installment_bank;
    }

    public void setInstallment_bank(String installment_bank) {
        this.installment_bank = installment_bank;
    }

    /**
     * uuid is parcelled as the third of the four final strings, between enable_nfc and static_url.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * static_url is parcelled second to last, just before flag.
     */
    public String getStatic_url() {
        return static_url;
    }

    public void setStatic_url(String static_url) {
        this.static_url = static_url;
    }
}
