/*
 * Shows the bundled licenses text, loaded from a raw resource, in one text view set up through
 * view binding; the legal notices row in settings opens this screen.
 */
package fi.belraren.kirjat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import fi.belraren.kirjat.databinding.ActivityLegalInformationBinding
import fi.selbenix.common.Helpers

class LegalInformationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLegalInformationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.legalInformationTextView.text = Helpers.loadRawStringResource(
            this,
            R.raw.licenses
        )
    }
}
