/*
 * Binds the fragment_backup layout, rooted in a ScrollView, to nine public final view fields:
 * three cards, a button, a progress bar, a progress panel and three text views. inflate builds the
 * view tree and forwards it to bind. bind resolves every id in field order and either returns a
 * fully populated binding or throws, so no field of a returned binding is null. Callers reach the
 * scroll container through getRoot.
 */
package de.melnonex.nexuscp.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import de.melnonex.nexuscp.cloud.R;

public final class FragmentBackupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnSpace;

  @NonNull
  public final MaterialCardView cardFiles;

  @NonNull
  public final MaterialCardView cardFolder;

  @NonNull
  public final MaterialCardView cardPhotos;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A MaterialCardView in this layout, whereas FragmentFilesBinding types its progressPanel as
   * LinearLayout, so the two fields are not interchangeable.
   */
  @NonNull
  public final MaterialCardView progressPanel;

  @NonNull
  public final TextView tvBackupCount;

  @NonNull
  public final TextView tvBackupState;

  @NonNull
  public final TextView tvTarget;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null.
   */
  private FragmentBackupBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnSpace,
      @NonNull MaterialCardView cardFiles, @NonNull MaterialCardView cardFolder,
      @NonNull MaterialCardView cardPhotos, @NonNull ProgressBar progressBar,
      @NonNull MaterialCardView progressPanel, @NonNull TextView tvBackupCount,
      @NonNull TextView tvBackupState, @NonNull TextView tvTarget) {
    this.rootView = rootView;
    this.btnSpace = btnSpace;
    this.cardFiles = cardFiles;
    this.cardFolder = cardFolder;
    this.cardPhotos = cardPhotos;
    this.progressBar = progressBar;
    this.progressPanel = progressPanel;
    this.tvBackupCount = tvBackupCount;
    this.tvBackupState = tvBackupState;
    this.tvTarget = tvTarget;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters for the root,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackupBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null. If card_folder and tv_target were
    // both absent, the message would name only card_folder, because the later checks never run.
    missingId: {
      id = R.id.btn_space;
      // findChildViewById returns whatever type the assignment asks for, so a view with this id
      // but of another class fails here with ClassCastException instead of reaching the missing-id
      // path.
      MaterialButton btnSpace = ViewBindings.findChildViewById(rootView, id);
      if (btnSpace == null) {
        break missingId;
      }

      id = R.id.card_files;
      MaterialCardView cardFiles = ViewBindings.findChildViewById(rootView, id);
      if (cardFiles == null) {
        break missingId;
      }

      id = R.id.card_folder;
      MaterialCardView cardFolder = ViewBindings.findChildViewById(rootView, id);
      if (cardFolder == null) {
        break missingId;
      }

      id = R.id.card_photos;
      MaterialCardView cardPhotos = ViewBindings.findChildViewById(rootView, id);
      if (cardPhotos == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_panel;
      MaterialCardView progressPanel = ViewBindings.findChildViewById(rootView, id);
      if (progressPanel == null) {
        break missingId;
      }

      id = R.id.tv_backup_count;
      TextView tvBackupCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupCount == null) {
        break missingId;
      }

      id = R.id.tv_backup_state;
      TextView tvBackupState = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupState == null) {
        break missingId;
      }

      id = R.id.tv_target;
      TextView tvTarget = ViewBindings.findChildViewById(rootView, id);
      if (tvTarget == null) {
        break missingId;
      }

      // The cast to ScrollView runs only after every lookup has succeeded; a layout whose root is
      // another view type fails here with ClassCastException.
      return new FragmentBackupBinding((ScrollView) rootView, btnSpace, cardFiles, cardFolder,
          cardPhotos, progressBar, progressPanel, tvBackupCount, tvBackupState, tvTarget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
