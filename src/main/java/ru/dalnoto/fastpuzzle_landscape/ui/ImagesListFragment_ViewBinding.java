/*
 * Binds the images-list toolbar and RecyclerView into ImagesListFragment fields by id, throwing at
 * bind time if either view is missing or of another class; unbind nulls both fields once and
 * throws if called again.
 */
package ru.dalnoto.fastpuzzle_landscape.ui;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dalnoto.fastpuzzle_landscape.R;

public class ImagesListFragment_ViewBinding implements Unbinder {
  private ImagesListFragment target;

  @UiThread
  public ImagesListFragment_ViewBinding(ImagesListFragment target, View source) {
    this.target = target;

    target.tlbImagesList = Utils.findRequiredViewAsType(source, R.id.tlbImagesList, "field 'tlbImagesList'", Toolbar.class);
    target.rvImagesList = Utils.findRequiredViewAsType(source, R.id.rvImagesList, "field 'rvImagesList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImagesListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tlbImagesList = null;
    target.rvImagesList = null;
  }
}
