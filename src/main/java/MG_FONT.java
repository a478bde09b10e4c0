/*
 * A bitmap font that keeps per-glyph metrics and an atlas index, measures strings, wraps words
 * into lines and draws text either directly from a vertex buffer or into a sprite. After
 * construction, AddFontData and AddFontChar fill the glyph table, and prepare must then build one
 * vertex rect per glyph before RenderString or RenderText can draw. The measuring and layout
 * methods share the WordCount field: GetWordInLine writes it and its callers read it straight
 * afterwards. CurLeft and CurTop carry the pen position out of each render call. RenderFormatText
 * relies on that to chain words, after first expanding inline tags and running a line-breaking
 * pass.
 */
import java.util.Vector;

public class MG_FONT
{
	/**
	 * Horizontal and vertical alignment bit flags. AlignLeft is 0, so it can only be matched by
	 * equality. The methods test AlignMiddleH, AlignRight, AlignMiddleV and AlignBottom with a bit
	 * mask, but compare AlignWidth with ==.
	 */
	public static final int AlignLeft = 0x00;
	public static final int AlignMiddleH = 0x02;
	public static final int AlignRight = 0x04;
	public static final int AlignWidth = 0x08;
	public static final int AlignTop = 0x10;
	public static final int AlignMiddleV = 0x20;
	public static final int AlignBottom = 0x40;
	
	/**
	 * FontHeight is the line step used together with lineDistance. BaseLine is added to a top
	 * coordinate to place the pen on the baseline. AtlasIndex selects both the texture and the
	 * atlas taken from MG_ENGINE.Render.
	 */
	protected short FontHeight;
	protected short BaseLine;
	protected short LetterDistance;
	protected short WordDistance;
	protected short AtlasIndex;
	
	/**
	 * Filled in call order by AddFontChar. Only the first CharCount slots are valid, and the
	 * capacity is fixed by the constructor.
	 */
	protected MG_CHAR[] Chars;
	protected short CharCount;
	
	/**
	 * Built by prepare with one rect per glyph in Chars order, so rect i belongs to Chars[i];
	 * RenderString depends on this.
	 */
	private MG_VERTEX vertex;
	
	/**
	 * Mutable layout state shared by every method: a second layout call on the same font
	 * overwrites what the first left here.
	 */
	private int CurLeft, CurTop, WordCount;
	/**
	 * A reusable line buffer for FormatText, cleared with setLength(0) before and after each use.
	 */
	private StringBuffer sb;
	
	/**
	 * charCount is the glyph capacity; CharCount counts the glyphs actually added.
	 */
	public MG_FONT( short charCount )
	{
		sb = new StringBuffer(1024);
		this.Chars = new MG_CHAR[charCount];
		this.CharCount = 0;
	}
	
	public void AddFontData( short fontHeight, short baseLine, short letterDistance, short wordDistance, short atlasIndex )
	{
		this.FontHeight = fontHeight;
		this.BaseLine = baseLine;
		this.LetterDistance = letterDistance;
		this.WordDistance = wordDistance;
		this.AtlasIndex = atlasIndex;
	}
	
	/**
	 * Returns false, and logs the message, when the table is already full: the array store throws
	 * and the exception is caught. Casting a negative short to char gives a code unit of 0x8000 or
	 * above.
	 */
	public boolean AddFontChar( short utfChar, short textureIndex, short shiftLeft, short shiftRight, short baseLineShift )
	{
		try
		{
			MG_CHAR fontChar = new MG_CHAR();
			fontChar.UtfCode = (char)utfChar;
			fontChar.TextureIndex = textureIndex;
			fontChar.ShiftLeft = shiftLeft;
			fontChar.ShiftRight = shiftRight;
			fontChar.BaseLineShift = baseLineShift;
			this.Chars[this.CharCount] = fontChar;
			this.CharCount++;
			return true;
		}
		catch( Exception e )
		{
			MG_LOG.Print( "MG_FONT: AddFontChar: Error: " + e.getMessage() );
			return false;
		}
	}
	
	public void prepare()
	{
		// The vertex buffer is sized to the glyphs present now, so every AddFontChar call has to
		// come before this.
		vertex = new MG_VERTEX( this.CharCount );
		vertex.setTexture( MG_ENGINE.Render.getTexture()[this.AtlasIndex] );
		
		MG_ATLAS atlas = MG_ENGINE.Render.getAtlas( this.AtlasIndex );
		
		for( short i = 0; i < this.CharCount; i++ )
		{
			// As used throughout, entries 0 and 1 of a frame are its position in the atlas and
			// entries 2 and 3 are its width and height. Each rect is placed at the origin, and
			// RenderVertex later supplies the screen offset.
			int[] frame = atlas.getTextureInfo( this.Chars[i].TextureIndex );
			vertex.AddRect( 0, 0, frame[2], frame[3], frame[0], frame[1], frame[2], frame[3] );
		}
	}
	
	/**
	 * A linear scan that returns the first match. With a duplicate code, the later entry is never
	 * found; a missing code gives -1.
	 */
	public int GetIndexByChar( char utf )
	{
		for( int i = 0; i < this.CharCount; i++ )
		{
			if( this.Chars[i].UtfCode == utf ) return i;
		}
		
		return -1;
	}
	
	/**
	 * Each known glyph adds its frame width minus ShiftLeft and ShiftRight plus LetterDistance.
	 * For example, width 12, ShiftLeft 1, ShiftRight 2 and LetterDistance 3 add 12, and the
	 * trailing LetterDistance of the last glyph is included.
	 */
	public int GetWidthString( String value )
	{
		if( value == null ) return 0;
		MG_ATLAS atlas = MG_ENGINE.Render.getAtlas( this.AtlasIndex );
		
		int result = 0;
		
		for( int i = 0; i < value.length(); i++ )
		{
			int index = GetIndexByChar( value.charAt(i) );
			
			if( index != -1 )
			{
				result -= this.Chars[index].ShiftLeft;
				result += atlas.getTextureInfo( this.Chars[index].TextureIndex )[2];
				result += this.LetterDistance - this.Chars[index].ShiftRight;
			}
			else
			{
				// A space missing from the table counts as WordDistance. Any other unknown
				// character is measured as the first glyph's width, or as 10 when the table is
				// empty.
				if( value.charAt(i) == ' ' ) result += this.WordDistance;
				else
				{
					if( this.CharCount > 0 )
					{
						result += atlas.getTextureInfo( this.Chars[0].TextureIndex )[2];
					}
					else result += 10;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Greedily packs words starting at index and returns the line width up to the last word that
	 * fits, storing the number of words taken in WordCount. It returns -1, leaving WordCount
	 * unchanged, when index is past the end.
	 */
	public int GetWordInLine( String[] words, int index, boolean justify, int renderWidth )
	{
		if( index >= words.length ) return -1;
		
		int curLeft = 0;
		int curIndex = index;
		int space = 0;
		int currentWidth = 0;
		
		// Before each word after the first, a gap of 10 (justify) or WordDistance is added.
		// currentWidth keeps the width before the word just added, so it is ready if that word
		// overflows. The <= test lets a line fill renderWidth exactly.
		while( curLeft <= renderWidth && curIndex < words.length )
		{
			currentWidth = curLeft;
			
			if( curIndex > index )
			{
				if( justify )
				{
					curLeft += 10;
					space += 10;
				}
				else
				{
					curLeft += this.WordDistance;
					space += this.WordDistance;
				}
			}
			
			curLeft += GetWidthString( words[curIndex] );
			
			curIndex++;
		}
		
		// With renderWidth 100, word widths 40, 30 and 50 and WordDistance 5, curLeft runs 40, 75,
		// 130. The else branch then sets WordCount to 2 and returns 75. If the first word alone
		// overflows, WordCount becomes 0.
		if( curLeft <= renderWidth )
		{
			this.WordCount = curIndex - index;
			currentWidth = curLeft;
		}
		else
		{
			this.WordCount = curIndex - index - 1;
			// Removes the gap added before the overflowing word. In justify mode the result is
			// then the bare word widths: with gaps of 10 in the example above, 80 minus 10 gives
			// 70, which is 40 + 30.
			space -= 10;
		}
		
		if( justify ) currentWidth -= space;
		
		return currentWidth;
	}
	
	/**
	 * Returns {width, height}. Multi-line height is BaseLine + (rows - 1) * (FontHeight +
	 * lineDistance); for example, 3 rows with BaseLine 14, FontHeight 16 and lineDistance 2 give
	 * 14 + 2 * 18 = 50. The width is the widest row, or maxWidth when justified.
	 */
	public int[] GetTextSize( String value, int maxWidth, int maxHeight,
			boolean multiLine, int align, int lineDistance )
	{
		int[] result = new int[2];
		
		if( multiLine )
		{
			String[] words = MG_RM.SplitValue( value, ' ' );
			int index = 0;
			int maxLeft = 0;
			int rowCount = 0;
			
			while( index < words.length )
			{
				int currentWidth = 0;
				
				if( align == AlignWidth )
				{
					currentWidth = this.GetWordInLine( words, index, true, maxWidth );
					maxLeft = maxWidth;
				}
				else
				{
					currentWidth = this.GetWordInLine( words, index, false, maxWidth );
					if( this.WordCount == 0 ) currentWidth = GetWidthString( words[index] );					
					if( currentWidth > maxLeft ) maxLeft = currentWidth;
				}
				
				if( this.WordCount == 0 ) this.WordCount = 1;
				
				index += this.WordCount;
				
				rowCount++;
			}
			
			result[0] = maxLeft;
			result[1] = this.BaseLine + (rowCount - 1) * ( this.FontHeight + lineDistance);
		}
		else
		{
			result[0] = GetWidthString( value );
			result[1] = this.FontHeight;
		}
		
		return result;
	}
	
	/**
	 * Counts rows with the same wrapping rules as GetTextSize; the widths are computed but only
	 * the count is returned.
	 */
	public int GetRowCount( String[] words, int maxWidth, int maxHeight, int align, int lineSpace )
	{
		int index = 0;
		int rowCount = 0;
		int maxLeft = 0;
		
		while( index < words.length )
		{
			int currentWidth = 0;
			
			if( align == AlignWidth )
			{
				currentWidth = this.GetWordInLine( words, index, true, maxWidth );
				currentWidth = maxWidth;				
			}
			else
			{
				currentWidth = this.GetWordInLine( words, index, false, maxWidth );
				if( this.WordCount == 0 ) currentWidth = GetWidthString( words[index] );				
				if( currentWidth > maxLeft ) maxLeft = currentWidth;
			}
			
			if( this.WordCount == 0 ) this.WordCount = 1;
			
			index += this.WordCount;
			
			rowCount++;
		}
		
		return rowCount;
	}
	
	/**
	 * Returns the index in words of the first word of the last row: after each advance, index -
	 * WordCount is the start of the row just placed. An empty array gives 0.
	 */
	public int GetIndexStrInLastRow( String[] words, int maxWidth, int maxHeight, int align, int lineSpace )
	{
		int index = 0;
		int rowIndex = 0;
		int maxLeft = 0;
		
		while( index < words.length )
		{
			int currentWidth = 0;
			
			if( align == AlignWidth )
			{
				currentWidth = this.GetWordInLine( words, index, true, maxWidth );
				currentWidth = maxWidth;				
			}
			else
			{
				currentWidth = this.GetWordInLine( words, index, false, maxWidth );
				if( this.WordCount == 0 ) currentWidth = GetWidthString( words[index] );
				if( currentWidth > maxLeft ) maxLeft = currentWidth;
			}
			
			if( this.WordCount == 0 ) this.WordCount = 1;
			
			index += this.WordCount;
			
			rowIndex = index - this.WordCount;
		}
		
		return rowIndex;
	}
	
	/**
	 * Drops characters from the end until value plus "." fits width. If not even "." fits, only
	 * "." is returned.
	 */
	public String getStringWithPoint( String value, int width )
	{
		while( value.length() > 0 && GetWidthString( value + "." ) > width )
		{
			value = value.substring( 0, value.length() - 1);
		}
		
		return value + ".";
	}
	
	/**
	 * Finds the shortest prefix wider than renderWidth and splits one character before its end, so
	 * the first part is the longest prefix that fits. The whole word is never tested as a prefix,
	 * so a word that overflows only with its last character gives null. If the first character
	 * alone overflows, the first part is empty.
	 */
	public String[] SplitLongWord( String value, int renderWidth )
	{
		if( value == null || value.length() < 2 ) return null;
		
		String[] result = new String[2];
		boolean found = false;
		
		for( int i = 0; i < value.length(); i++ )
		{
			if( !found )
			{
				if( GetWidthString( value.substring(0, i ) ) > renderWidth )
				{
					result[0] = value.substring( 0, i - 1 );
					result[1] = value.substring( i - 1, value.length() );
					found = true;
				}
			}
		}
		
		if( !found ) return null;
		else return result;
	}
	
	/**
	 * Splits value on spaces and replaces each word wider than width with the two halves from
	 * SplitLongWord. The loop then reaches the second half at i + 1 and splits it again if it is
	 * still too wide.
	 */
	public String[] PrepareText( String value, int width )
	{
		String[] words = MG_RM.SplitValue( value, ' ' );
		
		for( int i = 0; i < words.length; i++ )
		{
			if( GetWidthString( words[i] ) > width )
			{
				String[] addData = SplitLongWord( words[i], width );
				
				if( addData != null )
				{
					String[] newWords = new String[words.length + 1];
					
					for( int j = 0; j < i; j++ ) newWords[j] = words[j];
					
					int localIndex = i;
					
					newWords[localIndex] = addData[0];
					localIndex++;
					newWords[localIndex] = addData[1];
					localIndex++;
					
					// Copies the old words after i into the new array one slot further on;
					// localIndex runs up to the old length inclusive because the new array is one
					// longer.
					for( ; localIndex <= words.length; localIndex++ )
					{
						newWords[localIndex] = words[localIndex - 1];
					}
					words = newWords;
				}
			}
		}
		
		return words;
	}
	
	/**
	 * Lays text out exactly as the drawing code does, but collects the text of each line into a
	 * Vector instead of drawing. Unknown non-space characters are left out of the lines.
	 */
	public Vector FormatText( String inVal, int left, int top, int width, int height,
			boolean multiLine, int align, int lineDistance, boolean addPoint )
	{
		String value = inVal;
		
		Vector result = new Vector();
		
		if( value == null || value.length() == 0 ) return result;
		
		this.CurLeft = left;
		this.CurTop = top;
		int linePadding = this.WordDistance;
		int currentWidth = 0;
		String[] words = null;
		int indWord = 0;
		this.WordCount = 0;
		
		if( multiLine )
		{
			words = MG_RM.SplitValue( value, ' ' );
			
			// Justified lines spread the free width over the gaps. With width 100, words of 40 and
			// 30 and WordCount 2, the gap becomes 30. A line with one word gets no padding.
			if( align == AlignWidth )
			{
				currentWidth = this.GetWordInLine( words, indWord, true, width );
				
				if( this.WordCount > 1 ) linePadding = ( width - currentWidth ) / (this.WordCount - 1);
				else linePadding = 0;
			}
			else
			{
				currentWidth = this.GetWordInLine( words, indWord, false, width );
			}
		}
		else
		{
			currentWidth = GetWidthString( value );
			
			if( currentWidth > width && addPoint )
			{
				value = getStringWithPoint( value, width );
				currentWidth = width;
			}
		}
		
		int alignCenter = align & AlignMiddleH;
		// Subtraction binds tighter than >>, so this is (width - currentWidth) halved, rounded
		// down: for example, width 100 and currentWidth 75 give left + 12.
		if( alignCenter != 0 ) this.CurLeft = (width - currentWidth >> 1) + left;
		int alignRight = align & AlignRight;
		if( alignRight != 0 ) this.CurLeft = left + width - currentWidth;
		
		int lineLeft = this.CurLeft;
		
		// From here on CurTop is the baseline, not the top edge.
		this.CurTop += this.BaseLine;	
		
		MG_ATLAS atlas = MG_ENGINE.Render.getAtlas(this.AtlasIndex);
		int[][] collection = atlas.getCollection();
		StringBuffer line = sb;
		line.setLength(0);
		
		int curChar = 0;
		
		for( int i = 0; i < value.length(); i++ )
		{
			char curChr = value.charAt(i);
			
			int index = GetIndexByChar( curChr );
			
			if( index != -1 )
			{
				this.CurLeft -= this.Chars[index].ShiftLeft;
				
				// A multi-line glyph that would cross the right edge of the current line starts a
				// new line, even in the middle of a word. ShiftLeft has already been applied at
				// this point.
				if( multiLine && this.CurLeft + atlas.getTextureInfo( this.Chars[index].TextureIndex )[2] > lineLeft + width )
				{
					this.CurLeft = left;
					if( alignCenter != 0 ) this.CurLeft = (width - currentWidth >> 1) + left;
					// CurLeft was just reset to left, so += gives left + width - currentWidth.
					// currentWidth still holds the last measured line.
					if( alignRight != 0 ) this.CurLeft += width - currentWidth;
					lineLeft = this.CurLeft;
					this.CurTop += this.FontHeight + lineDistance;
					
					result.addElement( line.toString() );
					line.setLength(0);
				}
				
				line.append( curChr );
				
				int[] pFrame = collection[this.Chars[index].TextureIndex];
				
				int shiftBaseline = this.Chars[index].BaseLineShift;
				int yShift = pFrame[3];
				
				this.CurLeft += pFrame[2];
				
				this.CurLeft += this.LetterDistance - this.Chars[index].ShiftRight;
			}
			else
			{
				// curChar counts the spaces seen so far and is used as the index into words of the
				// word following this space. When multiLine is false, the && stops before words,
				// which is then null, is read.
				if( curChr == ' ' )
				{
					curChar++;
					// Looks ahead: if the next word plus the gap would reach the right edge (>=),
					// the line breaks at this space. That space is not appended to either line.
					if( multiLine && this.CurLeft + GetWidthString( words[curChar] ) + linePadding >= left + width )
					{						
						if( align == AlignWidth )
						{
							// Re-measures the line starting at the next word, so that both its
							// alignment offset and its justify padding belong to that line.
							currentWidth = this.GetWordInLine( words, curChar, true, width );
							if( this.WordCount > 1 ) linePadding = (width - currentWidth) / ( this.WordCount - 1 );
							else linePadding = 0;
						}
						else
						{
							currentWidth = this.GetWordInLine( words, curChar, false, width );
						}
						
						this.CurLeft = left;
						if( alignCenter != 0 ) this.CurLeft = (width - currentWidth >> 1) + left;
						if( alignRight != 0 ) this.CurLeft += width - currentWidth;
						lineLeft = this.CurLeft;
						this.CurTop += this.FontHeight + lineDistance;
						
						result.addElement( line.toString() );
						line.setLength(0);
					}
					else
					{
						this.CurLeft += linePadding;
						line.append( curChr );
					}
				}
			}
				
		}
		
		String part = line.toString();
		
		// Adds the trailing line only if it has text, then clears the shared buffer.
		if( part.length() > 0 ) result.addElement( part );
		line.setLength(0);
		
		return result;
	}
	
	/**
	 * Draws one line from the prepared vertex buffer, so prepare must have been called. Unknown
	 * characters other than a space neither draw nor advance the pen.
	 */
	public void RenderString( String value, int left, int top, int width, int align )
	{
		if( value == null || value.length() == 0 ) return;
		
		this.CurLeft = left;
		this.CurTop = top;
		int linePadding = this.WordDistance;
		int currentWidth = 0;
		int index = 0;
		this.WordCount = 0;
		
		String[] words = MG_RM.SplitValue( value, ' ' );
		
		if( align == AlignWidth )
		{
			currentWidth = this.GetWordInLine( words, index, true, width );
			if( this.WordCount > 1 ) linePadding = (width - currentWidth) / (this.WordCount - 1);
			else linePadding = 0;
		}
		else
		{
			// Alignment offsets for non-justified text use the measured width of the whole string.
			currentWidth = GetWidthString( value );
		}
		
		if( (align & AlignMiddleH) != 0 ) this.CurLeft = (width - currentWidth >> 1) + left;
		if( (align & AlignRight) != 0 ) this.CurLeft = left + width - currentWidth;
		
		this.CurTop += this.BaseLine;
		
		int[][] collection = MG_ENGINE.Render.getAtlas(this.AtlasIndex).getCollection();
		
		for( int i = 0; i < value.length(); i++ )
		{
			int ind = GetIndexByChar( value.charAt(i) );
			
			if( ind != -1 )
			{
				this.CurLeft -= this.Chars[ind].ShiftLeft;
				
				int[] pFrame = collection[this.Chars[ind].TextureIndex];
				
				int modX = this.CurLeft;
				// Subtracting the frame height places the glyph's bottom on the baseline shifted
				// by BaseLineShift. For example, baseline 100, shift 2 and height 16 put the
				// glyph's top at 86.
				int modY = this.CurTop + this.Chars[ind].BaseLineShift - pFrame[3];
				
				// Draws the single rect ind; this works because prepare added one rect per glyph
				// in table order.
				MG_DRAW_DRIVER.RenderVertex( vertex, ind, 1, modX, modY );
				
				this.CurLeft += pFrame[2];
				
				this.CurLeft += this.LetterDistance - this.Chars[ind].ShiftRight;
			}
			else
			{
				if( value.charAt(i) == ' ' )
				{
					this.CurLeft += linePadding;
				}
			}
		}
	}
	
	/**
	 * Wraps the text with FormatText, offsets top for vertical alignment, then draws each line
	 * with RenderString. RenderString recomputes horizontal alignment per line.
	 */
	public void RenderText( String value, int left, int top, int width, int height,
			boolean multiLine, int align, int lineDistance, boolean addPoint )
	{
		if( value == null || value.length() == 0 ) return;
		
		Vector lines = FormatText( value, left, top, width, height, multiLine, align, lineDistance, addPoint );
		// Total block height: for example, 3 lines of height 16 with lineDistance 2 give 52.
		// Centred in a height of 100, that moves top down by 24.
		int allHeight =  lines.size() * this.FontHeight + (lines.size() - 1) * lineDistance;
		
		if( ( align & AlignMiddleV ) != 0 ) top += ( height - allHeight ) / 2;
		if( ( align & AlignBottom ) != 0 ) top += ( height - allHeight );
		
		this.CurLeft = left;
		
		for( int i = 0; i < lines.size(); i++ )
		{
			RenderString( (String)lines.elementAt(i), left, top, width, align );
			top += this.FontHeight + lineDistance;
		}
	}
	
	/**
	 * A single-line sprite sized to the string's measured width and FontHeight, left-aligned at
	 * the origin.
	 */
	public MG_SPRITE RenderToSprite( String value )
	{
		if( value == null || value.length() == 0 ) return null;
		
		return RenderToSprite( value, 0, 0, GetWidthString( value), this.FontHeight, false, AlignLeft, 0, false );
	}
	
	/**
	 * Uses the same layout as FormatText but emits one rect per drawn glyph into a new sprite. The
	 * sprite is sized by the width and height arguments, not by the measured text.
	 */
	public MG_SPRITE RenderToSprite( String inVal, int left, int top, int width, int height,
			boolean multiLine, int align, int lineDistance, boolean addPoint )
	{
		String value = inVal;
		
		if( value == null || value.length() == 0 ) return null;
		
		int valueLen = value.length();
		// Capacity is the character count, which covers every glyph, since each character adds at
		// most one rect.
		MG_SPRITE result = new MG_SPRITE( valueLen, 1 );
		result.setWidth(width);
		result.setHeight(height);
		result.setAtlasIndex( this.AtlasIndex );
		
		this.CurLeft = left;
		this.CurTop = top;
		int linePadding = this.WordDistance;
		int currentWidth = 0;
		String[] words = null;
		int indWord = 0;
		this.WordCount = 0;
		
		if( multiLine )
		{
			words = MG_RM.SplitValue( value, ' ' );
			
			if( align == AlignWidth )
			{
				currentWidth = this.GetWordInLine( words, indWord, true, width );
				
				if( this.WordCount > 1 ) linePadding = ( width - currentWidth ) / (this.WordCount - 1);
				else linePadding = 0;
			}
			else
			{
				currentWidth = this.GetWordInLine( words, indWord, false, width );
			}
		}
		else
		{
			currentWidth = GetWidthString( value );
			
			if( currentWidth > width && addPoint )
			{
				value = getStringWithPoint( value, width );
				currentWidth = width;
			}
		}
		
		int alignCenter = align & AlignMiddleH;
		if( alignCenter != 0 ) this.CurLeft = (width - currentWidth >> 1) + left;
		int alignRight = align & AlignRight;
		if( alignRight != 0 ) this.CurLeft = left + width - currentWidth;
		
		int lineLeft = this.CurLeft;
		
		this.CurTop += this.BaseLine;	
		
		MG_ATLAS atlas = MG_ENGINE.Render.getAtlas(this.AtlasIndex);
		int[][] collection = atlas.getCollection();
		
		int curChar = 0;
		
		for( int i = 0; i < value.length(); i++ )
		{
			char t = value.charAt(i);
			
			int index = GetIndexByChar( t ); //ДЛя СИМВОЛОВ
			
			if( index != -1 )
			{
				this.CurLeft -= this.Chars[index].ShiftLeft;
				
				if( multiLine && this.CurLeft + atlas.getTextureInfo( this.Chars[index].TextureIndex )[2] > lineLeft + width )
				{
					this.CurLeft = left;
					if( alignCenter != 0 ) this.CurLeft = (width - currentWidth >> 1) + left;
					if( alignRight != 0 ) this.CurLeft += width - currentWidth;
					lineLeft = this.CurLeft;
					this.CurTop += this.FontHeight + lineDistance;
				}
				
				int[] pFrame = collection[this.Chars[index].TextureIndex];
				
				int modX = this.CurLeft;
				int modY = this.CurTop + this.Chars[index].BaseLineShift;
				
				result.AddRect( modX, modY - pFrame[3], pFrame[2], pFrame[3], this.Chars[index].TextureIndex );
				
				this.CurLeft += pFrame[2];
				
				this.CurLeft += this.LetterDistance - this.Chars[index].ShiftRight;
			}
			else
			{
				if( value.charAt(i) == ' ' )
				{
					curChar++;
					// This look-ahead uses a strict > test, so a word ending exactly on the edge
					// stays on the line.
					if( multiLine && this.CurLeft + GetWidthString( words[curChar] ) + linePadding > left + width )
					{						
						if( align == AlignWidth )
						{
							currentWidth = this.GetWordInLine( words, curChar, true, width );
							if( this.WordCount > 1 ) linePadding = (width - currentWidth) / ( this.WordCount - 1 );
							else linePadding = 0;
						}
						else
						{
							currentWidth = this.GetWordInLine( words, curChar, false, width );
						}
						
						this.CurLeft = left;
						if( alignCenter != 0 ) this.CurLeft = (width - currentWidth >> 1) + left;
						if( alignRight != 0 ) this.CurLeft += width - currentWidth;
						lineLeft = this.CurLeft;
						this.CurTop += this.FontHeight + lineDistance;
					}
					else
					{
						this.CurLeft += linePadding;
					}
				}
			}			
		}
		
		result.AddFrameData( valueLen );
		
		return result;
	}
	
	public short getCharCount()
	{
		return CharCount;
	}

	public short getFontHeight()
	{
		return FontHeight;
	}

	public short getBaseLine()
	{
		return BaseLine;
	}

	public short getLetterDistance()
	{
		return LetterDistance;
	}

	public short getWordDistance()
	{
		return WordDistance;
	}

	public int getCurLeft()
	{
		return CurLeft;
	}

	public void setCurLeft( int curLeft )
	{
		CurLeft = curLeft;
	}

	public int getCurTop()
	{
		return CurTop;
	}

	public void setCurTop( int curTop )
	{
		CurTop = curTop;
	}
	
	/**
	 * Returns src itself when it is null or already long enough; otherwise it returns a copy
	 * zero-filled up to len. The null case keeps justifySpacing null when the text is not
	 * justified.
	 */
	private static int[] growArray( int[] src, int len )
	{
		if( src == null || src.length >= len ) return src;
		int[] res = new int[len];
		System.arraycopy( src, 0, res, 0, src.length );
		return res;
	}
	
	/**
	 * Draws marked-up text. <Tn> and <Vn> are replaced with engine texts and values, and <CR>,
	 * <Fn> and <BLn> become separate words. A measuring pass records per-line breaks, widths and
	 * justify gaps, and a drawing pass then renders word by word.
	 */
	public static void RenderFormatText( int indFont, String inVal, int left, int top, int width, int height,
			boolean multiLine, int align, int lineDistance, boolean addPoint )
	{
		try
		{
			String value = inVal;
			
			int count = 0;
			int index = -1;
			
			while( true )
			{
				// After a <T> or <V> substitution, index still points at the replaced tag. The
				// next search begins one character later, so tags inside the inserted text are
				// found too, apart from one at its very first character.
				index = value.indexOf( "<", index + 1 );
				
				if( index == -1 ) break;
				
				if( index != -1 )
				{
					count = value.indexOf( ">", index );
					
					if( count != -1 )
					{
						if( value.charAt( index + 1 ) == 'T' )
						{
							int ind = Integer.parseInt( value.substring( index + 2, count) );
							value = value.substring( 0, index ) + MG_ENGINE.getTexts( ind ) + value.substring( count + 1 );
						}
						else
						if( value.charAt( index + 1 ) == 'V' )
						{
							int ind = Integer.parseInt( value.substring( index + 2, count) );
							value = value.substring( 0, index ) + MG_ENGINE.getValue( ind ) + value.substring( count + 1 );
						}
						else
						{
							// separate the tag from the surrounding words with spaces
							if( index == 0 )
							{
								// A tag at the start only needs a trailing space.
								value = value.substring( index, count + 1 ) + " " + value.substring( count + 1 );
							}
							else
							if( index > 1 && value.charAt( index - 1 ) == ' ' && value.charAt( index - 2 ) == '>' )
							{
								// When the previous text is "> ", an earlier tag already added the
								// space before this one, so only a trailing space is added.
								value = value.substring( 0, index ) + value.substring( index, count + 1 ) + " " + value.substring( count + 1 );
							}
							else
							{
								value = value.substring( 0, index ) + " " + value.substring( index, count + 1 ) + " " + value.substring( count + 1 );
							}
							// Skips the '<', which a leading space has pushed one position right,
							// so the next search starts after this tag. A tag with no closing '>'
							// is simply passed over.
							index++;
						}
					}
				}
				
				if( index == -1 ) break;
				// Stops when the last match is at or beyond the final character.
				if( index >= value.length() - 1 ) break;
			}
			
			MG_FONT font = MG_ENGINE.Render.GetFont( indFont );
			
			String[] words = MG_RM.SplitValue( value, ' ' );
			// Per-line arrays: lineEnd is the running word count at each break, lineWidth is the
			// line's width, and justifySpacing is the gap for justified lines. Each is sized to
			// the word count, which is an upper bound on the number of lines.
			int[] lineEnd = new int[words.length];
			int[] lineWidth = new int[words.length];
			int[] justifySpacing = align == MG_FONT.AlignWidth ? new int[words.length] : null;
			
			boolean isTextDraw = false;
			int currentLine = 0;
			int currentWidth = 0;
			int wordCount = 0;
			int wordTotal = 0;
			
			for( int i = 0; i < words.length; i++ )
			{
				// Empty words come from consecutive spaces, and each one adds a word gap.
				if( words[i].equals("") )
				{
					if( font != null )
					{
						currentWidth += font.getWordDistance();
						if( align != MG_FONT.AlignWidth ) lineWidth[currentLine] += font.getWordDistance();
						wordTotal++;
					}
				}
				else if( words[i].equals("<CR>") )
				{
					if( font != null )
					{
						if( isTextDraw )
						{
							// Each drawn word carried a trailing gap; a line ending after text
							// takes the last one back.
							if( align != MG_FONT.AlignWidth ) lineWidth[currentLine] -= font.getWordDistance();
							wordTotal--;
						}
						if( align == MG_FONT.AlignWidth )
						{
							if( wordTotal <= 0 ) wordTotal = 1;
							// The free width is shared among the gaps, with at least one divisor
							// to avoid a division by zero. For example, three words of 50 in width
							// 200 leave 2 gaps of 25.
							justifySpacing[currentLine] = (width - lineWidth[currentLine]) / wordTotal;
						}
						lineEnd[currentLine] = wordCount;
						currentLine++;
						isTextDraw = false;
						currentWidth = 0;
						wordTotal = 0;
					}
				}
				else if( words[i].length() >= 2 && words[i].substring(0, 2).equals("<F") )
				{
					if( font != null && isTextDraw )
					{
						currentWidth -= font.getWordDistance();
						if( align != MG_FONT.AlignWidth ) lineWidth[currentLine] -= font.getWordDistance();
						wordTotal--;
					}
					
					index = words[i].indexOf(">");
					int ind = Integer.parseInt( words[i].substring( 2, index) );
					font = MG_ENGINE.Render.GetFont( ind );
					
					isTextDraw = false;
				}
				else if( words[i].length() >= 3 && words[i].substring(0, 3).equals("<BL") )
				{
					if( font != null )
					{
						if( isTextDraw )
						{
							if( align != MG_FONT.AlignWidth ) lineWidth[currentLine] -= font.getWordDistance();
							currentWidth -= font.getWordDistance();
							wordTotal--;
						}	
						
						isTextDraw = false;
					}
				}
				else
				{
					if( font != null )
					{
						if( multiLine )
						{
							// Over-wide words are split the same way PrepareText does, and the
							// per-line arrays are grown to the new word count.
							if( font.GetWidthString( words[i] ) > width )
							{
								String[] addData = font.SplitLongWord( words[i], width );
								
								if( addData != null )
								{
									String[] newWords = new String[words.length + 1];
									
									for( int j = 0; j < i; j++ ) newWords[j] = words[j];
									
									int localIndex = i;
									
									newWords[localIndex] = addData[0];
									localIndex++;
									newWords[localIndex] = addData[1];
									localIndex++;
									
									for( ; localIndex <= words.length; localIndex++ )
									{
										newWords[localIndex] = words[localIndex - 1];
									}
									words = newWords;
									lineEnd = growArray( lineEnd, words.length );
									lineWidth = growArray( lineWidth, words.length );
									justifySpacing = growArray( justifySpacing, words.length );
								}
							}
							
							int len = font.GetWidthString( words[i] );
							
							// currentWidth includes the trailing gaps. When this word would
							// overflow, the line closes and lineEnd records how many words came
							// before it, so this word opens the next line.
							if( currentWidth + len > width )
							{
								if( isTextDraw )
								{
									if( align != MG_FONT.AlignWidth ) lineWidth[currentLine] -= font.getWordDistance();
									wordTotal--;
								}
								if( align == MG_FONT.AlignWidth )
								{
									if( wordTotal <= 0 ) wordTotal = 1;
									justifySpacing[currentLine] = (width - lineWidth[currentLine]) / wordTotal;
								}
								lineEnd[currentLine] = wordCount;
								currentLine++;
								currentWidth = 0;
								wordTotal = 0;
							}
						}
						
						currentWidth += font.GetWidthString( words[i] ) + font.getWordDistance();
						lineWidth[currentLine] += font.GetWidthString( words[i] );
						if( align != MG_FONT.AlignWidth ) lineWidth[currentLine] += font.getWordDistance();
						wordTotal++;
						
						wordCount++;
						isTextDraw = true;
					}
				}
			}
			
			if( isTextDraw )
			{
				// The last line loses its trailing gap; it is not stretched when justified but
				// uses the normal word gap. lineEnd -1 marks that no break follows.
				lineWidth[currentLine] -= font.getWordDistance();
			}
			if( align == MG_FONT.AlignWidth )
			{
				justifySpacing[currentLine] = font.getWordDistance();
			}
			lineEnd[currentLine] = -1;
			
			// The drawing pass replays the tags from the starting font, so the fonts match those
			// used while measuring.
			font = MG_ENGINE.Render.GetFont( indFont );
			int nextLine = 0;
			
			int justifyStep = 0;
			
			int leftEdge = left;
			
			// Alignment here is matched by equality, so combined flags such as AlignMiddleH |
			// AlignMiddleV leave leftEdge at left.
			if( align == MG_FONT.AlignLeft ) leftEdge = left;
			if( align == MG_FONT.AlignMiddleH ) leftEdge = left + (width - lineWidth[0] >> 1);
			if( align == MG_FONT.AlignRight ) leftEdge = left + width - lineWidth[0];
			if( align == MG_FONT.AlignWidth ) leftEdge = left;
			
			if( font != null ) justifyStep = font.getWordDistance();
			if( align == MG_FONT.AlignWidth ) justifyStep = justifySpacing[nextLine];
			
			int textIndex = 0;
			isTextDraw = false;
			
			for( int i = 0; i < words.length; i++ )
			{
				if( words[i].equals("") )
				{
					if( font != null )
					{
						leftEdge += justifyStep;
					}
				}
				else if( words[i].equals("<CR>") )
				{
					if( font != null )
					{
						nextLine++;
						// A <CR> moves down by the height of whichever font is active at that
						// point.
						top += lineDistance + font.getFontHeight();
						if( align == MG_FONT.AlignLeft ) leftEdge = left;
						if( align == MG_FONT.AlignMiddleH ) leftEdge = left + (width - lineWidth[nextLine] >> 1);
						if( align == MG_FONT.AlignRight ) leftEdge = left + width - lineWidth[nextLine];
						if( align == MG_FONT.AlignWidth ) leftEdge = left;
						if( align == MG_FONT.AlignWidth ) justifyStep = justifySpacing[nextLine];
						isTextDraw = false;
					}
				}
				else if( words[i].length() >= 2 && words[i].substring(0, 2).equals("<F") )
				{
					if( font != null && isTextDraw )
					{
						// Takes back the gap added after the previous word, mirroring the
						// measuring pass.
						leftEdge -= justifyStep;
					}
					
					index = words[i].indexOf(">");
					int ind = Integer.parseInt( words[i].substring( 2, index) );
					font = MG_ENGINE.Render.GetFont( ind );
					if( font != null && align != MG_FONT.AlignWidth ) justifyStep = font.getWordDistance();
					
					isTextDraw = false;
				}
				else if( words[i].length() >= 3 && words[i].substring(0, 3).equals("<BL") )
				{
					if( font != null && isTextDraw )
					{
						leftEdge -= justifyStep;
					}
					
					index = words[i].indexOf(">");
					int ind = Integer.parseInt( words[i].substring( 3, index) );
					// <BLn> moves every later word down by n pixels.
					top += ind;
					
					isTextDraw = false;
				}
				else if( font != null )
				{
					// lineEnd holds the running count of words drawn before each break, so a match
					// means this word opens the next line. On the last line lineEnd is -1 and this
					// never matches.
					if( textIndex == lineEnd[nextLine] )
					{
						nextLine++;
						if( align == MG_FONT.AlignLeft ) leftEdge = left;
						if( align == MG_FONT.AlignMiddleH ) leftEdge = left + (width - lineWidth[nextLine] >> 1);
						if( align == MG_FONT.AlignRight ) leftEdge = left + width - lineWidth[nextLine];
						if( align == MG_FONT.AlignWidth ) leftEdge = left;
						top += lineDistance + font.getFontHeight();
						if( align == MG_FONT.AlignWidth ) justifyStep = justifySpacing[nextLine];
					}
					
					// Each word is drawn as a single left-aligned line. The pen position
					// RenderString leaves in CurLeft becomes the start of the gap before the next
					// word.
					font.RenderText( words[i], leftEdge, top, width, height,
							false, MG_FONT.AlignLeft, lineDistance, addPoint );
					leftEdge = font.getCurLeft();
					
					leftEdge += justifyStep;
					
					textIndex++;
					
					isTextDraw = true;
				}
			}
		}
		catch( Exception e )
		{
			// Any exception, such as a malformed tag number, a missing font or an index out of
			// range, is logged and stops drawing. Words already drawn stay on screen.
			MG_LOG.Print( "MG_FONT: RenderFormatText: Error: " + e.getMessage() );
		}
	}
}
