package com.telrorix.app.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.InputEvent
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import backend.AdEndpoints
import backend.BackendServer
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.DisplayMetricsHolder
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.shell.MainReactPackage
import com.google.gson.JsonArray
import com.reactnativecommunity.asyncstorage.AsyncStorageModule
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.telrorix.app.MainActivity
import com.telrorix.app.MainApplication
import com.telrorix.shield.downloads.DownloadProvider
import com.telrorix.shield.downloads.DownloadProviderImpl
import com.telrorix.shield.downloads.MemoryDownloadIndex
import com.telrorix.shield.downloads.VideoQuality
import com.telrorix.shield.downloads.entity.DiceShieldError
import com.telrorix.shield.downloads.manager.DlmWrapper
import io.reactivex.rxjava3.core.Observable
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Plays React Native's part on the JVM: takes the ReactPackage from the Application, creates its modules and
 * view managers with one React context, and replays a script of steps against them. Everything sent back to
 * JavaScript (events, promise results, callbacks) goes to [out], one line each.
 */
class ScriptHost(private val app: MainApplication, private val baseDir: File, private val out: (String) -> Unit) {

    val context = HostReactContext(app) { line -> out(line); answer(line) }
    /** JS's listeners: event name -> the step it runs, each time the event is sent (see [answer]). */
    private val listeners = mutableMapOf<String, JsonObject>()
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: Activity = controller.get()
    private val managers: Map<String, ViewManager<*, *>>
    /** React Native's own components (View, TextInput, ...), which its core package makes when JS first uses them. */
    private val coreManagers = mutableMapOf<String, ViewManager<*, *>>()
    private val views = mutableMapOf<String, View>()
    private val root = FrameLayout(activity)
    private var backend: BackendServer? = null
    private var nextTag = 1
    private var downloads: DownloadProvider? = null
    private val downloadStates = CopyOnWriteArrayList<String>()

    init {
        // The display's frames come every 16 ms as the main looper's clock passes (a wait step); posting a frame
        // callback does not move the clock, so views that lay themselves out on every frame don't spin forever.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        context.onHostResume(activity)
        // React Native reads the display's metrics once as it starts (its text and inputs size by them).
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(activity)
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
        // The app's JS also brings AsyncStorage, whose package React Native links in beside the app's.
        context.modules += AsyncStorageModule(context)
        managers = reactPackage.createViewManagers(context).associateBy { it.name }
        activity.setContentView(root)
    }

    fun run(steps: JsonArray) {
        steps.forEach { step(it.asJsonObject) }
        backend?.let { server -> AdEndpoints.beacons(server).forEach { out("backend beacon $it") } }
        backend?.stop()
    }

    fun step(step: JsonObject) {
        when {
            step.has("backend") -> startBackend(step.getAsJsonObject("backend"))
            step.has("on") -> listeners[step.get("on").asString] = step
            step.has("call") -> call(step.get("call").asString, step.getAsJsonArray("args") ?: JsonArray())
            step.has("view") -> view(step)
            step.has("command") -> command(step)
            step.has("dialog") -> dialog(step.get("dialog").asString)
            step.has("tap") -> tap(step)
            step.has("key") -> key(step)
            step.has("app") -> app(step.get("app").asString)
            step.has("download") -> download(step.getAsJsonObject("download"))
            step.has("widget") -> widget(step.get("widget").asString, step.get("screenshot")?.asString)
            step.has("wait") -> waitFor(step.get("wait").asLong)
            step.has("screenshot") -> screenshot(target(step.get("screenshot").asString), step.get("file").asString)
            else -> error("unknown step $step")
        }
        idle()
    }

    private fun startBackend(config: JsonObject) {
        val server = BackendServer.start(config.get("port")?.asInt ?: 0, baseDir.resolve(config.get("catalogue").asString).toPath())
        backend = server
        out("backend ${server.baseUrl()}")
    }

    /**
     * JS's part for events it answers: an "on" step's call runs on the main thread once the event is sent, with
     * each "\$key" in its string arguments replaced by that value of the event's payload.
     */
    private fun answer(line: String) {
        if (!line.startsWith("event RCTNativeAppEventEmitter.emit ")) return
        val sent = JsonParser.parseString(line.substringAfter(".emit ")).asJsonArray
        val step = listeners[sent[0].asString] ?: return
        val payload = sent.takeIf { it.size() > 1 && it[1].isJsonObject }?.get(1)?.asJsonObject ?: JsonObject()
        val args = JsonArray().apply {
            step.getAsJsonArray("args")?.forEach { arg ->
                add(if (arg.isJsonPrimitive && arg.asJsonPrimitive.isString) {
                    JsonPrimitive(payload.entrySet().fold(arg.asString) { text, (key, value) ->
                        text.replace("\$$key", if (value.isJsonPrimitive) value.asString else value.toString())
                    })
                } else arg)
            }
        }
        Handler(Looper.getMainLooper()).post { call(step.get("call").asString, args) }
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
        val manager = manager(step.get("manager")?.asString ?: views[id]?.getTag(TAG_MANAGER) as String?) ?: error("no view manager for $step")
        val props = ReactStylesDiffMap(Json.toReadable(step.getAsJsonObject("props") ?: JsonObject()) as ReadableMap)
        val view = views.getOrPut(id) {
            manager.createView(nextTag++, ThemedReactContext(context, activity), null, null, null).also {
                it.setTag(TAG_MANAGER, manager.name)
                val params = FrameLayout.LayoutParams(size(step, "width"), size(step, "height"))
                // A "parent" makes it a React child of that view, added by the parent's manager, as React does.
                val parent = step.get("parent")?.asString?.let { parentId -> views.getValue(parentId) as ViewGroup }
                if (parent == null) root.addView(it, params) else {
                    it.layoutParams = params
                    val parentManager = manager(parent.getTag(TAG_MANAGER) as String) as ViewGroupManager<ViewGroup>
                    parentManager.addView(parent, it, parentManager.getChildCount(parent))
                    // React lays its children out itself, at "x", "y" (px) inside the parent.
                    val x = step.get("x")?.asInt ?: 0
                    val y = step.get("y")?.asInt ?: 0
                    val width = if (params.width < 0) parent.width else params.width
                    val height = if (params.height < 0) parent.height else params.height
                    it.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                    it.layout(x, y, x + width, y + height)
                }
            }
        }
        manager.updateProperties(view, props)
        out("view $id ${manager.name}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun manager(name: String?): ViewManager<View, *>? = name?.let {
        (managers[it] ?: coreManagers.getOrPut(it) { MainReactPackage().createViewManager(context, it) ?: return null }) as ViewManager<View, *>
    }

    @Suppress("UNCHECKED_CAST")
    private fun command(step: JsonObject) {
        val view = views.getValue(step.get("command").asString)
        val manager = manager(view.getTag(TAG_MANAGER) as String) ?: error("no view manager for $step")
        val name = step.get("name").asString
        out("command ${step.get("command").asString}.$name")
        val args = Json.toReadable(step.getAsJsonArray("args") ?: JsonArray()) as ReadableArray
        // JS sends a manager's command by the number its commands map gives the name, when it has one.
        val commandId = manager.commandsMap?.get(name)
        @Suppress("DEPRECATION")
        if (commandId != null) manager.receiveCommand(view, commandId, args) else manager.receiveCommand(view, name, args)
    }

    /** The user's part: presses a button of the dialog on screen, or cancels it. */
    private fun dialog(action: String) {
        val dialog = ShadowDialog.getLatestDialog() ?: error("no dialog is showing")
        out("dialog $action")
        val press = { which: Int -> (dialog as? AlertDialog ?: error("the dialog on screen has no buttons")).getButton(which).performClick() }
        when (action) {
            "positive" -> press(AlertDialog.BUTTON_POSITIVE)
            "negative" -> press(AlertDialog.BUTTON_NEGATIVE)
            "neutral" -> press(AlertDialog.BUTTON_NEUTRAL)
            else -> dialog.cancel()
        }
    }

    /**
     * The user's part: touches the view at its centre, or at "x", "y" px inside it: a finger down, and up 50 ms
     * later, through the activity's window, as the device sends them.
     */
    private fun tap(step: JsonObject) {
        val id = step.get("tap").asString
        val view = target(id)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + (step.get("x")?.asFloat ?: (view.width / 2f))
        val y = at[1] + (step.get("y")?.asFloat ?: (view.height / 2f))
        out("tap $id")
        val down = SystemClock.uptimeMillis()
        input(view.rootView, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0).apply { source = InputDevice.SOURCE_TOUCHSCREEN })
        waitFor(50)
        input(view.rootView, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0).apply { source = InputDevice.SOURCE_TOUCHSCREEN })
    }

    /**
     * The user's part: presses a key ("DPAD_RIGHT": a KeyEvent.KEYCODE_ name), down and up through the window on
     * top, so through MainActivity.dispatchKeyEvent when no dialog is open; with "long" it is held, repeating as
     * a device repeats a held key. Then prints where the focus is.
     */
    private fun key(step: JsonObject) {
        val name = step.get("key").asString
        val code = KeyEvent.keyCodeFromString("KEYCODE_$name")
        require(code != KeyEvent.KEYCODE_UNKNOWN) { "no key $name" }
        val long = step.get("long")?.asBoolean ?: false
        out("key $name" + if (long) " long" else "")
        val window = topWindow()
        val down = SystemClock.uptimeMillis()
        key(window, KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0))
        if (long) {
            // The first repeat comes after the repeat timeout and carries the long-press flag; then one each delay.
            waitFor(ViewConfiguration.getKeyRepeatTimeout().toLong())
            for (repeat in 1..LONG_PRESS_REPEATS) {
                key(window, KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, repeat, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    if (repeat == 1) KeyEvent.FLAG_LONG_PRESS else 0))
                waitFor(ViewConfiguration.getKeyRepeatDelay().toLong())
            }
        } else {
            waitFor(50)
        }
        key(window, KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
        printFocus()
    }

    /**
     * What the view root of the window [decor] is the root of does with a key: it leaves touch mode and hands the
     * key to the window's callback (the activity or dialog); an arrow or Tab that nothing took moves the focus.
     */
    private fun key(decor: View, event: KeyEvent) {
        val viewRoot = viewRoot(decor)
        viewRoot.javaClass.getDeclaredMethod("ensureTouchMode", Boolean::class.java).apply { isAccessible = true }.invoke(viewRoot, false)
        val direction = when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            KeyEvent.KEYCODE_TAB -> if (event.isShiftPressed) View.FOCUS_BACKWARD else View.FOCUS_FORWARD
            else -> null
        }
        if (!decor.dispatchKeyEvent(event) && event.action == KeyEvent.ACTION_DOWN && direction != null) {
            val focused = decor.findFocus()
            if (focused == null) decor.restoreDefaultFocus() else focused.focusSearch(direction)?.requestFocus(direction)
        }
        idle()
    }

    /** Hands a touch event to the view root of the window [decor] is the root of; it passes it on as on a device. */
    private fun input(decor: View, event: InputEvent) {
        val viewRoot = viewRoot(decor)
        viewRoot.javaClass.getMethod("dispatchInputEvent", InputEvent::class.java).invoke(viewRoot, event)
        idle()
    }

    /** The window's view root (hidden API), which takes a window's input on a device. */
    private fun viewRoot(decor: View): Any = decor.javaClass.getMethod("getViewRootImpl").invoke(decor)

    /** A script view, or "dialog": the window of the dialog or panel on screen. */
    private fun target(id: String): View =
        if (id == "dialog") topWindow().takeIf { it !== activity.window.decorView } ?: error("no dialog is showing") else views.getValue(id)

    /** The window keys go to: the dialog or focusable panel on screen, else the activity's. */
    private fun topWindow(): View = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        ?: shadowOf(app).latestPopupWindow?.takeIf { it.isShowing && it.isFocusable }?.contentView?.rootView
        ?: activity.window.decorView

    /** Prints the script view (or "dialog") that has the focus, or holds it, and then which of its children. */
    private fun printFocus() {
        val window = topWindow()
        val focused = window.findFocus() ?: return out("focus none")
        if (window !== activity.window.decorView) return out("focus dialog > ${describe(focused)}")
        var holder: View? = focused
        while (holder != null) {
            val id = views.entries.firstOrNull { it.value === holder }?.key
            if (id != null) return out("focus $id" + if (holder === focused) "" else " > ${describe(focused)}")
            holder = holder.parent as? View
        }
        out("focus ${describe(focused)}")
    }

    private fun describe(view: View): String =
        if (view.id == View.NO_ID) view.javaClass.simpleName else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)

    /**
     * The user's part: "home" leaves the app (the user-leave hint; the activity pauses and, where the app asks
     * for picture-in-picture, enters it and stays paused on screen, else it stops); "return" brings it back.
     */
    private fun app(action: String) {
        out("app $action")
        val shadow = shadowOf(activity)
        when (action) {
            "home" -> {
                controller.userLeaving().pause()
                if (activity.isInPictureInPictureMode) {
                    out("app picture-in-picture")
                    activity.onPictureInPictureModeChanged(true, activity.resources.configuration)
                } else {
                    controller.stop()
                }
            }
            "return" -> if (activity.isInPictureInPictureMode) {
                ShadowActivity::class.java.getDeclaredField("isInPictureInPictureMode").apply { isAccessible = true }.set(shadow, false)
                activity.onPictureInPictureModeChanged(false, activity.resources.configuration)
                controller.resume()
            } else {
                controller.restart().resume()
            }
            else -> error("unknown app action $action")
        }
    }

    /**
     * The launcher's part: binds the app's RemoteViewsService, reads every row of its list as the home screen
     * would (off the main thread), and prints the text each row shows and the link a click on it opens.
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
            // as the launcher's list adapter does: a row marked so keeps its fill-in intent (the click) on its root
            remoteViews?.addFlags(android.widget.RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD)
            val row = remoteViews?.apply(app, root) ?: return@forEachIndexed out("row $index null")
            val texts = mutableListOf<String>()
            collectTexts(row, texts)
            val click = (row.getTag(com.android.internal.R.id.fillInIntent) as? android.widget.RemoteViews.RemoteResponse)
                ?.getLaunchOptions(row)?.first?.data
            out("row $index ${Json.write(texts)}" + (click?.let { " click $it" } ?: ""))
            if (index == 0 && screenshotFile != null) {
                root.addView(row, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                idle()
                screenshot(row, screenshotFile)
                root.removeView(row)
            }
        }
        factory.onDestroy()
    }

    /**
     * Drives the download provider as the app's code would (nothing in React Native calls it): `setup` creates it
     * against the backend stand-in with a token the backend issues, and prints its download and global events;
     * the other ops call it and print their results; `await` lets time pass until a download reaches a state.
     */
    private fun download(step: JsonObject) {
        val op = step.get("op").asString
        val id = step.get("id")?.asString
        if (op == "setup") {
            val server = backend ?: error("the download setup needs a backend step first")
            // media3's download index in memory, as the provider's tests have it: the JVM's SQLite has no Arm library
            DlmWrapper.setStorage(MemoryDownloadIndex(), SimpleCache(File(app.filesDir, "downloads"), NoOpCacheEvictor()))
            onValidatedWifi()
            val provider = DownloadProviderImpl.getInstance(app)
            provider.getDownloadsObservable().subscribe { update ->
                downloadStates += "${update.assetId} ${update.state}"
                val error = update.error?.let { " error ${(it as? DiceShieldError)?.code ?: it}" } ?: ""
                out("download event ${update.assetId} ${update.state} ${"%.2f".format(update.progress ?: 0.0)}$error")
            }
            provider.getGlobalEventObservable().subscribe { out("download global $it") }
            provider.setup(server.baseUrl(), step.get("realm")?.asString ?: "example", step.get("apiKey")?.asString ?: "example-key",
                step.get("deviceId")?.asString ?: "device-1", null)
            val token = server.issueTokens(step.get("subject")?.asString ?: "viewer").get("authorisationToken").asString
            provider.setToken(token) { out("download tokenExpired") }
            downloads = provider
            return out("download setup ${server.baseUrl()}")
        }
        val provider = downloads ?: error("no download setup step before $step")
        val label = listOfNotNull(op, id).joinToString(" ")
        when (op) {
            "add" -> downloadResult(label, provider.addDownload(id, VideoQuality.valueOf(step.get("quality")?.asString ?: "HIGH"),
                Locale.forLanguageTag(step.get("language")?.asString ?: "en"), step.get("drmScheme")?.asString,
                step.get("title")?.asString ?: id, null, null, "vtt", null, null, null, null))
            "pause" -> downloadResult(label, provider.pauseDownload(id))
            "resume" -> downloadResult(label, provider.resumeDownload(id))
            "remove" -> downloadResult(label, provider.removeDownload(id))
            "cancel" -> downloadResult(label, provider.cancelAllDownloads())
            "list" -> downloadResult(label, provider.getAllDownloads(step.get("refreshAccess")?.asBoolean ?: true)) { list ->
                list.joinToString("", "${list.size}") {
                    "\n  ${it.id} ${it.downloadState} ${it.downloadProgress} ${it.language} ${it.quality} expires ${it.expiryDate}"
                }
            }
            "await" -> {
                val state = "$id ${step.get("state").asString}"
                pumpUntil(state) { state in downloadStates }
                out("download await $state")
            }
            else -> error("unknown download op $op")
        }
    }

    /** The device's part: it is online on Wi-Fi (media3 starts downloads only on a validated network). */
    private fun onValidatedWifi() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    private fun <T : Any> downloadResult(label: String, call: Observable<T>, print: (T) -> String = { "ok" }) {
        val result = call.materialize().toList().toFuture()
        pumpUntil(label) { result.isDone }
        val error = result.get().firstNotNullOfOrNull { it.error }
        out("download $label " + if (error != null) "error ${(error as? DiceShieldError)?.code} ${error.message}"
            else result.get().lastOrNull { it.isOnNext }?.value?.let(print) ?: "done")
    }

    /** Lets time pass (main looper and real time) until [done], for at most 30 s. */
    private fun pumpUntil(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            waitFor(10)
        }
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

    /** Runs what is due, then one display frame (layout and drawing of what the step changed). */
    private fun idle() = shadowOf(Looper.getMainLooper()).run {
        idle()
        idleFor(ShadowChoreographer.getFrameDelay())
    }

    private fun size(step: JsonObject, key: String) = step.get(key)?.asInt ?: ViewGroup.LayoutParams.MATCH_PARENT

    private companion object {
        const val TAG_MANAGER = 0x7e000001
        const val LONG_PRESS_REPEATS = 20
    }
}
