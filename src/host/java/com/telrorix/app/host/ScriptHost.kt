package com.telrorix.app.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.telrorix.app.MainActivity
import com.telrorix.app.MainApplication
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Plays React Native's part on the JVM: takes the ReactPackage from the Application, creates its modules and
 * view managers with one React context, and replays a script of steps against them. Everything sent back to
 * JavaScript (events, promise results, callbacks) goes to [out], one line each.
 */
class ScriptHost(private val app: MainApplication, private val baseDir: File, private val out: (String) -> Unit) {

    val context = HostReactContext(app, out)
    val activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val managers: Map<String, ViewManager<*, *>>
    private val views = mutableMapOf<String, View>()
    private val root = FrameLayout(activity)
    private var backend: BackendServer? = null
    private var nextTag = 1

    init {
        context.onHostResume(activity)
        // Once its runtime runs, React Native's instance manager has this as its current context; the older
        // bridge's views send their events through it. Building a real one loads the runtime, so the host makes
        // a bare instance that holds only that context (and the lock it reads it under).
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val manager = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, ReactInstanceManager::class.java)
        ReactInstanceManager::class.java.getDeclaredField("mReactContextLock").apply { isAccessible = true }.set(manager, Any())
        ReactInstanceManager::class.java.getDeclaredField("mCurrentReactContext").apply { isAccessible = true }.set(manager, context)
        ReactNativeHost::class.java.getDeclaredField("mReactInstanceManager").apply { isAccessible = true }.set(app.reactNativeHost, manager)
        val reactPackage = app.appPackage
        context.modules += reactPackage.createNativeModules(context)
        managers = reactPackage.createViewManagers(context).associateBy { it.name }
        activity.setContentView(root)
    }

    fun run(steps: JsonArray) {
        steps.forEach { step(it.asJsonObject) }
        backend?.stop()
    }

    fun step(step: JsonObject) {
        when {
            step.has("backend") -> startBackend(step.getAsJsonObject("backend"))
            step.has("call") -> call(step.get("call").asString, step.getAsJsonArray("args") ?: JsonArray())
            step.has("view") -> view(step)
            step.has("command") -> command(step)
            step.has("dialog") -> dialog(step.get("dialog").asString)
            step.has("tap") -> tap(step.get("tap").asString)
            step.has("widget") -> widget(step.get("widget").asString, step.get("screenshot")?.asString)
            step.has("wait") -> waitFor(step.get("wait").asLong)
            step.has("screenshot") -> screenshot(views.getValue(step.get("screenshot").asString), step.get("file").asString)
            else -> error("unknown step $step")
        }
        idle()
    }

    private fun startBackend(config: JsonObject) {
        val server = BackendServer.start(config.get("port")?.asInt ?: 0, baseDir.resolve(config.get("catalogue").asString).toPath())
        backend = server
        out("backend ${server.baseUrl()}")
    }

    private fun call(target: String, args: JsonArray) {
        val (moduleName, methodName) = target.split('.', limit = 2)
        val module: NativeModule = context.getNativeModule(moduleName) ?: error("no module $moduleName")
        val method = module.javaClass.methods.first { it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) }
        var next = 0
        var callbacks = 0
        val values = method.parameterTypes.map { type ->
            when (type) {
                Promise::class.java -> HostPromise(target, out)
                Callback::class.java -> (callbacks++).let { index ->
                    Callback { result -> out("callback $target#$index ${Json.write(result.toList())}") }
                }
                else -> convert(args.get(next++), type)
            }
        }
        out("call $target")
        method.invoke(module, *values.toTypedArray())
    }

    private fun convert(value: JsonElement, type: Class<*>): Any? = when (type) {
        String::class.java -> if (value.isJsonNull) null else value.asString
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> value.asInt
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> value.asDouble
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> value.asFloat
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> value.asBoolean
        else -> Json.toReadable(value)
    }

    @Suppress("UNCHECKED_CAST")
    private fun view(step: JsonObject) {
        val id = step.get("view").asString
        val manager = managers[step.get("manager")?.asString ?: views[id]?.getTag(TAG_MANAGER)] as ViewManager<View, *>?
            ?: error("no view manager for $step")
        val props = ReactStylesDiffMap(Json.toReadable(step.getAsJsonObject("props") ?: JsonObject()) as ReadableMap)
        val view = views.getOrPut(id) {
            manager.createView(nextTag++, ThemedReactContext(context, activity), null, null, null).also {
                it.setTag(TAG_MANAGER, manager.name)
                root.addView(it, FrameLayout.LayoutParams(size(step, "width"), size(step, "height")))
            }
        }
        manager.updateProperties(view, props)
        out("view $id ${manager.name}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun command(step: JsonObject) {
        val view = views.getValue(step.get("command").asString)
        val manager = managers.getValue(view.getTag(TAG_MANAGER) as String) as ViewManager<View, *>
        val name = step.get("name").asString
        out("command ${step.get("command").asString}.$name")
        manager.receiveCommand(view, name, Json.toReadable(step.getAsJsonArray("args") ?: JsonArray()) as ReadableArray)
    }

    /** The user's part: presses a button of the dialog on screen, or cancels it. */
    private fun dialog(action: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog? ?: error("no dialog is showing")
        out("dialog $action")
        when (action) {
            "positive" -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            "negative" -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            "neutral" -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
            else -> dialog.cancel()
        }
    }

    /** The user's part: taps the view, i.e. clicks the innermost clickable view under its centre. */
    private fun tap(id: String) {
        val view = views.getValue(id)
        out("tap $id")
        (clickableAt(view, view.width / 2f, view.height / 2f) ?: view).performClick()
    }

    private fun clickableAt(view: View, x: Float, y: Float): View? {
        if (view.visibility != View.VISIBLE || x < 0 || y < 0 || x >= view.width || y >= view.height) return null
        if (view is ViewGroup) {
            for (i in view.childCount - 1 downTo 0) {
                val child = view.getChildAt(i)
                clickableAt(child, x - child.left, y - child.top)?.let { return it }
            }
        }
        return view.takeIf { it.isClickable }
    }

    /**
     * The launcher's part: binds the app's RemoteViewsService, reads every row of its list as the home screen
     * would (off the main thread), and prints the text each row shows.
     */
    private fun widget(serviceClass: String, screenshotFile: String?) {
        val intent = Intent(app, Class.forName(serviceClass))
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(serviceClass) as Class<RemoteViewsService>, intent).create().get()
        val factory = service.onGetViewFactory(intent)
        val binder = Executors.newSingleThreadExecutor()
        val rows = binder.submit<List<android.widget.RemoteViews?>> {
            factory.onCreate()
            factory.onDataSetChanged()
            (0 until factory.count).map { factory.getViewAt(it) }
        }.get(60, TimeUnit.SECONDS)
        binder.shutdown()
        out("widget $serviceClass rows ${rows.size}")
        rows.forEachIndexed { index, remoteViews ->
            val row = remoteViews?.apply(app, root) ?: return@forEachIndexed out("row $index null")
            val texts = mutableListOf<String>()
            collectTexts(row, texts)
            out("row $index ${Json.write(texts)}")
            if (index == 0 && screenshotFile != null) {
                root.addView(row, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                idle()
                screenshot(row, screenshotFile)
                root.removeView(row)
            }
        }
        factory.onDestroy()
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (view is TextView && view.visibility == View.VISIBLE && view.text.isNotEmpty()) texts += view.text.toString()
        if (view is ViewGroup) (0 until view.childCount).forEach { collectTexts(view.getChildAt(it), texts) }
    }

    private fun waitFor(millis: Long) {
        var left = millis
        while (left > 0) {
            val slice = minOf(left, 50)
            Thread.sleep(slice)
            shadowOf(Looper.getMainLooper()).idleFor(slice, TimeUnit.MILLISECONDS)
            left -= slice
        }
    }

    private fun screenshot(view: View, file: String) {
        val width = if (view.width > 0) view.width else 720
        if (view.width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(width, maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val target = baseDir.resolve(file)
        target.absoluteFile.parentFile?.mkdirs()
        target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out("screenshot ${target.path} ${bitmap.width}x${bitmap.height}")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun size(step: JsonObject, key: String) = step.get(key)?.asInt ?: ViewGroup.LayoutParams.MATCH_PARENT

    private companion object {
        const val TAG_MANAGER = 0x7e000001
    }
}
