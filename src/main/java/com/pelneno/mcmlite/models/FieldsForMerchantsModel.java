/*
 * Describes one field of a merchant's form: its id, name, type, mandatory flag, selectable options
 * and the value entered. The mandatory flag is held as a string.
 */
package com.pelneno.mcmlite.models;

import org.json.JSONArray;

public class FieldsForMerchantsModel {
    private String id = "";
    private String field_name = "";
    private String field_type = "";
    private String isMandatory = "";
    /**
     * Never null, because it starts as an empty array and setOptions replaces null with a new
     * empty array.
     */
    private JSONArray options = new JSONArray();
    private String field_value = "";

    public FieldsForMerchantsModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public String getField_type() {
        return field_type;
    }

    public void setField_type(String field_type) {
        this.field_type = field_type;
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(String isMandatory) {
        this.isMandatory = isMandatory;
    }

    /**
     * Returns the held array itself, so changes made to it change this model.
     */
    public JSONArray getOptions() {
        return options;
    }

    public String getField_value() {
        return field_value;
    }

    public void setField_value(String field_value) {
        this.field_value = field_value;
    }

    public void setOptions(JSONArray options) {
        this.options = options != null ? options : new JSONArray();
    }
}
