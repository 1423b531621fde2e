package com.telrorix.app

import com.facebook.react.ReactActivity

/**
 * The launcher activity: shows the React Native app registered under [getMainComponentName].
 */
class MainActivity : ReactActivity() {

    override fun getMainComponentName(): String = "Galrefen"
}
