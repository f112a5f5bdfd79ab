/*
 * Turns the dialog_filter_sort layout into typed view references. Each inflate overload delegates
 * to bind, which resolves five views by id in a fixed order and then calls the private
 * constructor. A missing view ends bind with an exception naming its id, so callers never see a
 * half-filled binding.
 */
package de.melnonex.nexuscp.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import de.melnonex.nexuscp.cloud.R;

/**
 * Binding for dialog_filter_sort with a LinearLayout root holding the type chips, the sort group
 * and the reset and apply buttons.
 */
public final class DialogFilterSortBinding implements ViewBinding {
  /**
   * Private and declared as LinearLayout so that getRoot can return that type directly.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnApply;

  @NonNull
  public final MaterialButton btnReset;

  @NonNull
  public final Chip chipAll;

  @NonNull
  public final ChipGroup chipGroupType;

  @NonNull
  public final RadioGroup sortGroup;

  /**
   * Only bind calls this, and only once all five lookups have succeeded.
   */
  private DialogFilterSortBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnApply,
      @NonNull MaterialButton btnReset, @NonNull Chip chipAll, @NonNull ChipGroup chipGroupType,
      @NonNull RadioGroup sortGroup) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnReset = btnReset;
    this.chipAll = chipAll;
    this.chipGroupType = chipGroupType;
    this.sortGroup = sortGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFilterSortBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the root is neither attached nor given layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFilterSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false, so it returns the layout root itself. When a parent is
    // given, it is used only to build the root's layout params.
    View root = inflater.inflate(R.layout.dialog_filter_sort, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    // Binding happens after the root has been added, so a missing view throws with the root
    // already in the parent.
    return bind(root);
  }

  @NonNull
  public static DialogFilterSortBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception below.
    int id;
    // All five views are required.
    missingId: {
      // The checks run in declaration order, and id keeps the last one tried. If chip_all is the
      // first absent view, id still holds chip_all when control leaves the block.
      id = R.id.btn_apply;
      MaterialButton btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      MaterialButton btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.chip_all;
      Chip chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chip_group_type;
      ChipGroup chipGroupType = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupType == null) {
        break missingId;
      }

      id = R.id.sort_group;
      RadioGroup sortGroup = ViewBindings.findChildViewById(rootView, id);
      if (sortGroup == null) {
        break missingId;
      }

      // Assumes a LinearLayout root; another root type throws ClassCastException.
      return new DialogFilterSortBinding((LinearLayout) rootView, btnApply, btnReset, chipAll,
          chipGroupType, sortGroup);
    }
    // The resource name has the form package:type/entry, so a missing sort_group gives a message
    // ending in id/sort_group.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
