/*
 * Toggles an image view between two icon states by playing one of two animated vector drawables,
 * with a boolean tracking the current state; showDone and showEdit call morph only when the state
 * differs.
 */
package com.dorvitra.busapp.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.dorvitra.busapp.R

class EditMorphView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * True while the next morph should play editToDone.
     */
    private var showingEdit = true
    private var editToDone: AnimatedVectorDrawableCompat?
    private var doneToEdit: AnimatedVectorDrawableCompat?

    init {
        // start with edit icon
        showingEdit = true
        editToDone = AnimatedVectorDrawableCompat.create(context, R.drawable.edit_anim)
        doneToEdit = AnimatedVectorDrawableCompat.create(context, R.drawable.anim_done_edit)
        setImageDrawable(editToDone)
    }

    fun morph() {
        val drawable = if (showingEdit) editToDone else doneToEdit
        setImageDrawable(drawable)
        // If the drawable is null, nothing plays, but the flag below still flips.
        drawable?.start()
        showingEdit = !showingEdit
    }

    fun showDone() {
        if (showingEdit) morph()
    }

    fun showEdit() {
        if (!showingEdit) morph()
    }
}
