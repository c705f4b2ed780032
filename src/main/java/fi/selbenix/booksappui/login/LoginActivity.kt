/*
 * Hosts the email login flow. It waits for four app-wide dependencies to resolve, then hands them,
 * with its binding and launch intent, to a controller that drives the screens. Until the
 * controller exists, new intents and back presses are ignored. Back presses are forwarded to the
 * controller instead of the default handling, so back never closes this activity on its own.
 */
package fi.selbenix.booksappui.login

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booksappui.BooksAppProvider
import fi.selbenix.booksappui.databinding.ActivityLoginBinding
import fi.selbenix.booksappui.entitlements.AlpoEntitlementsProvider
import fi.selbenix.booksappui.entitlements.AlpoUserInformation
import fi.selbenix.booksappui.entitlements.EmailVerifyNetworkGateway
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.unsafeCast

class LoginActivity : AppCompatActivity() {
    private var activityController: LoginActivityController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Results arrive as an untyped list in the same order as the sources, so the indices read
        // below must stay in step with this list.
        Singles
            .all(
                listOf(
                    BooksAppProvider.entitlementsProvider.single,
                    BooksAppProvider.emailVerifyNetworkGateway.single,
                    BooksAppProvider.alpoUserInformation.single,
                    BooksAppProvider.bookLibraryController.single,
                ),
            ) { results ->
                if (isDestroyed) return@all
                // Entries 0 and 2 come wrapped in optionals, while entries 1 and 3 are cast
                // directly; a wrong order fails with a cast exception.
                val alpoEntitlementsProvider =
                    results[0].unsafeCast<Optional<AlpoEntitlementsProvider>>().value
                val emailVerifyNetworkGateway = results[1] as EmailVerifyNetworkGateway
                val alpoUserInformation = results[2].unsafeCast<Optional<AlpoUserInformation>>().value
                val bookLibraryController = results[3] as BookLibraryController
                // check throws IllegalStateException when either optional is empty, so no
                // controller is created without an entitlements provider and user information.
                check(alpoEntitlementsProvider != null)
                check(alpoUserInformation != null)
                activityController =
                    LoginActivityController(
                        this@LoginActivity,
                        binding,
                        networkGateway = emailVerifyNetworkGateway,
                        entitlementsProvider = alpoEntitlementsProvider,
                        alpoUserInformation = alpoUserInformation,
                        bookLibraryController = bookLibraryController,
                        intent = intent,
                    )
            }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent may carry a login code; it is dropped if the controller has not been
        // created yet.
        activityController?.handleIntent(intent)
    }

    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called, so back never finishes the activity here; the controller only steps
        // back from the code view.
        activityController?.onBackPressed()
    }
}
