/*
 * Converts an Android MotionEvent into a screen-independent touch record holding an action, a
 * touch count and up to two positions in the range 0 to 1, with y increasing upward. processEvent
 * calls the subclass's processEventInternal, which fills the raw pixel fields, and then normalizes
 * them and stamps the event time. setScreenSize must be called first, because the pixel values are
 * divided by the stored width and height. The public fields are overwritten on each successful
 * call and keep their earlier values when an event is rejected.
 */
package com.torvedor.snappydragons;

import android.view.MotionEvent;

public abstract class TouchEvent 
{
	public static final int ACTION_RELEASED = 0;
	public static final int ACTION_PUSHED = 1;
	public static final int ACTION_MOVED = 2;

    protected int m_ScreenWidth, m_ScreenHeight;
    protected boolean m_IsEverythingReleased;
	
	public long m_Timestamp;
	public int m_Action, m_NumTouches;
	public float m_FirstTouchX, m_FirstTouchY, m_SecondTouchX, m_SecondTouchY;

	public void setScreenSize( int width, int height )
    {
        m_ScreenWidth = width;
        m_ScreenHeight = height;
        m_IsEverythingReleased = true;
    }
	
    public boolean processEvent( MotionEvent e )
    {
    	boolean success = processEventInternal( e );
    	if( success )
    	{
            // For example, on a 480x800 screen a touch at (240, 200) becomes (0.5, 0.25) here, and
            // the flip below turns its y into 0.75.
            m_FirstTouchX /= m_ScreenWidth;		// Normalize the values between 0 and 1 so that the engine code
            m_FirstTouchY /= m_ScreenHeight;	// doesn't need to know anything about the screen dimensions.
            m_SecondTouchX /= m_ScreenWidth;
            m_SecondTouchY /= m_ScreenHeight;
            m_FirstTouchY = 1f - m_FirstTouchY;		// Invert the y axis because 0 means the screen touched top.
            m_SecondTouchY = 1f - m_SecondTouchY;	//    We want 0 to be the bottom of the screen.
            
    		// The time comes from MotionEvent's uptime-based millisecond clock and is set only for
    		// accepted events.
    		m_Timestamp = e.getEventTime();
    	}
        return success;
    }
    
    protected abstract boolean processEventInternal( MotionEvent e );
    
    public static class TouchEventDonut extends TouchEvent
    {
        @Override
        public boolean processEventInternal( MotionEvent e )
        {
            switch( e.getAction() )
            {
                case MotionEvent.ACTION_UP:
                    m_Action = TouchEvent.ACTION_RELEASED;
                    break;
                case MotionEvent.ACTION_DOWN:
                    m_Action = TouchEvent.ACTION_PUSHED;
                    break;
                case MotionEvent.ACTION_MOVE:
                    m_Action = TouchEvent.ACTION_MOVED;
                    break;
                // Cancel and any other action are rejected, so processEvent leaves every field as
                // it was.
                default:
                    return false;
            }
            
            // Only the first pointer is read; the second-touch fields are left unchanged.
            m_NumTouches = 1;
            m_FirstTouchX = e.getX();
            m_FirstTouchY = e.getY();
            
            return true;
        }
    }

    public static class TouchEventMulti extends TouchEvent
    {
        private final int		SECOND_TOUCH_INDEX = 1;

        @Override
        public boolean processEventInternal( MotionEvent e )
        {
            // The raw getAction value includes pointer-index bits, so secondary pointer down and
            // up events match no case and return false.
            switch( e.getAction() )
            {
                case MotionEvent.ACTION_UP:
                    m_Action = TouchEvent.ACTION_RELEASED;
                    break;
                case MotionEvent.ACTION_DOWN:
                    m_Action = TouchEvent.ACTION_PUSHED;
                    break;
                case MotionEvent.ACTION_MOVE:
                    m_Action = TouchEvent.ACTION_MOVED;
                    break;
                default:
                    return false;
            }
            
            // A two-pointer event whose pointers share exactly the same raw y is reported as a
            // release, whatever its action was.
            if( e.getPointerCount() == 2 && e.getY() == e.getY( SECOND_TOUCH_INDEX ) )
            {
                m_Action = TouchEvent.ACTION_RELEASED;
            }
            
            m_NumTouches = e.getPointerCount();
            m_FirstTouchX = e.getX();
            m_FirstTouchY = e.getY();
            
            // The second position is read only when there are two or more pointers, and any
            // pointers after the second are ignored.
            if( m_NumTouches > 1 )
            {
                m_SecondTouchX = e.getX( SECOND_TOUCH_INDEX );
                m_SecondTouchY = e.getY( SECOND_TOUCH_INDEX );
            }
            
            return true;
        }
    }
}
