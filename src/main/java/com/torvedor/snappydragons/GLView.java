/*
 * A GLSurfaceView that asks for an 8-bit-per-channel RGBA surface with a 16-bit depth buffer, owns
 * one GLRenderer, and forwards input to it. Touch events, back and menu presses, and focus loss
 * are each handed to the renderer while holding the renderer's monitor, so these calls from the UI
 * thread are serialized with any other code that locks the same object. When the view loses focus
 * it asks the activity to give focus back, which keeps key presses coming to this view.
 */
package com.torvedor.snappydragons;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GLView extends GLSurfaceView 
{
    private GLRenderer m_Renderer;

    public GLView(Context context) 
    {
        super(context);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        // Red, green, blue and alpha at 8 bits each, 16-bit depth and no stencil; GLSurfaceView
        // requires the chooser to be set before setRenderer.
        setEGLConfigChooser( 8, 8, 8, 8, 16, 0 );
        m_Renderer = new GLRenderer( context );
        setRenderer( m_Renderer );
        // Focus in touch mode lets the view hold key focus while the user touches the screen, so
        // onKeyPreIme still receives back and menu presses.
        setFocusableInTouchMode( true );
    }

    public GLView(Context context, AttributeSet attrs)
    {
        // The attributes are ignored, so a view inflated from a layout gets exactly the same setup
        // as one built in code.
        this(context);
    }
    
    public void notifyFocusLost()
    {
        if( m_Renderer != null )
        {
            synchronized (m_Renderer)
            {
	            m_Renderer.notifyLostFocus();
			}
        }
    }
    
    @Override public boolean onTouchEvent( MotionEvent e )
    {
        super.onTouchEvent( e );
        synchronized (m_Renderer)
        {
	        m_Renderer.doTouchEvent(e);
        }
        // Returning true consumes every touch, so the later events of the same gesture keep
        // arriving at this view.
        return true;
    }
    
    @Override
    public void onFocusChanged( boolean gainFocus, int direction, Rect previouslyFocusedRect )
    {
        if( !gainFocus )
        {
            // Ask the activity to give focus back to this view.
            DragonsActivity.m_Activity.requestChildFocus(this, findFocus());
        }
        super.onFocusChanged( gainFocus, direction, previouslyFocusedRect );
    }
    
    @Override public boolean onKeyPreIme (int keyCode, KeyEvent event)
    {
        boolean handled = false;
        // Only ACTION_DOWN is forwarded, so one press gives one state event; the up event goes
        // to the base class and is not consumed.
        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Handle the back event manually
            synchronized (m_Renderer)
            {
	            m_Renderer.doStateEvent( new StateEvent(StateEvent.ACTION_BACK) );
	        }
            handled = true;
        }
        else if( keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Handle the menu event manually
            synchronized (m_Renderer)
            {
	            m_Renderer.doStateEvent( new StateEvent(StateEvent.ACTION_MENU) );
	        }
            handled = true;
        }
        else
        {
            super.onKeyPreIme( keyCode, event );
        }
        return handled;
    }
    
    public void setFPSHandler( Handler handler )
    {
        if( m_Renderer != null )
        {
            m_Renderer.setFPSHandler( handler );
        }
    }
    
}
