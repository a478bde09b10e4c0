/*
 * Holds mutable text; toString returns an empty string for null text.
 */
package com.jalrorel.sdk.gui;

public class Label
{

    public String text;

    public Label(String text)
    {
        this.text = text;
    }

    public String toString()
    {
        return (this.text != null ? this.text : "");
    }

};
