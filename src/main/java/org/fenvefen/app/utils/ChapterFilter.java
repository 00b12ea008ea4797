/*
 * Keeps chapters whose title or pinyin contains the constraint exactly as typed, with no
 * lowercasing; a null pinyin leaves the title as the only match.
 */
package org.fenvefen.app.utils;

import org.fenvefen.app.adapter.FilterableAdapter;
import org.fenvefen.app.model.Chapter;

public class ChapterFilter extends AbsFilter<Chapter> {

    public ChapterFilter(FilterableAdapter<Chapter> adapter) {
        super(adapter);
    }

    @Override
    protected boolean doFilter(Chapter chapter, String constraint) {
        return chapter.chapTitle.contains(constraint)
                ||
                (chapter.chapPinyin != null && chapter.chapPinyin.contains(constraint));
    }
}
