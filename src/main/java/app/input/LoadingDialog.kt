/*
 * Shows a loading view in a styled dialog that stays open when the user touches outside it.
 */
package app.input

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.hy.trading.R

class LoadingDialog(context: Context) : Dialog(context, R.style.LoadingDialog) {
    init {
        setContentView(R.layout.layout_loading_view)
        val ivImage: ImageView = findViewById(R.id.iv_image)
        val message: TextView = findViewById(R.id.message)
        // Back presses can still cancel it.
        setCanceledOnTouchOutside(false)
    }
}
