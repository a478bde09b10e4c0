/*
 * Turns a markup string into a tree of GUITextChunk nodes, lays that tree out into lines for a
 * given width, and draws it. The string is set directly or fetched from Strings by a string ID.
 * parseTags and parseParameters build the tree, positionParagraph gives every chunk its bounds and
 * computes the text size, and drawParagraph renders the result. Two caches drive the work: a null
 * m_rootChunk means the tree must be rebuilt, and an m_wrapWidth of -1 means layout must run
 * again. Callers therefore go through checkIfNeedToReparse and then wrap before any size, caret or
 * drawing is valid. Tokens named in the markup are looked up in this instance's table first, then
 * in the engine.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.gui.RenderContext;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GUIText
{
	/**
	 * Font attributes collected from one font tag before a GUIFont is built. sizeInPixels tells
	 * whether size is a pixel height or one of the Font.SIZE_ constants, and a color of -1 is the
	 * starting value.
	 */
	static class FontInfo
	{
		boolean	system;
		boolean	sizeInPixels;
		int		face;
		int		style;
		int		size;
		int		color;
	}

	/**
	 * Where the last laid-out line ended, relative to the text's origin. positionParagraph writes
	 * it and getCaretEndPosition reads it.
	 */
	private final GUIPoint	m_caretEndPosition	= new GUIPoint();
	private String			m_string;
	/**
	 * Null means the chunk tree is stale and must be rebuilt on the next checkIfNeedToReparse.
	 */
	private GUITextChunk	m_rootChunk			= null;
	/**
	 * The engine font that the last layout used when this text had no font of its own.
	 * checkIfNeedToReparse compares it with the engine's current font to see whether the text must
	 * be measured again.
	 */
	private GUIFont			m_engineDefaultFont	= null;
	/**
	 * Created on the first non-null setToken; every key is stored lowercased.
	 */
	private Hashtable		m_tokens			= null;
	private int				m_textHeight;
	private int				m_textWidth;
	/**
	 * The width of the last layout; -1 forces wrap to lay out again even when the width has not
	 * changed.
	 */
	private int				m_wrapWidth;
	/**
	 * The language the string was fetched for; when the engine reports a different one, the string
	 * is fetched again.
	 */
	private int				m_languageID		= -1;
	private String			m_stringID			= null;
	private GUIFont			m_font				= null;
	/**
	 * The low two bits hold the horizontal mode (0 left, 1 right, 2 center, 3 justify), and the
	 * bits 4 and 8 hold the vertical mode (0 top, 4 bottom, 8 vcenter).
	 */
	private int				m_defaultAlignment	= 0;
	private boolean			m_newLineAsBR		= false;
	private boolean			m_multiline			= true;
	private int				m_lineSpacing		= 0;
	private GUIText			m_truncationText	= null;
	/**
	 * Truncation is active only when this value is above zero.
	 */
	private int				m_truncationHeight	= -1;

	public GUIText()
	{

	}

	/**
	 * Returns the lowest position at or after index of any character in chars, or -1 when none
	 * occurs. Example: for "img src=a>" with index 0 and chars " >", the space is at 3 and '>' at
	 * 9, so the result is 3.
	 */
	int firstIndexOfAny( String str, int index, String chars )
	{
		int x = -1;

		for ( int i = 0; i < chars.length(); i++ )
		{
			int y;
			y = str.indexOf( chars.charAt( i ), index );
			if ( y != -1 && ( y < x || x == -1 ) )
			{
				x = y;
			}
		}

		return x;
	}

	// --------------------------------------------------------------------------------------------
	void parseParameters( GUITextChunk t, String str, int index )
	{
		// Reads attributes from index, which sits just after the tag name, up to '>', and stores
		// them into t. Each attribute runs to the next space or '>', so a value cannot contain a
		// space. Example: " src=logo align=right>" skips the space, reads name "src" with value
		// "logo", then "align" with "right".
		FontInfo fi = new FontInfo();
		fi.system = false;
		fi.sizeInPixels = false;
		fi.face = 0;
		fi.style = 0;
		fi.size = 0;
		fi.color = -1;

		String faceName = null;

		int lastIndex = index;

		while ( true )
		{
			char c = str.charAt( index );
			if ( c == '>' )
			{
				break;
			}
			if ( c == ' ' )
			{
				index++;
				continue;
			}
			// The end of this attribute: the next space or '>'.
			lastIndex = firstIndexOfAny( str, index, " >" );

			int a;
			String value;
			// The '=' search starts one past the first character of the name, so a name is at
			// least one character long.
			a = str.indexOf( '=', index + 1 );
			if ( a < 0 )
			{
				// only font tags accept attributes without a value
				if ( t.type == 9 )
				{
					// Setting a one past lastIndex makes substring(index, a - 1) take the whole
					// bare word as the name, for example "bold".
					a = lastIndex + 1;
					value = "";
				}
				else
				{
					// Every tag other than font needs name=value; a missing '=' aborts the parse
					// with this exception.
					throw new StringIndexOutOfBoundsException();
				}
			}
			else
			{
				// Steps past '=', so the value starts after it and a - 1 marks where the name
				// ends.
				a++;
				value = str.substring( a, lastIndex );
			}

			// --------------------------------------------------------------
			// attributes supported by all types
			String paramName = str.substring( index, a - 1 ).toLowerCase();
			if ( paramName.equals( "margin-left" ) )
			{
				// Margins are added to the size of images and animations in calcSize and used as
				// drawing offsets in drawParagraph.
				t.leftTopMargin.width = Integer.parseInt( value );
			}
			else if ( paramName.equals( "margin-top" ) )
			{
				t.leftTopMargin.height = Integer.parseInt( value );
			}
			else if ( paramName.equals( "margin-right" ) )
			{
				t.rightBottomMargin.width = Integer.parseInt( value );
			}
			else if ( paramName.equals( "margin-bottom" ) )
			{
				t.rightBottomMargin.height = Integer.parseInt( value );
			}
			else if ( paramName.equals( "align" ) )
			{
				// Horizontal values set the low bits and vertical values set 4 or 8; "top" maps to
				// 0, the same value as "left". An unrecognised value leaves align unchanged.
				value = value.toLowerCase();
				if ( value.equals( "right" ) )
				{
					t.align = 1;
				}
				else if ( value.equals( "justify" ) )
				{
					t.align = 3;
				}
				else if ( value.equals( "center" ) )
				{
					t.align = 2;
				}
				else if ( value.equals( "left" ) )
				{
					t.align = 0;
				}
				else if ( value.equals( "default" ) )
				{
					t.align = m_defaultAlignment;
				}
				else if ( value.equals( "top" ) )
				{
					t.align = 0;
				}
				else if ( value.equals( "bottom" ) )
				{
					t.align = 4;
				}
				else if ( value.equals( "vcenter" ) )
				{
					t.align = 8;
				}

				// an aligned image or animation becomes floating
				if ( t.type == 5 )
				{
					// An aligned image or animation becomes the floating type, which
					// positionParagraph places at a side of the paragraph instead of inside a
					// line.
					t.type = 7;
				}
				if ( t.type == 4 )
				{
					t.type = 6;
				}
			}
			// The attributes below apply only to font tags.
			if ( t.type == 9 )
			{
				if ( paramName.equals( "face" ) )
				{
					String face = value.toLowerCase();
					if ( face.equals( "default" ) )
					{
						// A null object makes positionParagraph fall back to the default font for
						// the words that follow.
						t.object = null;
						fi.system = false;
					}
					else if ( face.equals( "system" ) )
					{
						fi.system = true;
						fi.face = Font.FACE_SYSTEM;
					}
					else if ( face.equals( "monospace" ) )
					{
						fi.system = true;
						fi.face = Font.FACE_MONOSPACE;
					}
					else if ( face.equals( "proportional" ) )
					{
						fi.system = true;
						fi.face = Font.FACE_PROPORTIONAL;
					}
					else
					{
						// font object
						fi.system = false;
						// Any other face is a token name, resolved after all attributes have been
						// read.
						faceName = value;
					}
				}
				else if ( paramName.equals( "color" ) )
				{
					// Hexadecimal, so "ff0000" gives 0xFF0000.
					fi.color = Integer.parseInt( value, 16 );
				}
				else if ( paramName.equals( "size" ) )
				{
					value = value.toLowerCase();
					if ( value.equals( "small" ) )
					{
						fi.sizeInPixels = false;
						fi.size = Font.SIZE_SMALL;
					}
					else if ( value.equals( "medium" ) )
					{
						fi.sizeInPixels = false;
						fi.size = Font.SIZE_MEDIUM;
					}
					else if ( value.equals( "large" ) )
					{
						fi.sizeInPixels = false;
						fi.size = Font.SIZE_LARGE;
					}
					else
					{
						// A number is a pixel height, which getFont later matches to the nearest
						// system size.
						fi.sizeInPixels = true;
						fi.size = Integer.parseInt( value, 10 );
					}
				}
				else if ( paramName.equals( "bold" ) )
				{
					// Each style attribute assigns the style outright, so when several appear the
					// last one listed is used.
					fi.style = Font.STYLE_BOLD;
				}
				else if ( paramName.equals( "italic" ) )
				{
					fi.style = Font.STYLE_ITALIC;
				}
				else if ( paramName.equals( "underlined" ) )
				{
					fi.style = Font.STYLE_UNDERLINED;
				}
			}

			if ( paramName.equals( "token" ) )
			{
				// A token attribute turns the chunk into text, holding either the token's value or
				// the raw name when the lookup finds nothing.
				t.type = 3;
				Object token = getToken( value );
				if ( token == null )
				{
					t.object = value;
				}
				else
				{
					t.object = token;
				}
			}

			// --------------------------------------------------------------
			// attributes supported by multiple types
			if ( t.type == 4 ||
				 t.type == 5 ||
				 t.type == 6 ||
				 t.type == 7 )
			{
				// src is looked up as a token, which must hold the Image or GUIAnimation that
				// calcSize and drawParagraph cast to. When the lookup finds nothing, the chunk
				// becomes text showing the src value.
				if ( paramName.equals( "src" ) )
				{
					Object token = getToken( value );
					if ( token == null )
					{
						// TOKEN not found, use src
						t.type = 3;
						t.object = value;
					}
					else
					{
						// TOKEN has precedence over src
						t.object = token;
					}
				}
			}

			// Resumes at the space or '>' that ended this attribute.
			index = lastIndex;
		}

		if ( t.type == 9 )
		{
			// depending on 'fi.system', push either a GUIFont or an Object.
			// The Object case is 'faceName' != null

			if ( fi.system )
			{
				// Passes 0 to getFont for pixel sizes, which picks the nearest height, and 1 for
				// the Font.SIZE_ constants, which are used as given.
				t.object = new GUIFont(
						GUIText.getFont( fi.face, fi.style, fi.size, fi.sizeInPixels ? 0 : 1 ),
						fi.color );
			}
			else
			{
				// GUIFont or ImageFont
				if ( faceName != null )
				{
					// The token must be a GUIFont or an ImageFont; anything else fails the cast.
					Object obj = getToken( faceName );
					if ( !( obj instanceof GUIFont ) )
					{
						// ImageFont
						obj = new GUIFont( ( ImageFont )obj );
					}
					t.object = obj;
				}
			}

			fi.system = false;
			fi.sizeInPixels = false;
			fi.face = 0;
			fi.style = 0;
			fi.size = 0;
			fi.color = -1;
		}
	}

	// --------------------------------------------------------------------------------------------
	private void pushText( GUITextChunk t, String str )
	{
		// Wraps one word as a text chunk after decoding entities. Its font and bounds are set
		// later, in positionParagraph.
		GUITextChunk a = new GUITextChunk( 3 );
		a.object = decodeSpecialChars( str );
		t.addChild( a );
	}

	// --------------------------------------------------------------------------------------------
	// calculate size for chunk t
	private void calcSize( GUITextChunk t )
	{
		// Text is measured with its font: the string width, and the font height plus line spacing.
		// A text chunk with no font keeps empty bounds, so positionParagraph measures it later.
		// Images and animations add their margins; for example, a 20x10 image with margin-left 2
		// and margin-right 3 becomes 25 wide.
		switch ( t.type )
		{
			case 3: // text
			{
				GUIFont font = t.font;
				if ( font == null )
				{
					return;
				}
				String str = ( String )t.object;
				int w, h;
				w = font.stringWidth( str );
				h = font.getHeight() + m_lineSpacing;
				t.bounds.set( 0, 0, w, h );
			}
				break;
			case 4: // animation
			case 6: // floating animation
			{
				// Borrowed from the pool and returned below; getMaxSize fills only its size.
				GUIRect rect = GUIRect.getPool().lock();

				( ( GUIAnimation )t.object ).getMaxSize( rect.size );

				t.bounds.set( rect );
				t.bounds.size.width += t.leftTopMargin.width + t.rightBottomMargin.width;
				t.bounds.size.height += t.leftTopMargin.height + t.rightBottomMargin.height;

				GUIRect.getPool().free( rect );
			}
				break;
			case 5: // image
			case 7: // floating image
			{
				Image img = ( Image )t.object;
				t.bounds.set( 0, 0, img.getWidth(), img.getHeight() );
				t.bounds.size.width += t.leftTopMargin.width + t.rightBottomMargin.width;
				t.bounds.size.height += t.leftTopMargin.height + t.rightBottomMargin.height;
			}
				break;
			default:
				break;
		}
	}

	// --------------------------------------------------------------------------------------------
	/** Decode special chars (aka entity chars) */
	String decodeSpecialChars( String str )
	{
		// Both lowercase and uppercase forms are decoded. parseTags splits words before calling
		// pushText, so a space produced from &nbsp; stays inside its word's chunk.
		String entities[] =
		{
				"&lt;", "&LT;", "&gt;", "&GT;", "&nbsp;", "&NBSP;"
		};
		String chars[] =
		{
				"<", "<", ">", ">", " ", " "
		};
		return Utils.stringReplace( str, entities, chars );
	}

	// --------------------------------------------------------------------------------------------
	int parseTags( GUITextChunk t, String str, int index )
	{
		// Scans from index and adds a chunk to t for each word and each tag. Words split at
		// spaces, newlines and '<'. Returns the position just past a closing tag, or the string
		// length. Example: "Hi<br>there" yields text "Hi", a br chunk and text "there".
		StringBuffer sb = new StringBuffer();

		final int strLen = str.length();

		while ( index < strLen )
		{
			char c = str.charAt( index );
			// Closes the pending word before a separator or a tag is handled.
			if ( ( ( c == ' ' || c == '<' || c == '\n' ) ) && ( sb.length() != 0 ) )
			{
				pushText( t, sb.toString() );
				sb.setLength( 0 );
			}

			// With this flag set, a newline also adds a line-break chunk; otherwise it only
			// separates words.
			if ( m_newLineAsBR )
			{
				if ( c == '\n' )
				{
					GUITextChunk a = new GUITextChunk( 8 );

					t.addChild( a );
				}
			}

			if ( c == '<' )
			{
				index++;
				// The tag name ends at the first space or '>', and tagEnd points one past the '>'.
				int lastIndex = firstIndexOfAny( str, index, " >" );
				int tagEnd = str.indexOf( '>', index ) + 1;

				// A tag with no closing '>' aborts the parse.
				if ( lastIndex == -1 || tagEnd == 0 )
				{
					throw new StringIndexOutOfBoundsException();
				}

				String fullTag = str.substring( index, lastIndex ).toLowerCase();

				if ( fullTag.equals( "p" ) )
				{
					GUITextChunk chunk = new GUITextChunk( 0 );
					parseParameters( chunk, str, lastIndex );
					t.addChild( chunk );
					// The paragraph collects everything up to the next closing tag as its own
					// children, and scanning here resumes after that tag.
					tagEnd = parseTags( chunk, str, tagEnd );
				}
				else if ( fullTag.equals( "br" ) )
				{
					GUITextChunk chunk = new GUITextChunk( 8 );
					t.addChild( chunk );
				}
				else if ( fullTag.equals( "align" ) )
				{
					GUITextChunk chunk = new GUITextChunk( 1 );
					parseParameters( chunk, str, lastIndex );
					t.addChild( chunk );
				}
				else if ( fullTag.equals( "valign" ) )
				{
					GUITextChunk chunk = new GUITextChunk( 2 );
					parseParameters( chunk, str, lastIndex );
					t.addChild( chunk );
				}
				else if ( fullTag.equals( "anim" ) )
				{
					GUITextChunk chunk = new GUITextChunk( 4 );
					parseParameters( chunk, str, lastIndex );
					// Images and animations do not depend on the font, so they are measured right
					// away.
					calcSize( chunk );
					t.addChild( chunk );
				}
				else if ( fullTag.equals( "img" ) )
				{
					GUITextChunk chunk = new GUITextChunk( 5 );
					parseParameters( chunk, str, lastIndex );
					calcSize( chunk );
					t.addChild( chunk );
				}
				else if ( fullTag.equals( "token" ) )
				{
					// TOKENs must be pushed as string
					GUITextChunk chunk = new GUITextChunk( 3 );
					// parseParameters stores the token's value in chunk.object. That string is
					// then parsed as markup straight into t, so its words and tags join the
					// current paragraph; a value that is not a String fails the cast.
					parseParameters( chunk, str, lastIndex );
					final String token = ( String )chunk.object;
					parseTags( t, token, 0 );
				}
				else if ( fullTag.equals( "font" ) )
				{
					GUITextChunk chunk = new GUITextChunk( 9 );
					parseParameters( chunk, str, lastIndex );
					t.addChild( chunk );
				}
				else if ( fullTag.charAt( 0 ) == '/' )
				{
					// Any closing tag ends the current level, whatever its name.
					return tagEnd;
				}

				// An unrecognised tag name is skipped without adding a chunk.
				index = tagEnd;
				continue;
			}

			// Spaces and newlines are never stored; layout puts spaceWidth back between chunks.
			if ( c != ' ' && c != '\n' )
			{
				sb.append( c );
			}
			index++;
		}
		// Flushes the last word when the string ends without a separator.
		if ( sb.length() != 0 )
		{
			pushText( t, sb.toString() );
		}

		return index;
	}

	// --------------------------------------------------------------------------------------------
	void parse()
	{
		// Drops the old tree and layout. A null string leaves the root null, so the size getters
		// return 0.
		m_rootChunk = null;
		m_wrapWidth = -1;

		if ( m_string == null )
		{
			return;
		}

		GUITextChunk t = new GUITextChunk( 0 );
		m_rootChunk = t;

		parseTags( t, m_string, 0 );
	}

	// --------------------------------------------------------------------------------------------
	void fetchStringFromManager()
	{
		if ( m_stringID == null )
		{
			return;
		}
		// Records the language so that checkIfNeedToReparse does not fetch again until the
		// language changes.
		m_languageID = GUIEngine.getGUIEngine().getLanguageID();
		setString( Strings.getProperty( m_stringID ) );
	}

	// --------------------------------------------------------------------------------------------
	void checkIfNeedToReparse()
	{
		// Without its own font, the text was measured with the engine's font. If that font has
		// changed since the last layout, the tree is rebuilt so the words are measured again.
		if ( m_font == null && ( m_engineDefaultFont != GUIEngine.getGUIEngine().getFont() ) )
		{
			m_rootChunk = null;
		}

		if ( m_languageID != GUIEngine.getGUIEngine().getLanguageID() )
		{
			fetchStringFromManager();
		}

		if ( m_rootChunk == null )
		{
			parse();
		}
	}

	final String getStringID()
	{
		return m_stringID;
	}

	public void setStringID( String id )
	{
		m_stringID = id;
		// Clears the old text so that it does not remain when id is null and nothing is fetched.
		m_string = null;
		fetchStringFromManager();
	}

	final String getString()
	{
		return m_string;
	}

	public void setString( String str )
	{
		// Parsing is deferred to the next checkIfNeedToReparse; clearing both caches and the sizes
		// invalidates everything built from the old string.
		m_string = str;
		m_rootChunk = null;
		m_wrapWidth = -1;
		m_textHeight = 0;
		m_textWidth = 0;
	}

	// --------------------------------------------------------------------------------------------
	public void setFont( GUIFont font )
	{
		// Reparses at once, because the measured size of each word depends on the font; parse also
		// resets m_wrapWidth, so the next wrap lays out again.
		m_font = font;
		parse();
	}

	final void setDefaultAlignment( int defaultAlignment )
	{
		m_defaultAlignment = defaultAlignment;
	}

	final int getDefaultAlignment()
	{
		return m_defaultAlignment;
	}

	public final void setFont( ImageFont font )
	{
		setFont( new GUIFont( font ) );
	}

	public final void setFont( Font font )
	{
		// -1 is the same color value that FontInfo starts with.
		setFont( new GUIFont( font, -1 ) );
	}

	public final void setFont( Font font, int color )
	{
		setFont( new GUIFont( font, color ) );
	}

	public final GUIFont getFont()
	{
		return m_font;
	}

	public final void setNewLineAsBR( boolean newLineAsBR )
	{
		m_newLineAsBR = newLineAsBR;
	}

	public final boolean getNewLineAsBR()
	{
		return m_newLineAsBR;
	}

	// --------------------------------------------------------------------------------------------
	private int positionParagraph( GUITextChunk t, int wrapWidth )
	{
		// Lays out t's children within wrapWidth, setting each chunk's bounds relative to the
		// paragraph's origin, widening m_textWidth and updating the caret. Returns the paragraph's
		// height. The pooled objects are freed in finally, so every return releases them.
		GUISize truncationSize = GUISize.getPool().lock();
		GUISize leftFloatSize = GUISize.getPool().lock();
		GUISize rightFloatSize = GUISize.getPool().lock();
		GUIPoint p = GUIPoint.getPool().lock();

		try
		{
			// The truncation text is measured before the null check on t.
			GUIText truncationText = m_truncationText;
			if ( m_truncationHeight > 0 )
			{
				if ( truncationText == null )
				{
					truncationText = GUIEngine.getGUIEngine().getDefaultTruncationText();
					if ( truncationText == null )
					{
						truncationText = new GUIText();
						truncationText.setString( "" );
					}
				}
				truncationSize.width = truncationText.getTextWidth( wrapWidth );
				truncationSize.height = truncationText.getTextHeight( wrapWidth );
			}

			if ( t == null )
			{
				return 0;
			}

			// obtain the defaults
			GUIFont defaultFont = m_font;
			// Without its own font, the text uses the engine's font and remembers it, so that a
			// later change can be detected.
			if ( defaultFont == null )
			{
				defaultFont = GUIEngine.getGUIEngine().getFont();
				m_engineDefaultFont = defaultFont;
			}
			if ( defaultFont == null )
			{
				throw new NullPointerException();
			}
			// h starts at one line height and grows to the tallest chunk on the line.
			int h = defaultFont.getHeight() + m_lineSpacing;

			int spaceWidth = defaultFont.getSpaceWidth();
			// Only the horizontal bits come from the default; vertical alignment starts at top
			// until a valign chunk changes it.
			int align = m_defaultAlignment & 3;

			// A paragraph with no children has height 0, and the caret goes to its left edge.
			if ( t.children == null )
			{
				m_caretEndPosition.x = 0;
				return 0;
			}

			int size = t.children.size();
			// x0 and x1 are the left and right limits of the current line, narrowed by floating
			// chunks.
			int x0 = 0;
			int x1 = wrapWidth;

			// place the floating images and animations
			for ( int i = 0; i < size; i++ )
			{
				// Floats are placed first, at the top corners. A later float on the same side
				// replaces the recorded size; for example, a left float 30 wide sets x0 to 30.
				// Center and justify floats get no position here.
				GUITextChunk c = ( GUITextChunk )t.children.elementAt( i );
				if ( c.type == 7 || c.type == 6 )
				{
					switch ( c.align & 3 )
					{
						case 0: // left
							leftFloatSize.set( c.bounds.size );
							x0 = leftFloatSize.width;
							c.bounds.point.x = 0;
							c.bounds.point.y = 0;
							break;
						case 1: // right
							rightFloatSize.set( c.bounds.size );
							x1 = wrapWidth - rightFloatSize.width;
							c.bounds.point.x = wrapWidth - c.bounds.size.width;
							c.bounds.point.y = 0;
							break;
					}
				}
			}

			GUIFont font = defaultFont;
			int y = 0;
			int i = 0;
			boolean reachedTruncationPoint = false;
			int lastEnd = 0;
			boolean mustBreak = false;

			// Each pass builds one line, or one segment of a line, starting at child i.
			while ( i < size )
			{
				// available width for this line
				int avW = x1 - x0;
				int wW = 0; // line width
				int end = i;// used to track the end of the line
				// counter of chunks in this line
				int numWordsInLine = 0;
				mustBreak = false;

				// parse the line
				for ( ; end < size; end++ )
				{
					GUITextChunk c0 = ( GUITextChunk )t.children.elementAt( end );
					// A font chunk switches the font for the words after it. It is counted in
					// numWordsInLine so that the placement loop and the end index step over it.
					if ( c0.type == 9 )
					{
						if ( c0.object == null )
						{
							font = defaultFont;
						}
						else
						{
							font = ( GUIFont )c0.object;
						}
						numWordsInLine++;
						continue;
					}
					// Any chunk other than text, image or animation ends this line's scan.
					if ( c0.type != 3
						&& c0.type != 4
						&& c0.type != 5 )
					{
						break;
					}

					// calc real size
					if ( c0.type == 3 && c0.bounds.isEmpty() )
					{
						// A word is measured only once, with the font in force at that point; its
						// bounds stay until the tree is rebuilt.
						c0.font = font;
						calcSize( c0 );
					}

					// A chunk that does not fit starts a new line, but only in multiline mode and
					// only after something is already on the line. The first chunk is always
					// placed, even if it is wider than the line.
					if ( m_multiline && numWordsInLine > 0 && avW < c0.bounds.size.width )
					{
						if ( reachedTruncationPoint )
						{
							numWordsInLine += truncationText.m_rootChunk.children.size();
						}
						mustBreak = true;
						break;
					}

					// Each chunk takes its width plus one space. Example: with avW 100, spaceWidth
					// 5 and words 40 and 30 wide, avW goes 55 then 20, and wW goes 45 then 80.
					avW -= c0.bounds.size.width + spaceWidth;
					wW += c0.bounds.size.width + spaceWidth;
					numWordsInLine++;
					if ( h < c0.bounds.size.height )
					{
						h = c0.bounds.size.height;
					}
				}

				// the line is now complete, so position it
				if ( wW > 0 )
				{
					// Removes the trailing space; in the example above, wW becomes 75 and avW 25.
					wW -= spaceWidth;
					avW += spaceWidth;
				}
				if ( wW > m_textWidth )
				{
					m_textWidth = wW;
				}
				p.set( 0, 0 );
				int wordSpacing = spaceWidth;
				// Left alignment starts at x0 and advances x0, and right alignment packs leftward
				// from x1, so a later segment on the same row continues beside this one. Center
				// example: x0 0, x1 100 and wW 75 give p.x 12.
				switch ( align & 3 )
				{
					case 0: // left
						p.x = x0;
						x0 += wW;
						break;
					case 1: // right
						x1 -= wW;
						p.x = x1;
						break;
					case 2: // hcenter
						p.x = ( ( x0 + x1 - wW ) >> 1 );
						x0 = p.x + wW;
						break;
					case 3: // justify
						p.x = x0;
						// Justify spreads the leftover width only on lines broken by wrapping that
						// hold at least two counted chunks (font chunks included). Example: avW 25
						// across 2 chunks gives wordSpacing 25 + 5 = 30.
						if ( numWordsInLine >= 2 && mustBreak )
						{
							wordSpacing = avW / ( numWordsInLine - 1 ) + spaceWidth;
						}
						break;
				}

				// drawChunk now
				for ( int j = i; j < ( i + numWordsInLine ); j++ )
				{
					// Only text, image and animation chunks get a position; vertically each is
					// placed at the top, bottom or middle of the line height h.
					final GUITextChunk ic = ( GUITextChunk )t.children.elementAt( j );
					switch ( ic.type )
					{
						case 3:
						case 4:
						case 5:
							switch ( align & 12 )
							{
								case 0: // top
									p.y = y;
									break;
								case 4: // bottom
									p.y = y + h - ic.bounds.size.height;
									break;
								case 8: // vcenter
									p.y = y + ( ( h - ic.bounds.size.height ) >> 1 );
									break;
							}
							ic.bounds.setPoint( p );
							p.x += ic.bounds.size.width + wordSpacing;
							break;
					}
				}

				end = i + numWordsInLine;
				// All children have been used.
				if ( end >= size )
				{
					break;
				}

				// handle the tag that ended the line
				GUITextChunk c1 = ( GUITextChunk )t.children.elementAt( end );
				// c1 is the chunk that stopped the scan. A paragraph or br breaks the line. Align
				// and valign update the alignment and are consumed. A word that did not fit stays
				// to start the next line. Any other chunk, such as a float, is skipped.
				switch ( c1.type )
				{
					case 0:
						if ( m_multiline )
						{
							mustBreak = true;
						}
						break;
					case 1:
					case 2:
						// valign replaces only the vertical bits, and align replaces only the
						// horizontal ones.
						if ( c1.type == 2 )
						{
							align &= ~12;
							align |= ( c1.align & 12 );
						}
						else
						{
							align &= ~3;
							align |= ( c1.align & 3 );
						}
						end++;
						break;
					case 3:
					case 4:
					case 5:
						break;
					case 8:
						if ( m_multiline )
						{
							mustBreak = true;
						}
						end++;
						break;
					default:
						end++;
						break;
				}

				// An empty segment resets the limits from the floats' extents at the current y.
				if ( wW == 0 )
				{
					x0 = ( y > leftFloatSize.height ) ? 0 : leftFloatSize.width;
					x1 = ( y <= rightFloatSize.height ) ? wrapWidth - rightFloatSize.width : wrapWidth;
				}

				// Without truncation, y advances by the line height, h resets to the current
				// font's height, and a float keeps narrowing lines while y is within its height.
				if ( mustBreak )
				{
					// advance pen
					if ( m_truncationHeight <= 0 )
					{
						y += h;
						h = font.getHeight() + m_lineSpacing;
						x0 = ( y > leftFloatSize.height ) ? 0 : leftFloatSize.width;
						x1 = ( y <= rightFloatSize.height ) ? wrapWidth - rightFloatSize.width : wrapWidth;
						i = end;
					}
					else if ( reachedTruncationPoint )
					{
						// drop everything after the truncation point
						t.children.setSize( end );
						size = end;
						i = end;
					}
					else if ( y + h > m_truncationHeight )
					{
						// redo from the last line that fit, now truncating
						i = lastEnd;
						reachedTruncationPoint = true;
						mustBreak = false;
					}
					else
					{
						// The line fits above the truncation height; lastEnd keeps this start so
						// that layout can return here.
						i = end;
						lastEnd = i;
					}
				}
				else
				{
					// With no break, the next segment continues on the same row within the updated
					// x0 and x1.
					i = end;
				}

				if ( c1.type == 0 )
				{
					// A nested paragraph starts at the current y, and its height is added to y.
					// Its children's bounds are relative to its own origin; i++ steps past the
					// paragraph chunk.
					c1.bounds.setPoint( new GUIPoint( 0, y ) );
					y += positionParagraph( c1, wrapWidth );
					i++;
					mustBreak = false;
				}
			}

			// The caret ends where the last segment left x0.
			m_caretEndPosition.y = y;
			m_caretEndPosition.x = x0;
			// a line not ended by a break still takes its height
			return mustBreak ? y : y + h;
		}
		finally
		{
			GUISize.getPool().free( truncationSize );
			GUISize.getPool().free( leftFloatSize );
			GUISize.getPool().free( rightFloatSize );
			GUIPoint.getPool().free( p );
		}
	}

	// --------------------------------------------------------------------------------------------
	void drawParagraph( RenderContext r, GUITextChunk t, int x, int y )
	{
		// A width of 0 is passed on to drawString; nested paragraphs are drawn through this
		// overload.
		drawParagraph( r, t, x, y, 0 );
	}

	void drawParagraph( RenderContext r, GUITextChunk t, int x, int y, int availableWidth )
	{
		if ( t.children == null )
		{
			return;
		}
		Graphics g = r.graphics;
		GUIRect clipping = GUIRect.getPool().lock();
		GUIRect chunkBounds = GUIRect.getPool().lock();

		// The clip rectangle is read once per paragraph, and text chunks that do not intersect it
		// are skipped.
		GUIEngine.getClippingRect( g, clipping );

		int numChildren = t.children.size();
		for ( int i = 0; i < numChildren; i++ )
		{
			GUITextChunk c = ( GUITextChunk )t.children.elementAt( i );

			switch ( c.type )
			{
				case 3: // text
				{
					String str = ( String )c.object;
					GUIFont font = c.font;
					if ( font == null )
					{
						continue;
					}

					// clip
					chunkBounds.set(
							x + c.bounds.point.x,
							y + c.bounds.point.y,
							c.bounds.size.width,
							c.bounds.size.height );

					if ( clipping.intersects( chunkBounds ) )
					{
						// When a chunk starts left of the clip area, it is drawn from the clip's
						// left edge instead.
						GUIPoint p = ( chunkBounds.point.x < clipping.point.x )
								? clipping.point : chunkBounds.point;
						font.drawString( r, str, p.x, chunkBounds.point.y, 0, availableWidth );
					}
					break;
				}
				case 0: // paragraph
					// A nested paragraph's chunk positions are relative to its own bounds, so its
					// offset is added here.
					drawParagraph( r, c, x + c.bounds.point.x, y + c.bounds.point.y );
					break;
				case 4: // animation
				case 6: // floating animation
				{
					GUIAnimation a = ( GUIAnimation )c.object;

					// Margins shift the content inside the bounds that calcSize enlarged.
					a.drawAndAdvance(
							r,
							x + c.bounds.point.x + c.leftTopMargin.width,
							y + c.bounds.point.y + c.leftTopMargin.height );

					break;
				}
				case 5: // image
				case 7: // floating image
				{
					Image img = ( Image )c.object;
					g.drawImage(
							img,
							x + c.bounds.point.x + c.leftTopMargin.width,
							y + c.bounds.point.y + c.leftTopMargin.height,
							0 );
					break;
				}
			}
		}

		GUIRect.getPool().free( chunkBounds );
		GUIRect.getPool().free( clipping );
	}

	/**
	 * Computes the top of the text inside b from the vertical default alignment. With no laid-out
	 * height, one font line is used instead. Example: b at y 10 with height 50 and h 20, under
	 * vcenter, gives 10 + 15 = 25. Text taller than the box stays top-aligned.
	 */
	int getYOffset( GUIRect b )
	{
		int y = b.point.y;
		int h = m_textHeight;
		if ( h == 0 )
		{
			GUIFont font = m_font;
			if ( font == null )
			{
				font = GUIEngine.getGUIEngine().getFont();
			}
			h = font.getHeight();
		}

		if ( m_textHeight < b.size.height )
		{
			switch ( m_defaultAlignment & 12 )
			{
				case 4: // bottom
					y = b.point.y + b.size.height - h;
					break;
				case 8: // vcenter
					y = b.point.y + ( ( b.size.height - h ) >> 1 );
					break;
			}
		}
		return y;
	}

	// --------------------------------------------------------------------------------------------
	void draw( RenderContext r, GUIRect b )
	{
		// Layout is cached by width, so drawing again at the same box width skips
		// positionParagraph.
		checkIfNeedToReparse();

		wrap( b.size.width );

		if ( m_textHeight == 0 )
		{
			return;
		}

		drawParagraph( r, m_rootChunk,
					   b.point.x, getYOffset( b ), b.size.width );
	}

	/**
	 * A null text removes the token. Keys are lowercased, so the lookup ignores case. Tokens are
	 * resolved while parsing, so the tree and layout are invalidated.
	 */
	void setToken( String token, Object text )
	{
		if ( m_tokens == null )
		{
			// Removing from a table that does not exist does nothing, and no table is created.
			if ( text == null )
			{
				return;
			}
			m_tokens = new Hashtable();
		}
		if ( text == null )
		{
			m_tokens.remove( token.toLowerCase() );
		}
		else
		{
			m_tokens.put( token.toLowerCase(), text );
		}
		// forces to reparse
		m_rootChunk = null;
		m_wrapWidth = -1;
	}

	/**
	 * This instance's tokens override the engine's; the engine is asked only when there is no
	 * local match.
	 */
	Object getToken( String token )
	{
		Object t = null;
		if ( m_tokens != null )
		{
			t = m_tokens.get( token.toLowerCase() );
		}

		if ( t == null )
		{
			t = GUIEngine.getGUIEngine().getToken( token );
		}
		return t;
	}

	// --------------------------------------------------------------------------------------------
	private void wrap( int wrapWidth )
	{
		// Layout is skipped when the width is unchanged and nothing has invalidated it.
		if ( m_wrapWidth == wrapWidth )
		{
			return;
		}

		m_wrapWidth = wrapWidth;
		// Reset because positionParagraph only ever widens m_textWidth.
		m_textWidth = 0;
		m_textHeight = positionParagraph( m_rootChunk, wrapWidth );
	}

	// --------------------------------------------------------------------------------------------
	void setMultiline( boolean multipline )
	{
		m_multiline = multipline;
		// parse resets m_wrapWidth on the next checkIfNeedToReparse, so layout runs again as well.
		m_rootChunk = null;
	}

	// --------------------------------------------------------------------------------------------
	final boolean getMultiline()
	{
		return m_multiline;
	}

	// --------------------------------------------------------------------------------------------
	public int getTextHeight()
	{
		// Returns the height from the last layout without triggering one.
		return m_textHeight;
	}

	// --------------------------------------------------------------------------------------------
	public int getTextWidth()
	{
		return m_textWidth;
	}

	// --------------------------------------------------------------------------------------------
	public void getTextSize( GUISize size )
	{
		size.width = getTextWidth();
		size.height = getTextHeight();
	}

	// --------------------------------------------------------------------------------------------
	public int getTextHeight( int wrapWidth )
	{
		// Brings the tree and layout up to date for wrapWidth before reading the height.
		checkIfNeedToReparse();
		if ( m_rootChunk == null )
		{
			return 0;
		}
		wrap( wrapWidth );
		return m_textHeight;
	}

	// --------------------------------------------------------------------------------------------
	public int getTextWidth( int wrapWidth )
	{
		checkIfNeedToReparse();
		if ( m_rootChunk == null )
		{
			return 0;
		}
		wrap( wrapWidth );
		return m_textWidth;
	}

	// --------------------------------------------------------------------------------------------
	public void getTextSize( int wrapWidth, GUISize size )
	{
		size.width = getTextWidth( wrapWidth );
		size.height = getTextHeight( wrapWidth );
	}

	// --------------------------------------------------------------------------------------------
	void getCaretEndPosition( GUIRect r, GUIPoint p )
	{
		checkIfNeedToReparse();

		if ( m_rootChunk == null )
		{
			p.set( 0, 0 );
		}

		wrap( r.size.width );

		// When nothing is laid out, x follows the horizontal default: for a width of 120, center
		// gives 60 and right gives 120.
		int x = m_caretEndPosition.x;

		if ( m_textHeight == 0 )
		{
			switch ( m_defaultAlignment & 3 )
			{
				case 2: // hcenter
					x = ( r.size.width ) >> 1;
					break;
				case 1: // right
					x = r.size.width;
					break;
			}
		}

		// The caret's y is shifted by the same vertical offset that draw applies.
		p.set( x, m_caretEndPosition.y + getYOffset( r ) );
	}

	// --------------------------------------------------------------------------------------------
	public static final Font getFont( int face, int style, int size, int sizeInPixel )
	{
		// A value of 1 means size is a Font.SIZE_ constant, passed through as is. Otherwise size
		// is a pixel height, and the system size with the nearest height is chosen; because of the
		// strict comparison, a tie keeps the smaller size. Example: with heights 12, 16 and 22, a
		// request for 14 ties small and medium at 2 and picks small.
		if ( sizeInPixel == 1 )
		{
			return Font.getFont( face, style, size );
		}

		Font fonts[] = new Font[ 3 ];

		fonts[ 0 ] = Font.getFont( face, style, Font.SIZE_SMALL );
		fonts[ 1 ] = Font.getFont( face, style, Font.SIZE_MEDIUM );
		fonts[ 2 ] = Font.getFont( face, style, Font.SIZE_LARGE );

		int sel = 0;
		int sz = 999999;

		for ( int i = 0; i < fonts.length; i++ )
		{
			final int dh = Math.abs( size - fonts[ i ].getHeight() );

			if ( dh < sz )
			{
				sel = i;
				sz = dh;
			}
		}

		return fonts[ sel ];
	}

	final void setLineSpacing( int lineSpacing )
	{
		// Line spacing is read during measurement and layout; this setter leaves the cached tree
		// and layout as they are.
		m_lineSpacing = lineSpacing;
	}

	final int getLineSpacing()
	{
		return m_lineSpacing;
	}

	final int getTruncationHeight()
	{
		return m_truncationHeight;
	}

	final void setTruncationHeight()
	{
		// -1 turns truncation off, because positionParagraph truncates only when the height is
		// above zero.
		m_truncationHeight = -1;
	}

	final void setTruncationHeight( int truncationHeight )
	{
		m_truncationHeight = truncationHeight;
	}

	final GUIText getTruncationText()
	{
		return m_truncationText;
	}

	final void setTruncationText( GUIText text )
	{
		m_truncationText = text;
	}
}
