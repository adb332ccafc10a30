/*
 * Launches DragonsActivity in touch mode and checks that touches, keys, focus, lifecycle calls and
 * frames reach NativeEngine or GLView. Robolectric creates no GL surface, so the tests call the
 * renderer's callbacks themselves with a proxy GL10 that records each call. Expected values are
 * then read back from the fields of the NativeEngine stub.
 */
package com.torvedor.snappydragons;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.*;
import javax.microedition.khronos.opengles.GL10;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import android.os.*;
import android.view.*;
import android.widget.TextView;

/** Starts the game in touch mode and plays the GL thread's part, which Robolectric lacks. */
@RunWith( RobolectricTestRunner.class )
public class DragonsActivityTest
{
    private ActivityController<DragonsActivity> m_Controller;
    private GLView m_GLView;
    private GLRenderer m_Renderer;
    private final List<String> m_Calls = new ArrayList<>();
    /**
     * Each call is recorded as its method name, its arguments and whether the current thread holds
     * the renderer's lock, for example "glViewport[0, 0, 480, 800]true".
     */
    private final GL10 m_GL = (GL10)Proxy.newProxyInstance( GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            ( proxy, method, args ) ->
            {
                // m_Renderer is read when the call is made, not when the proxy is built, so the
                // lock check sees the renderer that launch assigned.
                m_Calls.add( method.getName() + Arrays.toString( args ) + Thread.holdsLock( m_Renderer ) );
                return null;
            } );

    @Before
    public void launch()
    {
        ShadowInstrumentation.getInstrumentation().setInTouchMode( true );
        android.content.Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage( "com.torvedor.snappydragons" );
        // Confirms that the manifest's launcher entry resolves to DragonsActivity.
        assertEquals( DragonsActivity.class.getName(), intent.getComponent().getClassName() );
        m_Controller = Robolectric.buildActivity( DragonsActivity.class, intent ).setup();
        // The GLView is child 0 because setContentView added it before addContentView added the
        // FPS text, which is child 1.
        m_GLView = (GLView)( (ViewGroup)m_Controller.get().findViewById( android.R.id.content ) ).getChildAt( 0 );
        m_Renderer = ReflectionHelpers.getField( m_GLView, "m_Renderer" );
        // Sets the 480×800 size that touch coordinates are divided by.
        size( m_GLView );
    }

    private void size( GLView view )
    {
        ( (GLRenderer)ReflectionHelpers.getField( view, "m_Renderer" ) ).onSurfaceChanged( m_GL, 480, 800 );
    }

    private static void touch( GLView view, int action, float... xy )
    {
        // Each x,y pair becomes one pointer.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for( int i = 0; i < coords.length; i++ )
        {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent( MotionEvent.obtain( 0, 0, action, coords.length, new int[] { 0, 1 }, coords, 0, 1, 1, 0, 0, 0, 0 ) );
    }

    private static void assertTouch( float... expected )
    {
        // Packs the engine's last touch into floats, and copyOf cuts it to the expected length so
        // single-touch checks ignore the second pointer's fields.
        float[] engine = { NativeEngine.m_TouchAction, NativeEngine.m_NumTouches, NativeEngine.m_FirstTouchX,
                NativeEngine.m_FirstTouchY, NativeEngine.m_SecondTouchX, NativeEngine.m_SecondTouchY };
        assertArrayEquals( expected, Arrays.copyOf( engine, expected.length ), 1e-6f );
    }

    @Test
    public void launcherIntentStartsTheGame()
    {
        assertSame( m_Controller.get(), DragonsActivity.m_Activity );
        assertTrue( m_GLView.isShown() );
    }

    @Test
    public void touchesReachEngineNormalised()
    {
        touch( m_GLView, MotionEvent.ACTION_DOWN, 120, 300 );
        // 120 / 480 = 0.25 and 300 / 800 = 0.625.
        assertTouch( TouchEvent.ACTION_PUSHED, 1, 0.25f, 0.625f );
        touch( m_GLView, MotionEvent.ACTION_MOVE, 240, 200, 360, 600 );
        assertTouch( TouchEvent.ACTION_MOVED, 2, 0.5f, 0.75f, 0.75f, 0.25f );
        touch( m_GLView, MotionEvent.ACTION_MOVE, 240, 400, 360, 400 );
        assertTouch( TouchEvent.ACTION_RELEASED, 2, 0.5f, 0.5f, 0.75f, 0.5f );
        touch( m_GLView, MotionEvent.ACTION_CANCEL, 0, 0 );
        // The expected values are the same as before, so the cancel leaves the engine's last touch
        // unchanged.
        assertTouch( TouchEvent.ACTION_RELEASED, 2, 0.5f, 0.5f, 0.75f, 0.5f );
    }

    @Test
    public void singleTouchDevicesGiveOneTouch()
    {
        // SDK_INT is faked only while the view is built, because the renderer's constructor is
        // what picks the TouchEvent variant.
        ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", 4 );
        GLView view = new GLView( m_Controller.get() );
        ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", 35 );
        size( view );
        touch( view, MotionEvent.ACTION_MOVE, 240, 200, 360, 600 );
        assertTouch( TouchEvent.ACTION_MOVED, 1, 0.5f, 0.75f );
    }

    @Test
    public void backAndMenuKeysReachEngine()
    {
        View decor = m_Controller.get().getWindow().getDecorView();
        // A true result means the focused GLView consumed the key. KEYCODE_A is expected to return
        // false.
        assertTrue( decor.dispatchKeyEventPreIme( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) ) );
        assertEquals( StateEvent.ACTION_BACK, NativeEngine.m_StateEvent.getAction() );
        assertTrue( decor.dispatchKeyEventPreIme( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU ) ) );
        assertEquals( StateEvent.ACTION_MENU, NativeEngine.m_StateEvent.getAction() );
        assertFalse( decor.dispatchKeyEventPreIme( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A ) ) );
    }

    @Test
    public void windowFocusLossReachesEngine()
    {
        m_Controller.get().onWindowFocusChanged( false );
        assertEquals( StateEvent.ACTION_FOCUS_LOST, NativeEngine.m_StateEvent.getAction() );
    }

    @Test
    public void glViewGetsFocusBack()
    {
        m_GLView.clearFocus();
        // After clearFocus, GLView is expected to be focused again.
        assertTrue( m_GLView.isFocused() );
    }

    @Test
    public void framesAreDrawnAndCounted()
    {
        // Stands in for the GL thread creating the surface, which sends FOCUS_GAINED and starts
        // the frame-counting window.
        m_Renderer.onSurfaceCreated( m_GL, null );
        assertEquals( StateEvent.ACTION_FOCUS_GAINED, NativeEngine.m_StateEvent.getAction() );
        for( int i = 0; i < 30; i++ )
        {
            m_Renderer.onDrawFrame( m_GL );
        }
        // Robolectric's clock moves 1000 ms on, so the next frame closes the window with 31 frames
        // and posts a rate of 31.
        SystemClock.sleep( 1000 );
        m_Renderer.onDrawFrame( m_GL );
        // Runs the posted message, so the handler sets the FPS text.
        ShadowLooper.idleMainLooper();
        // 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT. The trailing true shows that the
        // lock was held during the call.
        assertTrue( m_Calls.containsAll( Arrays.asList( "glViewport[0, 0, 480, 800]true", "glClear[16640]true" ) ) );
        assertEquals( "FPS: 31", ( (TextView)( (ViewGroup)m_GLView.getParent() ).getChildAt( 1 ) ).getText().toString() );
    }

    @Test
    public void pauseAndResumeReachGLView()
    {
        // Replaces the activity's private field with a view that records onPause and onResume, so
        // the forwarding can be observed.
        ReflectionHelpers.setField( m_Controller.get(), "m_GLView", new GLView( m_Controller.get() )
        {
            @Override
            public void onPause()
            {
                m_Calls.add( "pause" );
            }

            @Override
            public void onResume()
            {
                m_Calls.add( "resume" );
            }
        } );
        m_Controller.pause().resume();
        assertTrue( m_Calls.containsAll( Arrays.asList( "pause", "resume" ) ) );
    }

    @Test
    public void glViewFromXmlIgnoresItsAttributes()
    {
        GLView view = new GLView( m_Controller.get(), Robolectric.buildAttributeSet().setIdAttribute( "@android:id/text1" ).build() );
        // NO_ID shows that the id given in the attributes was not applied. The size call then
        // needs the view to have a renderer.
        assertEquals( View.NO_ID, view.getId() );
        size( view );
    }
}
