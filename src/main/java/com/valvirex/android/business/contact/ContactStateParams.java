package com.valvirex.android.business.contact;

/**
 * A presence query for enterprise contacts: uri names whom to ask about, label is handed back with
 * the answer.
 */
public class ContactStateParams {
    private String uri;
    private String label;

    public ContactStateParams(String uri, String label) {
        this.uri = uri;
        this.label = label;
    }

    public String getUri() {
        return uri;
    }

    public String getLabel() {
        return label;
    }
}
