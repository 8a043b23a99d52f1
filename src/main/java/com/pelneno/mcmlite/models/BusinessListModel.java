/*
 * Holds a business's name and id, both empty until set. The name is also public, so it can be
 * written without the setter.
 */
package com.pelneno.mcmlite.models;

public class BusinessListModel {
    public String name = "";
    private String id = "";

    public BusinessListModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
