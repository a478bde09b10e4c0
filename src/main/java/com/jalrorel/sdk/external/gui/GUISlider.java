/*
 * Slider widget that keeps an integer value within a minimum to maximum range. init binds actions
 * 10 and 11 to stepping the value down and up, and binds pointer spots 4 and 5 to onClick, which
 * steps toward the pointer or jumps to its position. Every change passes through setValue, which
 * ignores disabled sliders, optionally rounds up to the step, clamps to the range and raises
 * action 256 with the new value when it changed. Drawing clips a tiled filler to the value
 * fraction of the slider box and centres thumb animations on the filler's end.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import javax.microedition.lcdui.Graphics;

class GUISlider extends GUIWidget
{
	protected int m_minValue;
	protected int m_maxValue;
	protected int m_value;
	protected int m_valueStep;
	protected boolean m_showOnlyWhenFocused;
	protected boolean m_showTextWhenFocused;
	protected boolean m_constrainToSteps;
	protected int m_sliderBoxID;
	
	
	/**
	 * Defaults are range 0 to 100, value 0, step 1, step rounding on and text shown; the given ID
	 * is set first.
	 */
	void init(int widgetID)
	{
		setID(widgetID);
		m_minValue = 0;
		m_maxValue = 100;
		m_value = 0;
		m_valueStep = 1;
		m_showOnlyWhenFocused = false;
		m_showTextWhenFocused = true;
		m_constrainToSteps = true;
		m_sliderBoxID = 0;
		setKeepTouchingWhenDragging(true);
		setAction(10, 0, 0, this, new GUIAction.GUIActionCallback()
		{
			
			@Override
			public boolean invoke(GUIAction action)
			{
				return GUISlider.this.onKeyLeft(action);
			}
			
		});
		setAction(11, 0, 0, this, new GUIAction.GUIActionCallback()
		{
			
			@Override
			public boolean invoke(GUIAction action)
			{
				return GUISlider.this.onKeyRight(action);
			}
			
		});
		setAction(4, 0, 0, this, new GUIAction.GUIActionCallback()
		{
			@Override
			public boolean invoke(GUIAction action)
			{
				return GUISlider.this.onClickStub(action);
			}
			
		});
		setAction(5, 0, 0, this, new GUIAction.GUIActionCallback()
		{
			
			@Override
			public boolean invoke(GUIAction action)
			{
				return GUISlider.this.onClickStub(action);
			}
			
		});
	}
	boolean onKeyLeft(GUIAction action)
	{
		// Each callback casts the activated widget and acts on it rather than on this; the
		// handlers all return false.
		GUISlider slider = (GUISlider)action.getActivatedWidget();
		if (slider!=null)
			slider.decrementValue();
		return false;
	}
	
	boolean onKeyRight(GUIAction action)
	{
		GUISlider slider = (GUISlider)action.getActivatedWidget();
		if (slider!=null)
			slider.incrementValue();
		return false;
	}

	
	boolean onClickStub(GUIAction action)
	{
		GUISlider slider = (GUISlider)action.getActivatedWidget();
		// onClick checks the spot again, so calling it directly with any other spot does nothing.
		if (slider!=null && (action.getActivationSpot()==4 || action.getActivationSpot()==5))
			slider.onClick(action);
		return false;
	}
	
	protected void onClick(GUIAction action)
	{
		if (action.getActivationSpot()!=4 && action.getActivationSpot()!=5)
			return;
		final GUIRect sliderBox = GUIRect.getPool().lock();
		final GUIPoint point = ((GUIWidget.SActivationClick)action.getActivationData()).point;
		getSliderBox(m_clientArea, false, sliderBox);
		
		// spot 5 sets the value from the pointer position, spot 4 steps it when clicked outside the box
		if (action.getActivationSpot()==5 && sliderBox.contains(point))
		{
			// Maps the pointer offset onto the range, e.g. offset 50 in a 100 px box with range 0
			// to 100 gives 50*101/100 = 50; the result is offset by m_minValue.
			setValue(m_minValue+(point.x-sliderBox.point.x)*(m_maxValue-m_minValue+1)/sliderBox.size.width);
		}
		else if (action.getActivationSpot()==4)
		{
			// Spot 4 steps only on a focused slider, and only when the pointer lies left or right
			// of the box; a press inside the box leaves the value unchanged.
			if (!getFocused())
				return;
			if (point.x<sliderBox.point.x)
				decrementValue();
			else if (point.x>sliderBox.getRight())
				incrementValue();
		}
    	GUIRect.getPool().free(sliderBox);
	}
	
	/**
	 * The result starts as area; when state animation 8 has a non-empty rect for m_sliderBoxID,
	 * the result becomes that rect mapped by clientToWindow, and also by windowToScreen when
	 * screenSpace is set.
	 */
	private void getSliderBox(GUIRect area, boolean screenSpace, GUIRect result)
	{
		GUIAnimation backgroundAnim = getStateAnimation(8);
		result.set(area);
		if (backgroundAnim!=null)
		{
			final GUIRect sliderBox = GUIRect.getPool().lock();
			backgroundAnim.getRect(m_sliderBoxID, sliderBox);
			if (!sliderBox.isEmpty())
			{
				clientToWindow(sliderBox, result);
				if (screenSpace)
					windowToScreen(result, result);
			}
			GUIRect.getPool().free(sliderBox);
		}		
	}
	
	private int getFillerWidth(int width)
	{
		int range = m_maxValue-m_minValue;
		if (range==0)
			return width;
		// Example: range 0 to 100, value 25 and width 200 give 25*200/100 = 50 pixels.
		return (m_value-m_minValue)*width/range;
	}
	
	@Override
	protected void drawBackground(RenderContext renderer, GUIRect updateArea)
	{
		Graphics g = renderer.graphics;
		super.drawBackground(renderer, updateArea);
		if (m_showOnlyWhenFocused && !getFocused())
		{
			return;
		}
		final GUIRect currentClip = GUIRect.getPool().lock();
		final GUIRect sliderBox = GUIRect.getPool().lock();
		getSliderBox(updateArea, true, sliderBox);
		final int sliderBoxWidth = sliderBox.size.width;
		GUIAnimation stateAnimation = getStateAnimation(256);
		if (stateAnimation!=null)
		{
			GUIEngine.getClippingRect(g, currentClip);
			// Narrows the clip to the filled fraction, (value-min)/(max-min) of the box width; a
			// zero range fills the whole box.
			sliderBox.size.width = getFillerWidth(sliderBoxWidth);
			GUIEngine.intersectClippingRect(g, sliderBox);
			stateAnimation.drawTiled(renderer, sliderBox);
			// Restores the clip saved before narrowing it, so later drawing is not cut to the
			// filler.
			GUIEngine.setClippingRect(g, currentClip);
		}
		stateAnimation = getStateAnimation(258);
		if (stateAnimation!=null)
		{
			final GUISize maxSize = GUISize.getPool().lock();
			stateAnimation.getMaxSize(maxSize);
			int sliderBoxFiller = getFillerWidth(sliderBoxWidth);
			// Centres the thumb on the filler end: box x 10, filler 50 and thumb width 12 give x
			// 54; box height 20 and thumb height 8 give a vertical inset of 6.
			stateAnimation.draw(renderer, 
										sliderBox.point.x+sliderBoxFiller-(maxSize.width>>1), 
										sliderBox.point.y+((sliderBox.size.height-maxSize.height)>>1));
			GUISize.getPool().free(maxSize);
		}
		GUIRect.getPool().free(sliderBox);
		GUIRect.getPool().free(currentClip);
	}

	@Override
	protected void drawBorder(RenderContext renderer, GUIRect updateArea)
	{
		super.drawBorder(renderer, updateArea);
		if (m_showOnlyWhenFocused && !getFocused())
		{
			return;
		}
		GUIAnimation stateAnimation = getStateAnimation(257);
		if (stateAnimation!=null)
		{
			final GUIRect sliderBox = GUIRect.getPool().lock();
			getSliderBox(updateArea, true, sliderBox);
			int sliderBoxFiller = getFillerWidth(sliderBox.size.width);
			final GUISize maxSize = stateAnimation.getSize();
			stateAnimation.draw(renderer, 
										sliderBox.point.x+sliderBoxFiller-(maxSize.width>>1), 
										sliderBox.point.y+((sliderBox.size.height-maxSize.height)>>1));
			GUIRect.getPool().free(sliderBox);
		}
	}

	@Override
	protected void drawText(RenderContext renderer, GUIRect updateArea)
	{
		if (m_showTextWhenFocused || (m_showOnlyWhenFocused && !getFocused()))
			super.drawText(renderer, updateArea);
	}

	public GUISlider(int widgetID)
	{
		super();
		init(widgetID);
	}
	
	public GUISlider()
	{
		super();
		init(-1);
	}

	void setMinValue(int val)
	{
		// A minimum above the current maximum is ignored; otherwise a value now below it is passed
		// to setValue, so the usual rounding and change action apply.
		if (val > m_maxValue)
			return;
		m_minValue = val;
		if (m_value < m_minValue)
		{
			setValue(val);
		}
	}

	void setMaxValue(int val)
	{
		// Mirrors setMinValue: a maximum below the minimum is ignored, and a value above it is
		// lowered.
		if (val < m_minValue)
			return;
		m_maxValue = val;
		if (m_value > m_maxValue)
		{
			setValue(val);
		}
	}

	void setValue(int val, boolean triggerActions)
	{
		// A disabled slider keeps its value and raises no action.
		if (!getEnabled()) 
		{
			return;
		}
		int oldValue = m_value;
		if (m_constrainToSteps)
		{
			// Rounds up to the next multiple of the step: step 5 turns 12 into 15, and 10 stays
			// 10. Rounding happens before clamping, so with maximum 97 a request of 96 becomes 100
			// and then 97.
			int r = val % m_valueStep;
			if (r != 0)
			{
				val = (val - r) + m_valueStep;
			}
		}
		if (val < m_minValue)
		{
			val = m_minValue;
		}
		else if (val > m_maxValue)
		{
			val = m_maxValue;
		}
		m_value = val;
		// The action fires only for a real change and only when triggerActions is true, so setting
		// the current value again is silent.
		if (oldValue != m_value && triggerActions)
		{
			activateAction(256, false, new SActivationValueChanged(m_value));
		}
	}

	public int getMinValue()
	{
		return m_minValue;
	}

	public int getMaxValue()
	{
		return m_maxValue;
	}

	public void setValue(int val)
	{
		setValue(val, true);
	}

	public int getValue()
	{
		return m_value;
	}

	public void setValueStep(int val)
	{
		m_valueStep = val;
	}

	public int getValueStep()
	{
		return m_valueStep;
	}
	
	public void setSliderBoxID(int sliderBoxID)
	{
		m_sliderBoxID = sliderBoxID;
	}

	public int getSliderBoxID()
	{
		return m_sliderBoxID;
	}       
	
	class SActivationValueChanged {
		public int value;
		public SActivationValueChanged(int value)
		{
			this.value = value;
		}		
	}
	public void incrementValue()
	{
		// Goes through setValue, so stepping past either end stops at that end and still rounds
		// and fires the action.
		setValue(getValue() + m_valueStep);
	}
	
	public void decrementValue()
	{
		setValue(getValue() - m_valueStep);
	}

	public void setShowOnlyWhenFocused(boolean showOnlyWhenFocused)
	{
		m_showOnlyWhenFocused = showOnlyWhenFocused;
	}
	
	public boolean getShowOnlyWhenFocused()
	{
		return m_showOnlyWhenFocused;
	}

	public void setShowTextWhenFocused(boolean showText)
	{
		m_showTextWhenFocused = showText;
	}
	
	public boolean getShowTextWhenFocused()
	{
		return m_showTextWhenFocused;
	}
		
	public void setConstrainToSteps(boolean constrainToSteps)
	{
		m_constrainToSteps = constrainToSteps;
	}
	
	public boolean getConstrainToSteps()
	{
		return m_constrainToSteps;
	}

}
