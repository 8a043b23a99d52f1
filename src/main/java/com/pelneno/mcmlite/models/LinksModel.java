/*
 * Holds the help_support_faq link, an empty string until set.
 */
package com.pelneno.mcmlite.models;

public class LinksModel {
    private String help_support_faq = "";

    public LinksModel() {
    }

    public String getHelp_support_faq() {
        return help_support_faq;
    }

    public void setHelp_support_faq(String help_support_faq) {
        this.help_support_faq = help_support_faq;
    }
}
