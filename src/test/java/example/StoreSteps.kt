/*
 * Maps step names to facade calls of the purchase, push and logger parts, and each step prints its
 * outcome through the out function the caller passes. Asynchronous calls report through data or
 * done, which turn a GamebaseException into "error CODE MESSAGE" and a success into a formatted
 * value or "ok". The steps payNext, payNextUnanswered and redeemPromo only set up how
 * PlayStoreStandIn will answer, so they have to run before the purchase or query step they are
 * meant to shape.
 */
package example

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.PurchaseStaticApi
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LogFilter
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import standin.billing.PlayStoreStandIn

/**
 * The store part's facade calls: purchase (items, a purchase by Gamebase product id, unconsumed and
 * activated receipts, subscriptions; "payNext" makes the Play Store stand-in answer the next
 * purchase paid, "payNextUnanswered" paid but broken off, "redeemPromo" records a promotion code
 * redeemed in the store and "storeBroadcast" sends the store's PURCHASES_UPDATED), push
 * (register, query, token) and the logger (initialize, a log, its listener).
 */
class StoreSteps : ExampleSteps {
    /**
     * Because this is a JVM-wide system property, it stays set for the rest of the process, not
     * just for this instance.
     */
    init {
        // The billing library binds to the Play Store stand-in (made before the input's first line).
        System.setProperty("billing.client", PlayStoreStandIn::class.java.name)
    }

    /**
     * A non-null exception takes precedence and prints its code and message, so show is only
     * called when e is null.
     */
    private fun <T> data(out: (String) -> Unit, show: (T) -> String) = GamebaseDataCallback<T> { value, e ->
        out(if (e != null) "error ${e.code} ${e.message}" else show(value))
    }

    /**
     * Used for calls that report only an error: a null exception means success and prints "ok".
     */
    private fun done(out: (String) -> Unit) = { e: GamebaseException? -> out(if (e != null) "error ${e.code} ${e.message}" else "ok") }

    /**
     * A getter, so each step that reads it builds a new default configuration instead of sharing
     * one instance.
     */
    private val configuration get() = PurchasableConfiguration.newBuilder().build()

    /**
     * Each entry receives the game's activity, the step's arguments and the output sink. A missing
     * argument falls back to the default given in getOrElse.
     */
    override val steps: Map<String, (Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "items" to { activity, _, out ->
            PurchaseStaticApi.requestPurchasableItems(activity, data(out) { items ->
                items.joinToString { "${it.gamebaseProductId}=${it.marketItemId}(${if (it.isActive) "active" else "inactive"})" }
            })
        },
        "payNext" to { _, _, out ->
            PlayStoreStandIn.answerNextPurchasePaid()
            // This only reports the setting; the paid answer is seen on the next purchase step.
            out("the store answers the next purchase paid")
        },
        "payNextUnanswered" to { _, _, out ->
            PlayStoreStandIn.answerNextPurchasePaidUnanswered()
            out("the store takes the next payment, but its answer breaks off")
        },
        "redeemPromo" to { activity, args, out ->
            val productId = args.getOrElse(0) { "" }
            // The Boolean from redeemPromotion selects the message, and false is reported as the
            // store not selling that product.
            out(if (PlayStoreStandIn.redeemPromotion(activity, productId)) "promotion of $productId redeemed in the store"
                else "the store sells no $productId")
        },
        "storeBroadcast" to { activity, _, out ->
            // As the Play Store does when the app's purchases change outside it.
            activity.sendBroadcast(Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(activity.packageName))
            // setPackage limits the broadcast to this app's own receivers.
            out("PURCHASES_UPDATED sent")
        },
        "purchase" to { activity, args, out ->
            PurchaseStaticApi.requestReceiptByProductId(activity, args.getOrElse(0) { "" }, data(out) { receipt ->
                "paymentSeq=${receipt.paymentSeq} product=${receipt.gamebaseProductId} item=${receipt.marketItemId} price=${receipt.price}"
            })
        },
        "unconsumed" to { activity, _, out ->
            PurchaseStaticApi.requestUnfinishedReceipts(activity, configuration, data(out) { list ->
                list.joinToString(prefix = "${list.size}: ") { "${it.paymentSeq}/${it.gamebaseProductId ?: it.marketItemId}" + (it.purchaseType?.let { t -> " $t" } ?: "") }
            })
        },
        "activated" to { activity, _, out ->
            PurchaseStaticApi.requestReceipts(activity, configuration, data(out) { list -> "${list.size} receipts" })
        },
        "subscriptions" to { activity, _, out ->
            PurchaseStaticApi.requestSubscriptionStatus(activity, configuration, data(out) { list -> "${list.size} subscriptions" })
        },
        "registerPush" to { activity, args, out ->
            val on = { i: Int -> args.getOrElse(i) { "on" } == "on" }
            // on(i) treats argument i as a flag that is true only when it is the literal "on" or
            // missing. For example, "registerPush off on" gives PushConfiguration(false, true,
            // true), and any other word, such as "yes", gives false.
            Gamebase.Push.registerPush(activity, PushConfiguration(on(0), on(1), on(2)), done(out))
        },
        "queryPush" to { activity, _, out ->
            Gamebase.Push.queryPush(activity, data(out) { c -> "push=${c.pushEnabled} ad=${c.adAgreement} night=${c.adAgreementNight}" })
        },
        "pushToken" to { activity, _, out ->
            Gamebase.Push.queryTokenInfo(activity, data(out) { t -> "type=${t.pushType} userId=${t.userId} token=${t.token}" })
        },
        "loggerInit" to { activity, args, out ->
            Gamebase.Logger.initialize(activity, LoggerConfiguration.newBuilder(args.getOrElse(0) { "" }, false).build())
            // Each of the four outcomes a log can have prints one line. That is why the log step,
            // which ignores out, still shows its result.
            Gamebase.Logger.setLoggerListener(object : LoggerListener {
                override fun onSuccess(logEntry: LogEntry) = out("log sent: ${logEntry.getLogMessage()}")
                override fun onFilter(logEntry: LogEntry, logFilter: LogFilter) = out("log filtered: ${logFilter.name}")
                override fun onSave(logEntry: LogEntry) = out("log saved: ${logEntry.getLogMessage()}")
                override fun onError(logEntry: LogEntry, exception: GamebaseException) = out("log failed: ${exception.message}")
            })
            // This prints before any log is sent; the outcomes of later logs show up when the
            // listener fires.
            out("logger initialized")
        },
        "log" to { _, args, _ ->
            val message = args.drop(1).joinToString(" ")
            // The first argument is always taken as the level and the remaining arguments form the
            // message. "log warn low fuel" sends "low fuel" at warn, while "log hello there" sends
            // only "there" at info, because unknown levels fall back to info.
            when (args.getOrElse(0) { "" }) {
                "debug" -> Gamebase.Logger.debug(message)
                "warn" -> Gamebase.Logger.warn(message)
                "error" -> Gamebase.Logger.error(message)
                else -> Gamebase.Logger.info(message)
            }
        },
    )
}
