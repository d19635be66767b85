/*
 * Builds Sentry events and sends them through a private Hub, tagging each one with gateway,
 * environment and device details taken from the data source. Callers must call init before
 * sending: until then, and after release, both send methods drop every event because the hub is
 * null. Each event carries one breadcrumb with the current date and the merchant username, and all
 * message text goes through formatMessage, which masks digits.
 */
package com.renvedex.mobile.core.services.transaction

import android.os.Build
import com.renvedex.mobile.core.services.api.RenveDexGatewayType
import io.sentry.Breadcrumb
import io.sentry.Hub
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.protocol.Message
import io.sentry.protocol.User
import java.util.Date

internal class LoggingManager private constructor(private val loggingManagerDataSource: LoggingManagerDataSource) {

    private var hub: Hub? = null
    private var tags: MutableMap<String, String> = mutableMapOf()

    internal companion object {

        // Each call constructs a new LoggingManager, so the hub and the tags belong to that
        // instance alone.
        internal fun getInstance(loggingManagerDataSource: LoggingManagerDataSource) =
            LoggingManager(
                loggingManagerDataSource,
            )
    }

    internal fun sendSentryException(e: Exception) {
        // Only the exception's class name is reported, not its message or stack trace, for example
        // "class java.io.IOException".
        val exception = e.javaClass.toString()
        val breadcrumb = Breadcrumb().apply {
            level = SentryLevel.FATAL
            message = "Exception caught"
            setData("date", Date())
            setData("username", loggingManagerDataSource.merchantUsername ?: "none")
        }
        val msg = Message().apply {
            formatted = formatMessage(exception)
        }
        val sentryEvent = SentryEvent().apply {
            message = msg
            breadcrumbs = arrayListOf(breadcrumb)
            setTags(tags)
        }
        hub?.captureEvent(sentryEvent)
    }

    internal fun sendSentryEvent(
        eventMessage: SentryMessages,
        breadcrumbMessage: SentryMessages,
        sentryLevel: SentryLevel? = SentryLevel.ERROR,
        errorCode: Int? = null,
        errorMessage: String? = null,
    ) {
        val breadcrumb = Breadcrumb().apply {
            // The default argument is ERROR, so INFO is used only when a caller passes null
            // explicitly.
            level = sentryLevel ?: SentryLevel.INFO
            message = formatMessage(breadcrumbMessage.msg)
            setData("date", Date())
            setData("username", loggingManagerDataSource.merchantUsername ?: "none")
            // Either value alone is enough: errorMessage "Timeout 30s" with errorCode 404 gives
            // "Timeout ##s - error code: 404", and errorCode 5 with no message gives "Unknown
            // error - error code: 5".
            if (errorMessage != null || errorCode != null) {
                setData("errorMessage", formatMessage(errorMessage, errorCode))
            }
        }
        val msg = Message().apply {
            formatted = formatMessage(eventMessage.msg)
        }
        val sentryEvent = SentryEvent().apply {
            message = msg
            breadcrumbs = arrayListOf(breadcrumb)
            setTags(tags)
        }
        hub?.captureEvent(sentryEvent)
    }

    // Digits are masked so that no card or account numbers reach the log
    private fun formatMessage(eventMessage: String?, errorCode: Int? = 0): String {
        val pattern = "[0-9]".toRegex()
        val message = eventMessage?.replace(pattern, "#") ?: SentryMessages.Unknown.msg
        // A code of 0 counts as absent and is never appended; the appended code itself is not
        // masked.
        return if (errorCode != null && errorCode != 0) {
            "$message - error code: $errorCode"
        } else message
    }

    internal fun init() {
        // Repeated calls do nothing while a hub exists; after release, the next call builds a
        // fresh hub and rewrites the tags.
        if (hub == null) {
            val user = User().apply {
                setId(loggingManagerDataSource.merchantUsername)
            }
            val sentryOptions = SentryOptions().apply {
                dsn = "https://SENTRY_PUBLIC_KEY@ingest.sentry.io/SENTRY_PROJECT_ID"
            }
            hub = Hub(sentryOptions).apply {
                setUser(user)
            }
            createTagsMap(loggingManagerDataSource)
        }
    }

    internal fun release() {
        // Only the hub is dropped; the tags stay in the map until the next init overwrites them.
        hub = null
    }

    private fun createTagsMap(loggingManagerDataSource: LoggingManagerDataSource) {
        val gatewayType = loggingManagerDataSource.gatewayType

        // Without a gateway type, the gatewayUrl and gatewayType tags are never set.
        gatewayType?.let {
            tags["gatewayUrl"] = it.url
            tags["gatewayType"] = it.toString()
        }
        val env = if (loggingManagerDataSource.isCardinalLive) "production" else "staging"
        tags["env"] = env
        tags["device"] = "${Build.MANUFACTURER} ${Build.MODEL}"
        tags["OS version"] = Build.VERSION.SDK_INT.toString()
        tags["release"] = "-1"
    }
}
