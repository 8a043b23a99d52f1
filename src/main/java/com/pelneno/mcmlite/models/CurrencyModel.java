/*
 * Holds a currency's id, icon URL, name and code, each an empty string until set. The id has a
 * setter but no getter here.
 */
package com.pelneno.mcmlite.models;

public class CurrencyModel {
    private String id = "";
    private String icon_url = "";
    private String name = "";
    private String code = "";

    public CurrencyModel() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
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
}
