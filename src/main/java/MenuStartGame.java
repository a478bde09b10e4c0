/**
 * Pre-game window for one level: it shows the level label, gem count and gold and silver times,
 * lets the player pick up to three owned bonuses, and starts the game with them. ShowForm stores
 * the level index on the one registered instance and opens it modally; OnShow then runs the lesson
 * check and setLevel, which reloads widget references, preselects bonuses and restarts the
 * slide-in of the two info panels. Process advances that slide and handles bonus, delete, start
 * and lesson-close presses, and reCalc redraws the slots after each change. While a lesson is
 * shown, DoFrame and DrawPost animate a cursor that points at the relevant button.
 */
public class MenuStartGame extends MG_WINDOW 
    {
                private static MenuStartGame FormThis = null;
                public static int winMenuStartGameID = 16;
		private static final int FISH_BUTTON = 6;
		/**
		 * Parallel to levelAnimID and bonusID: entry i is the button for bonus bonusID[i]. For
		 * entries 0 to 7 bonusID[i] equals i, so bonusNow can hold either an entry index or a
		 * bonus id.
		 */
		private static int[] bonusBtnID = { FISH_BUTTON, 2, 5, 7, 16, 17, 19, 35, 20 };
		private static int[] levelAnimID = { 13, 18, 21, 22, 23, 24, 25, 36, 26 };
		/**
		 * -1 marks the last entry as a slot with no bonus; setLevel hides its button.
		 */
		private static int[] bonusID = { 0, 1, 2, 3, 4, 5, 6, 7, -1 };
		private int bonusN;
		/**
		 * Picked bonuses in pick order; only the first bonusN entries are valid.
		 */
		private int[] bonusNow = new int[3];
		private int[] currentLevelBonus;

		private MG_BUTTON fishBtn;
		private MG_BUTTON delBtn;
		private MG_ANIMATION cursor;
		private static final int DEL_BUTTON = 8;

		private MG_CONTAINER contInfoA;
		private MG_CONTAINER contInfoB;
		/**
		 * Original panel Y positions, captured on the first setLevel so each later showing
		 * restarts the slide from the same place; -1 means not yet captured.
		 */
		private static int contInfoAY = -1;
		private static int contInfoBY = -1;

		private static int levelID;
		private static int setLevelIndex;

		private int align = 0;
		private int step = 3;

		private MG_BUTTON[] bonusBtn;
		private MG_ANIMATION[] levelAnimBtn;
		private MG_ANIMATION[] bonusAnim;
		private MG_ANIMATION[] levelAnim;

		private MG_TEXT lessonText;
		private MG_CONTAINER lessonContainer;
		private MG_BUTTON lessonCloseBtn;

		private static final int LESSON_CLOSE_BUTTON = 47;
		private int lesson;

		private int cursorOffset;

		private static int cursorX;

		private static int cursorY;

                public MenuStartGame()    {
                        super(GameConfig.getStartGameMenu());
                        winMenuStartGameID = GameConfig.getStartGameMenu();
                        FormThis = this;
		}

		/**
		 * Does nothing if no instance has been constructed; the index is applied by setLevel when
		 * OnShow runs.
		 */
		public static void ShowForm( int s ) {
			if (FormThis != null) {
			    setLevelIndex = s;
			    FormThis.ShowModal();
			}
		}

		@Override
		public boolean StartOnce() {
			lessonText = (MG_TEXT) GetObject(46);
			lessonContainer = (MG_CONTAINER) GetObject(44);
			lessonCloseBtn = (MG_BUTTON) GetObject(LESSON_CLOSE_BUTTON);
			cursor = (MG_ANIMATION) GetObject(49);
			fishBtn = (MG_BUTTON) GetObject(FISH_BUTTON);
			delBtn = (MG_BUTTON) GetObject(DEL_BUTTON);
			return true;
		}

                @Override
	        public boolean OnShow(boolean visible) {
		    // Runs before setLevel so that setLevel sees whether lesson 12 is active and skips
		    // preselecting bonuses in that case.
		    showLesson(Lessons.getLessons()[12] == 0);
		    setLevel(setLevelIndex);
		    return true;
		}

		private boolean showLesson;

		/**
		 * When asked to show, it first finds the first owned bonus in bonusID order; with none
		 * owned it returns and leaves the current state as it is. If that bonus is entry 6 or
		 * later, both lessons are marked done and saved, and the lesson is hidden instead.
		 */
		private void showLesson(boolean show) {
			int fishId = -1;
			if (show) {
				boolean find = false;
				int l = -1;
				for (int i = 0; i < bonusID.length; i++) {
					if (bonusID[i] >= 0) {
						if (GameData.getGamerBonusLevel(bonusID[i]) > 0) {
							fishId = bonusBtnID[i];
							l = i;
							find = true;
							break;
						}
					}
				}
				if( find == false )
				    return;

				if (l >= 6) { // first owned bonus is one of the last ones: skip the tutorial
					Lessons.hideLesson(12);
					Lessons.hideLesson(13);
					GameData.saveUserData();
					showLesson(false);
					return;
				}
			}

			showLesson = show;
			cursorOffset = 0;
			cursor.setVisible(false);

			lessonText.setVisible(show);
			lessonContainer.setVisible(show);

			lesson = -1;
			if (show) {
				int[] lessons = Lessons.getLessons();
				// Lesson 12 takes priority over 13; the cursor goes to the centre of the first
				// owned bonus's button for 12 and to the centre of the delete button for 13.
				if (lessons[12] == 0) {
					lesson = 12;
				} else if (lessons[13] == 0) {
					lesson = 13;
				}
				if (lesson == 12) {
					if (fishId == FISH_BUTTON) {
						cursorX = fishBtn.getDrawCx() + fishBtn.getWidth() / 2;
						cursorY = fishBtn.getDrawCy() + fishBtn.getHeight() / 2;
					} else {
						MG_BUTTON fb = (MG_BUTTON) GetObject(fishId);
						cursorX = fb.getDrawCx() + fb.getWidth() / 2;
						cursorY = fb.getDrawCy() + fb.getHeight() / 2;
					}
				} else if (lesson == 13) {
					cursorX = delBtn.getDrawCx() + delBtn.getWidth() / 2;
					cursorY = delBtn.getDrawCy() + delBtn.getHeight() / 2;
				}

				// The close button shows only when field 10 of the lesson record is 0, and the
				// text is looked up by field 3.
				lessonCloseBtn.setVisible((Lessons.getLesson(lesson)[10] == 0));
				lessonText.setTextStr(MG_ENGINE.getTexts(Lessons.getLesson(lesson)[3]));
			}
		}

		/**
		 * Marks the current lesson done, hides it, then saves the change.
		 */
		private void hideLesson() {
			Lessons.hideLesson(lesson);
			showLesson(false);
			GameData.saveUserData();
		}

                /**
                 * Rebuilds all per-showing state for level index j: widget references, bonus
                 * selection, slot displays, panel positions and level texts.
                 */
                public void setLevel( int j ) 
                {
			levelID = j;
			bonusN = 0;

			int realBonusCount = 0;
			bonusAnim = new MG_ANIMATION[3];
			levelAnim = new MG_ANIMATION[3];

			bonusBtn = new MG_BUTTON[bonusBtnID.length];
			levelAnimBtn = new MG_ANIMATION[bonusBtnID.length];
			currentLevelBonus = new int[bonusBtnID.length];

                        for (int i = 0; i < bonusBtnID.length; i++)	
                        {
				bonusBtn[i] = (MG_BUTTON) GetObject(bonusBtnID[i]);
				levelAnimBtn[i] = (MG_ANIMATION) GetObject(levelAnimID[i]);
				if (bonusID[i] >= 0) {
					int[] bonusData = GameData.getBonusShop(bonusID[i]);
					// Holds the owned level plus one, so an unowned bonus (level 0) gets 1; the
					// level animation shows this frame only when field 1 of the shop record is 0,
					// otherwise frame 0.
					currentLevelBonus[i] = GameData.getGamerBonusLevel(bonusID[i]) + 1;
					if (bonusData[1] == 0) {
						levelAnimBtn[i].setFrame(currentLevelBonus[i]);
					} else {
						levelAnimBtn[i].setFrame(0);
					}
					bonusBtn[i].setVisible(true);
				} else {
					levelAnimBtn[i].setFrame(0);
					bonusBtn[8].setVisible(false);
				}
			}

			// Preselection happens only when no lesson is active and the player owns one to three
			// bonuses: all owned ones are picked in table order, and owning two or three may also
			// start lesson 13 if it is not done yet. Owning four or more leaves the selection
			// empty.
			if (!showLesson) {
				for (int i = 0; i < bonusID.length; i++)
					if (bonusID[i] >= 0 && GameData.getGamerBonusLevel(bonusID[i]) > 0)
						realBonusCount++;

				if (realBonusCount > 0 && realBonusCount < 4) {
					if (realBonusCount > 1) {
						int[] lessons = Lessons.getLessons();
						showLesson(lessons[13] == 0);
					}
					for (int i = 0; i < bonusID.length; i++) {
						if (bonusID[i] >= 0 && GameData.getGamerBonusLevel(bonusID[i]) > 0) {
							bonusNow[bonusN++] = bonusID[i];
							if (bonusN >= 3)
								break;
						}
					}

				}
			}

			for (int i = 0; i < 3; i++) {
				bonusAnim[i] = (MG_ANIMATION) GetObject(10 + i);
				levelAnim[i] = (MG_ANIMATION) GetObject(28 + i);
			}

			// Must run after bonusAnim and levelAnim are filled, since it reads both.
			reCalc();

			contInfoA = (MG_CONTAINER) GetObject(27);
			contInfoB = (MG_CONTAINER) GetObject(32);

			align = 0;
			step = 3;

			if (contInfoAY == -1) {
				contInfoAY = contInfoA.getY();
				contInfoBY = contInfoB.getY();
			} else {
				contInfoA.setY(contInfoAY);
				contInfoB.setY(contInfoBY);
			}

			MG_TEXT textInfo = (MG_TEXT) GetObject(14);

			// Two one-based numbers with 20 levels per group: j = 45 gives "3-6".
			String text = Integer.toString(j / 20 + 1) + "-" + Integer.toString(j % 20 + 1);
			textInfo.setTextStr(text);
			Level l = new Level(GameData.levels[j]);

			// Times are converted to whole seconds for TimeToStringMS; 1 min 30 s gives 90.
			int g = l.goldTimeMin * 60 + l.goldTimeSec;
			int s = l.silverTimeMin * 60 + l.silverTimeSec;

			((MG_TEXT) GetObject(41)).setTextStr(Integer.toString(l.gems));

			((MG_TEXT) GetObject(40)).setTextStr(GameUtility.TimeToStringMS(g));
			((MG_TEXT) GetObject(34)).setTextStr(GameUtility.TimeToStringMS(s));
		}

		/**
		 * Shows one slot animation per picked bonus, framed by bonus id and its stored level, and
		 * hides the rest; then sets each real bonus button to pressed state 2 if it is unowned or
		 * already picked, else to 0.
		 */
		private void reCalc() {
			for (int i = 0; i < 3; i++) {
				bonusAnim[i].setVisible(i < bonusN);
				levelAnim[i].setVisible(i < bonusN);
				if (i < bonusN) {
					bonusAnim[i].setFrame(bonusNow[i]);
					levelAnim[i].setFrame(currentLevelBonus[bonusNow[i]]);
				}
			}

			for (int i = 0; i < bonusBtnID.length; i++) {
				if (bonusID[i] >= 0) {
					boolean enable = false;
					for (int j = 0; j < bonusN; j++)
						if (bonusNow[j] == i)
							enable = true;

					bonusBtn[i].setPressed((GameData.getGamerBonusLevel(bonusID[i]) == 0 || enable) ? 2 : 0);
				}
			}
		}

                @Override
		public boolean DrawPost() {
			if (showLesson) {
				// cursorOffset runs 0 to 999 ms per cycle and is mapped to whole degrees by
				// integer division before conversion to radians, giving -5 to 5 pixels applied
				// equally to x and y; at 250 ms the angle is 90 degrees and the cursor shifts by
				// 5.
				int sinx = (int) (Math.sin(cursorOffset * 360 / 1000 * Math.PI / 180d) * 5.0);

				int x = cursorX + sinx * 1;
				int y = cursorY + sinx;

				cursor.setDrawCx(x);
				cursor.setDrawCy(y);
				// The cursor is made visible only for this draw and hidden again, so it appears
				// only here.
				cursor.setVisible(true);
				cursor.setFrame(0);
				cursor.Draw();
				cursor.setVisible(false);
			}
			return true;
		}

                @Override
		public boolean DoFrame() {
			cursorOffset += MG_ENGINE.getTaktMilisecDelay();
			// Resets to 0 rather than subtracting 1000, so any overshoot past a full cycle is
			// dropped.
			if (cursorOffset >= 1000)
				cursorOffset = 0;
			return true;
		}

                @Override
	        public boolean Process( int arrEvent[][], int MessCount ) 
                {
                       	// The step passed to Utility.slowEffect grows by 2 on each call; panel A
                       	// moves up and panel B moves down by the same returned amount.
                       	align = Utility.slowEffect(align, GameConfig.port(3), step += 2);
			contInfoA.setY(contInfoAY - align);
			contInfoB.setY(contInfoBY + align);

                        if (arrEvent == null)
                     	      return true;
                            
                        for (int i = 0; i < MessCount; i++)
                        {
                        	// Only type 1 events addressed to this window are handled; field 1
                        	// carries the button id.
                        	if ((arrEvent[i][0] == 1) && (arrEvent[i][2] == winMenuStartGameID))
                             	{
					int n = -1;
					for (int c = 0; c < bonusBtnID.length; c++)
						if (arrEvent[i][1] == bonusBtnID[c])
							n = c;

					if (n != -1) {
						// Picks beyond three are ignored, but the press still closes an active
						// lesson and refreshes the display.
						if (bonusN < 3) {
							bonusNow[bonusN++] = n;
						}

						MG_LOG.Print("bonusN " + bonusN);
						if (showLesson)
							hideLesson();

						reCalc();
					}

                                        int butId = arrEvent[i][1];
					// Start is ignored while a lesson is shown; the modal window is released
					// before the game starts.
					if (butId == 39 && !showLesson)      	// Start
                                        {
                                           	MG_ENGINE.UI.setModalWindow(-1, 0, false);
						// levelID is wrapped into the range of the levels table.
						GameData.startGame( levelID % GameData.levels.length, bonusN, bonusNow );
                                        }
					// Delete removes only the most recent pick.
					if (butId == DEL_BUTTON) {
						if (bonusN > 0) {
							if (showLesson)
								hideLesson();
							bonusN--;
							reCalc();
						}
					}
					if (butId == LESSON_CLOSE_BUTTON) {
						hideLesson();
					}
                     		}
         	        }
                        return true;
                }
                
                @Override
                public boolean PerformKeyDown(int key)
                {
                    if(key == 19 )
                        Close();
                    return true;
                }
        }
