package be.telvazo.app

import android.app.Application

class MainApplication : Application()
