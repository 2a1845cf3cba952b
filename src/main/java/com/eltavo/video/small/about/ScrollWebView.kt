/*
 * A WebView that forwards every onScrollChanged to one listener after WebView has handled it.
 * Setting a listener replaces the previous one, and with none set only WebView reacts to the
 * scroll.
 */
package com.eltavo.video.small.about

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that reports its scroll changes to a listener.
 */
class ScrollWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private var scrollListener: OnScrollChangeListener? = null

    fun setOnCustomScrollChangeListener(listener: OnScrollChangeListener) {
        scrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.onScrollChanged(l, t, oldl, oldt)
    }

    interface OnScrollChangeListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }
}
