/*
 * Keeps a local list of password entries and shows it filtered by the search text. Start-up loads
 * the local store, then tries a cloud pull in the background and reloads only if the pull reports
 * a change. Saving from the entry dialog writes the whole list locally first, shows what the store
 * returned, and then pushes to the cloud without blocking the screen.
 */
package de.melnonex.nexuscp.cloud.ui.vault

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.melnonex.nexuscp.cloud.R
import de.melnonex.nexuscp.cloud.model.VaultEntry
import de.melnonex.nexuscp.cloud.service.VaultRepository
import java.security.SecureRandom
import kotlinx.coroutines.launch

/**
 * Passwort-Tresor: Liste mit Suche, Eintrag anlegen/bearbeiten, Benutzer oder Passwort kopieren.
 */
class VaultActivity : AppCompatActivity() {

    /**
     * Row tap opens the edit dialog; the other two callbacks copy that entry's username or
     * password.
     */
    private val adapter = VaultAdapter(::showEntry, { copy("Benutzername", it.username) }, { copy("Passwort", it.password) })
    /**
     * The full unfiltered list; render derives the shown subset from it on each call.
     */
    private var entries = emptyList<VaultEntry>()
    private lateinit var etSearch: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vault)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        etSearch = findViewById(R.id.etSearch)
        // Every keystroke filters again from the full list.
        etSearch.doAfterTextChanged { render() }
        findViewById<View>(R.id.fabAdd).setOnClickListener { showEntry(null) }
        reload()
        // Eine neuere Cloud-Kopie ersetzt die lokale; ohne Verbindung bleibt die lokale Liste.
        lifecycleScope.launch {
            // A failed pull counts as false, so without a connection the list that reload already
            // showed stays.
            if (runCatching { VaultRepository.pullFromCloud(this@VaultActivity) }.getOrDefault(false)) reload()
        }
    }

    private fun reload() {
        entries = VaultRepository.loadLocal(this).entries
        render()
    }

    private fun render() {
        val q = etSearch.text.toString().trim()
        // Matches title, URL or username, ignoring case; password and note are not searched. An
        // empty query matches every entry, because every string contains "".
        val shown = entries.filter { e -> listOf(e.title, e.url, e.username).any { it.contains(q, ignoreCase = true) } }
        adapter.submitList(shown)
        findViewById<View>(R.id.emptyState).isVisible = shown.isEmpty()
    }

    private fun showEntry(entry: VaultEntry?) {
        val v = layoutInflater.inflate(R.layout.dialog_vault_entry, null)
        // Destructuring a List uses component1 to component5, and the list has exactly five IDs,
        // so the fields map in this order.
        val (title, url, user, pass, note) = listOf(R.id.etTitle, R.id.etUrl, R.id.etUsername, R.id.etPassword, R.id.etNote)
            .map { v.findViewById<EditText>(it) }
        entry?.let {
            title.setText(it.title); url.setText(it.url); user.setText(it.username)
            pass.setText(it.password); note.setText(it.note)
        }
        // Overwrites whatever is in the password field.
        v.findViewById<View>(R.id.btnGenerate).setOnClickListener { pass.setText(generatePassword()) }
        MaterialAlertDialogBuilder(this)
            .setTitle(if (entry == null) "Neuer Eintrag" else "Eintrag bearbeiten")
            .setView(v)
            .setPositiveButton("Speichern") { _, _ ->
                // Beim Bearbeiten bleibt die id, damit der Eintrag ersetzt statt verdoppelt wird.
                val e = (entry ?: VaultEntry()).copy(
                    title = title.text.toString().trim(), url = url.text.toString().trim(),
                    username = user.text.toString().trim(), password = pass.text.toString(),
                    note = note.text.toString(), updatedAt = System.currentTimeMillis()
                )
                // A new entry is appended; an edit keeps the old entry's id through copy, so the
                // map replaces the one row with that id.
                save(if (entry == null) entries + e else entries.map { if (it.id == e.id) e else it })
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    private fun save(list: List<VaultEntry>) {
        // If the local save throws, its message is shown and the method returns, leaving entries
        // unchanged and skipping the cloud push.
        val saved = runCatching { VaultRepository.saveLocal(this, list) }
            .getOrElse { Toast.makeText(this, it.message, Toast.LENGTH_LONG).show(); return }
        // The list the store returns is shown, not the one passed in.
        entries = saved.entries
        render()
        // The push runs only after the local save succeeded; a push failure only raises a Toast,
        // and the local copy stays.
        lifecycleScope.launch {
            runCatching { VaultRepository.pushToCloud(this@VaultActivity) }.onFailure {
                Toast.makeText(this@VaultActivity, "Cloud-Sicherung fehlgeschlagen: ${it.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun generatePassword(): String {
        // 67 characters; I, O, l, 0 and 1 are absent.
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789!#%&*+-=?@"
        val rnd = SecureRandom()
        // 20 uniform picks from 67 characters give about 121 bits (20 × log2 67 ≈ 20 × 6.07).
        return String(CharArray(20) { chars[rnd.nextInt(chars.length)] })
    }

    private fun copy(label: String, text: String) {
        // The label doubles as the clip description and as the Toast text.
        getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(label, text))
        Toast.makeText(this, "$label kopiert.", Toast.LENGTH_SHORT).show()
    }
}
