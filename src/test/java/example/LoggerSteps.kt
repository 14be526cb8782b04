package example

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Base64
import org.json.JSONArray
import java.net.URL

/**
 * The logger part's host steps: a crash of the game (an exception nothing catches, on a thread of its own, as a
 * device would meet it) and what the log collector stand-in received, read from it at the address the host's
 * settings (the manifest meta-data cynovio_logger_collector_url) give the logger.
 */
class LoggerSteps : ExampleSteps {
    override val steps: Map<String, (Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "crash" to { activity, args, out ->
            val thread = Thread({ throw IllegalStateException(args.joinToString(" ").ifEmpty { "crash" }) }, "game-worker")
            thread.start()
            // The join returns after at most 15 s even if the thread is still running, and the
            // step then reads the collector anyway.
            thread.join(15000) // the crash handler sends the report before the thread may end
            out("thread ${thread.name} ended")
            collected(activity, out)
        },
        "collected" to { activity, _, out -> collected(activity, out) },
    )

    /** Prints each log the collector received since the last look: project, type, level, body (and a crash's dump). */
    private fun collected(activity: Activity, out: (String) -> Unit) {
        val url = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("cynovio_logger_collector_url")
        val logs = JSONArray(URL("$url/received").readText())
        if (logs.length() == 0) out("collector: nothing new")
        for (i in 0 until logs.length()) {
            val log = logs.getJSONObject(i)
            // Keys starting with GB or txt are dropped; only GBStabilityCode and GBErrorCode are
            // added back, and only when non-empty.
            val fields = log.optJSONObject("_userFields")?.let { f ->
                f.keys().asSequence().filter { !it.startsWith("GB") && !it.startsWith("txt") }.map { "$it=${f.get(it)}" }.toList()
                    .plus(listOfNotNull(f.optString("GBStabilityCode", "").ifEmpty { null }?.let { "GBStabilityCode=$it" },
                        f.optString("GBErrorCode", "").ifEmpty { null }?.let { "GBErrorCode=$it" }))
            } ?: emptyList()
            val dump = log.optString("dmpData", "").ifEmpty { null }
                ?.let { " dump: " + String(Base64.decode(it, Base64.NO_WRAP)).lineSequence().first { l -> l.contains("Exception") }.trim() }
            out("collector: ${log.optString("projectName")} ${log.optString("logType")} ${log.optString("logLevel")} " +
                "\"${log.optString("body").lineSequence().first().take(70)}\" $fields${dump ?: ""}")
        }
    }
}
