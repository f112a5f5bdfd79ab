/*
 * Wraps the cloud HTTP API for login, storage spaces, quota, shared and recent files and the app
 * update check, turning its JSON replies into model objects. Each public call switches to
 * Dispatchers.IO, builds an OkHttp request against baseUrl, adds the bearer token where needed and
 * parses the body with Gson through the shared helpers fetchFiles, parseSpaces and parseSftp. One
 * lazily built OkHttpClient serves all calls, and its hostname check accepts the pinned host by
 * its public-key fingerprint. Network and parsing failures are not thrown to callers but become
 * empty or default results, null, or an unsuccessful AuthResponse.
 */
package de.melnonex.nexuscp.cloud.service

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import de.melnonex.nexuscp.cloud.model.AuthResponse
import de.melnonex.nexuscp.cloud.model.CloudSpace
import de.melnonex.nexuscp.cloud.model.FileItem
import de.melnonex.nexuscp.cloud.model.SftpCreds
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * The system property nexuscp.baseUrl, when set, replaces BASE_URL for every endpoint, for example
 * to point at another server.
 */
class ApiClient(private val baseUrl: String = System.getProperty("nexuscp.baseUrl") ?: BASE_URL) {

    private val gson = Gson()

    /**
     * Zertifikats-Pinning: Für den gepinnten Host genügt ein passender
     * Public-Key-Fingerprint (SHA-256 / SPKI-Pin) statt der normalen
     * Hostnamen-Prüfung. Sonst wird mit OkHostnameVerifier validiert.
     */
    private val hostnameVerifier = HostnameVerifier { hostname, session ->
        if (hostname.equals(PINNED_HOST, ignoreCase = true) && matchesPin(session)) {
            true
        } else {
            // Reached when the host is not PINNED_HOST or the fingerprint differs, so a baseUrl on
            // another host gets only the standard OkHttp hostname check.
            OkHostnameVerifier.verify(hostname, session)
        }
    }

    /**
     * Built on first use and then shared by every request, so the 30-second connect and read
     * timeouts and the pinning verifier apply to all calls.
     */
    private val http by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .hostnameVerifier(hostnameVerifier)
            .build()
    }

    /** Prüft, ob das Zertifikat der Session den gepinnten SPKI-Fingerprint hat. */
    private fun matchesPin(session: SSLSession): Boolean {
        return try {
            // Only the first peer certificate, the server's own leaf, is checked; a missing or
            // non-X.509 certificate means no pin match.
            val cert = session.peerCertificates.firstOrNull() as? X509Certificate
                ?: return false
            val der = cert.publicKey.encoded
            // The encoded public key is the DER SubjectPublicKeyInfo, so the Base64 of its SHA-256
            // hash can be compared directly with the stored pin string.
            val digest = MessageDigest.getInstance("SHA-256").digest(der)
            val fp = Base64.getEncoder().encodeToString(digest)
            fp == PINNED_SPKI_SHA256
        } catch (e: Throwable) {
            // Any error, such as an unverified peer, counts as a mismatch, and the verifier then
            // falls back to the normal hostname check.
            false
        }
    }

    /**
     * Posts the credentials as a JSON object and builds an AuthResponse from the reply, including
     * the spaces list and SFTP data when present.
     */
    suspend fun login(email: String, password: String): AuthResponse = withContext(Dispatchers.IO) {
        val json = gson.toJson(mapOf("email" to email, "password" to password))
        val body = json.toRequestBody("application/json".toMediaType())
        val req = Request.Builder()
            .url("$baseUrl/api/v1/cloud/auth")
            .post(body)
            .build()
        try {
            http.newCall(req).execute().use { resp ->
                val raw = resp.body?.string().orEmpty()
                // Antwort ist kein JSON-Objekt (z.B. HTML-Fehlerseite):
                // Fehlermeldung mit dem Rohtext liefern.
                if (raw.isBlank() || raw[0] != '{') {
                    // For an HTML error page such as "<html>…", the result is success=false with
                    // the message "Server-Fehler: <html>…".
                    return@withContext AuthResponse(
                        success = false,
                        message = "Server-Fehler: $raw"
                    )
                }
                val j = gson.fromJson(raw, JsonObject::class.java)
                // A missing "sftp" object gives null SFTP credentials here, unlike parseSpaces,
                // which substitutes an empty SftpCreds.
                val sftp = parseSftp(j.getAsJsonObject("sftp"))
                AuthResponse(
                    success = j.get("success")?.asBoolean ?: false,
                    message = j.get("message")?.asString,
                    token = j.get("token")?.asString,
                    accountId = j.get("account_id")?.asString,
                    sftp = sftp,
                    diskGb = j.get("disk_gb")?.asInt ?: 0,
                    usedMb = j.get("used_mb")?.asInt ?: 0,
                    spaces = parseSpaces(j.getAsJsonArray("spaces"))
                )
            }
        } catch (e: Exception) {
            // Covers network errors as well as malformed JSON or wrong field types thrown while
            // parsing inside the block.
            AuthResponse(false, "Verbindungsfehler: ${e.message}")
        }
    }

    /** Live-Liste aller Cloud-Speicher des Accounts. */
    suspend fun getSpaces(token: String): List<CloudSpace> = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("$baseUrl/api/v1/cloud/spaces")
            .addHeader("Authorization", "Bearer $token")
            .get().build()
        // An empty body makes Gson return null, so the following access throws and the catch
        // yields an empty list.
        try {
            http.newCall(req).execute().use { resp ->
                val j = gson.fromJson(resp.body?.string().orEmpty(), JsonObject::class.java)
                parseSpaces(j.getAsJsonArray("spaces"))
            }
        } catch (e: Exception) { emptyList() }
    }

    /**
     * Returns (disk_gb, used_mb); a null or blank accountId requests the default quota, and any
     * failure gives (0, 0).
     */
    suspend fun getQuota(token: String, accountId: String? = null): Pair<Int, Int> = withContext(Dispatchers.IO) {
        // Mit accountId die Quota dieses Spaces anfordern (account_id als Query-Param)
        val url = if (accountId.isNullOrBlank()) "$baseUrl/api/v1/cloud/quota"
        else "$baseUrl/api/v1/cloud/quota?account_id=$accountId"
        val req = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $token")
            .get().build()
        try {
            http.newCall(req).execute().use { resp ->
                val j = gson.fromJson(resp.body?.string().orEmpty(), JsonObject::class.java)
                Pair(j.get("disk_gb")?.asInt ?: 0, j.get("used_mb")?.asInt ?: 0)
            }
        } catch (e: Exception) { Pair(0, 0) }
    }

    suspend fun getSharedWithMe(token: String): List<FileItem> = withContext(Dispatchers.IO) {
        getSharedFiles(token, "with-me")
    }

    suspend fun getSharedByMe(token: String): List<FileItem> = withContext(Dispatchers.IO) {
        getSharedFiles(token, "by-me")
    }

    /**
     * The endpoint string is appended to the path, so "with-me" requests
     * /api/v1/cloud/shared/with-me.
     */
    private suspend fun getSharedFiles(token: String, endpoint: String): List<FileItem> = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("$baseUrl/api/v1/cloud/shared/$endpoint")
            .addHeader("Authorization", "Bearer $token")
            .get().build()
        fetchFiles(req)
    }

    /** Kürzlich geänderte Dateien. */
    suspend fun getRecentFiles(token: String, limit: Int = 10): List<FileItem> = withContext(Dispatchers.IO) {
        // With the default limit the URL ends in files/recent?limit=10.
        val req = Request.Builder()
            .url("$baseUrl/api/v1/cloud/files/recent?limit=$limit")
            .addHeader("Authorization", "Bearer $token")
            .get().build()
        fetchFiles(req)
    }

    /**
     * Result of getLatestVersion, holding the version code and name and the download url.
     */
    data class LatestVersion(val versionCode: Long, val versionName: String, val url: String)

    /** Neueste App-Version; null bei jedem Fehler. */
    suspend fun getLatestVersion(): LatestVersion? = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("$baseUrl/api/v1/cloud/app/latest")
            .get().build()
        try {
            http.newCall(req).execute().use { resp ->
                val j = gson.fromJson(resp.body?.string().orEmpty(), JsonObject::class.java)
                // A missing field makes get return null, so the property access throws and the
                // catch turns it into null.
                LatestVersion(
                    versionCode = j.get("version_code").asLong,
                    versionName = j.get("version_name").asString,
                    url = j.get("url").asString
                )
            }
        } catch (e: Exception) { null }
    }

    /**
     * Not suspending, so it blocks the calling thread; every caller invokes it inside
     * withContext(Dispatchers.IO).
     */
    private fun fetchFiles(req: Request): List<FileItem> {
        return try {
            http.newCall(req).execute().use { resp ->
                val j = gson.fromJson(resp.body?.string().orEmpty(), JsonObject::class.java)
                // Because use is inline, this returns from fetchFiles itself, so a reply without a
                // "files" array yields an empty list.
                val arr = j.getAsJsonArray("files") ?: return emptyList()
                arr.map { el ->
                    val o = el.asJsonObject
                    // These endpoints only list files, so isDirectory is always false. "modified"
                    // is read as epoch milliseconds, and a missing value gives the 1970 epoch.
                    FileItem(
                        name = o.get("name")?.asString ?: "",
                        fullPath = o.get("path")?.asString ?: "",
                        isDirectory = false,
                        size = o.get("size")?.asLong ?: 0L,
                        modified = Date(o.get("modified")?.asLong ?: 0L)
                    )
                }
            }
        } catch (e: Exception) { emptyList() }
    }

    private fun parseSftp(s: JsonObject?): SftpCreds? {
        if (s == null) return null
        // Missing string fields become empty strings and a missing port becomes 2022.
        return SftpCreds(
            host = s.get("host")?.asString ?: "",
            port = s.get("port")?.asInt ?: 2022,
            username = s.get("username")?.asString ?: "",
            password = s.get("password")?.asString ?: ""
        )
    }

    private fun parseSpaces(arr: JsonArray?): List<CloudSpace> {
        if (arr == null) return emptyList()
        // Entries without an "id" are dropped through the labelled null return; an element that is
        // not a JSON object throws to the caller's catch.
        return arr.mapNotNull { el ->
            val o = el.asJsonObject
            val sftp = parseSftp(o.getAsJsonObject("sftp")) ?: SftpCreds()
            CloudSpace(
                id = o.get("id")?.asString ?: return@mapNotNull null,
                name = o.get("name")?.asString ?: "Cloud-Speicher",
                node = o.get("node")?.let { if (it.isJsonNull) null else it.asString },
                status = o.get("status")?.asString ?: "active",
                sftp = sftp,
                diskGb = o.get("disk_gb")?.asInt ?: 0,
                usedMb = o.get("used_mb")?.asInt ?: 0
            )
        }
    }

    companion object {
        /**
         * PINNED_HOST is the same host as this default, so the fingerprint check applies only
         * while baseUrl points at it.
         */
        const val BASE_URL = "https://cloud.example"

        // Zertifikats-Pin für den Host (SHA-256 über den SubjectPublicKeyInfo,
        // Base64-kodiert).
        private const val PINNED_HOST = "cloud.example"
        private const val PINNED_SPKI_SHA256 = "uPYM4DV3uasGFI+uAIgrBTOpT1Y/V5IRzVdjv/0Ljlc="
    }
}
