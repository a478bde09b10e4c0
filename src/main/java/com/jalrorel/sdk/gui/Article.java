/*
 * Data holder for one article: id, date, title, text, optional icon and banner images, a row of
 * buttons and a shown flag. writeTo and readFrom define a binary format and must stay in step
 * field for field. createArticleFrom builds a fresh instance from a stream by calling readFrom.
 */
package com.jalrorel.sdk.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.DataInputStreamEx;
import com.jalrorel.sdk.DataOutputStreamEx;

import java.io.IOException;

public class Article
{
    public int          id;
    public String       date;
    public String       title;
    public String       text;
    public AsyncImage   icon;
    public AsyncImage   banner;
    public Button[]     buttons;
    public boolean      shown;
    
    
    public Article()
    {
        id = 0;
        date = null;
        title = null;
        text = null;
        icon = null;
        banner = null;
        buttons = null;
        shown = false;
    }
    

    public Article( int id,
                    String date,
                    String title,
                    String text, 
                    AsyncImage icon,
                    AsyncImage banner, 
                    Button[] buttons,
                    boolean shown )
    {
        this.id         = id;
        this.date       = date;
        this.title      = title;
        this.text       = text;
        this.icon       = icon;
        this.banner     = banner;
        this.buttons    = buttons;
        this.shown      = shown;
    }
    
    
    public void writeTo( DataOutputStreamEx out ) throws IOException
    {
        // Write order: id, three XUTF strings, a presence flag before each optional image, the
        // button count followed by each button, and finally shown.
        out.writeInt( id );
        out.writeXUTF( date );
        out.writeXUTF( title );
        out.writeXUTF( text );
        out.writeBoolean( icon != null );
        if ( icon != null )     icon.writeTo( out );    
        out.writeBoolean( banner != null );
        if ( banner != null )   banner.writeTo( out );
        // A null button array is written as count 0.
        out.writeInt( buttons == null ? 0 : buttons.length );
        if ( buttons != null )
            for ( int i=0; i<buttons.length; ++i ) buttons[i].writeTo( out );
        out.writeBoolean( shown );
    }
    
    
    public void readFrom( DataInputStreamEx in ) throws IOException
    {
        id = in.readInt();
        date = in.readXUTF();
        title = in.readXUTF();
        text = in.readXUTF();
        // A false flag leaves the field unchanged. It is null only when reading into a new
        // Article, as createArticleFrom does.
        if ( in.readBoolean() ) icon = AsyncImage.createAsyncImageFrom( in );
        if ( in.readBoolean() ) banner = AsyncImage.createAsyncImageFrom( in );
        int n = in.readInt();
        // A count of 0 or less leaves buttons untouched. Both a null array and an empty one
        // therefore come back as null in a fresh Article.
        if ( n > 0 )
        {
            this.buttons = new Button[n];
            for ( int i=0; i<n; ++i ) this.buttons[i] = Button.createButtonFrom( in );
        }
        shown = in.readBoolean();
    }
    
    
    public static final Article createArticleFrom( DataInputStreamEx in ) throws IOException
    {
        final Article a = new Article();
        a.readFrom( in );
        return a;
    }


    public String toString()
    {
        // Returns the Object default, class name plus hash, with no field content.
        return super.toString();
    }
}
