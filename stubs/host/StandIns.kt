// Harness for tests and the start command: starts the stand-ins for the cloud (SFTP, account API, from
// stubs/data/cloud.json) and the host bits Robolectric lacks (Android Keystore, documents provider, androidx.startup).
package standin

import androidx.startup.InitializationProvider
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

object StandIns {
    const val BASE_URL_PROPERTY = "nexuscp.baseUrl"

    /** The data file; relative paths resolve against the working directory (the project root). */
    var dataFile = File(System.getProperty("standin.data", "stubs/data/cloud.json"))

    lateinit var data: CloudData
        private set
    private lateinit var spacesDir: File

    val apiPort: Int get() = System.getProperty("standin.apiPort").toInt()
    val sftpPort: Int get() = System.getProperty("standin.sftpPort").toInt()
    val baseUrl: String get() = System.getProperty(BASE_URL_PROPERTY)

    val demoEmail: String get() = data.accounts.first().email
    val demoPassword: String get() = data.accounts.first().password

    /**
     * Starts everything once per JVM (the servers outlive Robolectric's sandbox class loaders; a later
     * call from another sandbox only re-reads the data). Seeds the spaces' folders under [workDir] with
     * the data file's files that are missing.
     */
    @Synchronized
    fun start(workDir: File) {
        data = CloudData.read(dataFile)
        AndroidKeyStoreProvider.install()
        if (System.getProperty("standin.workDir") != null) {
            spacesDir = File(System.getProperty("standin.workDir"), "spaces")
            return
        }
        spacesDir = File(workDir, "spaces")
        val spaces = data.accounts.flatMap { it.spaces }
        spaces.forEach { spaceRoot(it.id).mkdirs() }
        data.seed.forEach { (spaceId, files) ->
            files.forEach { (path, text) ->
                val f = File(spaceRoot(spaceId), path.trimStart('/'))
                if (!f.exists()) { f.parentFile.mkdirs(); f.writeText(text) }
            }
        }
        val sftp = SftpServerLauncher(
            spaces.map { SftpServerLauncher.Login(it.sftp_username, it.sftp_password, spaceRoot(it.id)) },
            File(workDir, "sftp-keys"),
        ).start()
        val api = ApiServer(data, ::spaceRoot, sftp.host, sftp.port).start()
        System.setProperty("standin.sftpPort", sftp.port.toString())
        System.setProperty("standin.apiPort", api.port.toString())
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:${api.port}")
        System.setProperty("standin.workDir", workDir.absolutePath)
    }

    /** The folder on disk that is the root of the space [spaceId] over SFTP. */
    fun spaceRoot(spaceId: String) = File(spacesDir, spaceId)

    /**
     * Inside a Robolectric test (call from @Before): starts androidx.startup as the app's manifest declares it,
     * so WorkManager initialises afresh for this test's application, and serves [storageRoot] through
     * [DiskDocumentsProvider] (tree URI: DiskDocumentsProvider.treeUri()).
     */
    fun setUpAndroid(storageRoot: File) {
        resetWorkManager()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")

        storageRoot.mkdirs()
        DiskDocumentsProvider.root = storageRoot
        Robolectric.setupContentProvider(DiskDocumentsProvider.Bridge::class.java, DiskDocumentsProvider.AUTHORITY)
    }

    /** WorkManager and androidx.startup keep singletons in statics, which outlive a test inside one sandbox. */
    private fun resetWorkManager() {
        for ((cls, fields) in listOf(
            "androidx.work.impl.WorkManagerImpl" to listOf("sDelegatedInstance", "sDefaultInstance"),
            "androidx.startup.AppInitializer" to listOf("sInstance"),
        )) {
            val c = Class.forName(cls)
            fields.forEach { c.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        }
    }
}
