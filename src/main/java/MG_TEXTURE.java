/*
 * Builds an OpenGL ES texture from a blank size, an existing Bitmap, a pixel buffer or an asset
 * image, and keeps its GL name in txID. Each source is first put into a Bitmap whose sides are
 * rounded up by getTextureSize. loadTexture uploads that Bitmap, then recycles it and sets it to
 * null, so drawing into the Bitmap only works before the upload. Width and Height hold the rounded
 * size and realWidth and realHeight the source size. recycle deletes the GL texture and resets the
 * name to -1. All GL calls go through the shared MG_RENDERER.gl.
 */
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Класс, предоставляющий функции работы с текстурами
 *, с учетом возможностей внутреннего, игрового BitMap-а
 */
public class MG_TEXTURE {
	/**
	 * No bitmap and no GL name yet, so loadTexture returns at once until a Bitmap is set.
	 */
	public MG_TEXTURE() {
		Texture = null;
		Width = 0;
		Height = 0;
		realWidth = 0;
		realHeight = 0;
		
	}

	/**
	 * Makes a blank transparent Bitmap and uploads it right away.
	 */
	public MG_TEXTURE(int w, int h) {
		if (createTexture(w, h))
			loadTexture();
	}

	public boolean createTexture(int w, int h) {
		try {
			// For example, w=300 and h=100 give a 512×128 Bitmap, while realWidth and realHeight
			// stay 300 and 100.
			int tw = getTextureSize(w);
			int th = getTextureSize(h);
			MG_LOG.Print("===============================================================================");
			MG_LOG.Print("MG_TEXTURE: CreateTexture: " + tw + ", " + th);
			MG_LOG.Print("===============================================================================");
			Texture = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
			Width = tw;
			Height = th;
			realWidth = w;
			realHeight = h;
			return true;
		} catch (Exception e) {
			MG_LOG.Print("MG_TEXTURE: CreateTexture: Error: " + e.getMessage());
			return false;
		}
	}

	public MG_TEXTURE(Bitmap texture, int realw, int realh) {
		try {
			int w = getTextureSize(realw);
			int h = getTextureSize(realh);

			MG_LOG.Print("===============================================================================");
			MG_LOG.Print("MG_TEXTURE: CreateTexture from Bitmap: " + w + ", "
					+ h);
			MG_LOG.Print("===============================================================================");
			// The source is drawn at the top-left of a larger transparent Bitmap, e.g. 100×100
			// inside 128×128.
			if (w != realw || h != realh) {
				// надо привести размер текстуры к степени 2
				Texture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				new Canvas(Texture).drawBitmap(texture, 0, 0, paint);
				Width = w;
				Height = h;
				realWidth = realw;
				realHeight = realh;
			} else {
				// Here the sizes already match, so the rounded and real values are equal even
				// though they are assigned crosswise.
				Texture = texture.copy(Bitmap.Config.ARGB_8888, false);
				Width = realw;
				Height = realh;
				realWidth = w;
				realHeight = h;
			}

			loadTexture();
		} catch (Exception e) {
			MG_LOG.Print("MG_TEXTURE: CreateTexture: Error: " + e.getMessage());
		}

	}

	public MG_TEXTURE(MG_PIXELBUFFER p, int realw, int realh) {
		try {
			int w = getTextureSize(realw);
			int h = getTextureSize(realh);
			MG_LOG.Print("===============================================================================");
			MG_LOG.Print("MG_TEXTURE: CreateTexture from pixelData: " + w + ", "
					+ h);
			MG_LOG.Print("===============================================================================");
			//надо создать текстуру
			if (txID[0] < 0) {
				Texture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

				Width = w;
				Height = h;
				realWidth = realw;
				realHeight = realh;
				
				loadTexture();
				MG_DRAW_DRIVER.setRGB((IntBuffer) p.getBuffer(), 0, 0, realw, realh, 0, 0, txID[0]);
			}
			else
			{
				//текстура уже есть, проверим размеры
				if (w != Width && h != Height)
				{
					recycle();
					Texture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					MG_DRAW_DRIVER.setRGB(0, 0, realw, realh, 0, 0, txID[0]);
					Width = w;
					Height = h;
					realWidth = realw;
					realHeight = realh;
					
					loadTexture();
				}
				else
				{
					//размеры те же, обновим текстуру
					MG_DRAW_DRIVER.setRGB(0, 0, realw, realh, 0, 0, txID[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void drawImage(MG_IMAGE img, int X, int Y) {
		if (Texture != null) {
			// After loadTexture, Texture is null, so this does nothing.
			new Canvas(Texture).drawBitmap(img.getImage(), X, Y, paint);

		}
	}
	
	public Bitmap getTexture() {
		return Texture;
	}

	public void setTexture(Bitmap texture) {
		this.Texture = texture;
	}

	public int getTextureID()
	{
		// -1 until loadTexture makes a name, and again after recycle.
		return txID[0];
	}
	public void loadTexture() {
		if (Texture == null)
			return;
		GL10 g = MG_RENDERER.gl;
		// An existing name is kept, so a later upload replaces the image in the same texture.
		if (txID[0] < 0)
			g.glGenTextures(1, txID, 0);
		MG_LOG.Print("glGenTexturesID: " + txID[0]);

		// текстура фильтруется линейно, без мипмаппинга

		MG_DRAW_DRIVER.bindTexture(txID[0]);
		

		// The image is uploaded to level 0 of the bound texture; the Bitmap is then freed, so a
		// second loadTexture returns early unless a new Bitmap is set.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, Texture, 0);

		Texture.recycle();
		Texture = null;

		// These settings apply to the texture just bound: linear filtering without mipmaps, and
		// clamping so the edges do not sample from the opposite side.
		g.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);

		g.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		g.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);

		g.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		
		loaded = true;

	}

	/**
	 * A one-element array, because glGenTextures and glDeleteTextures take an array and an offset.
	 */
	private int[] txID = {-1};
	private boolean loaded;
	private Paint paint=new Paint();
	
	public boolean isLoaded()
	{
		return loaded;
	}
	
	public int getWidth() {
		return Width;
	}

	public void setWidth(int width) {
		Width = width;
	}

	public int getHeight() {
		return Height;
	}

	public void setHeight(int height) {
		Height = height;
	}

	/** Получить реальную ширину */
	public int getRealWidth() {
		return realWidth;
	}

	/** Установить реальную ширину */
	public void setRealWidth(int realWidth) {
		this.realWidth = realWidth;
	}

	/** Получить реальную высоту */
	public int getRealHeight() {
		return realHeight;
	}

	/** Установить реальную высоту */
	public void setRealHeight(int realHeight) {
		this.realHeight = realHeight;
	}

	// Размеры
	private int Width;
	private int Height;
	// Реальные размеры
	private int realWidth;
	private int realHeight;

	private Bitmap Texture; // Текстура
	public static final int PixelSize = 4;

	public boolean Reload() {
		return true;

	}

	// Загрузка текстуры
	// String Path - путь к файлу в assets
	// Возвращает: true - если успешно
	// false - ошибка во время загрузки
	public boolean LoadTexture(String Path) {
		InputStream is = null;
		try {

			try {
				// Asset paths are relative to the assets root, so "/img/a.png" becomes
				// "img/a.png".
				if (Path.indexOf('/') == 0)
					Path = Path.substring(1);

				is = MG_SYSTEM.context.getAssets().open(Path,
						AssetManager.ACCESS_BUFFER);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// If open failed, the IOException was only printed and the method returns false.
			if (is == null)
				return false;

			Bitmap tx = BitmapFactory.decodeStream(is);
			// For a 200×90 image, the real size is 200×90 and Width and Height become 256×128
			// below.
			Width=realWidth=tx.getWidth();
			Height=realHeight=tx.getHeight();
			int w = getTextureSize(realWidth);
			int h = getTextureSize(realHeight);

			if (w != tx.getWidth() || h != tx.getHeight()) {
				// надо привести размер текстуры к степени 2
				Texture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				new Canvas(Texture).drawBitmap(tx, 0, 0, paint);
				
			} else {
				Texture = tx;
			}
			Width = w;
			Height = h;
			
			loadTexture();
			return true;
		} catch (Exception e) {
			MG_LOG.Print("MG_TEXTURE: LoadTexture: Error: "+e.getMessage());
			return false;
		}
	}

	public void GetPixelData(MG_PIXELBUFFER buf, int x, int y, int w, int h) {
		try {
			// Only logs; the buffer is not filled.
			MG_LOG.Print("GetPixelData");
			MG_LOG.Print("GetPixelData from screenbuffer not worked yet");
		} catch (Exception e) {
			MG_LOG.Print("MG_TEXTURE: GetPixelData: Error: "+e.getMessage());
		}
	}
	public void GetPixelData(MG_PIXELBUFFER buf) {
		GetPixelData(buf, 0,0,Width,Height);
	}

	public void SetPixelData(MG_PIXELBUFFER buf, int x, int y, int w, int h)
	{
		try
		{
			// Copies a w×h block of the buffer into the GL texture at x,y; the one-argument form
			// uses the rounded Width and Height.
			MG_DRAW_DRIVER.setRGB((IntBuffer) buf.getBuffer(), x, y, w, h, 0, 0, txID[0]);
		}
		catch(Exception e){
			MG_LOG.Print("MG_TEXTURE: CreateTexture: Error: "+e.getMessage());
		}
	}


	public void SetPixelData(MG_PIXELBUFFER buf)
	{
		SetPixelData(buf,0,0,Width,Height);
	}
	
	public void recycle()
	{
		// Deletes only a texture that was generated; loaded is cleared either way.
		if(txID[0]>=0)
		{
			MG_LOG.Print("===============================================================================");
			MG_LOG.Print("MG_TEXTURE: finalize");
			MG_LOG.Print("===============================================================================");
			MG_RENDERER.gl.glDeleteTextures(1, txID, 0);
			txID[0]=-1;
			System.gc();
		}
		loaded=false;
	}

	// Получение размера текстуры: ближайшая степень 2, не меньше 64
	public static int getTextureSize(int a) {
		// Steps upward from 64: 64 gives 64, 65 gives 128, 1000 gives 1024, anything above 1024
		// gives 2048, and zero or a negative value gives 64.
		if (a > 1024)
			return 2048;
		if (a > 512)
			return 1024;
		if (a > 256)
			return 512;
		if (a > 128)
			return 256;
		if (a > 64)
			return 128;
		return 64;
	}
}
