/*
 * Swaps screens in MainActivity's container. Each screen is keyed by an FRM_ constant, and its
 * fragment is created once and then reused. Init must run first: until then activity is null, so
 * the safe calls skip the transaction while the screen keys still change and onShow still runs.
 * Only one step of history is kept in prevFragment, for changeToPreviousFragment. restoreBackStack
 * pops named back-stack entries, or quits the app when the stack is empty.
 */
package ru.dalnoto.fastpuzzles.ui.util

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import ru.dalnoto.fastpuzzles.ui.BoardFragment
import ru.dalnoto.fastpuzzle_landscape.ui.ImagesListFragment
import ru.dalnoto.fastpuzzle_landscape.ui.MainActivity
import ru.dalnoto.fastpuzzles.ui.MainFragment
import ru.dalnoto.fastpuzzle_landscape.ui.base.MyFragment

import timber.log.Timber

/**
 * The object holds a reference to the activity until Init replaces it.
 */
@SuppressLint("StaticFieldLeak")
object FragmentsManager {
    var activity: MainActivity? = null
    var containerLayoutId = 0
    val FRM_NONE = -1
    val FRM_MAINMENU = 0
    val FRM_IMAGES_LIST = 1
    val FRM_BOARD = 2
    /**
     * Each switch shifts curFragment into prevFragment. Example: MAINMENU, IMAGES_LIST, BOARD
     * leaves prev=IMAGES_LIST. Going back then sets prev=BOARD, so repeated back calls toggle
     * between the two screens.
     */
    var curFragment:Int = FRM_NONE
    var prevFragment:Int = FRM_NONE

    var fragments = HashMap<Int, MyFragment>()
    fun Init(activity: MainActivity, containerLayoutId: Int) {
        this.activity = activity
        this.containerLayoutId = containerLayoutId
    }

    /**
     * Fragments are created once per key and cached, so a shown fragment is reused on every later
     * switch. A key other than the three FRM_ constants gives null, and changeContentFragment then
     * does nothing.
     */
    fun  getFragment(fragmentKey : Int): MyFragment? {
        var fragment: MyFragment? = fragments[fragmentKey]
        if (fragment == null) {
            if (fragmentKey == FRM_MAINMENU)
                fragment = MainFragment()
            else if (fragmentKey == FRM_IMAGES_LIST)
                fragment = ImagesListFragment()
            else if(fragmentKey == FRM_BOARD)
                fragment = BoardFragment()

            if (fragment != null) fragments[fragmentKey] = fragment
        }
        return fragment
    }

    /**
     * No back-stack entry is added, so the system back button does not undo this switch.
     */
    fun changeToPreviousFragment() : MyFragment? {return changeContentFragment(prevFragment, false)}

    /**
     * Passes a null Bundle, so any arguments left on the cached fragment are replaced with null.
     */
    fun changeContentFragment(index: Int, enableBackStack: Boolean = true) : MyFragment? {
        return changeContentFragment(index, null, enableBackStack)
    }

    @JvmOverloads
    fun changeContentFragment(index: Int, data: Bundle? = null, enableBackStack: Boolean = true) : MyFragment? {
        if(Timber.treeCount() > 0) Timber.d("call changeContentFragment index:$index enableBackStack:$enableBackStack")
        val frm = getFragment(index)
        if (frm != null) {
            // These keys are updated before the try block, so they change even if the transaction
            // throws and the exception is only printed.
            prevFragment = curFragment
            curFragment = index
            try {
                frm.arguments = data
                val fragmentManager = activity?.supportFragmentManager
                val transaction = fragmentManager?.beginTransaction()
                transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                transaction?.replace(containerLayoutId, frm)
                // The entry is named after the fragment's simple class name, which is the name
                // restoreBackStack can pop.
                if(enableBackStack) transaction?.addToBackStack(frm::class.java.simpleName)
                transaction?.commit()

                // commit() is asynchronous, so onShow runs before the replace has actually
                // executed.
                frm.onShow()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return frm
    }

    fun restoreBackStack(name: String) {
        if(Timber.treeCount() > 0) Timber.d("call resterBackStack name:$name")
        val fragmentManager = activity?.supportFragmentManager
        val count = fragmentManager?.backStackEntryCount
        // The !! throws if Init was never called, because count is then null.
        if (count!! > 0) {
            // INCLUSIVE pops the most recent entry with this name and everything above it; if no
            // entry has the name, nothing is popped.
            fragmentManager?.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            // Nothing left to go back to: quit the application
            if(Timber.treeCount() > 0) Timber.d("Application quit!")
            activity?.finish()
            // Ends the process outright after finish() has been requested.
            System.exit(0)
        }

    }
}
