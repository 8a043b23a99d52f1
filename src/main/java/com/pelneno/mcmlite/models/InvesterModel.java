/*
 * Holds a user record: identity, contact details, country, correspondence, transaction and card
 * ids, merchant type, search state and an action flag. It also holds a nested ProjectModel and
 * LinksModel. Strings start empty, the int card id starts at 0, the booleans start false, and both
 * nested models start as new instances.
 */
package com.pelneno.mcmlite.models;

public class InvesterModel {
    private String id = "";
    private String user_type = "";
    private String fullname = "";
    private String email = "";
    private String phone = "";
    /**
     * Has a setter but no getter in this class.
     */
    private String companyname = "";
    private String default_email = "";
    private String country = "";
    private String correspondence = "";
    private String transaction_id = "";
    /**
     * A primitive int, so it is 0 until set and can never be null.
     */
    private int card_id;
    private String merchant_type = "";
    /**
     * Starts false; searchVAL holds the text that goes with it.
     */
    private boolean search;
    private String searchVAL = "";
    /**
     * Starts false until setActionPerformed is called.
     */
    private boolean actionPerformed;
    /**
     * Starts as a new ProjectModel, so getProjectModel is not null before a set. setProjectModel
     * accepts null, though.
     */
    private ProjectModel projectModel = new ProjectModel();
    /**
     * There is no setter, so the instance created here is the one always returned. Callers fill it
     * through its own setters.
     */
    private LinksModel linksModel = new LinksModel();

    public InvesterModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getDefault_email() {
        return default_email;
    }

    public void setDefault_email(String default_email) {
        this.default_email = default_email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCorrespondence() {
        return correspondence;
    }

    public void setCorrespondence(String correspondence) {
        this.correspondence = correspondence;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public String getMerchant_type() {
        return merchant_type;
    }

    public void setMerchant_type(String merchant_type) {
        this.merchant_type = merchant_type;
    }

    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public String getSearchVAL() {
        return searchVAL;
    }

    public void setSearchVAL(String searchVAL) {
        this.searchVAL = searchVAL;
    }

    public boolean isActionPerformed() {
        return actionPerformed;
    }

    public void setActionPerformed(boolean actionPerformed) {
        this.actionPerformed = actionPerformed;
    }

    public ProjectModel getProjectModel() {
        return projectModel;
    }

    public void setProjectModel(ProjectModel projectModel) {
        this.projectModel = projectModel;
    }

    public LinksModel getLinksModel() {
        return linksModel;
    }
}
