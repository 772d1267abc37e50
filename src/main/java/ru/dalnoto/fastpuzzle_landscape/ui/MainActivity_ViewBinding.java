/*
 * Butter Knife binding for MainActivity: the constructor looks up adContainer in source and stores
 * it on the target, and unbind clears that field and its own target reference, so a second unbind
 * throws.
 */
package ru.dalnoto.fastpuzzle_landscape.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dalnoto.fastpuzzle_landscape.R;

/**
 * Binds the ad container of MainActivity; a missing id or wrong type throws at bind time.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Kept in a local because the field is nulled before adContainer is cleared through it.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adContainer = null;
  }
}
