/*
 * A filterable adapter that also answers SectionIndexer queries; subclasses take their section
 * labels through setSections.
 */
package org.fenvefen.app.adapter;

import android.widget.SectionIndexer;

public abstract class SectionAdapter<T> extends FilterableAdapter<T> implements SectionIndexer {

	public abstract void setSections(String[] sections);
}
