/*
 * Binds the main screen's card views and share button to MainFragment fields and clears them on
 * unbind. Ids and field names differ: cardView1 to cardView6 fill btnOpenListFragment1 to 6, and
 * cardView7 fills btnOpenListFragmentMax. Renaming a card id in the layout therefore needs the
 * matching line here changed too.
 */
package ru.dalnoto.fastpuzzle_landscape.ui;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dalnoto.fastpuzzle_landscape.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  @UiThread
  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    // Bound as plain Views, so the cards can be any view class; a missing id still throws when
    // binding.
    target.btnOpenListFragment1 = Utils.findRequiredView(source, R.id.cardView1, "field 'btnOpenListFragment1'");
    target.btnOpenListFragment2 = Utils.findRequiredView(source, R.id.cardView2, "field 'btnOpenListFragment2'");
    target.btnOpenListFragment3 = Utils.findRequiredView(source, R.id.cardView3, "field 'btnOpenListFragment3'");
    target.btnOpenListFragment4 = Utils.findRequiredView(source, R.id.cardView4, "field 'btnOpenListFragment4'");
    target.btnOpenListFragment5 = Utils.findRequiredView(source, R.id.cardView5, "field 'btnOpenListFragment5'");
    target.btnOpenListFragment6 = Utils.findRequiredView(source, R.id.cardView6, "field 'btnOpenListFragment6'");
    target.btnOpenListFragmentMax = Utils.findRequiredView(source, R.id.cardView7, "field 'btnOpenListFragmentMax'");
    target.ibtnShare = Utils.findRequiredView(source, R.id.ibtnShare, "field 'ibtnShare'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // Single use, as in the other bindings: a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnOpenListFragment1 = null;
    target.btnOpenListFragment2 = null;
    target.btnOpenListFragment3 = null;
    target.btnOpenListFragment4 = null;
    target.btnOpenListFragment5 = null;
    target.btnOpenListFragment6 = null;
    target.btnOpenListFragmentMax = null;
    target.ibtnShare = null;
  }
}
