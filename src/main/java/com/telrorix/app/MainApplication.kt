package com.telrorix.app

import android.app.Application
import android.graphics.Color
import android.view.ContextThemeWrapper
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.telrorix.widget.data.WidgetDataSourceHolder
import com.telrorix.widget.model.WidgetConfiguration

/**
 * The application React Native starts from. It hands React Native [appPackage], the one package that
 * registers every native module and view manager of this project, beside React Native's own core package.
 */
class MainApplication : Application(), ReactApplication {

    val appPackage: ReactPackage = AppPackage()

    override val reactNativeHost: ReactNativeHost = object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), appPackage)

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false
    }

    override val reactHost: ReactHost
        get() = getDefaultReactHost(applicationContext, reactNativeHost)

    override fun onCreate() {
        super.onCreate()
        storeWidgetConfiguration()
    }

    /**
     * The upcoming-events widget colours its rows with the app theme's primary colour, and a click on a row opens
     * `<deeplink_scheme>://live/<id>?fromWidget=1`, which [MainActivity] takes (React Native reads the link in JS).
     */
    private fun storeWidgetConfiguration() {
        val attributes = ContextThemeWrapper(this, R.style.AppTheme).obtainStyledAttributes(intArrayOf(R.attr.colorPrimary))
        val primaryColor = attributes.getColor(0, Color.BLACK)
        attributes.recycle()
        WidgetDataSourceHolder.getInstance().getUpcomingWidgetDataSource(this)
            .storeConfiguration(WidgetConfiguration(primaryColor, getString(R.string.deeplink_scheme)))
    }
}
