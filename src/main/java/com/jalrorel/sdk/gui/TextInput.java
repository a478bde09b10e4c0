/*
 * Mutable holder for a text field's settings: label, current text, editability, hidden entry,
 * restriction string, optional validator, and a maximum size that defaults to 255.
 */
package com.jalrorel.sdk.gui;

public class TextInput {
    public String label         = null;
    public String text          = null;
    public boolean editable     = false;
    public boolean hidden       = false;
    public String restrictions  = null;
    public TextValidator validator = null;
    public int maxSize = 255;

    public TextInput() {
    }

    public TextInput(String label, String text, boolean editable, boolean hidden,
                     String restrictions, TextValidator validator, int maxsize) {
        this.label = label;
        this.text = text;
        this.editable = editable;
        this.hidden = hidden;
        this.restrictions = restrictions;
        this.validator = validator;
        this.maxSize = maxsize;
    }

    /**
     * Appends label and text to Object's identity string, giving something like "className@hash
     * (Name: Bob)". Null fields print as "null".
     */
    public String toString() {
        return super.toString() + " (" + label + ": " + text + ")";
    }

}
