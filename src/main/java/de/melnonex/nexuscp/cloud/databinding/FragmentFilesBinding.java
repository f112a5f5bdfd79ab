/*
 * Binds the fragment_files layout, rooted in a CoordinatorLayout, to fifteen view fields: a search
 * field, several buttons, an upload button, a list, a swipe refresh layout, an empty-state group
 * with its texts, a path text and a progress panel with a bar and text. Both inflate overloads
 * funnel into bind. bind is the only way to construct the binding, and it checks each view before
 * any field is set. Callers hold the binding and read its public final fields; nothing in it
 * changes after construction.
 */
package de.melnonex.nexuscp.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import de.melnonex.nexuscp.cloud.R;

public final class FragmentFilesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Bound as a FrameLayout rather than a button type, so only View and ViewGroup methods are
   * available on it.
   */
  @NonNull
  public final FrameLayout btnFilter;

  @NonNull
  public final MaterialButton btnNewFolder;

  @NonNull
  public final MaterialButton btnSpace;

  @NonNull
  public final MaterialButton btnUp;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final EditText etSearch;

  /**
   * An ExtendedFloatingActionButton here, while FragmentOverviewBinding binds its fab_upload as a
   * plain FloatingActionButton; the same id maps to different classes in the two layouts.
   */
  @NonNull
  public final ExtendedFloatingActionButton fabUpload;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout progressPanel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvEmptyHint;

  @NonNull
  public final TextView tvEmptyTitle;

  @NonNull
  public final TextView tvPath;

  @NonNull
  public final TextView tvProgress;

  /**
   * Parameter order matches the lookup order in bind. Because most arguments share a type,
   * swapping two TextView or MaterialButton arguments would still compile and would bind the wrong
   * views.
   */
  private FragmentFilesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout btnFilter, @NonNull MaterialButton btnNewFolder,
      @NonNull MaterialButton btnSpace, @NonNull MaterialButton btnUp,
      @NonNull LinearLayout emptyState, @NonNull EditText etSearch,
      @NonNull ExtendedFloatingActionButton fabUpload, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout progressPanel, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvEmptyHint,
      @NonNull TextView tvEmptyTitle, @NonNull TextView tvPath, @NonNull TextView tvProgress) {
    this.rootView = rootView;
    this.btnFilter = btnFilter;
    this.btnNewFolder = btnNewFolder;
    this.btnSpace = btnSpace;
    this.btnUp = btnUp;
    this.emptyState = emptyState;
    this.etSearch = etSearch;
    this.fabUpload = fabUpload;
    this.progressBar = progressBar;
    this.progressPanel = progressPanel;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.tvEmptyHint = tvEmptyHint;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvPath = tvPath;
    this.tvProgress = tvProgress;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, even when attachToParent is true. The parent only supplies
    // layout parameters, and the explicit addView below does the attaching, which throws if parent
    // is null.
    View root = inflater.inflate(R.layout.fragment_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilesBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup starts from rootView, so the search does not depend on how deeply a view is
    // nested. The first id that resolves to null ends the block and is the only one reported.
    missingId: {
      id = R.id.btn_filter;
      FrameLayout btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btn_new_folder;
      MaterialButton btnNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnNewFolder == null) {
        break missingId;
      }

      id = R.id.btn_space;
      MaterialButton btnSpace = ViewBindings.findChildViewById(rootView, id);
      if (btnSpace == null) {
        break missingId;
      }

      id = R.id.btn_up;
      MaterialButton btnUp = ViewBindings.findChildViewById(rootView, id);
      if (btnUp == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.et_search;
      // If the layout declared et_search as a plain TextView, the assignment to EditText would
      // throw ClassCastException; only an absent view takes the missing-id path.
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.fab_upload;
      ExtendedFloatingActionButton fabUpload = ViewBindings.findChildViewById(rootView, id);
      if (fabUpload == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_panel;
      LinearLayout progressPanel = ViewBindings.findChildViewById(rootView, id);
      if (progressPanel == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tv_empty_hint;
      TextView tvEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyHint == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      id = R.id.tv_path;
      TextView tvPath = ViewBindings.findChildViewById(rootView, id);
      if (tvPath == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null views; the root cast then requires
      // the layout's top element to be a CoordinatorLayout.
      return new FragmentFilesBinding((CoordinatorLayout) rootView, btnFilter, btnNewFolder,
          btnSpace, btnUp, emptyState, etSearch, fabUpload, progressBar, progressPanel,
          recyclerView, swipeRefresh, tvEmptyHint, tvEmptyTitle, tvPath, tvProgress);
    }
    // getResourceName turns the numeric id into a readable name such as package:id/tv_progress, so
    // the message identifies the view without needing the R constants.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
