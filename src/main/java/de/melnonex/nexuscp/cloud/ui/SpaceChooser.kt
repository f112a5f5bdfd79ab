package de.melnonex.nexuscp.cloud.ui

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.melnonex.nexuscp.cloud.NexusApp
import de.melnonex.nexuscp.cloud.model.CloudSpace
import de.melnonex.nexuscp.cloud.service.CredentialStore

/**
 * Auswahl des aktiven Cloud-Speichers.
 */
object SpaceChooser {

    /**
     * True only with at least two stored spaces, so a single space never gets the chooser.
     */
    fun hasMultiple(ctx: Context): Boolean = CredentialStore.getSpaces(ctx).size > 1

    fun activeName(ctx: Context): String = CredentialStore.getActiveSpace(ctx)?.name ?: "Cloud-Speicher"

    /**
     * Choosing a space stores it as active and replaces the SFTP session before the callback
     * runs, so the callback can load from the new space right away.
     */
    fun show(ctx: Context, onChosen: (CloudSpace) -> Unit) {
        val spaces = CredentialStore.getSpaces(ctx)
        if (spaces.isEmpty()) return
        val activeId = CredentialStore.getActiveSpace(ctx)?.id
        // An empty list ends here, so onChosen never runs. If no space matches the active id,
        // indexOfFirst gives -1 and no item starts checked.
        MaterialAlertDialogBuilder(ctx)
            .setTitle("Cloud-Speicher wählen")
            .setSingleChoiceItems(spaces.map { it.name }.toTypedArray(),
                spaces.indexOfFirst { it.id == activeId }) { dialog, which ->
                val space = spaces[which]
                CredentialStore.setActiveSpace(ctx, space)
                NexusApp.attachSftp(space.sftp)
                onChosen(space)
                dialog.dismiss()
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }
}
