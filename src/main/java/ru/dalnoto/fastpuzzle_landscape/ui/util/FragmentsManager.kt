/*
 * Swaps the activity's content container between three screens keyed by integer ids. Each fragment
 * is created on first request and cached in a map, so later switches reuse the same instance. Init
 * must run first: until then activity is null, the safe-call chain turns each transaction into a
 * no-op, and the current and previous ids still change. Every overload funnels into the
 * three-argument changeContentFragment; changeToPreviousFragment replays the remembered id without
 * a back stack entry. restoreBackStack either pops a named entry or ends the app.
 */
package ru.dalnoto.fastpuzzle_landscape.ui.util

import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import ru.dalnoto.fastpuzzle_landscape.ui.BoardFragment
import ru.dalnoto.fastpuzzle_landscape.ui.ImagesListFragment
import ru.dalnoto.fastpuzzle_landscape.ui.MainActivity
import ru.dalnoto.fastpuzzle_landscape.ui.MainFragment
import ru.dalnoto.fastpuzzle_landscape.ui.base.MyFragment

import timber.log.Timber

object FragmentsManager {

    // список идентификаторов фрагментов
    val FRM_NONE = -1
    val FRM_MAINMENU = 0
    val FRM_IMAGES_LIST = 1
    val FRM_BOARD = 2

    var activity: MainActivity? = null
    var containerLayoutId = 0

    var curFragment = FRM_NONE
    var prevFragment = FRM_NONE


    var fragments = HashMap<Int, MyFragment>()


    fun Init(activity: MainActivity, containerLayoutId: Int) {
        this.activity = activity
        this.containerLayoutId = containerLayoutId
    }

    /**
     * Returns the cached instance when one exists. Any other key, such as FRM_NONE (-1), matches
     * no branch and throws NullPointerException outside the try in the caller.
     */
    fun getFragment(fragmentKey: Int): MyFragment {

        var fragment = fragments.get(fragmentKey)
        if(fragment == null)
        {
            if(fragmentKey == FRM_MAINMENU) {
                fragment = MainFragment()
            }
            else if(fragmentKey == FRM_IMAGES_LIST) {
                fragment = ImagesListFragment()
            }
            else if(fragmentKey == FRM_BOARD) {
                fragment = BoardFragment()
            }

            if (fragment == null) {throw NullPointerException()}

            fragments.put(fragmentKey, fragment)
        }
        return fragment
    }

    fun changeContentFragment(index: Int, bundle: Bundle?, enableBackStack: Boolean): MyFragment {
        if(Timber.treeCount() > 0) Timber.d( "call changeContentFragment index:${index} enableBackStack:${enableBackStack}")


        var fragment = getFragment(index)

        // History moves before the transaction, so it shifts even if the transaction fails. For
        // example, going from 0 to 2 leaves prevFragment 0 and curFragment 2.
        prevFragment = curFragment
        curFragment = index

        // Exceptions from the transaction are printed and swallowed, and the fragment is still
        // returned.
        try {
            fragment.arguments = bundle
            val fragmentManager = activity?.supportFragmentManager
            val fragmentTransaction = fragmentManager?.beginTransaction()

            fragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            fragmentTransaction?.replace(containerLayoutId, fragment)

            if(enableBackStack)
                // The entry is named by the fragment's simple class name, which is the name
                // restoreBackStack can pop by.
                fragmentTransaction?.addToBackStack(fragment.javaClass.simpleName)

            fragmentTransaction?.commit()
            // commit only schedules the transaction, so onShow runs before the replacement has
            // taken place.
            fragment.onShow()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return fragment
    }


    fun changeContentFragment(index: Int) : MyFragment {
        return changeContentFragment(index, null, true)
    }

    fun changeContentFragment(index: Int, bundle: Bundle?) : MyFragment {
        return changeContentFragment(index, bundle, true)
    }

    fun changeContentFragment(index: Int, enableBackStack: Boolean) : MyFragment {
        return changeContentFragment(index, null, enableBackStack)
    }

    fun changeToPreviousFragment() : MyFragment {

        // Because this also goes through the history update, two calls in a row toggle between the
        // same two screens. Before any earlier switch, prevFragment is FRM_NONE and getFragment
        // throws.
        return changeContentFragment(prevFragment, false)
    }

    fun restoreBackStack(name: String) {
        if(Timber.treeCount() > 0) Timber.d( "call resterBackStack name:${name}")
        // The count is null only when no activity is set, which leads to the NullPointerException
        // below.
        var bkStack = activity?.supportFragmentManager?.backStackEntryCount

        if(bkStack != null) {
            // With nothing left to go back to, the activity is finished and the process exits.
            if (bkStack <= 0) {
                if(Timber.treeCount() > 0) Timber.d( "Application quit!")

                activity?.finish()
                System.exit(0)
            }
            else {
                // The entry with this name is popped along with everything above it.
                activity?.supportFragmentManager?.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } else throw NullPointerException()
    }
}
