/*
 * Hosts the Compose UI under the app theme, taking dark mode and dynamic colour from
 * RootViewModel. While the content is composed, it watches SyncManager's syncing flag and
 * pending-operation count and shows a toast when a sync starts, when it ends with work still
 * queued, or when it ends after clearing queued work. On Android 13 and later it asks for the
 * notification permission if that is not yet granted. It also receives Razorpay checkout callbacks
 * and turns each one into a PaymentResultEvent posted to PaymentResultTracker, where payment
 * screens pick up the outcome.
 */
package store.baniyas

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn

import android.widget.Toast

import store.baniyas.core.navigation.RootViewModel
import store.baniyas.core.payment.PaymentResultEvent
import store.baniyas.core.payment.PaymentResultTracker
import store.baniyas.core.ui.theme.BaniyasTheme
import store.baniyas.data.local.sync.SyncManager

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity(), PaymentResultWithDataListener {

    @Inject
    lateinit var syncManager: SyncManager

    /**
     * Scoped to this activity, so the view model and its theme flows survive configuration
     * changes.
     */
    private val rootViewModel by viewModels<RootViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            val isDarkMode by rootViewModel.isDarkMode.collectAsState()
            val isDynamicTheme by rootViewModel.isDynamicTheme.collectAsState()

            val context = LocalContext.current
            
            // Global sync indicator
            LaunchedEffect(Unit) {
                // These flags live only in this coroutine, so they start fresh whenever the effect
                // is launched again.
                var wasSyncing = false
                var lastPendingCount = 0
                // The flows emit on WorkManager's and Room's threads; flowOn hands their values to
                // this collector on the main thread, where toasts must be made.
                syncManager.isSyncing.combine(syncManager.pendingOperationsCount) { sync, count ->
                    sync to count
                }.flowOn(Dispatchers.Main).collect { (isSyncing, pendingCount) ->
                    if (isSyncing && !wasSyncing) {
                        Toast.makeText(context, "Syncing...", Toast.LENGTH_SHORT).show()
                    }
                    if (!isSyncing && wasSyncing) {
                        // Example: a sync starts with 3 queued and the count falls to 0 mid-sync.
                        // The kept maximum of 3 makes the end report success, while an end with 2
                        // still queued reports a retry instead.
                        if (pendingCount > 0) {
                            Toast.makeText(context, "Couldn't sync yet · We'll retry automatically", Toast.LENGTH_SHORT).show()
                        } else if (lastPendingCount > 0 && pendingCount == 0) {
                            Toast.makeText(context, "Updated successfully", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Update only after the checks above, or each transition would compare against
                    // itself. While syncing the highest count is kept, so the sync-end check still
                    // sees the queued work after the count has already dropped to zero.
                    wasSyncing = isSyncing
                    lastPendingCount = if (isSyncing) maxOf(lastPendingCount, pendingCount) else pendingCount
                }
            }

            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip
            // the request.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                val permissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
                    contract = androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
                    onResult = { /* The result is ignored */ }
                )

                // Runs once when the content first composes, and the dialog appears only while the
                // permission is missing.
                LaunchedEffect(Unit) {
                    val hasPermission = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED

                    if (!hasPermission) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }

            BaniyasTheme(darkTheme = isDarkMode, isDynamicTheme = isDynamicTheme) {
                BaniyasApp()
            }
        }
    }

    /**
     * The success event is posted only when both the payment id and the data are present, and any
     * other success callback is dropped.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {
        if (razorpayPaymentId != null && paymentData != null) {
            PaymentResultTracker.postResult(
                PaymentResultEvent.Success(razorpayPaymentId, paymentData)
            )
        }
    }

    /**
     * Every error is posted, with fallback text used when Razorpay gives no response string.
     */
    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        PaymentResultTracker.postResult(
            PaymentResultEvent.Error(code, response ?: "Payment cancelled / failed", paymentData)
        )
    }
}
