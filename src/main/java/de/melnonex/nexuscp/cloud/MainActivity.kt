/*
 * Hosts the main screen, where a bottom navigation bar swaps one fragment at a time into a single
 * container. A fresh start opens the overview screen and runs the update check. The Files tab can
 * take a one-shot filter, kept in pendingFilter until the next Files fragment is built. logout
 * closes the SFTP session, clears stored credentials and vault data, then restarts at the login
 * screen.
 */
package de.melnonex.nexuscp.cloud

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import de.melnonex.nexuscp.cloud.databinding.ActivityMainBinding
import de.melnonex.nexuscp.cloud.service.CredentialStore
import de.melnonex.nexuscp.cloud.service.UpdateChecker
import de.melnonex.nexuscp.cloud.service.VaultRepository
import de.melnonex.nexuscp.cloud.ui.files.FilesFragment
import de.melnonex.nexuscp.cloud.ui.login.LoginActivity
import de.melnonex.nexuscp.cloud.ui.overview.OverviewFragment
import de.melnonex.nexuscp.cloud.ui.settings.SettingsFragment
import de.melnonex.nexuscp.cloud.ui.shared.SharedFragment

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private var pendingFilter: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the shown fragment. Without the check, the restored fragment would be replaced and the
        // update check would run again.
        if (savedInstanceState == null) {
            showFragment(OverviewFragment())
            UpdateChecker.check(this)
        }

        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_overview -> showFragment(OverviewFragment())
                R.id.nav_files    -> {
                    val f = FilesFragment.newInstance(pendingFilter)
                    // The filter is cleared once used, so a later tap on Files opens an unfiltered
                    // list.
                    pendingFilter = null
                    showFragment(f)
                }
                R.id.nav_share    -> showFragment(SharedFragment())
                R.id.nav_settings -> showFragment(SettingsFragment())
            }
            // Returning true lets the tapped item show as selected.
            true
        }
    }

    fun showFragment(f: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, f)
            .commit()
    }

    fun logout() {
        NexusApp.detachSftp()
        CredentialStore.clear(this)
        VaultRepository.clear(this)
        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so Back cannot
        // return to the logged-in screens.
        startActivity(Intent(this, LoginActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        ))
        finish()
    }

    fun navigateTo(itemId: Int) { binding.bottomNav.selectedItemId = itemId }

    fun navigateToFilesWithFilter(filter: String) {
        pendingFilter = filter
        // Selecting the item that is already selected does not rerun the item-selected listener,
        // so the filtered fragment is shown directly here.
        if (binding.bottomNav.selectedItemId == R.id.nav_files) {
            showFragment(FilesFragment.newInstance(filter))
            pendingFilter = null
        } else {
            binding.bottomNav.selectedItemId = R.id.nav_files
        }
    }
}
