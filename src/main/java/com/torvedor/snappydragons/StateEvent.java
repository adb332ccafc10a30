/*
 * Immutable holder for one of four action codes that the view passes to the renderer as a state
 * change; the code is stored without any range check.
 */
package com.torvedor.snappydragons;

public class StateEvent
{
	public static final int ACTION_BACK = 0;
	public static final int ACTION_MENU = 1;
    public static final int ACTION_FOCUS_LOST = 2;
    public static final int ACTION_FOCUS_GAINED = 3;
	
    private int m_Action;

    public StateEvent( int action )
    {
        m_Action = action;
    }

    public int getAction()
    {
        return m_Action;
    }

}
