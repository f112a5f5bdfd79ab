// Stand-in for the account API at https://cloud.example (what ApiClient and UpdateChecker call):
// answers from stubs/data/cloud.json and from the spaces' folders on disk, which the SFTP stand-in serves.
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

class CloudData(
    val accounts: List<Account> = emptyList(),
    val shares: List<Share> = emptyList(),
    val seed: Map<String, Map<String, String>> = emptyMap(),
    val latest_app: LatestApp? = null,
) {
    class Account(val id: String, val email: String, val password: String, val spaces: List<Space>)
    class Space(
        val id: String, val name: String, val node: String?, val status: String?, val disk_gb: Int,
        val sftp_username: String, val sftp_password: String,
    )
    /** [path] in [space] is shared with the account [with]. */
    class Share(val space: String, val path: String, val with: String)
    class LatestApp(val version_code: Int, val version_name: String, val url: String)

    companion object {
        fun read(file: File): CloudData = Gson().fromJson(file.readText(), CloudData::class.java)
    }
}

class ApiServer(
    private val data: CloudData,
    private val spaceRoot: (String) -> File,
    private val sftpHost: String,
    private val sftpPort: Int,
) {
    private val gson = Gson()
    private val tokens = ConcurrentHashMap<String, CloudData.Account>()
    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val port: Int get() = server.address.port

    fun start(): ApiServer {
        server.createContext("/api/v1/cloud/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                ex.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/api/v1/cloud")
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { java.net.URLDecoder.decode(it.substringBefore('='), "UTF-8") to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        when {
            path == "/auth" && ex.requestMethod == "POST" -> auth(ex)
            path == "/app/latest" && ex.requestMethod == "GET" -> {
                val app = data.latest_app ?: return send(ex, 404, error("Keine Version verfügbar."))
                send(ex, 200, mapOf("version_code" to app.version_code, "version_name" to app.version_name, "url" to app.url))
            }
            ex.requestMethod != "GET" -> send(ex, 405, error("Methode nicht erlaubt."))
            else -> {
                val account = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
                    ?: return send(ex, 401, error("Sitzung abgelaufen. Bitte neu anmelden."))
                val space = account.spaces.find { it.id == query["account_id"] } ?: account.spaces.first()
                when (path) {
                    "/spaces" -> send(ex, 200, mapOf("success" to true, "spaces" to account.spaces.map(::spaceJson)))
                    "/quota" -> send(ex, 200, mapOf("success" to true, "disk_gb" to space.disk_gb, "used_mb" to usedMb(space)))
                    "/files/recent" -> {
                        val limit = query["limit"]?.toIntOrNull() ?: 10
                        val root = spaceRoot(space.id)
                        val files = root.walkTopDown().onEnter { it == root || !it.name.startsWith(".") }
                            .filter { it.isFile && !it.name.startsWith(".") }
                            .sortedByDescending { it.lastModified() }.take(limit)
                            .map { fileJson(it, "/" + it.relativeTo(root).invariantSeparatorsPath) }.toList()
                        send(ex, 200, mapOf("success" to true, "files" to files))
                    }
                    "/shared/with-me" -> send(ex, 200, sharedFiles(data.shares.filter { it.with == account.id }))
                    "/shared/by-me" -> send(ex, 200, sharedFiles(data.shares.filter { s -> account.spaces.any { it.id == s.space } }))
                    else -> send(ex, 404, error("Unbekannter Endpunkt."))
                }
            }
        }
    }

    private fun auth(ex: HttpExchange) {
        val body = runCatching { gson.fromJson(ex.requestBody.reader().readText(), JsonObject::class.java) }.getOrNull()
        val email = body?.get("email")?.asString?.trim().orEmpty()
        val password = body?.get("password")?.asString.orEmpty()
        val account = data.accounts.find { it.email.equals(email, ignoreCase = true) && it.password == password }
            ?: return send(ex, 401, error("E-Mail oder Passwort falsch."))
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        tokens[token] = account
        val first = account.spaces.first()
        send(ex, 200, mapOf(
            "success" to true,
            "token" to token,
            "account_id" to account.id,
            "sftp" to sftpJson(first),
            "disk_gb" to first.disk_gb,
            "used_mb" to usedMb(first),
            "spaces" to account.spaces.map(::spaceJson),
        ))
    }

    private fun sharedFiles(shares: List<CloudData.Share>): Map<String, Any> {
        val files = shares.mapNotNull { s ->
            val f = File(spaceRoot(s.space), s.path.trimStart('/'))
            if (f.isFile) fileJson(f, s.path) else null
        }
        return mapOf("success" to true, "files" to files)
    }

    private fun fileJson(f: File, path: String) =
        mapOf("name" to f.name, "path" to path, "size" to f.length(), "modified" to f.lastModified())

    private fun spaceJson(s: CloudData.Space) = mapOf(
        "id" to s.id, "name" to s.name, "node" to s.node, "status" to (s.status ?: "active"),
        "disk_gb" to s.disk_gb, "used_mb" to usedMb(s), "sftp" to sftpJson(s),
    )

    private fun sftpJson(s: CloudData.Space) =
        mapOf("host" to sftpHost, "port" to sftpPort, "username" to s.sftp_username, "password" to s.sftp_password)

    /** Real size of the space's folder in MB, rounded up so that any content counts. */
    private fun usedMb(s: CloudData.Space): Int {
        val bytes = spaceRoot(s.id).walkTopDown().filter { it.isFile }.sumOf { it.length() }
        return ((bytes + 1024 * 1024 - 1) / (1024 * 1024)).toInt()
    }

    private fun error(message: String) = mapOf("success" to false, "message" to message)

    private fun send(ex: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
