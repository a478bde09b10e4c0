/*
 * Serializable label, optional icon, URL and ID for a button. It uses the same
 * flag-before-optional-image layout as Article, which reads and writes its buttons through these
 * methods.
 */
package com.jalrorel.sdk.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.DataInputStreamEx;
import com.jalrorel.sdk.DataOutputStreamEx;

import java.io.IOException;

public class Button
{
    public String       text;
    public AsyncImage   icon;
    public String       URL;
    public String       ID;
    
    
    public Button()
    {
        text = null;
        icon = null;
        URL = null;
        ID = null;
    }

    
    public Button( String text, AsyncImage icon, String URL, String ID )
    {
        this.text = text;
        this.icon = icon;
        this.URL = URL;
        this.ID = ID;
    }
    
    
    public void writeTo( DataOutputStreamEx out ) throws IOException
    {
        // The field order here must match readFrom exactly, or every later field in the enclosing
        // Article stream is misread.
        out.writeXUTF( text );
        out.writeBoolean( icon != null );
        if ( icon != null ) icon.writeTo( out );
        out.writeXUTF( URL );
        out.writeXUTF( ID );
    }


    public void readFrom( DataInputStreamEx in ) throws IOException
    {
        text = in.readXUTF();
        // When the flag is false the icon keeps its previous value, which is null for a new
        // Button.
        if ( in.readBoolean() ) icon = AsyncImage.createAsyncImageFrom( in );
        URL = in.readXUTF();
        ID = in.readXUTF();
    }
    
    
    public static final Button createButtonFrom( DataInputStreamEx in ) throws IOException
    {
        final Button b = new Button();
        b.readFrom( in );
        return b;
    }
    
    
    public String toString()
    {
        // Returns the Object default string, with no field content.
        return super.toString();
    }

}
