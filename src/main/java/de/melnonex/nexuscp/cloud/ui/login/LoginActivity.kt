/*
 * Login screen. If credentials are already stored, it skips straight to MainActivity. Otherwise it
 * reads email and password and calls ApiClient.login. On success it stores the result, derives the
 * vault key from the password and opens the SFTP session. In both paths NexusApp.attachSftp runs
 * before startMain, and startMain finishes this activity so Back does not return to it.
 */
package de.melnonex.nexuscp.cloud.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import de.melnonex.nexuscp.cloud.MainActivity
import de.melnonex.nexuscp.cloud.NexusApp
import de.melnonex.nexuscp.cloud.R
import de.melnonex.nexuscp.cloud.databinding.ActivityLoginBinding
import de.melnonex.nexuscp.cloud.service.ApiClient
import de.melnonex.nexuscp.cloud.service.CredentialStore
import de.melnonex.nexuscp.cloud.service.LogService
import de.melnonex.nexuscp.cloud.service.VaultRepository
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bereits eingeloggt → direkt weiter
        if (CredentialStore.isLoggedIn(this)) {
            val creds = CredentialStore.getSftpCreds(this)
            if (creds != null) {
                NexusApp.attachSftp(creds)
                // The return skips inflating the binding, so binding stays uninitialized on this
                // path.
                startMain(); return
            }
        }

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.etEmail.setText(CredentialStore.getEmail(this))
        binding.btnLogin.setOnClickListener { doLogin() }
    }

    private fun doLogin() {
        // Only the email is trimmed; spaces in the password are kept.
        val email = binding.etEmail.text.toString().trim()
        val pass  = binding.etPassword.text.toString()
        if (email.isBlank() || pass.isBlank()) {
            binding.tvError.text = "Bitte E-Mail und Passwort eingeben."
            binding.tvError.visibility = View.VISIBLE; return
        }
        setLoading(true)
        // lifecycleScope runs on the main thread and is cancelled when the activity is destroyed,
        // so the view updates below run on the UI thread.
        lifecycleScope.launch {
            val api    = ApiClient()
            val result = api.login(email, pass)
            // setLoading(false) also hides the error, so the failure text has to be set after it.
            setLoading(false)
            // A success flag without SFTP data counts as a failure and shows result.message or the
            // default text.
            if (result.success && result.sftp != null) {
                LogService.success("login", "Angemeldet als $email")
                CredentialStore.save(this@LoginActivity, email, result)
                VaultRepository.deriveAndStoreKey(this@LoginActivity, email, pass)
                // Read back after save, with the fresh response as fallback if the store returns
                // nothing.
                val creds = CredentialStore.getSftpCreds(this@LoginActivity) ?: result.sftp
                NexusApp.attachSftp(creds)
                startMain()
            } else {
                binding.tvError.text = result.message ?: getString(R.string.error_login_failed)
                binding.tvError.visibility = View.VISIBLE
            }
        }
    }

    private fun setLoading(on: Boolean) {
        binding.btnLogin.isEnabled    = !on
        binding.progressBar.visibility = if (on) View.VISIBLE else View.GONE
        // Every loading change also clears the previous error message.
        binding.tvError.visibility    = View.GONE
    }

    private fun startMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
