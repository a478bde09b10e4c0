/**
 * Implements a UI button that keeps its state, toggle flag, text id and action settings in the
 * inherited Parametrs array and turns touches into actions and engine messages. After
 * AddButtonData and, for text buttons, AddButtonTextData, PrepareButton sizes the active area;
 * when the frame has three rects, ReBuilding builds a stretched sprite and PrepareButton fixes the
 * text positions. СalcDrawPos later refreshes only the text positions. Draw paints the rebuilt
 * sprite if there is one, else the base sprite, then the text. TouchDown, TouchMove and TouchUP
 * move Parametrs[0] between states, update Frame from StateFrame and call PerformAction, which
 * runs the action and queues a message for the engine.
 */
public class MG_BUTTON extends MG_OBJECT2D {
	/**
	 * Action codes read from Parametrs[6] at touch time and dispatched by the switch in
	 * PerformAction.
	 */
	public static final int GotoMenu = 0;
	public static final int InGame = 1;
	public static final int Scripts = 2;
	public static final int YesNo = 3;
	public static final int SendValue = 4;
	public static final int Exit = 5;
	public static final int ModalShow = 6;
	public static final int LastModalShow = 7;
	public static final int ModalClose = 8;
	public static final int InMainMenu = 9;

	// States
	public static final int UnPressed = 0;
	/**
	 * Values kept in Parametrs[0]; each one also indexes StateFrame to pick the drawn frame, so
	 * StateFrame needs at least three entries.
	 */
	public static final int Pressed = 1;
	public static final int UnEnable = 2;

	// Type
	public static final int Simple = 0;
	/**
	 * Only Simple skips the text layout; PrepareButton and CalculationTextPos treat any other
	 * value as a text button.
	 */
	public static final int TextButton = 1;

	/**
	 * Frame number for each state, indexed by Parametrs[0] or, in AddButtonData, by Parametrs[3].
	 */
	byte[] StateFrame;
	/**
	 * Hit area as x, y, width, height, relative to DrawCx/DrawCy; read by GetPressedObject and
	 * TouchMove.
	 */
	short[] ActiveArea;
	/**
	 * When nonzero, PrepareButton overwrites ActiveArea with the object size and then with
	 * FactRect's size.
	 */
	byte ActiveAreaType;
	protected short PosX;
	protected short PosY;

	// Для текста
	short FontID;
	byte Type;
	short AlignText;
	short PointX1;
	short PointX2;
	short PointY1;
	short PointY2;
	short WidthMin;
	short WidthMax;
	short PaddingLeft;
	short PaddingRight;
	short StepSize;
	/**
	 * Laid-out button rect as x, y, width, height; its width centres the text and becomes the hit
	 * area.
	 */
	private int[] FactRect = new int[4];
	/**
	 * Text origins: the first pair is used when the button is not Pressed, the second pair when it
	 * is.
	 */
	private int TextPosX1;
	private int TextPosX2;
	private int TextPosY1;
	private int TextPosY2;
	/**
	 * Width that Draw uses, minus both paddings, as the room available for text.
	 */
	private int widthFact;
	/**
	 * Stretched sprite built by ReBuilding; Draw prefers it over Sprite when set.
	 */
	protected MG_SPRITE buttonSprite;
	protected String TextStr = ""; // Текст Для Кнопки
	protected boolean UseTextStr = false; //Использовать поле TextStr
	public MG_BUTTON(MG_WINDOW window, short id, short parentID, int x, int y, int width, int height, 
			short pivotX, short pivotY, byte align, boolean visible, MG_SPRITE sprite) {
		super(window,id, parentID, x,y,width,height,  pivotX, pivotY, align, visible, sprite);
		ObjectType = 2;
		StateFrame = new byte[4];
		ActiveAreaType = 1;
		FontID = -1;
		Type = Simple;
	}
	public MG_BUTTON(MG_WINDOW window, int id, int x, int y, MG_SPRITE sprite) {
		// Short form with zero size and default pivot, parent and align values; the caller must
		// still call AddButtonData.
		this(window, (short)id, (short)-3, (short)x, (short)y, 0, 0, (short)0, (short)0, 
				(byte)20, true, sprite);
	}
	public void AddButtonData(byte[] stateFrame, int type, short[] activeArea, int activeAreaType, short posX, short posY){
		StateFrame = stateFrame;
		Type = (byte)type;
		ActiveArea = activeArea;
		ActiveAreaType = (byte)activeAreaType;
		PosX = posX;
		PosY = posY;
		// Parametrs must already be filled here, because Parametrs[3] picks the starting frame
		// from the new StateFrame.
		Frame = StateFrame[Parametrs[3]];
	}
	public void AddButtonTextData(short fontID, short alignText, short pointX1, short pointY1, 
			short pointX2, short pointY2, short widthMin, short widthMax, 
			short paddingLeft, short paddingRight, short stepSize){
		FontID = fontID;
		AlignText = alignText;
		PointX1 = pointX1;
		PointY1 = pointY1;
		PointX2 = pointX2;
		PointY2 = pointY2;
		WidthMin = widthMin;
		WidthMax = widthMax;
		PaddingLeft = paddingLeft;
		PaddingRight = paddingRight;
		StepSize = stepSize;
	}
	@Override
	public MG_OBJECT Clone() {
		MG_BUTTON obj = new MG_BUTTON(getWindow(), getID(), getParentID(), getX(), getY(), getWidth(), getHeight(),
				getPivotX(), getPivotY(), getAlign(), isVisible(), getSprite());
		obj.Sx = Sx;
		obj.Sy = Sy;
		obj.Rotation = Rotation;
		obj.Frame = Frame;
		obj.DrawCx = DrawCx;
		obj.DrawCy = DrawCy;
		obj.Parametrs = Utility.CloneArray(Parametrs);
		obj.MoveToX = MoveToX;
		obj.MoveToY = MoveToY;
		obj.MoveToSpeed = MoveToSpeed;	
		obj.MoveToNow = MoveToNow;	
		obj.Sprite = Sprite;
		// Sprite and buttonSprite are assigned as references, so the clone draws with the same
		// sprite objects as the original.
		obj.buttonSprite = buttonSprite;
		obj.StateFrame = Utility.CloneArray(StateFrame);
		obj.Type = Type;
		obj.ActiveArea = Utility.CloneArray(ActiveArea);
		obj.ActiveAreaType = ActiveAreaType;
		obj.PosX= PosX;
		obj.PosY= PosY;
		obj.TextPosX1 = TextPosX1;
		obj.TextPosY1 = TextPosY1;
		obj.TextPosX2 = TextPosX2;
		obj.TextPosY2 = TextPosY2;
		obj.widthFact = widthFact;
		obj.FontID = FontID;
		obj.AlignText = AlignText;
		obj.PointX1 = PointX1;
		obj.PointX2 = PointX2;
		obj.PointY1 = PointY1;
		obj.PointY2 = PointY2;
		obj.WidthMin = WidthMin;
		obj.WidthMax = WidthMax;
		obj.PaddingLeft = PaddingLeft;
		obj.PaddingRight = PaddingRight;
		obj.StepSize = StepSize;
		obj.FactRect = Utility.CloneArray(FactRect);
		obj.TextStr = TextStr;
		obj.UseTextStr = UseTextStr;
		return obj;
	}
	
	public boolean PrepareButton(){
		try {
			if(ActiveAreaType != 0){
				// Sets the full object size first, so a Simple button, or one whose font is
				// missing, still keeps a usable hit area.
				ActiveArea[0] = 0;
				ActiveArea[1] = 0;
				ActiveArea[2] = (short)Width;
				ActiveArea[3] = (short)Height;
			}
			// Если Кнопка Просто Кнопка
			if(Type == Simple) return false;
			// Получаем Шрифт
			MG_FONT font = MG_ENGINE.Render.GetFont(FontID);
			// Returns false with the text positions left unchanged, so Draw uses whatever
			// positions they held before.
			if(font == null) return false;
			// Получаем Текст
			String str;
			// Text comes from the engine text table at Parametrs[4] unless setTextStr has switched
			// to TextStr.
			if(!UseTextStr){
				str = MG_ENGINE.getTexts(Parametrs[4]);
			}else{
				str = TextStr;
			}
			// Размер Засвечиваемого Текста
			int textWidth = 0;
			// Null or empty text counts as width 0, so a stretchable button falls back to
			// WidthMin.
			if(str != null && str.length() != 0) textWidth = font.GetWidthString(str);
			// A frame made of three rects (left, middle, right) is stretched to fit the text; any
			// other frame keeps its size.
			if((Sprite != null) && (Sprite.getRectInFrame(Frame) == 3)){
				// ++++++++++++++++++++ Будем реально ресайзить  ++++++++++++++++++++++++++
				// При выходе текста за границы Кнопки, изменяем размеры кнопки, устанавливаем новые размеры
				if(textWidth > WidthMin - PaddingLeft - PaddingRight)
					textWidth = textWidth + PaddingLeft + PaddingRight;
				else textWidth = WidthMin;
				// Ректангл С Картинкой
				int[] rectPic = Sprite.GetDimensions(Frame);
				// textWidth now holds the target button width: with WidthMin 80 and paddings of 10
				// and 10, a text 70 wide gives 90 and one 50 wide gives 80. ReBuilding then rounds
				// it to StepSize and caps it at WidthMax.
				ReBuilding(textWidth, WidthMax, StepSize, rectPic[3]);
				// Пересчитываем координаты Драв Кэнваса для текста
				// Смещаем текст от центра, на PointX1. Это смещение задано в Редакторе в абсолютных координатах
				// то есть в центр ложим Драв Кэнвас, потом значение Point1 со знаком
				TextPosX1 = DrawCx + (Width - FactRect[2])/2 + PointX1 + PaddingLeft;
				TextPosY1 = DrawCy + PointY1;

				TextPosX2 = DrawCx + (Width - FactRect[2])/2 + PointX2 + PaddingLeft;
				TextPosY2 = DrawCy + PointY2;

				// Draw truncates the text against this width.
				widthFact = FactRect[2];
			}else{
				int[] rect;
				if(Sprite != null){
					int[] rectPic = Sprite.GetDimensions(Frame);
					// Shifts the picture rect by PosX/PosY, the same offset Draw adds to the
					// sprite, so FactRect describes where the picture lands.
					rectPic[0] += PosX;
					rectPic[1] += PosY;
					rect =  rectPic;
					widthFact = rect[2];

					TextPosX1 = DrawCx + PointX1 + PaddingLeft;
					TextPosY1 = DrawCy + PointY1;

					TextPosX2 = DrawCx + PointX2 + PaddingLeft;
					TextPosY2 = DrawCy + PointY2;
				}else{
					// Without a sprite, WidthMax is the text box width, and the text is centred
					// horizontally on it and vertically on half the font height.
					widthFact = WidthMax;
					rect = new int[]{0,0,Width,Height};

					// Центр + Паднинг
					TextPosX1 = DrawCx + Width/2 + PointX1 + PaddingLeft - widthFact/2;
					TextPosY1 = DrawCy + Height/2 - font.getFontHeight()/2 + PointY1;

					TextPosX2 = DrawCx + Width/2 + PointX2 + PaddingLeft - widthFact/2;
					TextPosY2 = DrawCy + Height/2 - font.getFontHeight()/2 + PointY2;
				}
				FactRect = rect;
			}
			// Активная зона по фактическому размеру
			if(ActiveAreaType != 0){
				// The hit area now takes the laid-out size, which in the stretched case is the
				// rebuilt width rather than Width.
				ActiveArea[0] = 0;
				ActiveArea[1] = 0;
				ActiveArea[2] = (short)FactRect[2];
				ActiveArea[3] = (short)FactRect[3];
			}
			return true;
		} catch (Exception e) {
			MG_LOG.Print("MG_BUTTON: PrepareButton: Error: " + e.getMessage());
			return false;
		}
	}
	
	// Построение текстуры кнопки с учетом нового размера ширины
	// width - новый размер ширины
	// widthMax - максимально возможный размер ширины
	// stepSize - шаг увеличения размера кнопки
	// height - размер высоты 
	public boolean ReBuilding(int width, int widthMax, int stepSize, int height){
		// Builds buttonSprite from the three-part texture: the left and right pieces keep their
		// widths and the middle is tiled to fill the target width. It writes FactRect and returns
		// false on zero size or any exception.
		int countSide = 0;
		int rectCount = 0;
		
		MG_SPRITE obj;
		MG_VERTEX sp = null;
		boolean check = false;
		try {
			MG_VERTEX vertex = Sprite.getVertex();
			// Пробегаем сначала по левому, потом по правому Квадарату
			for (int k = 0; k < 2; k++) {
				// The first pass reads texture rects 0–2 and the second reads rects 3–5; both
				// passes append to the same vertex buffer.
				countSide = k*3;
				// Читаем Размер Квадратов
				int[] copyRect1 = vertex.getRectTexturePos(0 + countSide);
				int[] copyRect2 = vertex.getRectTexturePos(1 + countSide);
				int[] copyRect3 = vertex.getRectTexturePos(2 + countSide);

				int width1 = copyRect1[2];
				int width2 = copyRect2[2];
				int width3 = copyRect3[2];
				// Prevents division by zero; a step of 1 keeps the width exact.
				if (stepSize == 0) stepSize = 1;
				// Rounds the middle width up to a whole step: with width 100, side pieces of 10
				// and 10 and step 8, (80/8 + 1)*8 + 20 = 108.
				int newWidth = (width - width1 - width3) / stepSize + 1;
				newWidth = newWidth * stepSize + width1 + width3;
				// Выходим за границы
				if (newWidth >= widthMax) newWidth = widthMax;
				FactRect[0] = 0;
				FactRect[1] = 0;
				FactRect[2] = newWidth;
				FactRect[3] = height;
				// A zero width or height returns false before any vertex data is built, and
				// buttonSprite keeps its previous value.
				if((FactRect[2] == 0) || (FactRect[3] == 0)) return false;
				//Сдвигаем панель в центр не затрагивая координаты в редакторе
				int xI = (Width - newWidth) / 2 - PosX;
				// Ширина средней части
				int widthMiddle = newWidth - width1 - width3;
				// Средняя часть шире базового куска - собираем её из нескольких кусков
				if (widthMiddle > width2) {
					// With a middle of 88 and a base piece 30 wide, count is 3, drawn as pieces of
					// 30, 30 and 28, and rectCount is 5.
					int count = widthMiddle / width2 + 1; //+1 чтобы не схлопывалась пустота
					// The vertex buffer is sized once, from the first pass's count, and the second
					// pass reuses it.
					if (!check) {
						rectCount = count + 2;
						sp = new MG_VERTEX(rectCount * 2);
						sp.setTexture(MG_ENGINE.Render.getTexture()[Sprite.getAtlasIndex()]);
						check = true;
					}
					int idx = 0;
					for (int i = 0; i < count; i++) {
						int minus = width2;
						int test = idx + width2;
						// The last tile is clipped in both screen and texture width so that no
						// part of the texture is squeezed.
						if (test > widthMiddle) {
							minus = widthMiddle - idx;
						}
						// Stops once the middle is exactly filled, so no zero-width rect is added.
						if (minus == 0) break;
						sp.AddRect(xI + width1 + idx, 0, minus, copyRect2[3],
								copyRect2[0], copyRect2[1], minus, copyRect2[3]);
						idx += minus;
					}
				} else {
					if (!check) {
						sp = new MG_VERTEX(6);
						sp.setTexture(MG_ENGINE.Render.getTexture()[Sprite.getAtlasIndex()]);
						rectCount = 3;
						check = true;
					}
					// A middle narrower than the base piece draws the whole base texture squeezed
					// into widthMiddle.
					sp.AddRect(xI + width1, 0, widthMiddle, copyRect2[3],
							copyRect2[0], copyRect2[1], copyRect2[2], copyRect2[3]);
				}
				// Ширина Левого куска
				sp.AddRect(xI, 0, copyRect1[2], copyRect2[3],
						copyRect1[0], copyRect1[1], copyRect1[2], copyRect1[3]);
				sp.AddRect(xI + width1 + widthMiddle, 0, copyRect3[2], copyRect3[3],
						copyRect3[0], copyRect3[1], copyRect3[2], copyRect3[3]);
			}
			// Two frames of rectCount rects each, one per pass, so Frame 0 or 1 selects which set
			// is drawn.
			obj = new MG_SPRITE(rectCount*2, 2);
			obj.setAtlasIndex(Sprite.getAtlasIndex());
			obj.setVertex(sp);
			obj.setRectCount(2);
			obj.AddFrameData(rectCount);
			obj.AddFrameData(rectCount);
			buttonSprite = obj;
			return true;
		} catch (Exception e) {
			MG_LOG.Print("MG_BUTTON: ID " + (int) getID() + ", WinID " + getWindow().getID() + " ReBuilding: Error: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Recomputes only the text origins from the current FactRect and DrawCx/DrawCy, without
	 * resizing; for a stretched button it relies on PrepareButton having set FactRect first.
	 */
	public boolean CalculationTextPos(){
		try {
			// Если Кнопка Просто Кнопка
			if (Type == Simple) return false;
			// Получаем Шрифт
			MG_FONT font = MG_ENGINE.Render.GetFont(FontID);
			if (font == null) return false;
			if ((Sprite != null) && (Sprite.getRectInFrame(Frame) == 3)) {
				//Пересчитываем координаты Драв Кэнваса для текста
				//Смещаем текст от центра, на PointX1. Это смещение задано в Редакторе в абсолютных координатах
				//то есть в центр ложим Драв Кэнвас, потом значение Point1 со знаком
				TextPosX1 = DrawCx + (Width - FactRect[2])/2 + PointX1 + PaddingLeft;
				TextPosY1 = DrawCy + PointY1;

				TextPosX2 = DrawCx + (Width - FactRect[2])/2 + PointX2 + PaddingLeft;
				TextPosY2 = DrawCy + PointY2;
			} else {
				if (Sprite != null) {

					TextPosX1 = DrawCx + PointX1 + PaddingLeft;
					TextPosY1 = DrawCy + PointY1;

					TextPosX2 = DrawCx + PointX2 + PaddingLeft;
					TextPosY2 = DrawCy + PointY2;
				} else {
					// Unlike the branches with a sprite, this branch also resets widthFact, so
					// text width follows WidthMax.
					widthFact = WidthMax;

					//Центр + Паднинг
					TextPosX1 = DrawCx + Width / 2 + PointX1 + PaddingLeft - widthFact / 2;
					TextPosY1 = DrawCy + Height / 2 - font.getFontHeight() / 2 + PointY1;

					TextPosX2 = DrawCx + Width / 2 + PointX2 + PaddingLeft - widthFact / 2;
					TextPosY2 = DrawCy + Height / 2 - font.getFontHeight() / 2 + PointY2;
				}
			}
			return true;
		} catch (Exception e) {
			MG_LOG.Print("MG_BUTTON: CalculationTextPos: Error: " + e.getMessage());
			return false;
		}
	}
	
	@Override
	public boolean Draw() {
		try {
			// A hidden button counts as drawn successfully.
			if(!isVisible()) return true;
			// PosX/PosY shift only the sprite; the text origins already include their own offsets.
			int newX = (DrawCx + PosX);
			int newY = (DrawCy + PosY);
			if(buttonSprite != null){
				buttonSprite.Draw(newX, newY, Frame);
			}else{
				if(Sprite != null) Sprite.Draw(newX, newY, Frame);
			}
			// Получаем Шрифт
			MG_FONT font = MG_ENGINE.Render.GetFont(FontID);
			// Without a font, only the sprite is drawn.
			if(font == null) return true;
			// A null or empty TextStr falls back to the text table, which differs from PrepareButton,
			// where UseTextStr decides.
			String str = (TextStr == null || TextStr.length() == 0)?MG_ENGINE.getTexts(Parametrs[4]):TextStr;
			int postX = TextPosX1;
			int postY = TextPosY1;
			if(Parametrs[0] == Pressed) {
				postX = TextPosX2;
				postY = TextPosY2;
			}
			int textWidth = font.GetWidthString(str);
			// Available room is widthFact minus both paddings; wider text is shortened by
			// getStringWithPoint and drawn as a single string.
			if(textWidth > widthFact - PaddingLeft - PaddingRight){
				// Возьмем Подстроку Ставим точки
				String subString = font.getStringWithPoint(str, widthFact - PaddingLeft - PaddingRight);
				MG_ENGINE.Render.DrawText(subString, FontID, postX, postY, 100, 100, 0, 0, 0, 0);
			}else MG_ENGINE.Render.DrawText(str, FontID, postX, postY, widthFact - PaddingLeft - PaddingRight, 100, 2, 0, 0, 0);
			return true;
		} catch (Exception e) {
			MG_LOG.Print("MG_BUTTON: Draw: Error: " + e.getMessage());
			return false;
		}
	}
	
	@Override
	public boolean GetPressedObject(int[] point, MG_TEST_OBJECT test_result) {
		try {
			// Clears the result first so that a failed test leaves no object from an earlier call.
			test_result.SquarePress = 0;
			test_result.Object = null;
			
			int x = point[0];
			int y = point[1];
			
			short[] array = ActiveArea;
			int[] rects = Utility.getTouchRect(x, y, 0);
			// The hit area is moved to screen space with DrawCx/DrawCy and intersected with the
			// touch rect.
			int[] result = Utility.Intersect((DrawCx + array[0]), (DrawCy + array[1]),(DrawCx + array[0])+array[2], (DrawCy + array[1])+array[3], rects);
			int s = Utility.getSquare(result);
			int squareIm = array[2]*array[3];
			int squarePers;
			if(squareIm != 0){
				// Overlap as a fixed-point percentage: with a 40×20 area (800) and an overlap of
				// 400, (400<<16)/800 = 32768, times 100 gives 3276800, which stands for 50%.
				squarePers = ((s << 16) / squareIm)*100;
			}else squarePers = 0;
			
			test_result.SquarePress = squarePers;
			// The button reports itself even with zero overlap; the caller decides by comparing
			// SquarePress.
			test_result.Object = this;
			
			return true;
		} catch (Exception e) {
			MG_LOG.Print("MG_BUTTON: Test: Error: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public boolean TouchDown(int[] values) {
		try {
			if(Parametrs[0] != UnEnable){
				// A nonzero Parametrs[2] marks a toggle, which fires its action on touch down; a
				// plain button waits for TouchUP.
				if(Parametrs[2] != 0){ // Это Переключалка
					// Переключаем состояние
					Parametrs[0] = 1 - Parametrs[0];
					PerformAction(Parametrs[6], Parametrs[7], 8, Parametrs);
				}else{
					Parametrs[0] = 1;
					// Code 50 has no case in the switch, so this only queues a message whose first
					// element is 50.
					PerformAction(50, Parametrs[7], 8, Parametrs);
				}
				Frame = StateFrame[Parametrs[0]];
				if(MG_CONFIG.isSoundButtonEnabled()) MG_ENGINE.Sound.PlaySound(MG_CONFIG.getButtonSound(), 1);
			}
			return true;
		} catch (Exception e) {
			MG_LOG.Print("MG_BUTTON: TouchDown: Error: " + e.getMessage());
			return false;
		}
	}
	
	@Override
	public boolean TouchMove(int[] value) {
		try {
			int newX = value[0];
			int newY = value[1];
			// Toggles and disabled buttons are not tracked while the pointer moves, and the method
			// returns false for them.
			if(Parametrs[2] == 0 && Parametrs[0] != UnEnable){
				short[] array = ActiveArea;
				boolean ret = Utility.InsideRectangle(newX, newY, array[0] + DrawCx, array[1] + DrawCy, array[2], array[3]);
				if(!ret){
					// Sliding off the hit area unpresses the button, so a later TouchUP fires no
					// action.
					Parametrs[0] = 0;
					Frame = StateFrame[Parametrs[0]];
				}else{
					Parametrs[0] = 1;
					Frame = StateFrame[Parametrs[0]];
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			MG_LOG.Print("MG_BUTTON: TouchMove: Error: " + e.getMessage());
			return false;
		}
	}
	
	@Override
	public boolean TouchUP(int[] values) {
		boolean ret = false;
		try {
			if(Parametrs[0] != UnEnable && Parametrs[2] == 0){
				// The action fires only if the button is still Pressed at release, which TouchMove
				// can change.
				if(Parametrs[0] == Pressed) {
					PerformAction(Parametrs[6], Parametrs[7], 8, Parametrs);
					ret = true;
				}
				Parametrs[0] = 0;
				Frame = StateFrame[Parametrs[0]];
				
			}
			return ret;
		} catch (Exception e) {
			MG_LOG.Print("MG_BUTTON: TouchUP: Error: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Выполняем Действие, после активации кнопки
	 */
	public void PerformAction(int actionButton, int lengthParams, int index, int[]Send ){
		try {
			// Parameters for the action start at Send[index]; the touch handlers pass Parametrs
			// with index 8.
			switch (actionButton) {
				case GotoMenu: // Перейти в меню 1) Первый тип сообщения ID Window
					MG_ENGINE.UI.setActiveWindow(Send[index]);
					break;
				case InGame: // Перейти в меню 2) Первый тип сообщения ID Window - для меню, Второй Параметр Engine State
					MG_ENGINE.UI.setActiveWindow(Send[index]);
					MG_ENGINE.setEngineState(Send[index + 1]);
					break;
				case Scripts: // Выполнить Скрипт 1) Первый тип сообщения ID Скрипта, если -1, то ничего не делаем
					if(Send[index] != -1) MG_ENGINE.Script.ActivateScript(Send[index], Window.getID());
					break;
				case YesNo: // Значение да/нет
					// Flips the engine value between 0 and 1.
					if(Send[index] != -1) MG_ENGINE.Value[Send[index]] = 1 - MG_ENGINE.Value[Send[index]]; //1) Первый тип сообщения ID Параметра, если -1, то ничего не делаем
					break;
				case SendValue: // Послать значение и обработать 1) Первый тип сообщения ID Параметра, 2) Значение
					if(Send[index] != -1) MG_ENGINE.Value[Send[index]] = Send[index + 1];
					break;
				case Exit: // Выход
					MG_ENGINE.ExitGame();
					break;
				case ModalShow: // Активировать Модальное окно 1) Первый тип сообщения ID Window
					MG_ENGINE.UI.setModalWindow(Send[index]);
					break;
				case LastModalShow:
					// LastModalShow only closes the given modal window; ModalClose first sets the
					// last modal window to -1 and then closes it.
					MG_ENGINE.UI.CloseModalWindow(Send[index]);
					break;
			case ModalClose:{
					MG_ENGINE.UI.setLastModalWindow(-1);
					MG_ENGINE.UI.CloseModalWindow(Send[index]);
				}
				break;
			case InMainMenu:{
					MG_ENGINE.UI.setActiveWindow(Send[index]);
					MG_ENGINE.setEngineState(0);
				}
				break;
			default:
				break;
			}
			// Message layout: kind (50 for a press, 1 for an action), button ID, window ID, then
			// lengthParams values; with lengthParams 2, the message has 5 elements.
			int[] Message = new int[lengthParams + 3];
			if(actionButton == 50){
				Message[0] = 50;
			}else Message[0] = 1;
			Message[1] = ID; // Кто нажал
			Message[2] = Window.getID(); // Какое это окно 
			// The copy starts at Send[0], not at index, and an exception during the action skips
			// the message.
			System.arraycopy(Send, 0, Message, 3, lengthParams);
			MG_ENGINE.AddMessage(Message);
		} catch (Exception e) {
			MG_LOG.Print("MG_BUTTON: PerformAction: Error: " + e.getMessage());
		}
	}

	@Override
	public boolean СalcDrawPos(){
		super.СalcDrawPos();
		// The text origins depend on DrawCx/DrawCy, so they must be recomputed after the base
		// class moves the object.
		CalculationTextPos();
		return true;
	}
	public short getPosX() {
		return PosX;
	}
	public void setPosX(short posX) {
		this.PosX = posX;
	}
	public short getPosY() {
		return PosY;
	}
	public void setPosY(short posY) {
		this.PosY = posY;
	}
	public String getTextStr() {
		return TextStr;
	}
	public void setTextStr(String textStr) {
		this.TextStr = textStr;
		// Passing null switches the text source back to the engine text table.
		setUseTextStr(textStr != null);
	}

	public void setPressed(int pressed) {
		// The value also indexes StateFrame, so it must be a valid state.
		this.Parametrs[0] = pressed;
		Frame = StateFrame[Parametrs[0]];
	}
	public boolean isUseTextStr() {
		return UseTextStr;
	}
	public void setUseTextStr(boolean useTextStr) {
		this.UseTextStr = useTextStr;
	}
	public byte[] getStateFrame() {
		return StateFrame;
	}
	public void setStateFrame(byte[] stateFrame) {
		this.StateFrame = stateFrame;
	}
	public byte getType() {
		return Type;
	}
	public void setType(byte type) {
		this.Type = type;
	}
	public short[] getActiveArea() {
		return ActiveArea;
	}
	public void setActiveArea(short[] activeArea) {
		this.ActiveArea = activeArea;
	}
	public byte getActiveAreaType() {
		return ActiveAreaType;
	}
	public void setActiveAreaType(byte activeAreaType) {
		this.ActiveAreaType = activeAreaType;
	}
	public short getFontID() {
		return FontID;
	}
	public void setFontID(short fontID) {
		this.FontID = fontID;
	}
	public short getAlignText() {
		return AlignText;
	}
	public void setAlignText(short alignText) {
		this.AlignText = alignText;
	}
	public short getPointX1() {
		return PointX1;
	}
	public void setPointX1(short pointX1) {
		this.PointX1 = pointX1;
	}
	public short getPointY1() {
		return PointY1;
	}
	public void setPointY1(short pointY1) {
		this.PointY1 = pointY1;
	}
	public short getPointX2() {
		return PointX2;
	}
	public void setPointX2(short pointX2) {
		this.PointX2 = pointX2;
	}
	public short getPointY2() {
		return PointY2;
	}
	public void setPointY2(short pointY2) {
		this.PointY2 = pointY2;
	}
	public short getWidthMin() {
		return WidthMin;
	}
	public void setWidthMin(short widthMin) {
		this.WidthMin = widthMin;
	}
	public short getWidthMax() {
		return WidthMax;
	}
	public void setWidthMax(short widthMax) {
		this.WidthMax = widthMax;
	}
	public short getPaddingLeft() {
		return PaddingLeft;
	}
	public void setPaddingLeft(short paddingLeft) {
		this.PaddingLeft = paddingLeft;
	}
	public short getPaddingRight() {
		return PaddingRight;
	}
	public void setPaddingRight(short paddingRight) {
		this.PaddingRight = paddingRight;
	}
	public short getStepSize() {
		return StepSize;
	}
	public void setStepSize(short stepSize) {
		this.StepSize = stepSize;
	}
}
