package ax.acrossapps

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.security.KeyStore
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Points the app at two local MockWebServers by the same setting the stub uses: the JVM's
 * http(s).proxyHost/Port, and a trust store holding the https one's certificate. Each test sets
 * answer; requests lists what the app asked, as "host/path?query" (or "POST host/path body").
 * A test fails if any thread dies of an uncaught exception meanwhile, which on a phone ends the app.
 */
class Servers : ExternalResource() {
    val requests = CopyOnWriteArrayList<String>()
    private val crashes = CopyOnWriteArrayList<Throwable>()
    private val handler = Thread.getDefaultUncaughtExceptionHandler()
    var answer: (String) -> MockResponse = { MockResponse().setResponseCode(404) }
    private val http = MockWebServer()
    private val https = MockWebServer()

    override fun before() {
        val cert = HeldCertificate.Builder().addSubjectAlternativeName("rt.data.gov.hk").build()
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub", cert.certificate()) }
        val file = File.createTempFile("trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        https.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true)
        val dispatcher = object : Dispatcher() {
            override fun dispatch(r: RecordedRequest): MockResponse {
                if (r.method == "CONNECT") return MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                val target = r.requestLine.split(" ")[1]
                val asked = if (target.startsWith("http")) target.substringAfter("://") else (r.getHeader("Host") ?: r.getHeader(":authority")) + target
                val line = if (r.method == "POST") "POST $asked ${r.body.readUtf8()}" else asked
                requests.add(line)
                return answer(line)
            }

            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
        }
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        http.dispatcher = dispatcher
        https.dispatcher = dispatcher
        http.start()
        https.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", http.port.toString())
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", https.port.toString())
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
    }

    override fun after() {
        listOf("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
            "javax.net.ssl.trustStorePassword").forEach { System.clearProperty(it) }
        http.shutdown()
        https.shutdown()
        Thread.setDefaultUncaughtExceptionHandler(handler)
        check(crashes.isEmpty()) { "crashed: $crashes" }
    }

    companion object {
        fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

        /** Runs the main looper, without moving its clock, until done holds; fails after 10 s. */
        fun until(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(10)
            }
        }

        /** Moves the main looper's clock on, running what was posted for that time. */
        fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

        /** Opens the app from its manifest's launcher intent, as Android does. */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        }

        /** Starts the activity that from started last, with its intent, as Android would. */
        @Suppress("UNCHECKED_CAST")
        fun follow(from: Activity): Activity {
            val next: Intent = shadowOf(from).nextStartedActivity!!
            return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }

        /** The list's row views, laid out. */
        fun rows(list: RecyclerView): List<View> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, 20000)
            return (0 until list.childCount).map { list.getChildAt(it) }
        }
    }
}
