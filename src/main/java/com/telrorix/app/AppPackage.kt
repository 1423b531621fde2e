/*
 * Lists the native modules and view managers React Native builds for this app. The one
 * serviceContainer field goes to the current bridge's two modules and its two view managers, so
 * the player and cast button views can resolve the module implementations registered there. The
 * other modules and managers take only the context, or nothing. The two player view managers,
 * RNPlayerViewManager and RNDicePlayerViewManager, are registered side by side.
 */
package com.telrorix.app

import com.dallanex.DallaNexLockViewManager
import com.dallanex.DallaNexViewManager
import com.dallanex.KeyboardFocusGroupManager
import com.dallanex.TextInputFocusWrapperManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.ixvotro.dicemobile.alert.DceAlertModule
import com.ixvotro.dicemobile.messaging.DiceMessagingSDKOverlayManager
import com.telrorix.galrefen.rn.android.generated.RNServiceContainer
import com.telrorix.galrefen.rn.android.generated.modules.RNGalrefenSDKManager
import com.telrorix.galrefen.rn.android.generated.modules.RNShareplayManager
import com.telrorix.galrefen.rn.android.generated.views.RNCastButtonViewManager
import com.telrorix.galrefen.rn.android.generated.views.RNPlayerViewManager
import com.telrorix.vespergrid.GalrefenGridViewManager
import com.telrorix.video.RNDicePlayerViewManager
import com.telrorix.video.chromecast.RNCastButtonManager
import com.telrorix.video.chromecast.RNCastModule
import com.telrorix.widget.UpcomingWidgetModule

/**
 * Registers every native module and view manager this project offers to JavaScript.
 */
class AppPackage : ReactPackage {

    /** Where the current bridge's modules and views find each other's implementations; one per package. */
    internal val serviceContainer = RNServiceContainer()

    /**
     * Each call builds new modules, but always around the same container, because the container is
     * a field of this package.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        DceAlertModule(reactContext),
        UpcomingWidgetModule(reactContext),
        RNCastModule(reactContext),
        RNGalrefenSDKManager(reactContext, serviceContainer),
        RNShareplayManager(reactContext, serviceContainer),
    )

    /**
     * These views and the modules above share a container only when both lists come from the same
     * AppPackage instance.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = listOf(
        GalrefenGridViewManager(),
        DallaNexViewManager(),
        DallaNexLockViewManager(),
        KeyboardFocusGroupManager(),
        TextInputFocusWrapperManager(),
        DiceMessagingSDKOverlayManager(),
        RNCastButtonViewManager(reactContext, serviceContainer),
        RNPlayerViewManager(reactContext, serviceContainer),
        RNDicePlayerViewManager(reactContext),
        RNCastButtonManager(reactContext),
    )
}
