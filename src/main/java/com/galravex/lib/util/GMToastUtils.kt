package com.galravex.lib.util

import android.widget.Toast
import com.galravex.lib.SDKContextHolder

object GMToastUtils {

    fun showLength(msg: String) {
        Toast.makeText(SDKContextHolder.getApplicationContext(), msg, Toast.LENGTH_LONG).show()
    }
}
