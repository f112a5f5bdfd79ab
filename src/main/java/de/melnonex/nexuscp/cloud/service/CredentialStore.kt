/*
 * Keeps the login data, the list of spaces and the active space's SFTP credentials and limits in
 * encrypted shared preferences, which are opened again on every call through prefs. save stores an
 * auth response and picks an active space. In the same edit, that space's id, limits and SFTP
 * values overwrite the account-level ones, and setActiveSpace later makes the same switch. The
 * account getters and getSftpCreds therefore return the values of the active space. Every write
 * uses apply, so it reaches disk asynchronously.
 */
package de.melnonex.nexuscp.cloud.service

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.melnonex.nexuscp.cloud.model.AuthResponse
import de.melnonex.nexuscp.cloud.model.CloudSpace
import de.melnonex.nexuscp.cloud.model.SftpCreds

object CredentialStore {

    private const val PREFS_FILE = "nexus_secure_prefs"
    private val gson = Gson()
    /**
     * The TypeToken keeps the generic List<CloudSpace> type, so Gson builds CloudSpace elements
     * instead of generic maps.
     */
    private val spaceListType = object : TypeToken<List<CloudSpace>>() {}.type

    /**
     * Key names are encrypted deterministically with SIV, so the same name always finds its entry;
     * values use GCM under an AES256-GCM master key.
     */
    private fun prefs(ctx: Context): SharedPreferences = EncryptedSharedPreferences.create(
        ctx,
        PREFS_FILE,
        MasterKey.Builder(ctx).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /** Speichert Auth-Daten + Space-Liste; aktiviert automatisch den Space mit meisten MB */
    fun save(ctx: Context, email: String, response: AuthResponse) {
        prefs(ctx).edit().apply {
            putString("email",          email)
            putString("token",          response.token ?: "")
            putString("account_id",     response.accountId ?: "")
            putInt("disk_gb",           response.diskGb)
            putInt("used_mb",           response.usedMb)
            // These values apply only when the response carries SFTP data, and they are replaced
            // below whenever an active space is chosen.
            response.sftp?.let { sftp ->
                putString("sftp_host",     sftp.host)
                putInt("sftp_port",        sftp.port)
                putString("sftp_username", sftp.username)
                putString("sftp_password", sftp.password)
            }
            // Space-Liste
            putString("spaces", gson.toJson(response.spaces))
            // Aktiv: Space mit meisten used_mb (>0), sonst der mit der Account-ID, sonst erster
            val active = response.spaces.filter { it.usedMb > 0 }.maxByOrNull { it.usedMb }
                ?: response.spaces.find { it.id == response.accountId }
                ?: response.spaces.firstOrNull()
            // Example: for spaces A(id = accountId, 0 MB), B(120 MB) and C(300 MB), C wins. If all
            // have 0 MB, A is chosen, and failing that the first space. With an empty list, active
            // is null and the accountId or "" is stored.
            putString("active_space_id", active?.id ?: response.accountId ?: "")
            // SFTP + Limits des aktiven Space sofort setzen
            if (active != null) {
                // Later puts of the same key in one editor win, so these replace the
                // response-level values written above.
                putString("account_id",  active.id)
                putInt("disk_gb",        active.diskGb)
                putInt("used_mb",        active.usedMb)
                putString("sftp_host",     active.sftp.host)
                putInt("sftp_port",        active.sftp.port)
                putString("sftp_username", active.sftp.username)
                putString("sftp_password", active.sftp.password)
            }
        }.apply()
    }

    /** Lädt alle gespeicherten Spaces */
    fun getSpaces(ctx: Context): List<CloudSpace> {
        // A missing key, a JSON null or a parse error all give an empty list.
        val json = prefs(ctx).getString("spaces", null) ?: return emptyList()
        return try { gson.fromJson(json, spaceListType) ?: emptyList() }
        catch (_: Exception) { emptyList() }
    }

    /** Speichert Space-Liste */
    fun saveSpaces(ctx: Context, spaces: List<CloudSpace>) {
        // Only the list is replaced; active_space_id and the cached SFTP values and limits stay as
        // they were.
        prefs(ctx).edit().putString("spaces", gson.toJson(spaces)).apply()
    }

    /** Gibt die ID des aktiven Space zurück */
    fun getActiveSpaceId(ctx: Context): String =
        prefs(ctx).getString("active_space_id", null)?.takeIf { it.isNotBlank() }
            ?: getAccountId(ctx)

    /** Gibt den aktiven CloudSpace zurück (oder null) */
    fun getActiveSpace(ctx: Context): CloudSpace? {
        val id = getActiveSpaceId(ctx)
        val spaces = getSpaces(ctx)
        // If the stored id is not in the list, the first space is returned and the stored id is
        // left unchanged; the result is null only for an empty list.
        return spaces.find { it.id == id } ?: spaces.firstOrNull()
    }

    /** Aktiviert einen Space und speichert dessen SFTP + Limits */
    fun setActiveSpace(ctx: Context, space: CloudSpace) {
        // Setting account_id to the space id as well makes getAccountId follow the active space.
        prefs(ctx).edit().apply {
            putString("active_space_id", space.id)
            putString("account_id",      space.id)
            putInt("disk_gb",            space.diskGb)
            putInt("used_mb",            space.usedMb)
            putString("sftp_host",       space.sftp.host)
            putInt("sftp_port",          space.sftp.port)
            putString("sftp_username",   space.sftp.username)
            putString("sftp_password",   space.sftp.password)
        }.apply()
    }

    /**
     * Clearing also removes the token, so isLoggedIn then returns false.
     */
    fun clear(ctx: Context) = prefs(ctx).edit().clear().apply()

    /**
     * Because save stores "" for a null token, a response without a token counts as logged out.
     */
    fun isLoggedIn(ctx: Context)    = getToken(ctx).isNotBlank()
    fun getEmail(ctx: Context)      = prefs(ctx).getString("email", "") ?: ""
    fun getToken(ctx: Context)      = prefs(ctx).getString("token", "") ?: ""
    fun getAccountId(ctx: Context)  = prefs(ctx).getString("account_id", "") ?: ""
    fun getDiskGb(ctx: Context)     = prefs(ctx).getInt("disk_gb", 0)
    fun getUsedMb(ctx: Context)     = prefs(ctx).getInt("used_mb", 0)
    fun getSftpCreds(ctx: Context): SftpCreds? {
        val p    = prefs(ctx)
        // A stored host marks that credentials exist; a missing port defaults to 2022.
        val host = p.getString("sftp_host", null) ?: return null
        return SftpCreds(
            host     = host,
            port     = p.getInt("sftp_port", 2022),
            username = p.getString("sftp_username", "") ?: "",
            password = p.getString("sftp_password", "") ?: ""
        )
    }
    /**
     * Only the cached limits change; the entries in the stored space list keep their old values.
     */
    fun saveUsage(ctx: Context, diskGb: Int, usedMb: Int) =
        prefs(ctx).edit().putInt("disk_gb", diskGb).putInt("used_mb", usedMb).apply()
}
