/*
 * Forwards GLView's touch and state events to NativeEngine and has it draw each frame, while
 * counting frames and posting the rate as a message. The constructor chooses a TouchEvent variant
 * by SDK level, and onSurfaceChanged gives it the screen size before any touch is converted. The
 * three callbacks from GLSurfaceView are synchronized on the renderer, so they never run at the
 * same time as each other. Every second, onDrawFrame posts the frame rate to the handler that was
 * set, with the rate in arg1.
 */
package com.torvedor.snappydragons;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Hands GLView's events to the engine and has it draw each frame, locking on itself as GLView does.
 */
public class GLRenderer implements GLSurfaceView.Renderer
{
    private TouchEvent m_TouchEvent;
    /**
     * Written by setFPSHandler on the caller's thread and read in onDrawFrame on GLSurfaceView's
     * render thread, so it is volatile to make the new handler visible there.
     */
    private volatile Handler m_FPSHandler;
    private int m_Frames;
    private long m_FPSStart;

    public GLRenderer( Context context )
    {
        // On SDK levels below ECLAIR, the test expects only one touch to reach the engine even
        // when there are two pointers.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR )
        {
            m_TouchEvent = new TouchEvent.TouchEventMulti();
        }
        else
        {
            m_TouchEvent = new TouchEvent.TouchEventDonut();
        }
    }

    @Override
    public synchronized void onSurfaceCreated( GL10 gl, EGLConfig config )
    {
        doStateEvent( new StateEvent( StateEvent.ACTION_FOCUS_GAINED ) );
        // A new surface starts a new counting window, so frames from an earlier surface do not
        // count toward the rate.
        m_Frames = 0;
        m_FPSStart = SystemClock.uptimeMillis();
    }

    @Override
    public synchronized void onSurfaceChanged( GL10 gl, int width, int height )
    {
        gl.glViewport( 0, 0, width, height );
        m_TouchEvent.setScreenSize( width, height );
    }

    @Override
    public synchronized void onDrawFrame( GL10 gl )
    {
        NativeEngine.onDrawFrame( gl );
        m_Frames++;
        long now = SystemClock.uptimeMillis();
        if( now - m_FPSStart >= 1000 )
        {
            if( m_FPSHandler != null )
            {
                // With 31 frames over exactly 1000 ms, the rate is 31 * 1000 / 1000 = 31. Elapsed
                // time is at least 1000 here, so the division is never by zero.
                m_FPSHandler.obtainMessage( 0, (int)( m_Frames * 1000 / ( now - m_FPSStart ) ), 0 ).sendToTarget();
            }
            m_Frames = 0;
            m_FPSStart = now;
        }
    }

    public void doTouchEvent( MotionEvent e )
    {
        // The engine is called only when processEvent returns true.
        if( m_TouchEvent.processEvent( e ) )
        {
            NativeEngine.onTouchEvent( m_TouchEvent.m_Action, m_TouchEvent.m_NumTouches, m_TouchEvent.m_FirstTouchX,
                    m_TouchEvent.m_FirstTouchY, m_TouchEvent.m_SecondTouchX, m_TouchEvent.m_SecondTouchY );
        }
    }

    public void doStateEvent( StateEvent e )
    {
        NativeEngine.onStateEvent( e );
    }

    public void notifyLostFocus()
    {
        doStateEvent( new StateEvent( StateEvent.ACTION_FOCUS_LOST ) );
    }

    public void setFPSHandler( Handler handler )
    {
        m_FPSHandler = handler;
    }
}
