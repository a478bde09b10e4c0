/*
 * Wraps one Android Bitmap decoded from an asset path or from part of a byte array; failures are
 * only logged and leave the bitmap null.
 */
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class MG_IMAGE
{
	private Bitmap img;
	
	public MG_IMAGE(String path)
	{
		try
		{
			MG_LOG.Print("MG_IMAGE: LoadImage: " + path);
			InputStream is = null;
			
			try
			{
				// Remove leading '/' if present
				String assetPath = path;
				// Only a slash in the first character is dropped, because asset paths are
				// relative: "/img/a.png" opens "img/a.png".
				if (path.indexOf('/') == 0)
				{
					assetPath = path.substring(1);
				}
				is = MG_SYSTEM.context.getAssets().open(assetPath, AssetManager.ACCESS_BUFFER);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				is = null;
			}
			
			if (is != null)
			{
				// decodeStream yields null for undecodable data, and getWidth and getHeight then
				// throw NullPointerException.
				img = BitmapFactory.decodeStream(is);
			}
		}
		catch (Exception e)
		{
			MG_LOG.Print("MG_IMAGE: LoadImage: Error: " + e.getMessage());
		}
		
	}
	
	public MG_IMAGE(byte[] imageData, int offset, int length)
	{
		try
		{
			img = BitmapFactory.decodeByteArray(imageData, offset, length);
		}
		catch (Exception e)
		{
			MG_LOG.Print("MG_IMAGE: LoadImage: Error: " + e.getMessage());
		}
	}
	
	public Bitmap getImage()
	{
		return img;
	}
	
	public int getWidth()
	{
		return img.getWidth();
	}
	
	public int getHeight()
	{
		return img.getHeight();
	}
}
