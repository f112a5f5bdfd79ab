/*
 * Holds direct references to the twenty-four views of the fragment_settings layout that carry
 * looked-up ids, under a ScrollView root. Both inflate overloads end in bind. bind resolves each
 * id beneath the root in a fixed order, then either builds the object through the private
 * constructor or throws, naming the first id it could not find. Callers then read the public final
 * fields instead of searching the view tree again, and getRoot returns the top view of the
 * inflated layout. Every field is assigned once, so one instance always describes one inflated
 * tree.
 */
package de.melnonex.nexuscp.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

import de.melnonex.nexuscp.cloud.R;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Private, so outside code reaches the root only through getRoot, which narrows the ViewBinding
   * return type to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnPickFolder;

  @NonNull
  public final MaterialButton btnSaveSync;

  @NonNull
  public final MaterialButton btnSyncNow;

  @NonNull
  public final TextInputEditText etRemoteFolder;

  @NonNull
  public final TextInputEditText etSyncInterval;

  @NonNull
  public final ProgressBar progressQuota;

  @NonNull
  public final LinearLayout rowAbout;

  @NonNull
  public final LinearLayout rowAccounts;

  @NonNull
  public final LinearLayout rowBackup;

  /**
   * Unlike most row_ entries, this one is held as a TextView. The layout must keep row_imprint a
   * TextView or a subclass of it, or the assignment in bind fails.
   */
  @NonNull
  public final TextView rowImprint;

  @NonNull
  public final LinearLayout rowNotifications;

  @NonNull
  public final LinearLayout rowOffline;

  /**
   * Also a TextView rather than a LinearLayout, with the same requirement on the layout as
   * rowImprint.
   */
  @NonNull
  public final TextView rowPrivacy;

  @NonNull
  public final LinearLayout rowSecurity;

  @NonNull
  public final LinearLayout rowSessions;

  @NonNull
  public final MaterialSwitch switchSync;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvQuotaDetail;

  @NonNull
  public final TextView tvQuotaLabel;

  @NonNull
  public final TextView tvSyncFolder;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so bind is the only way to get an instance, and bind has already checked every
   * argument for null; the constructor itself checks nothing.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnLogout,
      @NonNull MaterialButton btnPickFolder, @NonNull MaterialButton btnSaveSync,
      @NonNull MaterialButton btnSyncNow, @NonNull TextInputEditText etRemoteFolder,
      @NonNull TextInputEditText etSyncInterval, @NonNull ProgressBar progressQuota,
      @NonNull LinearLayout rowAbout, @NonNull LinearLayout rowAccounts,
      @NonNull LinearLayout rowBackup, @NonNull TextView rowImprint,
      @NonNull LinearLayout rowNotifications, @NonNull LinearLayout rowOffline,
      @NonNull TextView rowPrivacy, @NonNull LinearLayout rowSecurity,
      @NonNull LinearLayout rowSessions, @NonNull MaterialSwitch switchSync,
      @NonNull TextView tvAvatar, @NonNull TextView tvEmail, @NonNull TextView tvName,
      @NonNull TextView tvQuotaDetail, @NonNull TextView tvQuotaLabel,
      @NonNull TextView tvSyncFolder, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.btnPickFolder = btnPickFolder;
    this.btnSaveSync = btnSaveSync;
    this.btnSyncNow = btnSyncNow;
    this.etRemoteFolder = etRemoteFolder;
    this.etSyncInterval = etSyncInterval;
    this.progressQuota = progressQuota;
    this.rowAbout = rowAbout;
    this.rowAccounts = rowAccounts;
    this.rowBackup = rowBackup;
    this.rowImprint = rowImprint;
    this.rowNotifications = rowNotifications;
    this.rowOffline = rowOffline;
    this.rowPrivacy = rowPrivacy;
    this.rowSecurity = rowSecurity;
    this.rowSessions = rowSessions;
    this.switchSync = switchSync;
    this.tvAvatar = tvAvatar;
    this.tvEmail = tvEmail;
    this.tvName = tvName;
    this.tvQuotaDetail = tvQuotaDetail;
    this.tvQuotaLabel = tvQuotaLabel;
    this.tvSyncFolder = tvSyncFolder;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot turn the root's layout_ attributes into layout params.
    // Use the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so root is the layout's own top view rather than the
    // parent. The parent is still passed so that the root's layout params are built for the
    // parent's type.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // attachToParent true requires a non-null parent; with a null parent, parent.addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if an id is missing the view is already in the parent when
    // bind throws.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception below.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches the children of rootView in child order, not
      // rootView itself. If two subtrees share an id, the match in the earlier child wins.
      id = R.id.btn_logout;
      // The view's type is taken from the variable. If the view found for btn_logout is not a
      // MaterialButton, this assignment throws ClassCastException before the null check runs.
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btn_pick_folder;
      MaterialButton btnPickFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnPickFolder == null) {
        break missingId;
      }

      id = R.id.btn_save_sync;
      MaterialButton btnSaveSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSync == null) {
        break missingId;
      }

      id = R.id.btn_sync_now;
      MaterialButton btnSyncNow = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncNow == null) {
        break missingId;
      }

      id = R.id.et_remote_folder;
      TextInputEditText etRemoteFolder = ViewBindings.findChildViewById(rootView, id);
      if (etRemoteFolder == null) {
        break missingId;
      }

      id = R.id.et_sync_interval;
      TextInputEditText etSyncInterval = ViewBindings.findChildViewById(rootView, id);
      if (etSyncInterval == null) {
        break missingId;
      }

      id = R.id.progress_quota;
      ProgressBar progressQuota = ViewBindings.findChildViewById(rootView, id);
      if (progressQuota == null) {
        break missingId;
      }

      id = R.id.row_about;
      LinearLayout rowAbout = ViewBindings.findChildViewById(rootView, id);
      if (rowAbout == null) {
        break missingId;
      }

      id = R.id.row_accounts;
      LinearLayout rowAccounts = ViewBindings.findChildViewById(rootView, id);
      if (rowAccounts == null) {
        break missingId;
      }

      id = R.id.row_backup;
      LinearLayout rowBackup = ViewBindings.findChildViewById(rootView, id);
      if (rowBackup == null) {
        break missingId;
      }

      id = R.id.row_imprint;
      // The same type rule applies here: row_imprint must resolve to a TextView, while its
      // neighbours must resolve to LinearLayouts.
      TextView rowImprint = ViewBindings.findChildViewById(rootView, id);
      if (rowImprint == null) {
        break missingId;
      }

      id = R.id.row_notifications;
      LinearLayout rowNotifications = ViewBindings.findChildViewById(rootView, id);
      if (rowNotifications == null) {
        break missingId;
      }

      id = R.id.row_offline;
      LinearLayout rowOffline = ViewBindings.findChildViewById(rootView, id);
      if (rowOffline == null) {
        break missingId;
      }

      id = R.id.row_privacy;
      TextView rowPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (rowPrivacy == null) {
        break missingId;
      }

      id = R.id.row_security;
      LinearLayout rowSecurity = ViewBindings.findChildViewById(rootView, id);
      if (rowSecurity == null) {
        break missingId;
      }

      id = R.id.row_sessions;
      LinearLayout rowSessions = ViewBindings.findChildViewById(rootView, id);
      if (rowSessions == null) {
        break missingId;
      }

      id = R.id.switch_sync;
      // MaterialSwitch is the Material Components class; a plain platform Switch with this id
      // would fail the assignment.
      MaterialSwitch switchSync = ViewBindings.findChildViewById(rootView, id);
      if (switchSync == null) {
        break missingId;
      }

      id = R.id.tv_avatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_quota_detail;
      TextView tvQuotaDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvQuotaDetail == null) {
        break missingId;
      }

      id = R.id.tv_quota_label;
      TextView tvQuotaLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvQuotaLabel == null) {
        break missingId;
      }

      id = R.id.tv_sync_folder;
      TextView tvSyncFolder = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncFolder == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast needs rootView to be a ScrollView. Binding a view of another type passes every
      // lookup and then throws ClassCastException here.
      return new FragmentSettingsBinding((ScrollView) rootView, btnLogout, btnPickFolder,
          btnSaveSync, btnSyncNow, etRemoteFolder, etSyncInterval, progressQuota, rowAbout,
          rowAccounts, rowBackup, rowImprint, rowNotifications, rowOffline, rowPrivacy,
          rowSecurity, rowSessions, switchSync, tvAvatar, tvEmail, tvName, tvQuotaDetail,
          tvQuotaLabel, tvSyncFolder, tvVersion);
    }
    // getResourceName returns the package:type/entry form. For example, if btn_sync_now is the
    // first absent view, id still holds R.id.btn_sync_now and the message ends in
    // :id/btn_sync_now.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown even though nothing null is dereferenced, so a caller
    // handling a layout mismatch must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
