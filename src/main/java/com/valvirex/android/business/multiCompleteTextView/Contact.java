/*
 * Holds one recipient token: its number or address, an optional display name, and flags for
 * header, validity, search and mail selection; ContactsCompletionView reads name, number, header
 * and validity to choose how the token is drawn.
 */
package com.valvirex.android.business.multiCompleteTextView;

public class Contact {

    /**
     * Not set by the constructor, so it stays 0 until setId is called.
     */
    private long id;
    boolean header = false;
    String number = "";
    /**
     * Null unless setName is called; ContactsCompletionView then shows the number instead.
     */
    String name;
    boolean valid = false;
    boolean isUsedToUpdateUi;
    boolean searched = false;
    boolean mailSelection = false;

    public Contact(String number, boolean valid){
        this.number = number;
        this.valid = valid;
    }

    public boolean isMailSelection() {
        return mailSelection;
    }

    public void setMailSelection(boolean mailSelection) {
        this.mailSelection = mailSelection;
    }

    public void setHeader(boolean isHeader){
        header = isHeader;
    }

    public boolean isHeader(){
        return header;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public boolean isValid() {
        return valid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUsedToUpdateUi() {
        return isUsedToUpdateUi;
    }

    public void setUsedToUpdateUi(boolean usedToUpdateUi) {
        isUsedToUpdateUi = usedToUpdateUi;
    }

    public String getName() {
        return name;
    }

    public boolean isSearched() {
        return searched;
    }

    public void setSearched(boolean searched) {
        this.searched = searched;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
