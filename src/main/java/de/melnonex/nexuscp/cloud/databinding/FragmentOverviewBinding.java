/*
 * Binds the fragment_overview layout, rooted in a CoordinatorLayout, to twenty view fields. These
 * are account and storage cards, account name, email and initials texts, a quota progress bar with
 * used and percent texts, four tiles with four count texts, a recent-files container, a see-all
 * text, an upload button and a swipe refresh layout. The static inflate overloads produce the view
 * tree and pass it to bind. bind resolves the ids one by one in field order and constructs the
 * binding only when none is missing. A failed lookup throws, so a returned binding never holds a
 * null field.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.melnonex.nexuscp.cloud.R;

public final class FragmentOverviewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Typed as TextView, so this see-all control is handled through TextView and View methods, not a
   * button API.
   */
  @NonNull
  public final TextView btnSeeAll;

  @NonNull
  public final MaterialCardView cardAccount;

  @NonNull
  public final MaterialCardView cardStorage;

  @NonNull
  public final FloatingActionButton fabUpload;

  @NonNull
  public final ProgressBar progressQuota;

  /**
   * A plain LinearLayout, not a RecyclerView, so it offers no adapter; content has to be placed in
   * it as child views.
   */
  @NonNull
  public final LinearLayout recentFilesContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialCardView tileDocs;

  @NonNull
  public final MaterialCardView tileImages;

  @NonNull
  public final MaterialCardView tileMusic;

  @NonNull
  public final MaterialCardView tileVideos;

  @NonNull
  public final TextView tvAccountEmail;

  @NonNull
  public final TextView tvAccountName;

  @NonNull
  public final TextView tvAvatarInitials;

  @NonNull
  public final TextView tvCountDocs;

  @NonNull
  public final TextView tvCountImages;

  @NonNull
  public final TextView tvCountMusic;

  @NonNull
  public final TextView tvCountVideos;

  @NonNull
  public final TextView tvQuotaPct;

  @NonNull
  public final TextView tvQuotaUsed;

  /**
   * Takes twenty view parameters plus the root, assigned one to one. bind passes them in the same
   * order as its lookups, and most share the TextView or MaterialCardView type, so a slip in the
   * order would not be caught at compile time.
   */
  private FragmentOverviewBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView btnSeeAll,
      @NonNull MaterialCardView cardAccount, @NonNull MaterialCardView cardStorage,
      @NonNull FloatingActionButton fabUpload, @NonNull ProgressBar progressQuota,
      @NonNull LinearLayout recentFilesContainer, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull MaterialCardView tileDocs, @NonNull MaterialCardView tileImages,
      @NonNull MaterialCardView tileMusic, @NonNull MaterialCardView tileVideos,
      @NonNull TextView tvAccountEmail, @NonNull TextView tvAccountName,
      @NonNull TextView tvAvatarInitials, @NonNull TextView tvCountDocs,
      @NonNull TextView tvCountImages, @NonNull TextView tvCountMusic,
      @NonNull TextView tvCountVideos, @NonNull TextView tvQuotaPct,
      @NonNull TextView tvQuotaUsed) {
    this.rootView = rootView;
    this.btnSeeAll = btnSeeAll;
    this.cardAccount = cardAccount;
    this.cardStorage = cardStorage;
    this.fabUpload = fabUpload;
    this.progressQuota = progressQuota;
    this.recentFilesContainer = recentFilesContainer;
    this.swipeRefresh = swipeRefresh;
    this.tileDocs = tileDocs;
    this.tileImages = tileImages;
    this.tileMusic = tileMusic;
    this.tileVideos = tileVideos;
    this.tvAccountEmail = tvAccountEmail;
    this.tvAccountName = tvAccountName;
    this.tvAvatarInitials = tvAvatarInitials;
    this.tvCountDocs = tvCountDocs;
    this.tvCountImages = tvCountImages;
    this.tvCountMusic = tvCountMusic;
    this.tvCountVideos = tvCountVideos;
    this.tvQuotaPct = tvQuotaPct;
    this.tvQuotaUsed = tvQuotaUsed;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root is detached and
    // the caller decides where to add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so that attachment, when requested, happens through the
    // explicit addView; bind then runs on the same root either way.
    View root = inflater.inflate(R.layout.fragment_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOverviewBinding bind(@NonNull View rootView) {
    int id;
    // Each step records the id before looking it up, so id already holds the missing value when
    // control leaves the block. With tile_music missing, the nine checks before it pass,
    // tile_music breaks out, and the last ten ids are never examined.
    missingId: {
      id = R.id.btn_see_all;
      TextView btnSeeAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSeeAll == null) {
        break missingId;
      }

      id = R.id.card_account;
      MaterialCardView cardAccount = ViewBindings.findChildViewById(rootView, id);
      if (cardAccount == null) {
        break missingId;
      }

      id = R.id.card_storage;
      MaterialCardView cardStorage = ViewBindings.findChildViewById(rootView, id);
      if (cardStorage == null) {
        break missingId;
      }

      id = R.id.fab_upload;
      FloatingActionButton fabUpload = ViewBindings.findChildViewById(rootView, id);
      if (fabUpload == null) {
        break missingId;
      }

      id = R.id.progress_quota;
      // findChildViewById's return type is inferred from this assignment, so a progress_quota of a
      // class other than ProgressBar fails with ClassCastException rather than the missing-view
      // error.
      ProgressBar progressQuota = ViewBindings.findChildViewById(rootView, id);
      if (progressQuota == null) {
        break missingId;
      }

      id = R.id.recent_files_container;
      LinearLayout recentFilesContainer = ViewBindings.findChildViewById(rootView, id);
      if (recentFilesContainer == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tile_docs;
      MaterialCardView tileDocs = ViewBindings.findChildViewById(rootView, id);
      if (tileDocs == null) {
        break missingId;
      }

      id = R.id.tile_images;
      MaterialCardView tileImages = ViewBindings.findChildViewById(rootView, id);
      if (tileImages == null) {
        break missingId;
      }

      id = R.id.tile_music;
      MaterialCardView tileMusic = ViewBindings.findChildViewById(rootView, id);
      if (tileMusic == null) {
        break missingId;
      }

      id = R.id.tile_videos;
      MaterialCardView tileVideos = ViewBindings.findChildViewById(rootView, id);
      if (tileVideos == null) {
        break missingId;
      }

      id = R.id.tv_account_email;
      TextView tvAccountEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountEmail == null) {
        break missingId;
      }

      id = R.id.tv_account_name;
      TextView tvAccountName = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountName == null) {
        break missingId;
      }

      id = R.id.tv_avatar_initials;
      TextView tvAvatarInitials = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatarInitials == null) {
        break missingId;
      }

      id = R.id.tv_count_docs;
      TextView tvCountDocs = ViewBindings.findChildViewById(rootView, id);
      if (tvCountDocs == null) {
        break missingId;
      }

      id = R.id.tv_count_images;
      TextView tvCountImages = ViewBindings.findChildViewById(rootView, id);
      if (tvCountImages == null) {
        break missingId;
      }

      id = R.id.tv_count_music;
      TextView tvCountMusic = ViewBindings.findChildViewById(rootView, id);
      if (tvCountMusic == null) {
        break missingId;
      }

      id = R.id.tv_count_videos;
      TextView tvCountVideos = ViewBindings.findChildViewById(rootView, id);
      if (tvCountVideos == null) {
        break missingId;
      }

      id = R.id.tv_quota_pct;
      TextView tvQuotaPct = ViewBindings.findChildViewById(rootView, id);
      if (tvQuotaPct == null) {
        break missingId;
      }

      id = R.id.tv_quota_used;
      TextView tvQuotaUsed = ViewBindings.findChildViewById(rootView, id);
      if (tvQuotaUsed == null) {
        break missingId;
      }

      // Only reached after all twenty lookups succeed; casting the root to CoordinatorLayout fails
      // with ClassCastException if the layout's top element is of another type.
      return new FragmentOverviewBinding((CoordinatorLayout) rootView, btnSeeAll, cardAccount,
          cardStorage, fabUpload, progressQuota, recentFilesContainer, swipeRefresh, tileDocs,
          tileImages, tileMusic, tileVideos, tvAccountEmail, tvAccountName, tvAvatarInitials,
          tvCountDocs, tvCountImages, tvCountMusic, tvCountVideos, tvQuotaPct, tvQuotaUsed);
    }
    // getResourceName converts the int id into its package:id/entry name, and concat builds the
    // message. The NullPointerException marks a layout that lacks a view this binding requires.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
