/*
 * Describes one GUI action: a type, an int and an object payload, an optional callback, the
 * widget, spot and data it was activated with, sound and vibration settings, and a link to the
 * next action in a chain. Activate never changes the action it is called on: it copies it, fills
 * gaps from its arguments, hands the copy to the engine and then activates the chained action the
 * same way. onActivation checks the sound and vibration settings and returns the callback's
 * result, or false when there is no callback.
 */
package com.jalrorel.sdk.external.gui;

class GUIAction
{
	// main part of action
	private int m_type;
	private int m_actionDataInt;
	private Object m_actionDataPtr;
	private GUIActionCallback m_callback;
	
	// optional data: activation place and event by
	private GUIWidget m_activatedWidget;
	private int m_activationSpot;
	private Object m_activationData;
	
	// sound settings
	private int m_soundID;
	private int m_soundPanning;
	private boolean m_soundLoop;
	
	private int m_vibrationDuration;

	// support of compound action
	private GUIAction m_chainedAction;

	
	/**
	 * Callback run by onActivation; its boolean becomes the result of onActivation.
	 */
	interface GUIActionCallback
	{
		boolean invoke(GUIAction act);
	}
	
	public GUIAction(int type, int actionDataInt, Object actionDataPtr, GUIActionCallback callback)
	{
		m_type = type;
		m_actionDataInt = actionDataInt;
		m_actionDataPtr = actionDataPtr;
		m_callback = callback;
		
		m_activationSpot = 0;
		m_activationData = null;
		
		// A sound id of -1 marks no sound, which onActivation skips.
		m_soundID = -1;
		m_soundPanning = 0;
		m_soundLoop = false;
		
		m_vibrationDuration = 0;
	}
	
	public GUIAction(int type, int actionDataInt, Object actionDataPtr)
	{
		m_type = type;
		m_actionDataInt = actionDataInt;
		m_actionDataPtr = actionDataPtr;
		m_callback = null;
		
		m_activationSpot = 0;
		m_activationData = null;
		
		m_soundID = -1;
		m_soundPanning = 0;
		m_soundLoop = false;
		
		m_vibrationDuration = 0;
	}
	
	public GUIAction(int type, int actionDataInt)
	{
		m_type = type;
		m_actionDataInt = actionDataInt;
		m_actionDataPtr = null;
		m_callback = null;
		
		m_activationSpot = 0;
		m_activationData = null;
		
		m_soundID = -1;
		m_soundPanning = 0;
		m_soundLoop = false;
		
		m_vibrationDuration = 0;
	}
	
	public GUIAction(int type)
	{
		m_type = type;
		m_actionDataInt = 0;
		m_actionDataPtr = null;
		m_callback = null;
		
		m_activationSpot = 0;
		m_activationData = null;
		
		m_soundID = -1;
		m_soundPanning = 0;
		m_soundLoop = false;
		
		m_vibrationDuration = 0;
	}
	
	// copy ctor: copies all main data, but not the chained action -> has no chain !
	public GUIAction(GUIAction rhs)
	{
		m_type = rhs.m_type;
		m_actionDataInt = rhs.m_actionDataInt;
		m_actionDataPtr = rhs.m_actionDataPtr;
		m_callback = rhs.m_callback; 
		
		m_activatedWidget = rhs.m_activatedWidget; 
		m_activationSpot = rhs.m_activationSpot;
		m_activationData = rhs.m_activationData;
		
		m_soundID = rhs.m_soundID;
		m_soundPanning = rhs.m_soundPanning;
		m_soundLoop = rhs.m_soundLoop;
		
		m_vibrationDuration = rhs.m_vibrationDuration;
		
		m_chainedAction = null;
	}

	/**
	 * Appends act at the tail, so with A->B already set, A.chainAction(C) gives A->B->C; any chain
	 * that act already has comes along with it.
	 */
	void chainAction(GUIAction act)
	{
		// go to the last chained action node
		GUIAction lastInChain = this;
		while (lastInChain.m_chainedAction != null)
			lastInChain = lastInChain.m_chainedAction;

		// set chain
		lastInChain.m_chainedAction = act;
	}

	boolean onActivation()
	{
		SoundManager soundManager = GUIEngine.getGUIEngine().getSoundManager();
		// Sound needs both an id other than -1 and a sound manager; vibration needs a positive
		// duration and vibration enabled in the engine.
		if ((m_soundID != -1) && (soundManager != null))
		{
			System.out.println("soundManager.play(m_soundID, m_soundLoop, m_soundPanning); STUB");
		}
		if ((m_vibrationDuration > 0) && GUIEngine.getGUIEngine().getEnableVibration())
		{
			System.out.println("soundManager.vibrate(m_vibrationDuration); STUB");
		}

		return m_callback != null ? m_callback.invoke(this) : false;
	}

	/**
	 * Example: with A chained to B, A.Activate(w, 5, d) pushes a copy of A and then calls
	 * B.Activate(w, 5, d), which pushes a copy of B, in that order. A copy keeps any widget or
	 * callback it already has, takes activationData only when it is non-null, and always takes
	 * activationSpot.
	 */
	void Activate(GUIWidget activatedWidget, int activationSpot, Object activationData,
			GUIAction.GUIActionCallback callback)
	{
		// do copy to work with, keep original unchanged
		GUIAction actionTmp = new GUIAction(this);

		// if there's no activated widget, inherit it from Activate()
		if (actionTmp.m_activatedWidget == null)
			actionTmp.m_activatedWidget = activatedWidget;
		if (activationData != null)
			actionTmp.m_activationData = activationData;

		actionTmp.m_activationSpot = activationSpot;

		// inherit callback too
		if (actionTmp.m_callback == null)
			actionTmp.m_callback = callback;

		// process action
		GUIEngine.getGUIEngine().pushActivatedAction(actionTmp);

		// process chain
		if (m_chainedAction != null)
			m_chainedAction.Activate(activatedWidget, activationSpot, activationData, callback);
	}
	
	public final int getType()
	{
		return m_type;
	}
	public final int getActionDataInt()
	{
		return m_actionDataInt;
	}
	
	public final void setActionDataInt(int newActionData)
	{
		m_actionDataInt = newActionData;
	}
	
	public final Object getActionDataPtr()
	{
		return m_actionDataPtr;
	}
	
	public final GUIWidget getActivatedWidget()
	{
		return m_activatedWidget;
	}
	
	public final int getActivationSpot()
	{
		return m_activationSpot;
	}
	
	public final Object getActivationData()
	{
		return m_activationData;
	}
	
	public final void setSound(int soundID, boolean soundLoop, int soundPanning)
	{
		m_soundID = soundID;
		m_soundLoop = soundLoop;
		m_soundPanning = soundPanning;
	}
	
	/**
	 * The shorter overloads reset loop to false and panning to 0 instead of keeping earlier
	 * values.
	 */
	public final void setSound(int soundID, boolean soundLoop)
	{
		m_soundID = soundID;
		m_soundLoop = soundLoop;
		m_soundPanning = 0;
	}
	
	public final void setSound(int soundID)
	{
		m_soundID = soundID;
		m_soundLoop = false;
		m_soundPanning = 0;
	}
	
	public final void setVibration(int vibrationDuration)
	{
		m_vibrationDuration = vibrationDuration;
	}
	
	public final int getSoundID()
	{
		return m_soundID;
	}
	
	public final boolean getSoundLoop()
	{
		return m_soundLoop;
	}
	
	public final int getSoundPanning()
	{
		return m_soundPanning;
	}
	
	public final int getVibration()
	{
		return m_vibrationDuration;
	}
	
	public final GUIAction getChainedAction()
	{
		return m_chainedAction;
	}
	
	/**
	 * A widget set here survives Activate, which only fills in the widget when none is set.
	 */
	public final void setTargetWidget(GUIWidget wgt)
	{
		m_activatedWidget = wgt;
	}

	/**
	 * The shorter overloads pass null data and a null callback, so the copy keeps its own
	 * activationData and callback.
	 */
	void Activate(GUIWidget activatedWidget, int activationSpot, Object activationData)
	{
		Activate(activatedWidget, activationSpot, activationData, null);
	}

	void Activate(GUIWidget activatedWidget, int activationSpot)
	{
		Activate(activatedWidget, activationSpot, null, null);
	}
}
