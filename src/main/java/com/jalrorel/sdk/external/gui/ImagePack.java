/*
 * Rebuilds PNG images from a packed stream in which palettes, transparency tables and image data
 * are stored apart from the PNG wrapper. The constructor reads every shared palette and every
 * image's size and palette index, then builds one Image per entry: it fills the IDAT field and
 * calls getImage, which wraps the stored bytes in PNG header, palette, transparency, data and end
 * chunks. Calling setNewHSLPalette replaces baPLTEmod with recoloured copies, and getImage reads
 * from that copy, so images built later use the shifted colours. All colour maths uses 16.16
 * fixed-point ints.
 */
package com.jalrorel.sdk.external.gui;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

class ImagePack
{
    private static final boolean DEBUG = false;
    /**
     * Copied to the start of every output buffer; getImage then writes width, height, colour type
     * and the header CRC into it.
     */
    private static final byte baSygnatureIHDR[] = {(byte)0x89, 'P', 'N', 'G', '\r', '\n', (byte)0x1a, '\n', 0, 0, 0, (byte)0x0d, 'I', 'H', 'D', 'R', 0, 0, 0, (byte)0x0d, 0, 0, 0, (byte)0x0d, (byte)0x08, (byte)0x03, 0, 0, 0, 0, 0, 0, 0};
	private static final byte[] baIEND  = {0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte)0xae, (byte)0x42, (byte)0x60, (byte)0x82, };

	/**
	 * Each entry holds a palette chunk's data followed by that chunk's 4-byte CRC, which is why
	 * lengths written out subtract 4.
	 */
	private byte baPLTE[][];
	private byte baTRNS[][];

	/**
	 * Palette index for each image; a negative value means no palette, so getImage writes PNG
	 * colour type 6 and no palette or transparency chunks.
	 */
	private byte baPal[];
	private short saWidth[];
	private short saHeihgt[];
	
	/**
	 * Palettes that getImage reads; it starts as the same arrays as baPLTE and is replaced by
	 * setNewHSLPalette.
	 */
	private byte baPLTEmod[][];
	
	/**
	 * Compressed data plus CRC for the image being built; getImage reads this field, so it must be
	 * set before each call.
	 */
	private byte[] IDAT;
	
	public int imagesNum;
	
	public Image[] images;
	
	public ImagePack(InputStream isIn)
	{
		try 
		{
			DataInputStream dis = new DataInputStream(isIn);
			
			// Nothing is read unless the stream starts with the expected tag, which leaves images
			// null.
			if(dis.readInt()==1212631373)
			{
				//Header
				byte ba4[] = {0,0,0,0};
				dis.read(ba4);
				// Stops early unless the last header byte is 9.
				if(ba4[3]!=9) return;
				
				//PLTE
				int n = readPackShort(dis);
				baPLTE = new byte[n][];
				baTRNS = new byte[n][];
				for(int i=0;i<n;i++)
				{
					int size = readPackShort(dis);
					baPLTE[i] = new byte[size];
					dis.readFully(baPLTE[i]);

					int shortSize = readPackShort(dis);
					if(shortSize > 0)
					{
						baTRNS[i] = new byte[shortSize];
						dis.readFully(baTRNS[i]);
					}
				}				
								
				//IHDR
				imagesNum = readPackShort(dis);
				images = new Image[imagesNum];
				baPal  = new byte[imagesNum];
				saWidth  = new short[imagesNum];
				saHeihgt = new short[imagesNum];
				dis.readFully(baPal);
            	for(int i=0;i<imagesNum;i++)
				{					
					saWidth[i] = (short)readPackShort(dis);
					saHeihgt[i] = (short)readPackShort(dis);
                    // Adds to a static total, so the count keeps growing across every pack that is
                    // loaded.
                    gfxPixSize+=saWidth[i]*saHeihgt[i];
				}

            	//apply pallete
            	baPLTEmod = baPLTE;

				for(int i=0;i<imagesNum;i++)
				{
					IDAT = new byte[readPackShort(dis)];
					dis.readFully(IDAT);
					
					// Must run while IDAT holds this image's bytes; the field is cleared right
					// after so the data can be freed.
					images[i] = getImage(i);

					IDAT = null;
				}
			}
		}
		catch (IOException e) 
		{
		}

	}

	public Image getImage(int id)
	{
		Image img;
		if(id<0) return null;
		// Size sums the 33-byte header prefix, each optional chunk body, 8 per chunk for its
		// length and type fields, and 12 for the end chunk.
		byte[] baIHDR = new byte[33
								+ (baPal[id] >= 0 && baPLTEmod[baPal[id]] != null ? baPLTEmod[baPal[id]].length : 0) + 8
								+ (baPal[id] >= 0 && baTRNS[baPal[id]] != null ? baTRNS[baPal[id]].length : 0) + 8
								+ IDAT.length + 8
								+ 12];
    	System.arraycopy(baSygnatureIHDR, 0, baIHDR, 0, baSygnatureIHDR.length);
    	// Width and height are written big-endian into the low two bytes of their 4-byte fields;
    	// the high bytes stay zero from the prefix.
    	baIHDR[18] = (byte)(saWidth[id]>>8&0xff);
		baIHDR[19] = (byte)((saWidth[id]));
		baIHDR[22] = (byte)(saHeihgt[id]>>8&0xff);
		baIHDR[23] = (byte)((saHeihgt[id]));
		baIHDR[25] = (byte)(baPal[id]>=0?3:6);
		// The header CRC covers the four type bytes at index 12 and the 13 data bytes after them,
		// 17 bytes in all.
		int crc32Value = calculateCRC32(baIHDR, 12, 17);
		baIHDR[29] = (byte)(crc32Value>>24&0xff);
		baIHDR[30] = (byte)(crc32Value>>16&0xff);
		baIHDR[31] = (byte)(crc32Value>>8&0xff);
		baIHDR[32] = (byte)(crc32Value);
		int tmpOffset = 33;

		if(baPal[id]>=0)
		{
			if(baPLTEmod[baPal[id]]!= null)
			{
				// The stored array ends with its CRC, so the chunk length written is the array
				// length minus 4.
				baIHDR[tmpOffset++] = (byte)((baPLTEmod[baPal[id]].length-4>>24)&0xff);
				baIHDR[tmpOffset++] = (byte)((baPLTEmod[baPal[id]].length-4>>16)&0xff);
				baIHDR[tmpOffset++] = (byte)((baPLTEmod[baPal[id]].length-4>>8)&0xff);
				baIHDR[tmpOffset++] = (byte)((baPLTEmod[baPal[id]].length-4)&0xff);
				baIHDR[tmpOffset++] = 'P';
				baIHDR[tmpOffset++] = 'L';
				baIHDR[tmpOffset++] = 'T';
				baIHDR[tmpOffset++] = 'E';
				System.arraycopy(baPLTEmod[baPal[id]], 0, baIHDR, tmpOffset, baPLTEmod[baPal[id]].length);
				tmpOffset+= baPLTEmod[baPal[id]].length;
			}

			if(baTRNS[baPal[id]]!= null)
			{
				baIHDR[tmpOffset++] = (byte)((baTRNS[baPal[id]].length-4>>24)&0xff);
				baIHDR[tmpOffset++] = (byte)((baTRNS[baPal[id]].length-4>>16)&0xff);
				baIHDR[tmpOffset++] = (byte)((baTRNS[baPal[id]].length-4>>8)&0xff);
				baIHDR[tmpOffset++] = (byte)((baTRNS[baPal[id]].length-4)&0xff);
				baIHDR[tmpOffset++] = 't';
				baIHDR[tmpOffset++] = 'R';
				baIHDR[tmpOffset++] = 'N';
				baIHDR[tmpOffset++] = 'S';
				System.arraycopy(baTRNS[baPal[id]], 0, baIHDR, tmpOffset, baTRNS[baPal[id]].length);
				tmpOffset += baTRNS[baPal[id]].length;
			}
		}
		
		baIHDR[tmpOffset++] = (byte)((IDAT.length-4>>24)&0xff);
		baIHDR[tmpOffset++] = (byte)((IDAT.length-4>>16)&0xff);
		baIHDR[tmpOffset++] = (byte)((IDAT.length-4>>8)&0xff);
		baIHDR[tmpOffset++] = (byte)((IDAT.length-4)&0xff);
		baIHDR[tmpOffset++] = 'I';
		baIHDR[tmpOffset++] = 'D';
		baIHDR[tmpOffset++] = 'A';
		baIHDR[tmpOffset++] = 'T';
		System.arraycopy(IDAT, 0, baIHDR, tmpOffset, IDAT.length);
		tmpOffset += IDAT.length;
		
		System.arraycopy(baIEND, 0, baIHDR, tmpOffset, baIEND.length);
		tmpOffset += baIEND.length;
		
		img = Image.createImage(baIHDR, 0, baIHDR.length);

		return img;
	}
	

	
	/**
	 * Each call starts again from the unmodified baPLTE, so shifts do not add up across calls;
	 * only images built afterwards are affected.
	 */
	public void setNewHSLPalette(int h, int s, int l, boolean black)
	{
		baPLTEmod = new byte[baPLTE.length][];
		for(int i=0; i < baPLTE.length; i++)
		{
			baPLTEmod[i] = paletteHSL(baPLTE[i], h, s, l, black);
		}
	}
	
	private static int fpRange0to1(int in)
	{
		while (in < 0)
			in += fp1;
		while (in > fp1)
			in -= fp1;
		return in;
	}
	
	/**
	 * With x as the hue position in 0..1, below 1/6 the value ramps from h2 toward h1, from 1/6 up
	 * to 1/2 it is h1, and from 2/3 up it is h2.
	 */
	private static int getColorComponent(int x, int h1, int h2)
	{
		int res;
		if(x < fp1p6)
		{
			res = h2 + mul(mul((h1-h2), fp6), x);
		}
		else if(x >= fp1p6 && x < fp1p2)
		{
			res = h1;
		}
		else if(x < fp1p2)
		{
			res = h2;
		}
		else if(x >= fp2p3)
		{
			res = h2;
		}
		else
		{
			res = h2 + mul(mul((h1-h2), fp6), fp2p3 - x);
		}
		return res;
	}
	
	
    /**
     * Splits 0xRRGGBB into fixed-point fractions of 255, shifts them, and packs the result back;
     * the +256 turns signed bytes back into 0..255.
     */
    static int colorHSL(int rgb, int h, int s, int l, boolean black) 
    {
        int r = div(intToFP((rgb>>16)&0xFF), intToFP(255));
        int g = div(intToFP((rgb>>8)&0xFF), intToFP(255));
        int b = div(intToFP(rgb&0xFF), intToFP(255));
        byte[] hsl = colorHSL(r,g,b, h, s, l, black);
        
        rgb = 0;
        rgb |= ( hsl[0]<0?(hsl[0]+256):hsl[0] ) <<16;
        rgb |= ( hsl[1]<0?(hsl[1]+256):hsl[1] ) <<8;
        rgb |= ( hsl[2]<0?(hsl[2]+256):hsl[2] );
        
        return rgb;
    }

    /**
     * Converts to hue in degrees, saturation and lightness, applies the offsets, and converts back
     * to RGB bytes. When black is set, the hue is replaced by h and saturation becomes s/200, so
     * s=100 gives 0.5.
     */
    static byte[] colorHSL(int r, int g, int b, int h, int s, int l, boolean black) 
    {
 
        byte[] res = new byte[3];
        
        int M = g >= r ? g : r;
        M = b >= r ? (b >= g ? b:g):M;
        
        int m = g <= r ? g : r;
        m = b <= r ? (b <= g ? b:g):m;
        
        int h_ = 0;

        if (M == m)
        {
            h_ = 0;
        }
        else if (M == r && g >= b)
        {
            h_ = mul(fp60, div(g-b, M-m) );
            
        }
        else if (M == r && g < b)
        {
            h_ = mul(fp60, div(  (g-b), M-m) ) + fp360;
        }
        else if (M == g)
        {
            h_ = mul(fp60, div(  (b-r), M-m) ) + fp120;
        }
        else if (M == b)
        {
            h_ = mul(fp60, div(  (r-g), M-m) ) + fp240;
        }

        // Calculate S, L
        int m_M = M+m;

        int L = m_M>>1;
        int S = 0;
        if( L == 0 || M == m )
        {
            S = 0;
        }
        else if( L <= fp1p2 )
        {
            S = div(   (M-m), (  (L<<1)    )  );
        }
        else if( L > fp1p2 )
        {
            S = div(   (M-m), fp2 - (L<<1) );
        }

        // Apply color corrections

        if (!black)
        {
            h_ = h_ + intToFP(h);
        }
        else
        {
            h_ = intToFP(h);
        }

        // Normalize H to be in [0,360]

        while (h_ < 0)
            h_ += fp360;
        while (h_ > fp360)
            h_ -= fp360;

        int L_;
        if (l < 0)
            L_ = L + (l*L/100);
        else
            L_ = L + ((fp1-L)*l/100);

        int S_;
        if (black)
        {
            S_ = (S + (fp1-S))*s/200;
        }
        else 
        {
            if (s < 0)
                S_ = S + (s*S/100);
            else
                S_ = S + ((fp1-S)*s/100);
        }

        // Convert back to RGB
        int qt;
        // Standard HSL-to-RGB: qt and pt bound the channel range, and each channel samples
        // getColorComponent at the hue shifted by +1/3, 0 or -1/3, wrapped into 0..1.
        if (L_ < fp1p2)
            qt = mul(L_,(fp1+S_));
        else
            qt = L_ + S_ - (mul(L_,S_));
        int pt = mul(fp2,L_) - qt;
        h_ = div(h_, fp360);
        int tR = h_+fp1p3;
        while (tR < 0) tR += fp1;
        while (tR > fp1) tR -= fp1;
        int tG = h_;
        while (tG < 0) tG += fp1;
        while (tG > fp1) tG -= fp1;
        int tB = h_-fp1p3;
        while (tB < 0) tB += fp1;
        while (tB > fp1) tB -= fp1;
        int fR = getColorComponent(tR,qt,pt);
        int fG = getColorComponent(tG,qt,pt);
        int fB = getColorComponent(tB,qt,pt);

        fR *= 255;
        fG *= 255;
        fB *= 255;
        // Multiplying by 255 and dropping the 16 fraction bits truncates rather than rounds.
        res[0] = (byte)toInt(fR);
        res[1] = (byte)toInt(fG);
        res[2] = (byte)toInt(fB);
        
        return res;
    }
    
    /**
     * Recolours each RGB triple, then writes a new CRC over the palette type and data into the
     * last four bytes so the chunk stays valid.
     */
    static private byte[] paletteHSL(byte[] pal, int h, int s, int l, boolean black)
    {
    	byte[] modPal = new byte[pal.length];

    	int r,g,b;
    	byte[] hsl;
    	for(int i=0;i<pal.length-4;i+=3)
    	{
	    	r = div(intToFP(pal[i] & 0xFF), intToFP(255));
	    	g = div(intToFP(pal[i+1] & 0xFF), intToFP(255));
		    b = div(intToFP(pal[i+2] & 0xFF), intToFP(255));

    		hsl = colorHSL(r, g, b, h, s, l, black);
    		
    		modPal[i] = hsl[0];
    		modPal[i+1] = hsl[1];
    		modPal[i+2] = hsl[2];
    	}
    	int newCRC =calculateCRC32PLTE(modPal, 0, pal.length-4);

		modPal[pal.length-4] = (byte)(newCRC>>>24);
		modPal[pal.length-3] = (byte)(newCRC>>>16);
		modPal[pal.length-2] = (byte)(newCRC>>>8);
		modPal[pal.length-1] = (byte)(newCRC);
    	
		return modPal;
    }
    
	
    /**
     * 16.16 fixed-point divide: a is widened by 32 bits before dividing so the quotient keeps 16
     * fraction bits; div(intToFP(1), intToFP(2)) gives 32768, one half.
     */
    static int div(int a, int b)
	{				
		return (int) ((((long) a << 32) / b) >> 16);
	}
    
    static int intToFP(int a)
	{
		return a << 16;
	}
    
    static int toInt(int a)
	{
		return a >> 16;
	}
    
    /**
     * 16.16 multiply: the 64-bit product carries 32 fraction bits, and the shift drops 16 of them;
     * mul(32768, intToFP(2)) gives 65536, one.
     */
    static int mul(int a, int b)
	{
		return (int) (((long) a * b) >> 16);
	}

    private static final int fp1p2 = div(intToFP(1), intToFP(2));
    private static final int fp1p3 = div(intToFP(1), intToFP(3));
    private static final int fp1p6 = div(intToFP(1), intToFP(6));
    private static final int fp2p3 = div(intToFP(2), intToFP(3));
    private static final int fp1 = intToFP(1);
    private static final int fp2 = intToFP(2);
    private static final int fp6 = intToFP(6);
    private static final int fp60 = intToFP(60);
    private static final int fp120 = intToFP(120);
    private static final int fp240 = intToFP(240);
    private static final int fp360 = intToFP(360);
	
	
	/**
	 * Variable-length number of 7-bit groups, lowest first; a set top bit means another byte
	 * follows. Bytes 0x81, 0x01 give 1<<7 | 1 = 129.
	 */
	static int readPackShort(DataInputStream in) throws IOException
	{			

        int in_int = in.readByte();
		if ((in_int & 0x80) != 0)
			in_int = readPackShort(in) << 7 | (in_int & 0x7f);
        
       
		return in_int;
	}




	private static int[] crcTable = null;
	/**
	 * Builds the standard CRC-32 lookup table with the reflected polynomial; both CRC methods
	 * create it on first use.
	 */
	private static final void makeCrcTable() 
	{
		int c;
		crcTable = new int[256];
		for (int n = 0; n < 256; n++) 
		{
			c = n;
			for (int k = 0; k < 8; k++) 
			{
				if((c & 1) != 0)
					c = 0xedb88320 ^ (c >>> 1);
				else
					c = c >>> 1;
			}
			crcTable[n] = c;
		}
	}
	private static final byte[] baPLTEChar = {'P', 'L', 'T', 'E'};
	private static final int calculateCRC32PLTE(byte[] inBuff, int offset, int count)
	{
		if(crcTable == null)
			makeCrcTable();
		int crc = 0xffffffff;

		// Moving the start back 4 lets the first four iterations feed the palette type characters
		// before the data, so for offset 0 and count 6, i runs from -4 to 5.
		offset-=4;//for PLTE

		for (int i = offset; i < offset + 4 + count; i++)
		{
			if(i<offset+4)
				crc = crcTable[(crc ^ (baPLTEChar[i-offset])) & 255] ^ (crc >>> 8);
			else
				crc = crcTable[(crc ^ inBuff[i]) & 255] ^ (crc >>> 8);
		}
		crc ^= 0xffffffff;
		return crc;
	}
	/**
	 * PNG CRC-32 over count bytes starting at offset, with the usual all-ones start value and
	 * final inversion.
	 */
	private static final int calculateCRC32(byte[] inBuff, int offset, int count)
	{
		if(crcTable == null)
			makeCrcTable();
		int crc = 0xffffffff;

		for (int i = offset; i < offset+count; i++)
			crc = crcTable[(crc ^ inBuff[i]) & 255] ^ (crc >>> 8);
		crc ^= 0xffffffff;
		return crc;
	}

    public static int gfxPixSize = 0;
}
