/*
 * Helpers for an ad-driven app: checks of install source, signing certificate and VPN use, WebView
 * setup, cookie clearing and fetching the App Set ID. The checks report through an
 * OnBooleanCallback instead of a return value and post their work to the UI thread, and where they
 * catch an exception they report false. isSignatureValid depends on hexToBase64 to bring the
 * expected fingerprints into the Base64 form of the digests it computes, and
 * isAppInstalledFromPlayStore depends on getInstallerPackageName, which maps failures to an empty
 * string. setWebviewDir has to run before any WebView is created in the process.
 */
package com.dorrario.myhelper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import com.google.android.gms.appset.AppSet
import com.dorrario.adcallback.AdCallBack
import java.security.MessageDigest

class HelperManager {
    companion object {
        @JvmStatic
        fun isAppInstalledFromPlayStore(
            activity: Activity,
            callback: AdCallBack.OnBooleanCallback
        ) {
            activity.runOnUiThread {
                // Firebase Test Lab devices set this system setting to "true"; there the check
                // reports false without looking at the installer.
                val isFirebaseTestLab = Settings.System.getString(
                    activity.contentResolver,
                    "firebase.test.lab"
                ) == "true"
                if (isFirebaseTestLab) {
                    callback.onResult(false)
                    return@runOnUiThread
                }

                try {
                    val packageName = activity.packageName
                    val installer = getInstallerPackageName(activity, packageName)
                    // A null installer and the empty string from a failed lookup both differ from
                    // the Play Store's package name, so either yields false.
                    callback.onResult(installer != null && installer == "com.android.vending")
                } catch (e: Exception) {
                    Log.d("HelperManager", "Exception: ${e.message}")
                    callback.onResult(false)
                }

            }

        }

        @JvmStatic
        fun setWebviewDir(activity: Activity) {
            // Only from API 28 can a process get its own WebView data directory; two processes may
            // not share one, so each secondary process gets a suffix, while the main process,
            // whose name equals the package name, keeps the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = Application.getProcessName()
                if (activity.packageName != processName) {
                    WebView.setDataDirectorySuffix(processName)
                }
            }
        }

        @JvmStatic
        fun getInstallerPackageName(context: Context, packageName: String): String? {
            try {
                // The older getInstallerPackageName is deprecated from API 30, so newer devices
                // read the installer from InstallSourceInfo.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    context.packageManager.getInstallSourceInfo(packageName).installingPackageName
                } else {
                    context.packageManager.getInstallerPackageName(packageName)
                }
            } catch (e: Exception) {
                Log.d("HelperManager", "Exception: ${e.message}")
                // A failure returns an empty string rather than null, so it stays distinct from an
                // app with no recorded installer.
                return ""
            }
        }


        @JvmStatic
        fun hexToBase64(hexString: String): String {
            return try {
                // Remove any colons or spaces from the hex string
                val cleanedHexString = hexString.replace(":", "").replace(" ", "")

                // Convert the clean hex string to bytes
                val bytes = cleanedHexString.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

                // Encode the byte array to a Base64 string without line breaks
                Base64.encodeToString(bytes, Base64.NO_WRAP)
            } catch (e: NumberFormatException) {
                // Log the exception if the hex string is malformed
                Log.e("HelperManager", "NumberFormatException in hexToBase64: ${e.message}")
                ""
            } catch (e: Exception) {
                // Catch any other exceptions
                Log.e("HelperManager", "Exception in hexToBase64: ${e.message}")
                ""
            }
        }

        @JvmStatic
        fun configureWebview(webView: WebView) {
            val cookieManager = CookieManager.getInstance()
            // Third-party cookies are set per WebView and are blocked by default from API 21, so
            // they are allowed explicitly here.
            cookieManager.setAcceptThirdPartyCookies(webView, true)

            // Enable JavaScript and DOM storage
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            // Lets media in loaded pages start playing without a tap.
            webView.settings.mediaPlaybackRequiresUserGesture = false
        }

        @JvmStatic
        fun isSignatureValid(
            activity: Activity,
            signatureCheck1: String,
            signatureCheck2: String,
            callback: AdCallBack.OnBooleanCallback
        ) {
            activity.runOnUiThread {
                try {
                    val packageName = activity.packageName
                    val packageManager = activity.packageManager

                    // Both expected values are converted once, before the loop, into the Base64
                    // form the computed digests take, so the test below is plain string equality.
                    val signatureToCheck1 = hexToBase64(signatureCheck1)
                    val signatureToCheck2 = hexToBase64(signatureCheck2)

                    Log.d(
                        "HelperManager",
                        "SignaturesToCheck: $signatureToCheck1 $signatureToCheck2"
                    )

                    val packageInfo = packageManager.getPackageInfo(
                        packageName,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            PackageManager.GET_SIGNING_CERTIFICATES
                        } else {
                            PackageManager.GET_SIGNATURES
                        }
                    )


                    val signatures =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val signingInfo = packageInfo.signingInfo;
                            // With several signers only the current set is checked; with one
                            // signer the certificate history also holds earlier certificates from
                            // key rotation, so a match with any of them passes.
                            if (signingInfo.hasMultipleSigners()) {
                                Log.d("HelperManager", "hasMultipleSigners")
                                signingInfo.apkContentsSigners;
                            } else {
                                Log.d("HelperManager", "hasSingleSigner")
                                signingInfo.signingCertificateHistory;
                            }
                        } else {
                            packageInfo.signatures;
                        }

                    // One digest object serves every signature because digest() resets it after
                    // each hash.
                    val digest = MessageDigest.getInstance("SHA-256");

                    for (signature in signatures) {
                        val hash = digest.digest(signature.toByteArray())
                        // DEFAULT ends the encoding with a newline, which trim() removes so it
                        // equals the NO_WRAP form from hexToBase64; a 32-byte SHA-256 hash gives
                        // 44 characters.
                        val currentSignature = Base64.encodeToString(hash, Base64.DEFAULT).trim()
                        Log.d("HelperManager", "currentSignature: $currentSignature")

                        if (signatureToCheck1 == currentSignature || signatureToCheck2 == currentSignature) {
                            Log.d("HelperManager", "Signature valid: $currentSignature")
                            // The first match reports true and returns, so the callback runs once
                            // even when several certificates are listed.
                            callback.onResult(true)
                            return@runOnUiThread
                        }

                    }

                    Log.d("HelperManager", "Signature invalid")
                    callback.onResult(false)
                    return@runOnUiThread
                } catch (e: Exception) {
                    Log.d("HelperManager", "Exception: ${e.message}")
                    // Any exception, such as one from null signing data, reports false, so a check
                    // that cannot run counts as an invalid signature.
                    callback.onResult(false)
                }

            }

        }

        @JvmStatic
        fun isVpnConnected(activity: Activity, callback: AdCallBack.OnBooleanCallback) {
            activity.runOnUiThread {
                val connectivityManager =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                // With no active network the answer is false; otherwise a missing capabilities
                // object also counts as false.
                if (connectivityManager.activeNetwork == null) {
                    callback.onResult(false)
                } else {
                    val capabilities =
                        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    // Only the active network's transports are checked, so a VPN is reported only
                    // when it is the network currently in use.
                    callback.onResult(
                        capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
                    )
                }
            }
        }

        @JvmStatic
        fun clearAllWebViewCookies(activity: Activity) {
            activity.runOnUiThread {
                val cookieManager = CookieManager.getInstance()
                // Removal is asynchronous and its callback runs on this thread when done; only on
                // success is the emptied store flushed to disk.
                cookieManager.removeAllCookies { success ->
                    if (success) {

                        try {
                            cookieManager.flush()
                        } catch (e: Exception) {
                            Log.d("HelperManager", "Error clearing cookies: ")
                        }

                        Log.d("HelperManager", "Cookies cleared")
                    } else {
                        Log.d("HelperManager", "Cookies not cleared")
                    }
                }
            }
        }

        @JvmStatic
        fun getAppSetId(activity: Activity, callback: AdCallBack.OnAndroidIdCallback) {
            Log.d("HelperManager", "getAppSetId: Starting to fetch the AppSet ID.")

            activity.runOnUiThread {
                Log.d("HelperManager", "getAppSetId: Starting to fetch the AppSet ID. 2")

                try {
                    // The catch below covers exceptions while creating the client or the task; a
                    // failure of the task itself reaches the failure listener instead.
                    val client = AppSet.getClient(activity)

                    val task = client.appSetIdInfo

                    // Listeners added without an executor run on the main thread, so the host's
                    // callback runs there too; the failure path and the catch both pass the same
                    // fixed fallback ID.
                    task.addOnSuccessListener { appSetIdInfo ->
                        val appSetId = appSetIdInfo.id
                        Log.d("HelperManager", "getAppSetId: Successfully fetched AppSet ID.")
                        // Call onAndroidIdAvailable with the retrieved AppSet ID
                        callback.onAndroidIdAvailable(appSetId)
                    }.addOnFailureListener { exception ->
                        Log.e("HelperManager", "getAppSetId: Error fetching AppSet ID.", exception)
                        // Handle the failure case where the AppSet ID could not be fetched
                        callback.onAndroidIdAvailable("00000000-0000-0000-0000-000000000000")
                    }
                } catch (e: Exception) {
                    // In case of any exception, log and fall back to a default value
                    Log.e(
                        "HelperManager",
                        "getAppSetId: Exception occurred while fetching AppSet ID.",
                        e
                    )
                    callback.onAndroidIdAvailable("00000000-0000-0000-0000-000000000000")
                }
            }
        }
    }
}
