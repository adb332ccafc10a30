package com.torvedor.snappydragons;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plain stand-in for the game's native engine, which is not part of this project. It keeps the
 * last touch and state event handed to it and clears the screen each frame.
 */
public class NativeEngine
{
    public static int m_TouchAction, m_NumTouches;
    public static float m_FirstTouchX, m_FirstTouchY, m_SecondTouchX, m_SecondTouchY;
    public static StateEvent m_StateEvent;

    public static void onTouchEvent( int action, int numTouches, float firstX, float firstY, float secondX, float secondY )
    {
        m_TouchAction = action;
        m_NumTouches = numTouches;
        m_FirstTouchX = firstX;
        m_FirstTouchY = firstY;
        m_SecondTouchX = secondX;
        m_SecondTouchY = secondY;
    }

    public static void onStateEvent( StateEvent e )
    {
        m_StateEvent = e;
    }

    public static void onDrawFrame( GL10 gl )
    {
        gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
    }
}
