package com.dalratix.av.musiccastcontroller.activity

import android.widget.FrameLayout
import android.widget.TextView

/**
 * View binding of R.layout.activity_main, filled by MainActivity.onCreate.
 */
class ActivityMainBinding(
    val root: FrameLayout,
    val layoutFragmentMainTabHost: FrameLayout,
    val layoutFragmentRoomselect: FrameLayout,
    val textView: TextView
)
