// Stand-in for React Native's ReactApplicationContext: the application's context as the bridge hands it to modules.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

class ReactApplicationContext(context: Context) : ContextWrapper(context)
