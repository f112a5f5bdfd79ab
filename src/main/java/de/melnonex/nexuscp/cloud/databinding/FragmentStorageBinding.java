/*
 * Binds the fragment_storage layout: a ScrollView holding a back icon, an upgrade button, a usage
 * ProgressBar, two rows, and text views for the per-category sizes, the trash size and the usage
 * label and percentage. Both inflate overloads route through bind. bind resolves twelve ids
 * beneath the root in declaration order, then either calls the private constructor with all of
 * them or throws a NullPointerException naming the first one absent. The fields are assigned once
 * and never replaced, so a binding describes one inflated tree for its whole life.
 */
package de.melnonex.nexuscp.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.melnonex.nexuscp.cloud.R;

public final class FragmentStorageBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Held as an ImageView, not a button. The layout must keep btn_back an ImageView or a subclass
   * of it for the assignment in bind to succeed.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final MaterialButton btnUpgrade;

  /**
   * Only the reference is held here; this class sets no maximum or progress value on the bar.
   */
  @NonNull
  public final ProgressBar progressUsage;

  @NonNull
  public final LinearLayout rowLarge;

  @NonNull
  public final LinearLayout rowTrash;

  @NonNull
  public final TextView tvSizeDocs;

  @NonNull
  public final TextView tvSizeImages;

  @NonNull
  public final TextView tvSizeOther;

  @NonNull
  public final TextView tvSizeVideos;

  @NonNull
  public final TextView tvTrashSize;

  @NonNull
  public final TextView tvUsageLabel;

  @NonNull
  public final TextView tvUsagePct;

  /**
   * Reached only from bind, after every argument has passed its null check.
   */
  private FragmentStorageBinding(@NonNull ScrollView rootView, @NonNull ImageView btnBack,
      @NonNull MaterialButton btnUpgrade, @NonNull ProgressBar progressUsage,
      @NonNull LinearLayout rowLarge, @NonNull LinearLayout rowTrash, @NonNull TextView tvSizeDocs,
      @NonNull TextView tvSizeImages, @NonNull TextView tvSizeOther, @NonNull TextView tvSizeVideos,
      @NonNull TextView tvTrashSize, @NonNull TextView tvUsageLabel, @NonNull TextView tvUsagePct) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnUpgrade = btnUpgrade;
    this.progressUsage = progressUsage;
    this.rowLarge = rowLarge;
    this.rowTrash = rowTrash;
    this.tvSizeDocs = tvSizeDocs;
    this.tvSizeImages = tvSizeImages;
    this.tvSizeOther = tvSizeOther;
    this.tvSizeVideos = tvSizeVideos;
    this.tvTrashSize = tvTrashSize;
    this.tvUsageLabel = tvUsageLabel;
    this.tvUsagePct = tvUsagePct;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStorageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes cannot become layout params. Prefer the
    // three-argument form when a container exists.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and then added manually, so the returned binding's
    // root is the layout's top view, not parent.
    View root = inflater.inflate(R.layout.fragment_storage, parent, false);
    // Needs a non-null parent whenever attachToParent is true; a null parent makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStorageBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception below.
    int id;
    missingId: {
      // btn_back is also bound in FragmentTrashBinding. The search runs only beneath this
      // rootView, so each binding gets its own layout's view.
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_upgrade;
      MaterialButton btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      // Any ProgressBar subclass under progress_usage also satisfies this assignment; a view of an
      // unrelated type throws ClassCastException.
      id = R.id.progress_usage;
      ProgressBar progressUsage = ViewBindings.findChildViewById(rootView, id);
      if (progressUsage == null) {
        break missingId;
      }

      id = R.id.row_large;
      LinearLayout rowLarge = ViewBindings.findChildViewById(rootView, id);
      if (rowLarge == null) {
        break missingId;
      }

      id = R.id.row_trash;
      LinearLayout rowTrash = ViewBindings.findChildViewById(rootView, id);
      if (rowTrash == null) {
        break missingId;
      }

      // The four tv_size_ lookups run in the order docs, images, other, videos. If several are
      // missing, the first in that order is the one reported.
      id = R.id.tv_size_docs;
      TextView tvSizeDocs = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeDocs == null) {
        break missingId;
      }

      id = R.id.tv_size_images;
      TextView tvSizeImages = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeImages == null) {
        break missingId;
      }

      id = R.id.tv_size_other;
      TextView tvSizeOther = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeOther == null) {
        break missingId;
      }

      id = R.id.tv_size_videos;
      TextView tvSizeVideos = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeVideos == null) {
        break missingId;
      }

      id = R.id.tv_trash_size;
      TextView tvTrashSize = ViewBindings.findChildViewById(rootView, id);
      if (tvTrashSize == null) {
        break missingId;
      }

      id = R.id.tv_usage_label;
      TextView tvUsageLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvUsageLabel == null) {
        break missingId;
      }

      id = R.id.tv_usage_pct;
      TextView tvUsagePct = ViewBindings.findChildViewById(rootView, id);
      if (tvUsagePct == null) {
        break missingId;
      }

      // The cast requires a ScrollView root. A mismatched root passes all twelve lookups and then
      // fails here with ClassCastException.
      return new FragmentStorageBinding((ScrollView) rootView, btnBack, btnUpgrade, progressUsage,
          rowLarge, rowTrash, tvSizeDocs, tvSizeImages, tvSizeOther, tvSizeVideos, tvTrashSize,
          tvUsageLabel, tvUsagePct);
    }
    // If tv_usage_pct alone were missing, the eleven earlier lookups succeed, id holds
    // R.id.tv_usage_pct, and the message ends in :id/tv_usage_pct.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
