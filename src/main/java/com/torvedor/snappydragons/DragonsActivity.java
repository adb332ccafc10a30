package com.torvedor.snappydragons;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

/**
 * Starts the game: shows the GLView, with the frames per second in a text over it.
 */
public class DragonsActivity extends Activity
{
    /**
     * Set in onCreate to the newest instance; a later activity replaces it.
     */
    public static DragonsActivity m_Activity;

    private GLView m_GLView;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        m_Activity = this;
        m_GLView = new GLView( this );
        setContentView( m_GLView );
        // In touch mode no view takes focus by itself, and the keys reach GLView only when it has it.
        m_GLView.requestFocus();
        final TextView fpsText = new TextView( this );
        fpsText.setTextColor( Color.WHITE );
        addContentView( fpsText, new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
        // The renderer sends the count from the GL thread, so the handler runs on the main looper,
        // the only thread that may change the TextView.
        m_GLView.setFPSHandler( new Handler( getMainLooper(), msg ->
        {
            fpsText.setText( "FPS: " + msg.arg1 );
            return true;
        } ) );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_GLView.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_GLView.onResume();
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );
        // Only the loss is passed on; the renderer sends FOCUS_GAINED itself whenever its surface
        // is created.
        if( !hasFocus )
        {
            m_GLView.notifyFocusLost();
        }
    }

    /**
     * Gives focus back to a child that lost it.
     */
    public void requestChildFocus( View child, View focused )
    {
        child.requestFocus();
    }
}
