/*
 * Keeps an encrypted password vault in a local file and mirrors it to a remote directory over an
 * SFTP connection. The key comes from the e-mail and password and is stored Base64-encoded in
 * encrypted preferences, so deriveAndStoreKey must run before saveLocal or pullFromCloud can
 * succeed. saveLocal writes the local file, and pushToCloud uploads those bytes unchanged.
 * pullFromCloud replaces the local file only when the downloaded vault has a larger updatedAt.
 * Reads fall back to an empty Vault or false on failure, while saveLocal throws.
 */
package de.melnonex.nexuscp.cloud.service

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import de.melnonex.nexuscp.cloud.NexusApp
import de.melnonex.nexuscp.cloud.model.Vault
import de.melnonex.nexuscp.cloud.model.VaultEntry
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import javax.crypto.SecretKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lokales + Cloud-Backup des Passwort-Tresors.
 *  - Schlüssel: aus Cloud-Passwort + E-Mail abgeleitet (lokal in EncryptedSharedPreferences, nie vom Server).
 *  - Lokal:     filesDir/vault.enc
 *  - Cloud:     /.vault/vault.enc  (der Server sieht nur Ciphertext)
 */
object VaultRepository {
    private const val PREFS_FILE = "nexus_vault_prefs"
    private const val KEY_RAW = "vault_key_raw"
    private const val LOCAL_FILE = "vault.enc"
    private const val CLOUD_DIR = "/.vault"
    private const val CLOUD_FILE = "/.vault/vault.enc"
    private val gson = Gson()

    /**
     * Builds a new MasterKey and preferences wrapper on each call; every caller reaches the same
     * PREFS_FILE.
     */
    private fun prefs(ctx: Context): SharedPreferences {
        val master = MasterKey.Builder(ctx).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        return EncryptedSharedPreferences.create(
            ctx, PREFS_FILE, master,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    // ---- Schlüssel ----
    fun deriveAndStoreKey(ctx: Context, email: String, password: String) {
        // A blank e-mail or empty password leaves any stored key untouched; a whitespace-only
        // password is still accepted.
        if (email.isBlank() || password.isEmpty()) return
        val key = VaultCrypto.deriveKey(password.toCharArray(), VaultCrypto.saltFor(email))
        // NO_WRAP here must match the flag used to decode in key().
        prefs(ctx).edit().putString(KEY_RAW, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).apply()
    }

    fun hasKey(ctx: Context) = prefs(ctx).getString(KEY_RAW, null) != null

    private fun key(ctx: Context): SecretKey? {
        val raw = prefs(ctx).getString(KEY_RAW, null) ?: return null
        // A stored value that cannot be decoded or turned into a key is treated like no key at
        // all.
        return runCatching { VaultCrypto.keyFromRaw(Base64.decode(raw, Base64.NO_WRAP)) }.getOrNull()
    }

    fun clear(ctx: Context) {
        // Each step is wrapped on its own, so a failure clearing preferences still deletes the
        // local file; the cloud copy is left as it is.
        runCatching { prefs(ctx).edit().clear().apply() }
        runCatching { File(ctx.filesDir, LOCAL_FILE).delete() }
    }

    // ---- Lokal ----
    fun loadLocal(ctx: Context): Vault {
        // Without a key, an existing file is ignored and an empty Vault is returned.
        val k = key(ctx) ?: return Vault()
        val file = File(ctx.filesDir, LOCAL_FILE)
        if (!file.exists()) return Vault()
        // Decryption or parse failures, and a null result from Gson, all end as an empty Vault.
        return runCatching {
            gson.fromJson(VaultCrypto.decrypt(file.readBytes(), k).toString(Charsets.UTF_8), Vault::class.java)
        }.getOrDefault(Vault()) ?: Vault()
    }

    fun saveLocal(ctx: Context, entries: List<VaultEntry>): Vault {
        val k = key(ctx) ?: error("Kein Tresorschlüssel — bitte neu anmelden.")
        // The current time becomes updatedAt, which pullFromCloud compares against.
        val vault = Vault(updatedAt = System.currentTimeMillis(), entries = entries)
        val blob = VaultCrypto.encrypt(gson.toJson(vault).toByteArray(Charsets.UTF_8), k)
        val file = File(ctx.filesDir, LOCAL_FILE)
        // A local vault this key cannot read is kept rather than replaced by the new entries.
        if (file.exists() && runCatching { VaultCrypto.decrypt(file.readBytes(), k) }.isFailure)
            error("Lokaler Tresor nicht lesbar — er wird nicht überschrieben.")
        // Replaces the whole file with the new blob.
        file.writeBytes(blob)
        return vault
    }

    // ---- Cloud ----
    suspend fun pushToCloud(ctx: Context) = withContext(Dispatchers.IO) {
        // With no connection object the push silently does nothing.
        val sftp = NexusApp.sftp ?: return@withContext
        if (!sftp.isConnected) sftp.connect()
        val file = File(ctx.filesDir, LOCAL_FILE)
        // With nothing saved locally, the remote copy stays as it is.
        if (!file.exists()) return@withContext
        sftp.ensureDirectory(CLOUD_DIR)
        ByteArrayInputStream(file.readBytes()).use { sftp.upload(it, CLOUD_FILE, file.length()) }
        LogService.success("vault", "Tresor in die Cloud gesichert.")
    }

    /** Lädt den Cloud-Tresor, wenn er neuer ist als der lokale. true = lokal aktualisiert. */
    suspend fun pullFromCloud(ctx: Context): Boolean = withContext(Dispatchers.IO) {
        val sftp = NexusApp.sftp ?: return@withContext false
        val k = key(ctx) ?: return@withContext false
        if (!sftp.isConnected) sftp.connect()
        val buf = ByteArrayOutputStream()
        // A failed download, for example when the remote file is absent, means no update.
        if (runCatching { sftp.download(CLOUD_FILE, buf) }.isFailure) return@withContext false

        val cloud = runCatching {
            gson.fromJson(VaultCrypto.decrypt(buf.toByteArray(), k).toString(Charsets.UTF_8), Vault::class.java)
        }.getOrNull() ?: return@withContext false

        // If the local file is missing or unreadable, the empty Vault from loadLocal is compared
        // instead.
        val local = loadLocal(ctx)
        // For example, cloud 2000 against local 1500 replaces the local file and returns true;
        // equal values return false.
        if (cloud.updatedAt > local.updatedAt) {
            // Re-encrypts the parsed vault and writes it directly, keeping the cloud's updatedAt
            // rather than stamping a new time.
            val blob = VaultCrypto.encrypt(gson.toJson(cloud).toByteArray(Charsets.UTF_8), k)
            File(ctx.filesDir, LOCAL_FILE).writeBytes(blob)
            LogService.info("vault", "Tresor aus der Cloud aktualisiert (${cloud.entries.size} Einträge).")
            true
        } else false
    }
}
