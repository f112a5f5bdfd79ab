/*
 * Hosts two tabs of shared-file lists in a ViewPager2 and a floating button that builds a share
 * link for a typed path. onCreateView inflates the binding, onViewCreated wires SharedPagerAdapter
 * to the pager and labels the tabs through TabLayoutMediator, and the button opens
 * showShareDialog, which passes a trimmed, non-empty path to createShareLink. createShareLink
 * needs a non-blank stored token, URL-encodes the path into a query parameter, copies the
 * resulting link to the clipboard and shows it in a confirmation dialog. The binding exists only
 * between onCreateView and onDestroyView.
 */
package de.melnonex.nexuscp.cloud.ui.shared

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import de.melnonex.nexuscp.cloud.R
import de.melnonex.nexuscp.cloud.databinding.FragmentSharedBinding
import de.melnonex.nexuscp.cloud.service.CredentialStore
import java.net.URLEncoder

class SharedFragment : Fragment() {

    private var _b: FragmentSharedBinding? = null
    /**
     * Non-null view of the binding; it throws if read before onCreateView or after onDestroyView,
     * so use it only while the view exists.
     */
    private val b get() = _b!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        _b = FragmentSharedBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = SharedPagerAdapter(this)
        b.viewPager.adapter = adapter
        // Position 0 gets the 'shared with me' label and every other position gets 'shared by me'.
        // This matches the adapter, which creates the with-me list only at position 0.
        TabLayoutMediator(b.tabLayout, b.viewPager) { tab, pos ->
            tab.text = if (pos == 0) getString(R.string.shared_with_me) else getString(R.string.shared_by_me)
        }.attach()

        b.fabShareFile.setOnClickListener { showShareDialog() }
    }

    /**
     * Zeigt einen Dialog zur Eingabe des Pfads der freizugebenden Datei.
     */
    private fun showShareDialog() {
        val ctx = requireContext()
        // Inflated without a parent because the dialog takes the view through setView.
        val view = LayoutInflater.from(ctx).inflate(R.layout.dialog_share_file, null, false)
        val tilPath = view.findViewById<TextInputLayout>(R.id.til_share_path)
        val etPath  = view.findViewById<TextInputEditText>(R.id.et_share_path)

        MaterialAlertDialogBuilder(ctx)
            .setTitle("Datei freigeben")
            .setMessage("Geben Sie den Pfad der Datei ein, die Sie freigeben möchten.")
            .setView(view)
            .setPositiveButton("Freigeben") { _, _ ->
                val path = etPath.text?.toString()?.trim() ?: ""
                // A path of only whitespace trims to empty and stops here, so createShareLink
                // never receives an empty path.
                if (path.isEmpty()) {
                    tilPath.error = "Bitte Pfad eingeben"
                    return@setPositiveButton
                }
                createShareLink(ctx, path)
            }
            .setNeutralButton("Aus Dateien wählen") { _, _ ->
                Toast.makeText(ctx, "Öffnen Sie die Dateiansicht und wählen Sie ⋮ → Freigeben.", Toast.LENGTH_LONG).show()
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    /**
     * Erstellt einen Freigabe-Link für den angegebenen Pfad.
     */
    private fun createShareLink(ctx: Context, remotePath: String) {
        // A blank token means no stored login, so the method stops with a toast before anything is
        // built or copied.
        val token = CredentialStore.getToken(ctx)
        if (token.isBlank()) {
            Toast.makeText(ctx, "Nicht angemeldet.", Toast.LENGTH_SHORT).show()
            return
        }
        // URLEncoder uses form encoding, so 'Docs/a b.txt' becomes 'Docs%2Fa+b.txt' and slashes
        // and spaces stay inside a single query value.
        val encodedPath = URLEncoder.encode(remotePath, "UTF-8")
        val shareUrl = "https://files.example/share?path=$encodedPath"

        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the current primary clip. The label is only the description the system shows
        // for it.
        clipboard.setPrimaryClip(ClipData.newPlainText("Freigabe-Link", shareUrl))

        MaterialAlertDialogBuilder(ctx)
            .setTitle("Link erstellt")
            .setMessage("Der Freigabe-Link wurde in die Zwischenablage kopiert:\n\n$shareUrl")
            .setPositiveButton("Fertig", null)
            .show()
    }

    /**
     * Drops the binding so the fragment does not keep the destroyed view; b must not be read after
     * this.
     */
    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
