/*
 * Turns the activity_app_backup layout into typed view references. Both inflate overloads end in
 * bind, which looks up seven views by id in a fixed order and passes them to the private
 * constructor. A caller therefore gets either a binding with every field set or an exception, and
 * never a partial one.
 */
package de.melnonex.nexuscp.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import de.melnonex.nexuscp.cloud.R;

/**
 * Binding for activity_app_backup with a LinearLayout root holding the toolbar, the app list, the
 * automatic-backup switch, the backup and restore buttons, progress and status line.
 */
public final class ActivityAppBackupBinding implements ViewBinding {
  /**
   * Kept private and typed as LinearLayout so that getRoot can return the narrower type instead of
   * a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnBackup;

  @NonNull
  public final MaterialButton btnRestore;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialSwitch switchAuto;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvStatus;

  /**
   * The constructor is private, so only bind can create instances, and only after every argument
   * has passed its null check.
   */
  private ActivityAppBackupBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnBackup, @NonNull MaterialButton btnRestore,
      @NonNull ProgressBar progress, @NonNull RecyclerView recyclerView,
      @NonNull MaterialSwitch switchAuto, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnBackup = btnBackup;
    this.btnRestore = btnRestore;
    this.progress = progress;
    this.recyclerView = recyclerView;
    this.switchAuto = switchAuto;
    this.toolbar = toolbar;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes have nothing to be resolved against, and
    // the root is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the returned view is the layout
    // root rather than the parent. The parent is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.activity_app_backup, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // Runs after the optional attach, so a missing view throws while the root is already inside
    // the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAppBackupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception below.
    int id;
    // All seven views are required.
    missingId: {
      // The lookup order decides which id the error names. For example, if both btnBackup and
      // tvStatus are absent, the message names btnBackup.
      id = R.id.btnBackup;
      MaterialButton btnBackup = ViewBindings.findChildViewById(rootView, id);
      if (btnBackup == null) {
        break missingId;
      }

      id = R.id.btnRestore;
      MaterialButton btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.switchAuto;
      MaterialSwitch switchAuto = ViewBindings.findChildViewById(rootView, id);
      if (switchAuto == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Assumes a LinearLayout root; another root type throws ClassCastException.
      return new ActivityAppBackupBinding((LinearLayout) rootView, btnBackup, btnRestore, progress,
          recyclerView, switchAuto, toolbar, tvStatus);
    }
    // Turns the numeric id into its resource name in package:type/entry form. For example, a
    // missing tvStatus gives a message ending in id/tvStatus.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
