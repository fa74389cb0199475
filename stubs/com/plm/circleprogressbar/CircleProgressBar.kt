// Stand-in for CircleProgressBar (not served by the registries here): a view that draws its
// progress, 0 to 100, as an arc clockwise from the top.
package com.plm.circleprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var value = 0
    private val oval = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
        color = Color.WHITE
    }

    // Callers both read `progress` and call setProgress(Int), hence a val and a function.
    val progress: Int
        get() = value

    fun setProgress(progress: Int) {
        value = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(oval, -90f, 360f * value / 100, false, paint)
    }
}
