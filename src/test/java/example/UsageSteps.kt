/*
 * Plays the job scheduler and the network for the usage-log collector. usage-job runs the pending
 * collect job by hand, with parameters built by reflection, and keeps the service and parameters.
 * usage-logs reads the queued events straight from the log database and reports whether that kept
 * job finished. usage-network switches the active network off and on, remembering the one it
 * removed. The kept job and network are the state shared across calls.
 */
package example

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.jackpot.db.JackpotLogDb
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Usage logging from the example host: the lounge's screens and taps log their events into
 * the log database, and every seventh one schedules the collect job (2001), which sends them in one
 * batch to the usage-log collector. The device's part is played here:
 *   usage-logs               prints the events waiting in the log database (and whether the last job finished)
 *   usage-job                the job scheduler runs the pending collect job (stopping one that never finished)
 *   usage-network off|on     the device loses or gets back its network
 * (Loaded through PostingSteps, whose steps these join.)
 */
class UsageSteps : ExampleSteps {

    /**
     * The last job run by usage-job, null until then; read by usage-logs and by the next
     * usage-job.
     */
    private var job: Pair<com.navercorp.nng.android.core.jackpot.JackpotLogCollectJobService, JobParameters>? = null
    /**
     * The network info removed by the last off, restored by the next on.
     */
    private var network: NetworkInfo? = null

    private fun connectivity() =
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** The parameters the scheduler hands the job (no extras, no network object). */
    private fun params(jobId: Int): JobParameters {
        // JobParameters has no public constructor, so the one with the most parameters is filled
        // by type: every int gets jobId, longs 0, booleans false and everything else null.
        val ctor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        ctor.isAccessible = true
        return ctor.newInstance(*ctor.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> jobId
                Long::class.javaPrimitiveType -> 0L
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }.toTypedArray()) as JobParameters
    }

    override val steps = mapOf<String, (Activity, List<String>, (String) -> Unit) -> Unit>(
        "usage-logs" to { _, _, out ->
            val db = JackpotLogDb.getInstance(RuntimeEnvironment.getApplication())
            // Reads under the database's own lock, and use closes the cursor; rows come in _id
            // order.
            val names = synchronized(db.lock) {
                db.dbHelper.readableDatabase.query("jackpotlog_table", arrayOf("log"), null, null, null, null, "_id").use { c ->
                    generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
                }
            }.map { Regex("\"event_name\":\"([^\"]*)\"").find(it)?.groupValues?.get(1) }
            val finished = job?.let { shadowOf(it.first).isJobFinished }
            // E.g. two events and a finished job print "2 events waiting: a b; last job finished:
            // true", while no events and no job print "0 events waiting".
            out("${names.size} events waiting" + names.joinToString(" ", ": ").takeIf { names.isNotEmpty() }.orEmpty() + (finished?.let { "; last job finished: $it" } ?: ""))
        },
        "usage-job" to { _, _, out ->
            val app = RuntimeEnvironment.getApplication()
            val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val pending = scheduler.getPendingJob(2001)
            // A kept job that never reported finishing is stopped before the next run.
            job?.takeIf { !shadowOf(it.first).isJobFinished }?.let { (service, params) ->
                service.onStopJob(params) // the scheduler stops a job that ran too long
                out("job 2001 stopped by the system (it never finished)")
            }
            if (pending == null) out("no collect job scheduled")
            else {
                scheduler.cancel(pending.id) // a one-off job leaves the schedule once it runs
                // asSubclass throws ClassCastException if the scheduled component is not the
                // collect job service; setupService creates it and runs onCreate.
                val service = Robolectric.setupService(Class.forName(pending.service.className)
                    .asSubclass(com.navercorp.nng.android.core.jackpot.JackpotLogCollectJobService::class.java))
                val params = params(pending.id)
                job = service to params
                // onStartJob's result says whether work goes on after it returns, which usage-logs
                // later checks through isJobFinished.
                out("job ${pending.id} runs ${pending.service.className.substringAfterLast('.')}: keeps running ${service.onStartJob(params)}")
            }
        },
        "usage-network" to { _, args, out ->
            val shadow = shadowOf(connectivity())
            // Off keeps the current info, or the one already saved when switched off twice, so on
            // can restore it. Any other argument, or none, turns the network on with the saved
            // info or the current one.
            if (args.firstOrNull() == "off") {
                network = connectivity().activeNetworkInfo ?: network
                shadow.setActiveNetworkInfo(null)
            } else shadow.setActiveNetworkInfo(network ?: connectivity().activeNetworkInfo)
            out("network ${if (connectivity().activeNetworkInfo?.isConnected == true) "on" else "off"}")
        },
    )
}
