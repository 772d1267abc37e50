/*
 * Binds the board screen's views into a BoardFragment's fields and later clears them. The
 * constructor finds each view by id in source and casts it to its field's type, so the fragment's
 * layout must contain every one of these ids with matching view classes. unbind nulls the same
 * fields and drops the fragment reference. Each binding serves one bind and unbind cycle, because
 * a second unbind throws.
 */
package ru.dalnoto.fastpuzzle_landscape.ui;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dalnoto.fastpuzzle_landscape.R;

public class BoardFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind, so it also serves as the already-unbound flag.
   */
  private BoardFragment target;

  @UiThread
  public BoardFragment_ViewBinding(BoardFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the field name in its message when the id is missing, and
    // fails on the cast when the view is another class, so a layout mismatch surfaces at bind time
    // instead of as a later null.
    target.clContainer = Utils.findRequiredViewAsType(source, R.id.clContainer, "field 'clContainer'", ConstraintLayout.class);
    target.gdGrid = Utils.findRequiredViewAsType(source, R.id.gdGrid, "field 'gdGrid'", GridLayout.class);
    target.clPanel = Utils.findRequiredViewAsType(source, R.id.clPanel, "field 'clPanel'", ConstraintLayout.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
    target.btnBorders = Utils.findRequiredViewAsType(source, R.id.btnBorders, "field 'btnBorders'", ImageView.class);
    target.btnRestart = Utils.findRequiredViewAsType(source, R.id.btnRestart, "field 'btnRestart'", ImageView.class);
    target.btnPreview = Utils.findRequiredViewAsType(source, R.id.btnPreview, "field 'btnPreview'", ImageView.class);
    target.btnCheck = Utils.findRequiredViewAsType(source, R.id.btnCheck, "field 'btnCheck'", ImageView.class);
    target.txtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", TextView.class);
    target.txtSteps = Utils.findRequiredViewAsType(source, R.id.txtSteps, "field 'txtSteps'", TextView.class);
    target.clPreview = Utils.findRequiredViewAsType(source, R.id.clPreview, "field 'clPreview'", ConstraintLayout.class);
    target.imgPreview = Utils.findRequiredViewAsType(source, R.id.imgPreview, "field 'imgPreview'", ImageView.class);
    target.clFinishOverlay = Utils.findRequiredViewAsType(source, R.id.clFinishOverlay, "field 'clFinishOverlay'", ConstraintLayout.class);
    // Bound only as a plain View, so this include can have any root view type.
    target.incFinishDialog = Utils.findRequiredView(source, R.id.incFinishDialog, "field 'incFinishDialog'");
    target.txtFinishTimeValue = Utils.findRequiredViewAsType(source, R.id.txtFinishTimeValue, "field 'txtFinishTimeValue'", TextView.class);
    target.txtFinishStepsValue = Utils.findRequiredViewAsType(source, R.id.txtFinishStepsValue, "field 'txtFinishStepsValue'", TextView.class);
    target.btnHome = Utils.findRequiredViewAsType(source, R.id.btnHome, "field 'btnHome'", Button.class);
    target.btnRepeat = Utils.findRequiredViewAsType(source, R.id.btnRepeat, "field 'btnRepeat'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoardFragment target = this.target;
    // Calling unbind a second time throws instead of passing silently, which exposes a double
    // release.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the old view hierarchy be collected while the fragment object itself
    // stays alive.
    target.clContainer = null;
    target.gdGrid = null;
    target.clPanel = null;
    target.btnBack = null;
    target.btnBorders = null;
    target.btnRestart = null;
    target.btnPreview = null;
    target.btnCheck = null;
    target.txtTime = null;
    target.txtSteps = null;
    target.clPreview = null;
    target.imgPreview = null;
    target.clFinishOverlay = null;
    target.incFinishDialog = null;
    target.txtFinishTimeValue = null;
    target.txtFinishStepsValue = null;
    target.btnHome = null;
    target.btnRepeat = null;
    target.btnNext = null;
  }
}
