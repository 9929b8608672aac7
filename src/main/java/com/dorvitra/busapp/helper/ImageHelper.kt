/*
 * Renders drawable resources into ARGB_8888 bitmaps and wraps them as Google Maps
 * BitmapDescriptors for use as marker icons. Each method sets drawable bounds to intrinsic sizes,
 * creates a bitmap, draws onto a Canvas over it, then hands the bitmap to BitmapDescriptorFactory.
 * busBitmapFromVector additionally widens the bitmap and paints a white rounded label with the
 * arrival time beside the icon.
 */
package com.dorvitra.busapp.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.dorvitra.busapp.R

open class ImageHelper {

    companion object {

        fun bitmapDescriptorFromVector(
            context: Context,
            vectorResId: Int
        ):
                BitmapDescriptor {
            // This first drawable only supplies the bitmap's dimensions; it is never drawn, and
            // the visible icon comes from vectorDrawable.
            val background =
                ContextCompat.getDrawable(context, vectorResId)
            val vectorDrawable =
                AppCompatResources.getDrawable(context, vectorResId)
            background!!.setBounds(
                0,
                0,
                background.intrinsicWidth,
                background.intrinsicHeight
            )
            vectorDrawable?.setBounds(
                0,
                0,
                vectorDrawable.intrinsicWidth,
                vectorDrawable.intrinsicHeight
            )
            val bitmap = Bitmap.createBitmap(
                background.intrinsicWidth,
                background.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            vectorDrawable!!.draw(canvas)
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }

        fun busBitmapFromVector(
            context: Context,
            @DrawableRes vectorDrawableResourceId: Int,
            arrivalTime: String
        ): BitmapDescriptor {
            val rect = Rect()

            val background = ContextCompat.getDrawable(context, vectorDrawableResourceId)
            // The bitmap is widened to leave room for the label, more for longer strings. With an
            // intrinsic width of 48, "5 min" (5 chars) gives 100.8 and "12 mins" gives 115.2,
            // truncated to 100 and 115 pixels.
            val backgroundWidth: Double = if (arrivalTime.length < 6) {
                background!!.intrinsicWidth * 2.1
            } else {
                background!!.intrinsicWidth * 2.4
            }
            background.setBounds(
                0, 0,
                background.intrinsicWidth,
                background.intrinsicHeight
            )
            val vectorDrawable =
                ContextCompat.getDrawable(context, vectorDrawableResourceId)
            vectorDrawable?.setBounds(
                0,
                0,
                vectorDrawable.intrinsicWidth,
                vectorDrawable.intrinsicHeight
            )
            val bitmap = Bitmap.createBitmap(
                backgroundWidth.toInt(), background.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            background.draw(canvas)
            // For exactly "Departed" no label is drawn, leaving just the icon on a wider
            // transparent bitmap.
            if (arrivalTime != "Departed") {
                val myTextPaint = Paint()
                myTextPaint.style = Paint.Style.FILL
                // Sizes derive from the drawable with integer division: width 48 gives text size
                // 16 and left = top = 4; height 48 gives a corner radius of 16.
                myTextPaint.textSize = (background.intrinsicWidth / 3).toFloat()
                myTextPaint.color = Color.WHITE
                val left = (background.intrinsicWidth / 11).toFloat()
                val top = left
                val right = left + backgroundWidth.toFloat()
                val bottom = background.intrinsicHeight - left
                val arcRadius = (background.intrinsicHeight / 3).toFloat()
                // The pill starts at twice the inset and extends to left + backgroundWidth, so it
                // sits under the right part of the icon and runs along the label area.
                canvas.drawRoundRect(
                    RectF(left * 2, top, right, bottom),
                    arcRadius,
                    arcRadius,
                    myTextPaint
                )
                myTextPaint.getTextBounds(arrivalTime, 0, arrivalTime.length, rect)
                myTextPaint.color = Color.BLACK
                // The x position puts the text just right of the icon. Subtracting exactCenterY,
                // which is negative for text above the baseline, shifts the baseline so the glyphs
                // are centred vertically around half the height.
                canvas.drawText(
                    arrivalTime,
                    background.intrinsicWidth + left,
                    background.intrinsicHeight / 2 - rect.exactCenterY(),
                    myTextPaint
                )
            }
            // The icon is drawn last so it sits on top of the part of the pill that overlaps it.
            vectorDrawable?.draw(canvas)
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }

        fun mapPinBitmapDescriptor(context: Context): BitmapDescriptor {
            val vectorDrawable =
                AppCompatResources.getDrawable(context, R.drawable.ic_pin_map_circle)
            // Intrinsic width is used for both sides, giving a square bitmap regardless of the
            // drawable's height.
            val sizeInPixels = vectorDrawable!!.intrinsicWidth
            vectorDrawable.setBounds(0, 0, sizeInPixels, sizeInPixels)
            val bitmap = Bitmap.createBitmap(sizeInPixels, sizeInPixels, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            vectorDrawable.draw(canvas)
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }
}
