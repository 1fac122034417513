/*
 * Draws a rounded track and a fill as wide as progress percent of the view, with the content
 * description centred on top. A null description draws no label.
 */
package ui.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A bar that fills to [progress] (0..100) and draws its content description as its label;
 * tapping it calls the progress click listener.
 */
class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var progress = 0f
        set(value) {
            // Out-of-range values are clamped before the redraw: 130 becomes 100 and -5 becomes 0.
            field = value.coerceIn(0f, 100f)
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun setOnProgressClickListener(listener: () -> Unit) {
        setOnClickListener { listener() }
    }

    override fun onDraw(canvas: Canvas) {
        // A radius of half the height gives fully rounded ends.
        val radius = height / 2f
        paint.color = Color.rgb(210, 227, 252)
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)
        paint.color = Color.rgb(26, 115, 232)
        // At progress 40 on a 300px-wide view the fill ends at 120px.
        canvas.drawRoundRect(0f, 0f, width * progress / 100f, height.toFloat(), radius, radius, paint)
        val label = contentDescription ?: return
        // The label turns white once more than half is filled, so it stays readable over the fill.
        paint.color = if (progress > 50f) Color.WHITE else Color.rgb(32, 33, 36)
        paint.textSize = height * 0.45f
        // Subtracting half of descent plus ascent centres the glyphs vertically on the middle
        // line.
        canvas.drawText(label.toString(), width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    }
}
