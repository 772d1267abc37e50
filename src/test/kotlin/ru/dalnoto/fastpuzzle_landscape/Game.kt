package ru.dalnoto.fastpuzzle_landscape

import android.media.SoundPool
import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.view.animation.AlphaAnimation

import com.squareup.picasso.PicassoProvider

import java.time.Duration

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import ru.dalnoto.fastpuzzle_landscape.ui.MainActivity
import ru.dalnoto.fastpuzzle_landscape.ui.base.MyFragment
import ru.dalnoto.fastpuzzle_landscape.ui.util.FragmentsManager
import ru.dalnoto.fastpuzzle_landscape.ui.util.SoundsManager

/**
 * Test helpers: starts the game as Android does and lets the main looper's clock run.
 */
object Game {
    /**
     * start sets this; reading it before start throws UninitializedPropertyAccessException.
     */
    lateinit var controller: ActivityController<MainActivity>

    fun start(): MainActivity {
        // FragmentsManager keeps its fragments for the life of the process; each test is a new one.
        FragmentsManager.fragments.clear()
        // Picasso takes its context from this provider, so the provider is set up before the
        // activity loads any picture.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller.get()
    }

    /**
     * The main looper's clock only moves here. This advances it by millis and runs whatever falls
     * due, such as timer ticks and animations.
     */
    fun idle(millis: Long = 500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /**
     * The !! fails the test when the id is not in the current view hierarchy.
     */
    fun <T : View> view(activity: MainActivity, id: Int): T = activity.findViewById<T>(id)!!

    fun click(activity: MainActivity, id: Int) {
        view<View>(activity, id).performClick()
        idle()
    }

    fun current(): MyFragment = FragmentsManager.getFragment(FragmentsManager.curFragment)

    /** How many times the click sound was played. */
    fun clicks(activity: MainActivity): Int {
        val field = SoundsManager::class.java.getDeclaredField("soundPool")
        field.isAccessible = true
        // Counts the playbacks of sfx_button since the activity started, read from the private
        // soundPool field, so renaming that field breaks this.
        return shadowOf(field.get(activity.sndm) as SoundPool).getResourcePlaybacks(R.raw.sfx_button).size
    }

    /** Whether the fade that the program ran last on the view ends with it shown. */
    fun fadedIn(view: View): Boolean {
        val toAlpha = AlphaAnimation::class.java.getDeclaredField("mToAlpha")
        toAlpha.isAccessible = true
        // Throws when the view has no animation, or when its last animation is not an
        // AlphaAnimation.
        return toAlpha.getFloat(view.animation) == 1f
    }

    /**
     * Drops the dragged view on the target as the framework does: hands the target's drag
     * listener a drop event that carries the dragged view.
     */
    fun drop(dragged: View, target: View) {
        // Picks the overload with the most parameters and fills it by type: the first int is the
        // action, other ints are 0, floats 0, booleans false, Object parameters get the dragged
        // view, and all others null.
        val obtain = DragEvent::class.java.declaredMethods
            .filter { it.name == "obtain" }.maxByOrNull { it.parameterCount }!!
        var ints = 0
        val args = obtain.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> if (ints++ == 0) DragEvent.ACTION_DROP else 0
                Float::class.javaPrimitiveType -> 0f
                Boolean::class.javaPrimitiveType -> false
                Any::class.java -> dragged
                else -> null
            }
        }
        val listenerInfo = View::class.java.getDeclaredMethod("getListenerInfo")
            .apply { isAccessible = true }.invoke(target)
        // Reads the listener straight from the view, so no real drag has to start. The cast fails
        // when the target has no drag listener.
        val listener = listenerInfo.javaClass.getDeclaredField("mOnDragListener")
            .apply { isAccessible = true }.get(listenerInfo) as View.OnDragListener
        listener.onDrag(target, obtain.invoke(null, *args.toTypedArray()) as DragEvent)
    }
}
