/*
 * Offers saved vault entries as Android autofill suggestions and stores newly entered credentials
 * back into the vault. Both callbacks take the last fill context's view tree and pass it through
 * parseStructure, which records the first password field, the first username field, the first web
 * domain and the app package in one Parsed object. For fill requests, matchEntries picks entries
 * by web host or by package name, and each match becomes a dataset. For save requests, the typed
 * values update an entry with the same domain and username, or else are appended. The entries are
 * saved locally first, and then a cloud push runs on the IO scope.
 */
package de.melnonex.nexuscp.cloud.service

import android.app.assist.AssistStructure
import android.os.CancellationSignal
import android.service.autofill.AutofillService
import android.service.autofill.Dataset
import android.service.autofill.FillCallback
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.SaveCallback
import android.service.autofill.SaveInfo
import android.service.autofill.SaveRequest
import android.text.InputType
import android.view.View
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue
import android.widget.RemoteViews

import de.melnonex.nexuscp.cloud.model.VaultEntry

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Autofill-Dienst fürs Handy.
 *
 *  •  Android erkennt Benutzername- und Passwort-Felder (Apps + Webseiten) und
 *     ruft `onFillRequest` auf.
 *  •  Wir lesen den gespeicherten Tresor und bieten passende
 *     Einträge als Autofill-Vorschläge an.
 *  •  Wird ein neuer Eintrag abgespeichert, bietet Android `onSaveRequest`
 *     und wir legen ihn im Tresor ab (lokal sofort + Cloud-Sync im Hintergrund).
 *
 * Aktiv wird der Dienst erst, wenn der Nutzer ihn in den Android-Einstellungen
 * als „Autofill-Dienst“ auswählt. Bei einem gesperrten Tresor
 * liefert er keine Vorschläge, bis die App entsperrt (angemeldet) ist.
 */
class VaultAutofillService : AutofillService() {

    /**
     * SupervisorJob keeps a failed cloud push from cancelling later pushes started on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // ─── Vorschläge anzeigen ───────────────────────────────────────────────
    override fun onFillRequest(
        request: FillRequest,
        cancellationSignal: CancellationSignal,
        callback: FillCallback,
    ) {
        val structure = request.fillContexts.lastOrNull()?.structure
        if (structure == null) { callback.onSuccess(null); return }

        // If the tree has neither field type, nothing is offered, so the key check and the vault
        // load are skipped.
        val parsed = parseStructure(structure)
        if (parsed.usernameId == null && parsed.passwordId == null) {
            callback.onSuccess(null); return
        }
        // Tresor gesperrt → keine Vorschläge (Sperre bleibt gewahrt).
        if (!VaultRepository.hasKey(this)) { callback.onSuccess(null); return }

        // A failed load is treated as an empty vault, so the user gets no suggestions rather than
        // an error.
        val entries = runCatching { VaultRepository.loadLocal(this).entries }.getOrElse { emptyList() }
        val matches = matchEntries(entries, parsed.webDomain, parsed.packageName)

        val response = FillResponse.Builder()
        // At most six suggestions are offered, in vault order.
        for (e in matches.take(6)) {
            // The label falls back from the title to the username and then to the URL, so an entry
            // without a title still shows something readable.
            val presentation = RemoteViews(packageName, android.R.layout.simple_list_item_1).apply {
                setTextViewText(
                    android.R.id.text1,
                    e.title.ifBlank { e.username.ifBlank { e.url } },
                )
            }
            val ds = Dataset.Builder()
            var added = false
            // Each dataset fills every detected field and uses the same label for all of them.
            parsed.usernameId?.let { ds.setValue(it, AutofillValue.forText(e.username), presentation); added = true }
            parsed.passwordId?.let { ds.setValue(it, AutofillValue.forText(e.password), presentation); added = true }
            if (added) response.addDataset(ds.build())
        }

        // Neu-Speichern anbieten.
        val saveIds = listOfNotNull(parsed.usernameId, parsed.passwordId).toTypedArray()
        // SaveInfo flags are combined bitwise; with both fields found, the type is USERNAME or
        // PASSWORD, and Android offers to save both.
        if (saveIds.isNotEmpty()) {
            var type = 0
            if (parsed.usernameId != null) type = type or SaveInfo.SAVE_DATA_TYPE_USERNAME
            if (parsed.passwordId != null) type = type or SaveInfo.SAVE_DATA_TYPE_PASSWORD
            response.setSaveInfo(SaveInfo.Builder(type, saveIds).build())
        }

        callback.onSuccess(response.build())
    }

    // ─── Neuen Eintrag abspeichern ─────────────────────────────────────────
    override fun onSaveRequest(request: SaveRequest, callback: SaveCallback) {
        val structure = request.fillContexts.lastOrNull()?.structure
        if (structure == null) { callback.onSuccess(); return }

        if (!VaultRepository.hasKey(this)) {
            callback.onFailure("Tresor gesperrt – bitte zuerst in Tresorwerk anmelden.")
            return
        }

        val parsed = parseStructure(structure)
        // Only the username is trimmed; the password is stored exactly as typed, including spaces
        // at either end.
        val username = parsed.usernameValue.orEmpty().trim()
        val password = parsed.passwordValue.orEmpty()
        // A blank password ends the request as a success without writing anything to the vault.
        if (password.isBlank()) { callback.onSuccess(); return }

        val domain = (parsed.webDomain ?: parsed.packageName ?: "")
            .lowercase().removePrefix("www.")

        val current = runCatching { VaultRepository.loadLocal(this).entries }
            .getOrElse { emptyList() }
            .toMutableList()

        // Existiert dieselbe Kombi schon → aktualisieren statt duplizieren.
        val existingIdx = current.indexOfFirst {
            domain.isNotBlank() && it.url.contains(domain, ignoreCase = true) &&
                it.username.equals(username, ignoreCase = true)
        }
        val entry = VaultEntry(
            title = domain.ifBlank { "Neuer Eintrag" },
            username = username,
            password = password,
            url = domain,
        )
        // The old id is kept, so the new credentials replace the existing entry rather than
        // creating a second one.
        if (existingIdx >= 0) current[existingIdx] = entry.copy(id = current[existingIdx].id)
        else current += entry

        // The cloud push is launched only after the local save succeeds; its own failure is
        // swallowed and does not change the result reported to Android.
        val saved = runCatching { VaultRepository.saveLocal(this, current) }
        if (saved.isFailure) {
            callback.onFailure("Speichern fehlgeschlagen: ${saved.exceptionOrNull()?.message}")
            return
        }
        // Cloud-Sync im Hintergrund (ändert nichts am Erfolg der Speicherung).
        scope.launch { runCatching { VaultRepository.pushToCloud(applicationContext) } }
        LogService.success("vault", "Autofill: Zugangsdaten für „$domain“ gespeichert.")
        callback.onSuccess()
    }

    // ─── Ansicht auslesen ──────────────────────────────────────────────────
    private data class Parsed(
        var usernameId: AutofillId? = null,
        var passwordId: AutofillId? = null,
        var usernameValue: String? = null,
        var passwordValue: String? = null,
        var webDomain: String? = null,
        var packageName: String? = null,
    )

    private fun parseStructure(structure: AssistStructure): Parsed {
        /**
         * The package comes from the activity component, while the web domain is filled in during
         * traversal.
         */
        val out = Parsed(packageName = structure.activityComponent?.packageName)
        for (i in 0 until structure.windowNodeCount) {
            traverse(structure.getWindowNodeAt(i).rootViewNode, out)
        }
        return out
    }

    /**
     * The traversal is depth-first and pre-order across all windows, and the first field of each
     * kind wins.
     */
    private fun traverse(node: AssistStructure.ViewNode, out: Parsed) {
        val id = node.autofillId
        if (id != null) {
            // Webdomain (Browser) bzw. Website-Hint
            node.webDomain?.takeIf { it.isNotBlank() }?.let { if (out.webDomain == null) out.webDomain = it }

            // The password test runs first, so a node that fits both tests counts as the password
            // field.
            if (out.passwordId == null && isPasswordField(node)) {
                out.passwordId = id
                out.passwordValue = currentText(node)
            } else if (out.usernameId == null && isUsernameField(node)) {
                out.usernameId = id
                out.usernameValue = currentText(node)
            }
        }
        for (i in 0 until node.childCount) traverse(node.getChildAt(i), out)
    }

    private fun currentText(node: AssistStructure.ViewNode): String? {
        val value = node.autofillValue
        // The autofill value is preferred when it holds text; otherwise the node's displayed text
        // is used.
        return if (value != null && value.isText) value.textValue?.toString()
        else node.text?.toString()
    }

    private fun isPasswordField(n: AssistStructure.ViewNode): Boolean {
        // An explicit autofill hint decides at once. If no hint matches, the input type and then
        // the hint text and resource id are checked.
        n.autofillHints?.any { h ->
            h.equals(View.AUTOFILL_HINT_PASSWORD, true)
        }?.let { if (it) return true }
        val inputType = n.inputType
        // Example: inputType TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD gives class
        // TYPE_CLASS_TEXT and variation PASSWORD after masking, so the field counts as a password
        // field.
        val variation = inputType and InputType.TYPE_MASK_VARIATION
        val cls = inputType and InputType.TYPE_MASK_CLASS
        if (cls == InputType.TYPE_CLASS_TEXT &&
            (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ||
                variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
        ) return true
        // Hint text and resource id are joined and lowercased, so an id such as "et_Password"
        // matches by substring.
        val hint = ((n.hint ?: "") + " " + (n.idEntry ?: "")).lowercase()
        return "passwor" in hint || "passwort" in hint
    }

    private fun isUsernameField(n: AssistStructure.ViewNode): Boolean {
        n.autofillHints?.any { h ->
            h.equals(View.AUTOFILL_HINT_USERNAME, true) ||
                h.equals(View.AUTOFILL_HINT_EMAIL_ADDRESS, true)
        }?.let { if (it) return true }
        val hint = ((n.hint ?: "") + " " + (n.idEntry ?: "")).lowercase()
        // These are substring tests, so "username", "userId" and "email_input" all count as
        // username fields.
        return "user" in hint || "benutzer" in hint || "email" in hint ||
            "e-mail" in hint || "login" in hint || "konto" in hint
    }

    // ─── Treffer-Auswahl ───────────────────────────────────────────────────
    private fun matchEntries(
        entries: List<VaultEntry>,
        webDomain: String?,
        packageName: String?,
    ): List<VaultEntry> {
        if (entries.isEmpty()) return emptyList()
        val pkg = packageName.orEmpty().trim().lowercase()
        val host = hostOf(webDomain.orEmpty())

        fun matches(e: VaultEntry): Boolean {
            // When a web host is known, only the host is compared, and the package name is
            // ignored. Subdomains match one way only: host "login.example.org" matches entry host
            // "example.org", but not the reverse.
            if (host.isNotBlank()) {
                // Webseite: gleicher Host oder Subdomain des gespeicherten Hosts
                val entryHost = hostOf(e.url)
                return entryHost.isNotBlank() && (host == entryHost || host.endsWith(".$entryHost"))
            }
            if (pkg.isNotBlank()) {
                // App: exakter Paketname in URL oder Notiz
                if (e.url.trim().lowercase() == pkg) return true
                // The note is split on whitespace, commas and semicolons, and the package must
                // equal one whole token.
                if (e.note.lowercase().split(Regex("[\\s,;]+")).any { it == pkg }) return true
            }
            return false
        }
        return entries.filter(::matches)
    }

    private fun hostOf(raw: String): String =
        raw.trim().lowercase()
            .substringAfter("//")
            .substringBefore("/")
            .substringBefore("?")
            .substringBefore("#")
            .substringAfterLast("@")
            .substringBefore(":")
            .removePrefix("www.")
}
