/*
 * Shows string search results in a dropdown, inflating the platform's one-line dropdown row when
 * no view is recycled and filling it from its own list. getCount and getView read only
 * searchResults, so that list decides what appears.
 */
package com.dorvitra.busapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

open class SearchResultsArrayAdapter : ArrayAdapter<String> {
    var searchResults = ArrayList<String>()

    constructor(context: Context, resource: Int, objects: List<String>) : super(
        context, resource, objects
    )

    /**
     * Only this constructor fills searchResults, so an adapter built with the three-argument
     * constructor shows nothing until updateData is called.
     */
    constructor(results: ArrayList<String>, context: Context)
            : this(context, android.R.layout.simple_dropdown_item_1line, results) {
        searchResults = results
    }

    override fun getCount(): Int {
        return searchResults.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_dropdown_item_1line, parent, false)

        val textView = view.findViewById<TextView>(android.R.id.text1)
        textView.text = searchResults.get(position)

        return view
    }

    /**
     * Swapping the reference and notifying is enough to redraw, because the overridden methods
     * never read the superclass items.
     */
    fun updateData(updatedData: ArrayList<String>) {
        searchResults = updatedData
        notifyDataSetChanged()
    }
}
