/*
 * Binds the fragment_trash layout: a LinearLayout root with a back icon, two MaterialButtons, an
 * empty-state LinearLayout and a RecyclerView. inflate produces the tree and passes it to bind.
 * bind looks up the five ids beneath the root in order and constructs the object only when all are
 * found; otherwise it throws with the name of the first missing id.
 */
package de.melnonex.nexuscp.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.melnonex.nexuscp.cloud.R;

public final class FragmentTrashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An ImageView rather than a button, so btn_back in this layout must stay an ImageView or a
   * subclass of it.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final MaterialButton btnEmptyTrash;

  @NonNull
  public final MaterialButton btnRestoreAll;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentTrashBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull MaterialButton btnEmptyTrash, @NonNull MaterialButton btnRestoreAll,
      @NonNull LinearLayout emptyState, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnEmptyTrash = btnEmptyTrash;
    this.btnRestoreAll = btnRestoreAll;
    this.emptyState = emptyState;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrashBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root's layout_ attributes are not applied as layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and attached through addView only on request. attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_trash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrashBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception below.
    int id;
    missingId: {
      // Lookup stops at the first failure. If btn_back and recycler_view were both missing, the
      // break happens at btn_back and recycler_view is never searched.
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_empty_trash;
      MaterialButton btnEmptyTrash = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptyTrash == null) {
        break missingId;
      }

      id = R.id.btn_restore_all;
      MaterialButton btnRestoreAll = ViewBindings.findChildViewById(rootView, id);
      if (btnRestoreAll == null) {
        break missingId;
      }

      // Shares its id with FragmentSharedListBinding's empty state, but the search is limited to
      // this rootView.
      id = R.id.empty_state;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; any other type throws
      // ClassCastException after every lookup has passed.
      return new FragmentTrashBinding((LinearLayout) rootView, btnBack, btnEmptyTrash, btnRestoreAll,
          emptyState, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, with the full resource name of the missing id, such as one
    // ending in :id/btn_restore_all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
