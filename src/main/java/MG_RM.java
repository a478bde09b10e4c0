/*
 * Loads and saves raw byte data for the engine and parses simple text property lists. getData
 * reads an asset into the data field, getText decodes it as UTF-8 into Text, and ParseText splits
 * Text into parallel value and name arrays that the getProperty overloads search. The static Save
 * and Load helpers use a fixed external storage folder first and fall back to app-private storage.
 */
import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MG_RM
{
    byte[] data;
    String Text;
    /**
     * Parallel arrays indexed by line: Parametr holds the values and ParametrName the names, and
     * ParametrCount is their length.
     */
    String[] Parametr;
    String[] ParametrName;
    int ParametrCount;

    public MG_RM()
    {
        data = null;
        Text = null;
        Parametr = null;
        ParametrName = null;
        ParametrCount = 0;
    }

    /**
     * Drops one leading slash; null passes through, and an empty string makes charAt throw.
     */
    public static String delSlash(String Source)
    {
        if(Source != null && Source.charAt(0) == '/')
        {
            Source = Source.substring(1, Source.length());
        }
        return Source;
    }

    /**
     * An index past the end throws inside the try, is logged, and yields null.
     */
    public String getProperty(int i)
    {
        try
        {
            if(i >= 0 && Parametr != null)
            {
                return Parametr[i];
            }
        }
        catch(Exception ex)
        {
            MG_LOG.Print("MG_RM: getProperty: Error: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Returns the value of the first line whose name matches, so a later line with the same name
     * is never reached.
     */
    public String getProperty(String Key)
    {
        try
        {
            for(int i = 0; i < ParametrCount; i++)
            {
                if(ParametrName[i] != null && ParametrName[i].equals(Key))
                {
                    return Parametr[i];
                }
            }
        }
        catch(Exception ex)
        {
            MG_LOG.Print("MG_RM: getProperty: Error: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Falls back to defValue for a missing or empty value, and for text that Integer.parseInt
     * rejects, such as 12a, which is also logged.
     */
    public int getProperty(String Key, int defValue)
    {
        try
        {
            String value = getProperty(Key);
    
            if(value != null && !value.equals(""))
            {
                return Integer.parseInt(value);
            }
        }
        catch(Exception ex)
        {
            MG_LOG.Print("MG_RM: getProperty: Error: " + ex.getMessage());
        }
        return defValue;
    }

    /**
     * Counts separators to size the array, then peels pieces off the end with lastIndexOf, so
     * empty pieces survive. Splitting a, CR, b, CR on CR gives a, b and an empty string.
     */
    public static String[] SplitValue(String Source, char Separator) 
	{        
		int rowCount = 1;
		for (int i = 0; i < Source.length(); i++)
		{
			if (Source.charAt(i) == Separator)
			{
				rowCount ++;
			}
		}

		String[] result = new String[rowCount];
		for (int i = rowCount - 1; i > 0; i--)
		{
			result[i] = Source.substring(Source.lastIndexOf(Separator) + 1);
			Source = Source.substring(0, Source.lastIndexOf(Separator));
		}
		result[0] = Source;
		return result;
	}

    public boolean ParseText()
    {
        try
        {
            if(Text == null)
            {
                return false;
            }

            // Lines are split on CR, so with CRLF text every line after the first starts with its
            // LF, and ParseText uses that LF as the start of the name.
            String[] strings = SplitValue(Text, '\r');
            ParametrCount = strings.length;

            Parametr = new String[ParametrCount];
            ParametrName = new String[ParametrCount];

            for(int i = 0; i < ParametrCount; i++)
            {
                String str = strings[i];
                // The value runs from just after the first space to the first NUL character or the
                // line end. With no space, j is -1 and the value starts at index 0.
                int endIndex = str.indexOf(0);
                int j = str.indexOf(' ');
                String value;

                if(endIndex == -1)
                {
                    endIndex = str.length();
                }
                value = str.substring(j + 1, endIndex);

                Parametr[i] = value;

                // With no LF, j is -1 and the name starts at index 0. For LF followed by speed:
                // 12, the colon sits at 6, the name is speed and the value is 12.
                j = str.indexOf('\n');
                int h = str.indexOf(':');

                // Names are set only when a colon follows the line feed with at least one
                // character between, so ParametrName entries can be null and getProperty(String)
                // then skips them.
                if(h - j > 1)
                {
                    ParametrName[i] = str.substring(j + 1, h);
                }
            }
            return true;
        }
        catch(Exception ex)
        {
            MG_LOG.Print("MG_RM: ParseText: Error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * If the asset can't be read, data is null and the earlier Text is returned unchanged.
     */
    public String getText(String fileName)
    {
        try
        {
            getData(fileName);

            if(this.data != null)
            {
                Text = new String(this.data, "UTF-8");
            }

            return Text;
        }
        catch(Exception ex)
        {
            MG_LOG.Print("MG_RM: getText: Error: " + ex.getMessage());
            return null;
        }
    }
    /**
     * The buffer is sized by available() and filled by one read. The data field is overwritten
     * even with null when opening fails.
     */
    public byte[] getData(String fileName)
    {
        InputStream is = null;
        byte[] read = null;

        try
        {
            is = MG_SYSTEM.context.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);
            read = new byte[is.available()];
            is.read(read);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(IOException ex)
                {
                }
            }
        }

        data = read;
        return read;
    }

    /**
     * Writes to app-private storage and replaces any file of that name; it returns false on any
     * failure, including a failed close.
     */
    public static boolean SaveDataDevice(String fileName, byte[] data)
	{
		FileOutputStream os = null;

		try
		{
			os = MG_SYSTEM.context.openFileOutput(fileName, Context.MODE_PRIVATE);
			os.write(data);

			os.flush();
		}
		catch(Exception ex)
		{
			MG_LOG.Print("MG_RM: saveData: Error: " + ex.getMessage());
			return false;
		}
		finally
		{
			if(os != null)
			{
				try
				{
					os.close();
				}
				catch(IOException ex)
				{
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Returns null when the file can't be opened; the error is logged.
	 */
	public static byte[] LoadDataDevice(String fileName)
	{
		FileInputStream is = null;
		byte[] result = null;
		try
		{
			is = MG_SYSTEM.context.openFileInput(fileName);

			result = new byte[is.available()];
			is.read(result);
		}
		catch(Exception ex)
		{
			MG_LOG.Print("MG_RM: loadData: Error: " + ex.getMessage());
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(IOException ex)
				{
				}
			}

		}
		return result;
	}
	
	/**
	 * Builds a path under a fixed external storage folder, adds a trailing slash to filePatch when
	 * it lacks one, and creates missing folders. Any failure returns false, including an empty
	 * filePatch, which makes charAt throw.
	 */
	public static boolean SaveDataFlash(String filePatch, String fileName, byte[] data, int handle,
			int offset)
	{
        FileOutputStream os = null;

        try
        {
            try
            {
            	String sdcardPath = "/sdcard/MobileGames/";
            	if (filePatch.charAt(filePatch.length() - 1) != '/')
            	{
            		filePatch = filePatch + "/";
            	}
            	
                String fullPath = sdcardPath + filePatch;
                new File(fullPath).mkdirs();
            	File file = new File(fullPath, fileName);
            	
            	file.createNewFile();
                os = new FileOutputStream(file);
                os.write(data);

                os.flush();
            }
            catch (Exception ex)
            {
                return false;
            }
            finally
            {
                if(os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                        return false;
                    }
                }

            }

            return true;
        }
        catch (Exception ex)
        {
        	MG_LOG.Print("MG_RM: SaveDataFlash: SaveDataDisk: " + ex.getMessage());
            return false;
        }
	}
	
	/**
	 * Returns null when the file can't be opened, which LoadData takes as the signal to try
	 * private storage.
	 */
	public static byte[] LoadDataFlash(String filePatch, String fileName)
	{
        FileInputStream is = null;
        byte[] data = null;
        try
        {
            try
            {
            	String sdcardPath = "/sdcard/MobileGames/";
            	if (filePatch.charAt(filePatch.length() - 1) != '/')
            	{
            		filePatch = filePatch + "/";
            	}
                File file = new File(sdcardPath + filePatch, fileName);

                is = new FileInputStream(file);

                data = new byte[is.available()];
                is.read(data);
            }
            catch(Exception ex)
            {
                // a missing or unreadable file leaves whatever was read so far
            }
            finally
            {
                if(is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch(IOException e)
                    {
                    }
                }

            }

            return data;
        }
        catch(Exception ex)
        {
        	MG_LOG.Print("MG_RM: LoadDataFlash: SaveDataDisk: " + ex.getMessage());
            return null;
        }
	}
	
	/**
	 * Tries external storage first. Only on failure does it write the same bytes to private
	 * storage, using filePatch and name joined as one file name.
	 */
	public static boolean SaveData(String filePatch, String name, byte[] data, int handle, int offset)
	{
        boolean result = SaveDataFlash(filePatch, name, data, handle, offset);
        if (!result)
    	{
        	result = SaveDataDevice(filePatch + name, data);
    	}
        
        return result;
	}
	
	/**
	 * Mirror of SaveData: private storage is read only when the external read gives null. An empty
	 * external file yields an empty array, not null, so no fallback happens.
	 */
	public static byte[] LoadData(String filePatch, String fileName)
	{
		byte[] data = LoadDataFlash(filePatch, fileName);
	    if(data == null)
        {
			data = LoadDataDevice(filePatch + fileName);
		}
		
		return data;
	}
	
	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public String getText()
	{
		return Text;
	}

	public void setText(String text)
	{
		Text = text;
	}

	public String[] getParametr()
	{
		return Parametr;
	}

	public void setParametr(String[] parametr)
	{
		Parametr = parametr;
	}

}
