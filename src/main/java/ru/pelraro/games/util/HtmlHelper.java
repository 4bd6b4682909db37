/*
 * Parses the HTML into a TagNode tree once, in the constructor, and answers every class lookup
 * against that single tree.
 */
package ru.pelraro.games.util;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import java.util.Arrays;
import java.util.List;

/**
 * Parses an HTML fragment once with HtmlCleaner and looks elements up in the resulting tree.
 */
public class HtmlHelper {

    private final TagNode rootNode;

    public HtmlHelper(String html) {
        rootNode = new HtmlCleaner().clean(html);
    }

    /**
     * Elements at any depth whose class attribute equals the given value as a whole, ignoring case.
     * For example "btn a" finds class="btn a" but not class="btn".
     */
    public List<TagNode> getByClass(String className) {
        // Arrays.asList wraps the returned array as a fixed-size list, so adding or removing
        // elements throws UnsupportedOperationException.
        return Arrays.asList(rootNode.getElementsByAttValue("class", className, true, false));
    }
}
