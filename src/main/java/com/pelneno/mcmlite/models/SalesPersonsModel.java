/*
 * Holds a salesperson's id, name, image URL, address and favourite flag. The strings start empty
 * and the flag starts false.
 */
package com.pelneno.mcmlite.models;

public class SalesPersonsModel {
    private String id = "";
    private String name = "";
    private String img_url = "";
    private String salesperson_address = "";
    /**
     * A primitive boolean, so it is false until setFavourite is called.
     */
    private boolean favourite;

    public SalesPersonsModel() {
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

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getSalesperson_address() {
        return salesperson_address;
    }

    public void setSalesperson_address(String salesperson_address) {
        this.salesperson_address = salesperson_address;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
