/*
 * Turns the item_vault row layout into typed view references. Both inflate overloads pass through
 * bind, which finds four views by id in order and builds the binding through the private
 * constructor. The first view that is not found causes an exception naming its id, so a returned
 * binding has every field set.
 */
package de.melnonex.nexuscp.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.melnonex.nexuscp.cloud.R;

/**
 * Binding for item_vault, one vault row with a LinearLayout root: title, username and the two copy
 * buttons.
 */
public final class ItemVaultBinding implements ViewBinding {
  /**
   * Private and declared as LinearLayout, which lets getRoot return the concrete type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCopyPass;

  @NonNull
  public final MaterialButton btnCopyUser;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUsername;

  /**
   * Called only from bind, after all four lookups have returned non-null.
   */
  private ItemVaultBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnCopyPass,
      @NonNull MaterialButton btnCopyUser, @NonNull TextView tvTitle, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.btnCopyPass = btnCopyPass;
    this.btnCopyUser = btnCopyUser;
    this.tvTitle = tvTitle;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVaultBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes go unresolved and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the row itself. A given parent
    // supplies only its layout params.
    View root = inflater.inflate(R.layout.item_vault, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVaultBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception below.
    int id;
    // All four views are required.
    missingId: {
      // The lookup order decides the error: if btnCopyPass and tvUsername are both absent,
      // btnCopyPass is the one named.
      id = R.id.btnCopyPass;
      MaterialButton btnCopyPass = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyPass == null) {
        break missingId;
      }

      id = R.id.btnCopyUser;
      MaterialButton btnCopyUser = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyUser == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Assumes a LinearLayout root; another root type throws ClassCastException.
      return new ItemVaultBinding((LinearLayout) rootView, btnCopyPass, btnCopyUser, tvTitle,
          tvUsername);
    }
    // Produces a package:type/entry name, so a missing tvTitle gives a message ending in
    // id/tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
