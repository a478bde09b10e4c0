/**
 * Класс, обеспечивающий визуализацию текста, а так же предназначеный
 * для перезаписи текстовых строк.
 */
public class MG_TEXT extends MG_OBJECT2D
{
	/**
	 * Starts with an empty TextStr and UseTextStr false, so the shown string comes from Parametrs
	 * until setTextStr is called.
	 */
	public MG_TEXT(MG_WINDOW W, short ID, short ParentID, int x, int y, int Width,
			int Height, short pX, short pY, byte Align, boolean Visible)
	{
		super(W, ID, ParentID, x, y, Width, Height, pX, pY, Align, Visible,null);  
		this.ObjectType = 3; //Тип элемента
		this.TextStr="";
		this.UseTextStr=false;
	}
	
	//Конструктор текстового элемента
	public MG_TEXT(MG_WINDOW W, int ID, int X, int Y)
	{
		// Short form: parent -3, zero width and height, pivot 0, Align 20, visible; X and Y pass
		// through short casts.
		this(W,(short)ID,(short)(-3),(short)X,(short)Y,0,0,(short)0,(short)0,(byte)20,true);
	}
	
	//Вывести себя
	public boolean Draw()
	{
		// The colour set here is put back to 0xFFFFFFFF on both the success and the exception
		// path, so a text with its own colour does not tint what is drawn after it.
		if(isUseColor)MG_ENGINE.Render.SetRGBA(color);
		try
		{
			// Source order: TextStr if UseTextStr is set; else, when Parametrs[0] is 0, the engine
			// text at index Parametrs[1]; otherwise the number MG_ENGINE.Value[Parametrs[1]], and
			// nothing at all when that index is -1.
			if(UseTextStr==true)
			{
				// Parametrs[5] is the font and Parametrs[7] picks formatted or plain drawing;
				// Parametrs[2], [3], [4] and [6] go to the renderer as they are.
				if(isFormatText())MG_ENGINE.Render.DrawFormatText(TextStr,Parametrs[5],DrawCx,DrawCy,Width,
						Height,Parametrs[2],Parametrs[3],Parametrs[4],Parametrs[6]);
				else MG_ENGINE.Render.DrawText(TextStr,Parametrs[5],DrawCx,DrawCy,Width,Height,
						Parametrs[2],Parametrs[3],Parametrs[4],Parametrs[6]);
			}
			else
			{
				if(Parametrs[0]==0)
				{
					String s = MG_ENGINE.getTexts(Parametrs[1]);
					if(isFormatText())MG_ENGINE.Render.DrawFormatText(s,Parametrs[5],DrawCx,DrawCy,Width,
							Height,Parametrs[2],Parametrs[3],Parametrs[4],Parametrs[6]);
					else MG_ENGINE.Render.DrawText(s,Parametrs[5],DrawCx,DrawCy,Width,Height,
							Parametrs[2],Parametrs[3],Parametrs[4],Parametrs[6]);
				}
				else
				{
					//Конвертация числа в строку
					if(Parametrs[1] != -1)
					{
						// For example, if Value[Parametrs[1]] is 42, the string "42" is drawn.
						int v = MG_ENGINE.Value[Parametrs[1]];
						if(isFormatText())MG_ENGINE.Render.DrawFormatText(Integer.toString(v),Parametrs[5],DrawCx,DrawCy,Width,Height,Parametrs[2],
								Parametrs[3],Parametrs[4],Parametrs[6]);
						else MG_ENGINE.Render.DrawText(Integer.toString(v),Parametrs[5],DrawCx,DrawCy,Width,Height,Parametrs[2],
								Parametrs[3],Parametrs[4],Parametrs[6]);
					} 
				}
			}	
			if(isUseColor)MG_ENGINE.Render.SetRGBA(0xFFFFFFFF);
			return true;
		}
		catch(Exception e)
		{
			// Any exception from the lookups or the renderer, such as a bad index, is logged, and
			// the method returns false instead of throwing.
			MG_LOG.Print("MG_TEXT: Draw: Error: "+e.getMessage());
			if(isUseColor)MG_ENGINE.Render.SetRGBA(0xFFFFFFFF);
			return false;
		}
	}
	
	//Произвести себя полный клон (Копия)
	@Override
	public MG_OBJECT Clone()
	{
		MG_TEXT text;
		
		// The full constructor sets ObjectType and the other base values; the fields it does not
		// take are copied one by one below.
		text = new MG_TEXT(this.getWindow() , this.getID(), this.getParentID(),
			this.getX(), this.getY(), this.getWidth(), this.getHeight(),
			this.getPivotX(), this.getPivotY(), this.getAlign(), this.isVisible());
		text.Sx = this.Sx;
		text.Sy = this.Sy;
		text.Rotation = this.Rotation;
		text.Frame = this.Frame;
		text.DrawCx = this.DrawCx;
		text.DrawCy = this.DrawCy;
		text.Parametrs = Utility.CloneArray(this.Parametrs);
		text.MoveToX = this.MoveToX;
		text.MoveToY = this.MoveToY;
		text.MoveToSpeed = this.MoveToSpeed;
		text.MoveToNow = this.MoveToNow;
		text.TextStr = this.TextStr;
		text.UseTextStr= this.UseTextStr;
		return text;
	}
	
	public String getActiveString(){
		// Uses the same source order as Draw, giving "" for the numeric case when the index is -1.
		return UseTextStr?TextStr:Parametrs[0]==0?
				MG_ENGINE.getTexts(Parametrs[1]):(Parametrs[1]!=-1?Integer.toString(MG_ENGINE.Value[Parametrs[1]]):"");
	}
	
	//Получить реальную ширину в пикселях строки, шрифтом текущего текста
	public int GetRealWidth()
	{
		// Width is measured with font Parametrs[5] on the same string Draw would use.
		return MG_ENGINE.Render.GetFont(Parametrs[5]).GetWidthString(getActiveString());
	}
	
	public int GetRowCount()
	{
		try{
			// When Parametrs[4] is 0 the answer is always 1 and no font is looked up; otherwise
			// the text is prepared for Width and rows are counted in the Width×Height box; -1
			// means an error.
			if(Parametrs[4]==0)return 1;
			MG_FONT font = MG_ENGINE.Render.GetFont(Parametrs[5]);
			String str = getActiveString();
			return font.GetRowCount(font.PrepareText(str, Width),Width,Height,Parametrs[2],Parametrs[3]);
		}
		catch(Exception e){
			MG_LOG.Print("MG_TEXT: GetRowCount: Error: "+e.getMessage());
			return -1;
		}
	}
	
	
	//Получить текст
	public String getTextStr(){
		return UseTextStr?TextStr:Parametrs[0]==0?MG_ENGINE.getTexts(Parametrs[1]):(Parametrs[1]!=-1?Integer.toString(MG_ENGINE.Value[Parametrs[1]]):"");
	}
	
	//Установить текст для текста
	public void setTextStr(String textStr){
		// Switches the text to its own string; setUseTextStr(false) goes back to Parametrs without
		// clearing TextStr.
		TextStr=textStr;
		UseTextStr=true;
	}
	
	public boolean isUseTextStr(){
		return UseTextStr;
	}
	
	public void setUseTextStr(boolean b){
		this.UseTextStr=b;
	}
	
	public void SetFormatText(int value)
	{
		Parametrs[7] = value;
	}
	
	public boolean isFormatText()
	{
		// Any nonzero value turns on formatted drawing.
		return (Parametrs[7]==0?false:true);
	}
	
	public int GetFontID()
	{
		return Parametrs[5];
	}
	
	public void SetFontID(int value)
	{
		Parametrs[5] = value;
	}
	
	protected String TextStr; //для персональных текстов
	protected boolean UseTextStr; //использовать TextStr?
}
