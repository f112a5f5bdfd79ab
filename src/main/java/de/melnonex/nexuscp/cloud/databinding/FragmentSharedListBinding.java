/*
 * Binds the fragment_shared_list layout: a FrameLayout root holding an empty-state LinearLayout, a
 * TextView and a RecyclerView. inflate creates the tree and passes it to bind. bind requires all
 * three ids beneath the root before it constructs the object; otherwise it throws, naming the
 * first missing id. This class sets no visibility, so choosing between the list and the empty
 * state is up to the code that uses it.
 */
package de.melnonex.nexuscp.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.melnonex.nexuscp.cloud.R;

public final class FragmentSharedListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvEmpty;

  private FragmentSharedListBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout emptyState, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.recyclerView = recyclerView;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSharedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSharedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false, and addView attaches it only on request.
    // attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.fragment_shared_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSharedListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception below.
    int id;
    missingId: {
      // empty_state and recycler_view are also bound in FragmentTrashBinding. Each lookup searches
      // only beneath the rootView given here, so the same ids in another layout do not interfere.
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

      // tv_empty is searched from rootView, not from emptyState, so it is found wherever it sits
      // in the tree.
      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; any other root type throws ClassCastException here.
      return new FragmentSharedListBinding((FrameLayout) rootView, emptyState, recyclerView,
          tvEmpty);
    }
    // For example, if the layout lacked recycler_view, id still holds that value here and the
    // message ends in :id/recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
