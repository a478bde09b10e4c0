/*
 * Loads key/value string tables from resource files into one shared Hashtable and answers lookups
 * from it. init reads lines through readLine, which decodes single-byte text, UTF-8 via
 * readUTFChar, or readUTF records. It skips "//" lines, follows #INCLUDE directives recursively
 * against the directory of the session's first file, and splits every other line at DELIMITER into
 * a key and a value; a value may itself be replaced by a whole file read with readFile. A new
 * session clears the table, while includes and non-session loads add to it, with later keys
 * overwriting earlier ones. The getters read that table, optionally uppercasing results, and
 * parseSize with splitValue turns "WxH" values into GUISize.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

class StringManager
{
    /**
     * Input formats accepted by readLine, init and readFile; any other value makes readLine return
     * null at once, so nothing is loaded.
     */
    public static final int FORMAT_ANSI = 0;
    public static final int FORMAT_JAVA_UTF8 = 1;
    public static final int FORMAT_UTF8 = 2;
    /**
     * Key/value separator for plain lines; '=' and other characters are split differently in init,
     * and #INCLUDE_HERO switches it to ':' for the duration of its nested load.
     */
    protected char DELIMITER = '=';
    protected boolean appendTxtExt = false;
    /**
     * Path of the file that started the current session; every include path is resolved against
     * its directory, even from inside nested includes.
     */
    protected String topfileName = null;
    protected boolean toUpperOnGet = false;
    protected boolean logStringManagerInit = false;

    /**
     * Filled by init and setProperty and read by every getter; every put in this class stores a
     * String, which the getters' casts depend on.
     */
    protected final Hashtable items = new Hashtable();

    /**
     * The flags are set before init runs, so appendTxtExt already applies to this first load and
     * logging is always off for it.
     */
    public StringManager(String filename, int inputFormat, boolean appendTxtExt)
    {
        super();
        this.DELIMITER = '=';
        this.appendTxtExt = appendTxtExt;
        this.toUpperOnGet = false;
        logStringManagerInit = false;
        init(filename, inputFormat);
    }

    /**
     * Leaves the table empty; init must be called before any getter returns loaded values.
     */
    public StringManager( boolean appendTxtExt) 
    {
        super();
        this.DELIMITER = '=';
        this.appendTxtExt = appendTxtExt;
        this.toUpperOnGet = false;
        logStringManagerInit = false;
    }
    
    public StringManager()
    {
    	this(false);
    }

    /**
     * Reads one line and returns null when nothing could be read; an empty line that ends in a
     * line break is returned as "". In FORMAT_JAVA_UTF8 each "line" is one length-prefixed
     * readUTF record, not text up to a newline.
     */
    public static String readLine(DataInputStream is, int inputFormat)
    {
        String ret = null;

        if (inputFormat == FORMAT_JAVA_UTF8)
        {
            try
            {
                // Any failure here, including the end of the stream, yields null, which is what
                // ends the reading loops in init and readFile.
                ret = is.readUTF();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                ret = null;
            }
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            boolean eol = false;
            switch (inputFormat)
            {
                case FORMAT_ANSI:
                    // Reaching the end of the stream throws out of the loop; the characters
                    // collected so far are still returned below.
                    try
                    {
                        while (true)
                        {
                            byte c = is.readByte();
                            if (c == '\n')
                            {
                                eol = true;
                                break;
                            }
                            else if (c == '\r')
                            {
                                // A '\r' ends the line and the following byte is dropped as the
                                // '\n' of a CRLF pair, so "ab\r\ncd" yields "ab" and then "cd".
                                eol = true;
                                is.readByte();
                                break;
                            }
                            sb.append((char)c);
                        }
                    }
                    catch (Exception e)
                    {

                    }
                    break;
                case FORMAT_UTF8:
                    try
                    {
                        while (true)
                        {
                            char c = readUTFChar(is);
                            // Byte order marks are skipped wherever they appear, not only at the
                            // start of the file.
                            if (c == '\uFEFF')
                            {
                                continue;
                            }
                            else if (c == '\n')
                            {
                                eol = true;
                                break;
                            }
                            else if (c == '\r')
                            {
                                eol = true;
                                readUTFChar(is);
                                break;
                            }
                            sb.append(c);
                        }
                    }
                    catch (Exception e)
                    {

                    }
                    break;
            }

            // Tells the end of the stream (nothing read and no line break, giving null) apart from
            // an empty line (""), and still returns a final line that has no line break.
            if (sb.length() > 0 || eol)
            {
                ret = sb.toString();
            }
        }

        return ret;
    }

    /**
     * Decodes one, two or three byte UTF-8 into one char: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9,
     * and E2 82 AC gives ((0x2 << 6 | 0x02) << 6) | 0x2C = 0x20AC.
     */
    public static char readUTFChar(DataInputStream is) throws IOException
    {
        int c = is.readByte() & 0x000000FF;

        if (c >= 128)
        {
            // Lead bytes below 0xE0 start a two-byte sequence; every higher lead byte is read as a
            // three-byte sequence.
            if (c < 0xE0)
            {
                int code = c & 0x1F;
                code = (code << 6) | (is.readByte() & 0x3F);
                return (char)code;
            }

            int code = c & 0x0F;
            code = (code << 6) | (is.readByte() & 0x3F);
            code = (code << 6) | (is.readByte() & 0x3F);

            return (char)code;
        }
        return (char)c;
    }

    /**
     * Reads bytes while available() reports more, mapping each byte to the char of the same value;
     * it returns null when nothing was read or on an error.
     */
    public String readString(DataInputStream is)
    {
        String ret = null;
        StringBuffer sb = new StringBuffer();
        try
        {
            while (is.available() > 0)
            {
                sb.append((char)(is.readByte() & 0x000000FF));
            }
        }
        catch (Exception e)
        {
            return null;
        }

        if (sb.length() > 0)
        {
            ret = sb.toString();
        }
        return ret;
    }

    public void init(String filename, int inputFormat)
    {
        // Starts a new session, so the table is cleared first, and keys keep their case.
        init(filename, inputFormat, true);
    }

    public void init(String filename, int inputFormat, boolean newSession )
    {
        init(filename, inputFormat, newSession, false );
    }
    
    public void init(String filename, int inputFormat, boolean newSession, boolean toUpperOnInit) 
    {
        // Adds ".txt" only when the name has no dot anywhere, so "lang/en" becomes "lang/en.txt"
        // but "./lang/en" is left as it is.
        if (appendTxtExt && filename.indexOf('.') < 0)
        {
            filename += ".txt";
        }
        InputStream is = Utils.getResourceAsStream(filename);
        init(filename, is, inputFormat, newSession, toUpperOnInit);
    }

    public void init( String filename, InputStream inputSteream, int inputFormat, boolean newSession, boolean toUpperOnInit ) 
    {
    	if (logStringManagerInit) Utils.debug_print("DStringManager init (" + filename + ")\r\n", false);
        DataInputStream dis = new DataInputStream(inputSteream);
        // Clearing happens before the null check below, so a missing resource in a new session
        // still leaves an empty table.
        if (newSession)
        {
            items.clear();
            topfileName = filename;
        }
        try
        {
            if ( inputSteream != null )
            {
                while (true)
                {
                    String line = readLine(dis, inputFormat);
                    if (line == null)
                    {
                        break;
                    }
                    // Only lines whose very first characters are "//" count as comments; indented
                    // ones are parsed as data.
                    if (line.startsWith("//"))
                    {
                        continue;
                    }

                    // Directives are matched without regard to case through this uppercased copy,
                    // while the file name taken from the line is lowercased.
                    String lineUpper = line.toUpperCase();

                    String include_javautf = new String("#INCLUDE_JAVAUTF");
                    String include_txt = new String("#INCLUDE_TXT");
                    String include = new String("#INCLUDE");
                    String include_hero = new String("#INCLUDE_HERO");

                    
                    	
					// The longer directives must be tested before "#INCLUDE", because "#INCLUDE"
					// is a prefix of each of them.
					if (lineUpper.startsWith(include_javautf))
                    {
                        // Drops the 16 characters of the directive plus one separator; the
                        // trimmed, lowercased rest is the file name.
                        line = line.substring(17);
                        line = line.toLowerCase();
                        line = line.trim();
                        // Relative to the session's first file: with topfileName "/lang/en.txt",
                        // separator is 6 and "menu.txt" resolves to "/lang/menu.txt"; without a
                        // '/', the bare name is used.
                        int separator = topfileName.lastIndexOf('/') + 1;
                        filename = topfileName.substring(0, separator) + line;
                        try
                        {
                            // newSession is false, so the included keys are added to the current
                            // table and topfileName stays the same for deeper includes.
                            init( filename, FORMAT_JAVA_UTF8, false, toUpperOnInit );
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    else if (lineUpper.startsWith(include_txt))
                    {
                        // Drops the 12-character directive and one separator, and reads the
                        // included file as single-byte text.
                        line = line.substring(13);
                        line = line.toLowerCase();
                        line = line.trim();
                        int separator = topfileName.lastIndexOf('/') + 1;
                        filename = topfileName.substring(0, separator) + line;
                        try
                        {
                            init( filename, FORMAT_ANSI, false, toUpperOnInit );
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                    else if (lineUpper.startsWith(include_hero))
                    {
                        // load includes in :-delimited format
                        line = line.substring(14);
                        line = line.toLowerCase();
                        line = line.trim();
                        int separator = topfileName.lastIndexOf('/') + 1;
                        filename = topfileName.substring(0, separator) + line;
                        // now load the data with non-standard delimiter
                        char prevDelim = getDelimiter();
                        setDelimiter(':');
                        try
                        {
                            init( filename, FORMAT_JAVA_UTF8, false, toUpperOnInit );
                        }
                        catch (Exception ex)
                        {
                        }
                        setDelimiter(prevDelim);
                    }
                    else if (lineUpper.startsWith(include))
                    {
                        // A plain #INCLUDE reads the included file in the same format as the
                        // current one.
                        line = line.substring(9);
                        line = line.toLowerCase();
                        line = line.trim();
                        int separator = topfileName.lastIndexOf('/') + 1;
                        filename = topfileName.substring(0, separator) + line;
                        try
                        {
                            init( filename, inputFormat, false, toUpperOnInit );
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                    else
                    {
                        // Only the first delimiter splits the line; later ones stay in the value.
                        int index = line.indexOf(DELIMITER);
                        if (index > -1)
                        {
                            // For '=' only the delimiter is skipped; any other delimiter skips one
                            // extra character, so "name: Bob" gives key "name" and value "Bob".
                            int delta = 2;
                            if (DELIMITER == '=')
                            {
                                if (index == 0)
                                {
                                    // A line starting with '=' keeps that '=' as its key: "==x"
                                    // gives key "=" and value "x".
                                    index = 1;
                                    delta = 1;
                                }
                                else
                                {
                                    delta = 1;
                                }
                            }
                            String key = line.substring(0, index);
                            // Math.min keeps a delimiter at the end of the line from overrunning:
                            // "a:" has index 1 and 1 + 2 = 3, which is clamped to 2, giving value
                            // "".
                            String val = line.substring(Math.min(index + delta, line.length()), line.length());

                            // Only keys are uppercased; lookups stay case-sensitive, so callers
                            // must then ask for uppercase keys.
                            if (toUpperOnInit) key = key.toUpperCase();
                            
                            String valUpper = val.toUpperCase();

                            // A value directive replaces the value with the whole text of the
                            // named file, joined by '\n', and no comments or directives are
                            // processed inside it.
                            if (valUpper.startsWith(include_javautf))
                            {
                                val = val.substring(17);
                                val = val.toLowerCase();
                                val = val.trim();
                                int separator = topfileName.lastIndexOf('/') + 1;
                                val = readFile(topfileName.substring(0, separator) + val, FORMAT_JAVA_UTF8);
                            }
                            else if (valUpper.startsWith(include_txt))
                            {
                                val = val.substring(13);
                                val = val.toLowerCase();
                                val = val.trim();
                                int separator = topfileName.lastIndexOf('/') + 1;
                                val = readFile(topfileName.substring(0, separator) + val, FORMAT_ANSI);
                            }
                            else if (valUpper.startsWith(include))
                            {
                                val = val.substring(9);
                                val = val.toLowerCase();
                                val = val.trim();
                                int separator = topfileName.lastIndexOf('/') + 1;
                                val = readFile(topfileName.substring(0, separator) + val, inputFormat);
                            }

                            // A repeated key overwrites the earlier value, so later lines and
                            // includes take precedence.
                            items.put(key, val);
                            
                            if (logStringManagerInit) Utils.debug_print("DStringManager: " + key + "=" + val + "\r\n", false);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        // The stream is closed only when one was opened.
        if ( inputSteream != null )
        {
            Utils.closeInputStream( dis );
            System.gc();
        }
    }

    /**
     * Returns the file's lines, each followed by '\n'. A missing resource yields "", not null, and
     * reading continues past empty lines to the end of the stream.
     */
    public static String readFile(String filename, int inputFormat)
    {
        InputStream is = Utils.getResourceAsStream(filename);
        DataInputStream dis = new DataInputStream(is);
        StringBuffer out = new StringBuffer();
        try
        {
            if ( is != null )
            {
                while (true)
                {
                    String line = readLine(dis, inputFormat);
                    if (line == null)
                    {
                        break;
                    }

                    out.append(line);
                    out.append('\n');
                }
            }
        }
        catch (Exception e)
        {
        }
        if ( is != null )
        {
            Utils.closeInputStream( dis );
            System.gc();
        }

        return out.toString();
    }

    public void  setProperty(String key, String value)
    {
        items.put(key, value);
    }

    public String getProperty(String key)
    {
        // A missing key returns the key itself, so getProperty("OK") gives "OK" when no such entry
        // exists.
        String val = (String)items.get(key);
        if (val == null)        
            return key;
        else 
        {
            return toUpperOnGet ? val.toUpperCase() : val;
        }
    }
    
    public String getPropertyOrNull( String key )
    {
        String val = (String)items.get( key );
        if ( val == null )
            return null;
        String res = new String( val );
        return toUpperOnGet ? res.toUpperCase() : res;
    }

    /**
     * The value must be a bare decimal number: "12 " or "0x10" makes parseInt fail, and defValue
     * is returned. toUpperOnGet does not apply here.
     */
    public int getProperty(String key, int defValue)
    {
        int ret = defValue;
        String val = (String)items.get(key);
        if (val == null)
        {
            return defValue;
        }
        try
        {
            ret = Integer.parseInt(val);
        }
        catch (Exception e)
        {
        }

        return ret;
    }

    public GUISize getPropertySize(String key)
    {
        return parseSize((String)items.get(key));
    }
    
    public GUIPoint getPropertyPoint(String key)
    {
        GUISize sz = getPropertySize(key);
        return new GUIPoint(sz.width, sz.height);
    }
    
    /**
     * Returns true exactly when the stored value parses as a decimal int.
     */
    public boolean isIntProperty( String key )
    {
        String val = (String)items.get( key );
        if ( val == null )
        {
            return false;
        }
        
        boolean bInt = false;
        
        try
        {
        	Integer.parseInt( val, 10 );
        	bInt = true;
        }
        catch (Exception e) { }
        
        if ( val.equalsIgnoreCase( "false" ) == true || bInt == false )
        	return false;
        
        return true;
    }
    
    public boolean isContainsProperty( String key )
    {
        String val = (String)items.get( key );
        return ( val != null ); 
    }

    /**
     * Counts the delimiters to size the array, then fills it from the end: "a;b;;c" gives ["a",
     * "b", "", "c"], and a string without a delimiter gives a one-element array.
     */
    public final static String[] splitValue(String value, char DELIMITER)
    {
        int length = 1;
        for (int i = 0; i < value.length(); ++i)
        {
            if (value.charAt(i) == DELIMITER)
            {
                ++length;
            }
        }

        String[] buffer = new String[length];
        int pos = 0;

        // Each pass takes the text after the last delimiter and shortens the value, so slots are
        // filled from the highest index down to 1.
        while ((pos = value.lastIndexOf(DELIMITER)) > -1)
        {
            buffer[--length] = value.substring(pos + 1);
            value = value.substring(0, pos);
        }

        buffer[0] = value;

        return buffer;
    }

    public void setDelimiter( char delimiter)
    {
        DELIMITER = delimiter;
    }

    public char getDelimiter()
    {
        return DELIMITER;
    }

    /**
     * Accepts "WxH" with optional parentheses and any case: "(320x240)" becomes " 320;240 ", which
     * is split and trimmed to 320 and 240. Parts that cannot be read stay -1.
     */
    public static GUISize parseSize( String sizeProperty )
    {
        int width = -1;
        int height = -1;
        if (sizeProperty != null)
        {
            String prop = sizeProperty.toLowerCase();
            prop = prop.replace('(', ' ');
            prop = prop.replace(')', ' ');
            prop = prop.replace('x', ';');
            String[] tmp = splitValue(prop, ';');
            try
            {
                tmp[0] = tmp[0].trim();
                // With a single part, this line throws before either value is parsed, so both stay
                // -1; if only the height fails to parse, the parsed width is kept.
                tmp[1] = tmp[1].trim();
                width = Integer.parseInt(tmp[0]);
                height = Integer.parseInt(tmp[1]);
            }
            catch (Exception ex)
            {
            }
        }
        return new GUISize(width, height);
    }

    /**
     * Returns this so that calls can be chained; the setting affects getProperty and
     * getPropertyOrNull but not the int getter.
     */
    public StringManager     setUppercaseOnGet()
    {
    	return setUppercaseOnGet( true );
    }
    
    public StringManager  setUppercaseOnGet( boolean flagSet )
    {
    	toUpperOnGet = flagSet;
    	return this;
    }
    
    /**
     * Returns the live table, so any change made through it changes what the getters return.
     */
    Hashtable               getAllItems()
    {
        return items;    
    }

    public void  setEnableInitLog( boolean flagSet )
    {
    	logStringManagerInit = flagSet;
    }
    
    public boolean getEnableInitLog()
    {
    	return logStringManagerInit;
    }

    /**
     * Same result as splitValue, under a second name.
     */
    public static String[] SplitValue(String value, char DELIMITER)
    {
        return splitValue(value, DELIMITER);
    }
}
