package com.valvirex.android.business.po.report;

/**
 * The envelope of every event report: the collection it belongs to and the report itself.
 */
public class CollectionReport {
    private String collection;
    private BaseContent content;

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setContent(BaseContent content) {
        this.content = content;
    }
}
