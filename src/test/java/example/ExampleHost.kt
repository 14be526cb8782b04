/*
 * Runs a scripted session of the SDK inside one Robolectric test. It starts local servers for the
 * gateway, push, store, community and log collector, and publishes their URLs as system
 * properties, a static setter and manifest metadata. It then starts the app's own content
 * providers and plays Unity's start-up. After that, each input line is dispatched by reflection: a
 * JSON message to the Unity receiver or bridge, a named step from the loaded Steps classes, or a
 * wait. Every reply, callback and failure is printed. The activity and all servers exist before
 * the first script line runs.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.time.Duration

/**
 * The example host: the program's start. It does the host's part only (Unity's and the game's), then feeds the
 * lines of the input file (system property example.input) to the SDK and prints every reply and callback:
 *   {json}          a Unity message: "gamebase://" schemes to UnityMessageReceiver.getAsync, a core bridge request
 *                   (one with "uri", toast://...) to UnityBridge.requestAsync; `sync {json}` to getSync / request;
 *   NAME args...    a facade step from example.<Part>Steps;   wait MS   run the main looper and background threads;
 *   # ...           a comment.
 * Run: mvn -B test -Dtest=ExampleHost -Dexample.input=example/unity.txt
 * The class name matches none of surefire's default patterns, so `mvn test` alone skips it.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    /**
     * Part names drive two lookups: standin.gateway.<Part>ApisKt for gateway APIs and
     * example.<Part>Steps for script steps. A part with neither class is simply skipped.
     */
    private val parts = listOf("Core", "Socket", "Auth", "Web", "Store", "Unity", "Community", "Posting", "Push", "Logger", "Unityweb", "Usage")
    private val plugins = listOf("Analytics", "Community", "Contact", "Launching", "Logger", "Network", "Push",
        "SolvaLix", "Terms", "Util", "Webview").map { "com.pridalio.android.gamebase.plugin.Gamebase${it}Plugin" }

    @Test
    fun run() {
        // A relative path resolves against the process's working directory.
        val input = File(System.getProperty("example.input") ?: "example/unity.txt")
        // The stand-in servers on loopback, and the settings that point the SDK at them (read by the steps too).
        val gateway = standin.gateway.GatewayStandIn(File("stubs/server/standin/gateway/data"))
        // start() returns the server's base URL, published here so the SDK and the steps read the
        // same address.
        System.setProperty("example.gateway.url", gateway.start())
        // Only static methods whose single parameter is exactly the gateway's class are invoked,
        // with a null receiver, so other functions in that class are left alone. A missing class
        // gives null and the part is skipped.
        parts.forEach { part -> // a part's own gateway APIs: standin.gateway.<Part>ApisKt's functions taking the gateway
            load("standin.gateway.${part}ApisKt")?.methods?.filter { it.parameterTypes.contentEquals(arrayOf(gateway.javaClass)) }
                ?.forEach { it.invoke(null, gateway) }
        }
        System.setProperty("cynovio.push.server_url", standin.push.PushServerStandIn().start())
        // Without a products file the store server gets an empty JSON array.
        val products = File("stubs/server/standin/mobill/products.json").takeIf { it.exists() }?.readText() ?: "[]"
        val mobill = standin.mobill.MobillStandInServer(java.util.Locale.getDefault().country, products).start()
        static("com.cynovio.android.iap.mobill.MobillServer", "setUrl", mobill)
        System.setProperty("nng.api.host", standin.community.CommunityApiStandIn(
            File("stubs/server/standin/community/community-data.json").reader()).start())
        System.setProperty("nng.api.protocol", "HTTP")
        // One collector server answers both the collector URL and the settings URL written into
        // the metadata below.
        val logs = standin.logcollector.LogCollectorServer().apply { start() }
        val app = RuntimeEnvironment.getApplication() // built from src/main/AndroidManifest.xml
        // Android starts the manifest's content providers (the SDK's start) at app creation; Robolectric does not.
        app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers
            ?.filter { it.name.startsWith("com.pridalio.") }?.forEach { info ->
                @Suppress("UNCHECKED_CAST")
                val cls = load(info.name) as Class<android.content.ContentProvider>?
                if (cls == null) println("! ${info.name} is not in the build") else Robolectric.setupContentProvider(cls, info.authority)
            }
        // The package manager's stored ApplicationInfo is edited in place, so later metadata reads
        // see these keys. A manifest without meta-data leaves metaData null, hence the new Bundle.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.apply {
            metaData = (metaData ?: Bundle()).apply {
                putString("cynovio_logger_collector_url", logs.baseUrl())
                putString("cynovio_logger_settings_url", logs.baseUrl())
            }
        }

        // The Unity player's activity, and what Unity does at start.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        static("com.pridalio.android.gamebase.unity.communicator.GamebaseUnityPlugin", "setEngineInformation")
        plugins.forEach { static("com.pridalio.android.gamebase.unity.communicator.UnityMessageReceiver", "initialize", it) }
        // Class.forName initialises the class, which runs its static initialiser. When the class
        // is absent, nothing loads and the run goes on.
        load("unity.loader.UnityLoader")

        // Each Steps class needs a no-argument constructor. All their maps merge into one, and if
        // two parts define the same step name, the later part in the list wins.
        val steps = parts.mapNotNull { load("example.${it}Steps") }
            .flatMap { (it.getDeclaredConstructor().newInstance() as ExampleSteps).steps.entries }.associate { it.toPair() }
        input.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            println("> $line")
            val sync = line.startsWith("sync ")
            val json = line.removePrefix("sync ").trim()
            try {
                when {
                    json.startsWith("{") -> {
                        // A JSON object with a "uri" key goes to the core bridge and anything else
                        // to the message receiver. A malformed object throws JSONException, which
                        // is printed like any failure.
                        val bridge = org.json.JSONObject(json).has("uri")
                        val cls = if (bridge) "com.cynovio.android.unity.core.UnityBridge"
                        else "com.pridalio.android.gamebase.unity.communicator.UnityMessageReceiver"
                        val method = if (bridge) (if (sync) "request" else "requestAsync") else (if (sync) "getSync" else "getAsync")
                        val reply = static(cls, method, json)
                        if (sync) println("< $reply")
                    }
                    line.startsWith("wait ") -> run(line.substringAfter(' ').trim().toLong())
                    else -> {
                        val name = line.substringBefore(' ')
                        // For `posting-submit Hi | there` the name is posting-submit and the args
                        // are [Hi, |, there]. A bare name yields no args because substringAfter
                        // falls back to the empty string, and repeated spaces leave no empty args.
                        val args = line.substringAfter(' ', "").split(' ').filter { it.isNotEmpty() }
                        val step = steps[name]
                        if (step == null) println("! no step '$name'") else step(activity, args) { println("< $name: $it") }
                    }
                }
            } catch (e: Exception) {
                // Reflective calls wrap the SDK's exception in InvocationTargetException, so its
                // target is printed instead; the script then continues with the next line.
                println("! ${(e as? InvocationTargetException)?.targetException ?: e}")
            }
            // Every line gets 50 ms of main-looper and thread time so its posted work settles
            // before the next one.
            run(50)
        }
        run(200)
    }

    /** Lets the main looper (with its clock) and the background threads run for [ms] milliseconds. */
    private fun run(ms: Long) {
        // Each round advances Robolectric's paused main-looper clock by 10 ms, running what falls
        // due, then sleeps 10 ms of real time for background threads. With ms = 50 that is about
        // five rounds, and the loop runs at least once.
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    private fun load(name: String): Class<*>? = try { Class.forName(name) } catch (e: ClassNotFoundException) { null }

    /** Calls a public static method of the SDK by name (a part that does not compile yet is reported, not fatal). */
    private fun static(cls: String, method: String, vararg args: String): Any? {
        // println returns Unit, so .let { null } turns the report into a null result.
        val c = load(cls) ?: return println("! $cls is not in the build").let { null }
        // The lookup uses one String parameter per argument, so only a static overload taking
        // exactly that many strings matches. Otherwise NoSuchMethodException reaches the caller's
        // catch.
        return c.getMethod(method, *args.map { String::class.java }.toTypedArray()).invoke(null, *args)
    }
}
