/*
 * Checks that XmlTokenizer splits text into whole tags, comments and text runs that join back to
 * the input. It also checks that XmlStyler colours a tag's parts at offsets shifted by a given
 * start.
 */
package com.lannevan.ui.xml;

import static org.junit.Assert.assertEquals;

import com.lannevan.ui.labels.Token;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.StyleRange;
import org.junit.Test;

public class XmlTokenizerTest {

    /**
     * Mixes plain text, a '>' inside a quoted attribute value, a comment, a self-closing tag and
     * an entity.
     */
    private static final String TEXT = "id=7 <a x=\"1 > 2\"><!-- c --><b/>t &amp; u</a> done";

    @Test
    public void tokensGiveTheTextBack() {
        List<Token> tokens = new XmlTokenizer().tokenize(TEXT);
        assertEquals(TEXT, tokens.stream().map(Token::getValue).collect(Collectors.joining()));
    }

    @Test
    public void splitsIntoWholeTagsCommentsAndText() {
        // The quoted "1 > 2" must not end the tag early.
        assertEquals(Arrays.asList("id=7 ", "<a x=\"1 > 2\">", "<!-- c -->", "<b/>", "t &amp; u", "</a>", " done"),
                new XmlTokenizer().split(TEXT));
    }

    @Test
    public void stylesTagNamesAttributesAndValues() {
        // With start 10 on "<a x='1'>", the offsets are '<' at 0→10, 'a' at 1→11, 'x' at 3→13,
        // "'1'" at 5→15 and '>' at 8→18.
        List<StyleRange> ranges = XmlStyler.style(new XmlTokenizer().tokenize("<a x='1'>"), 10);
        assertEquals(Arrays.asList(XmlStyler.MARKUP, XmlStyler.TAG_NAME, XmlStyler.ATTRIBUTE_NAME,
                XmlStyler.ATTRIBUTE_VALUE, XmlStyler.MARKUP),
                ranges.stream().map(range -> range.foreground).collect(Collectors.toList()));
        assertEquals(Arrays.asList(10, 11, 13, 15, 18),
                ranges.stream().map(range -> range.start).collect(Collectors.toList()));
    }
}
