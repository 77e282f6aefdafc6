/*
 * Cuts XML-bearing text into tokens with a small state machine in tokenize. Outside a tag it cuts
 * comments, CDATA sections, tag openers and text runs; inside a tag it cuts white space, names, =
 * signs, quoted values and the closer that ends the tag. split runs tokenize and glues each run of
 * tokens from an opener to its closer back into one item. kindOf, isMarkup and depthChange
 * classify those items so a caller can follow element nesting. Null text throws
 * NullPointerException and empty text gives an empty list.
 */
package com.lannevan.ui.xml;

import com.lannevan.ui.labels.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text that holds XML into tokens. Outside tags a token is a text run, a comment or a CDATA section; a tag
 * is split into its opener ({@code <}, {@code </}, {@code <?}, {@code <!}), names, {@code =}, quoted values, white
 * space and its closer ({@code >}, {@code />}, {@code ?>}). The tokens put together give the text back unchanged.
 */
public class XmlTokenizer {

    private static final String COMMENT_START = "<!--";
    private static final String CDATA_START = "<![CDATA[";

    /** Kinds of the items {@link #split(String)} returns. */
    enum Kind {
        TEXT, START_TAG, END_TAG, EMPTY_TAG, OTHER
    }

    /**
     * Each pass reads one token from i to end, and the loop resumes at end, so the tokens cover
     * the text with no gap or overlap. inTag is the only state: a tag opener sets it and its
     * closer clears it. Example: <a href="x"/>b yields <, a, a space, href, =, "x" with its
     * quotes, /> and b.
     */
    public List<Token> tokenize(String text) {
        List<Token> tokens = new ArrayList<>();
        int n = text.length();
        boolean inTag = false;
        for (int i = 0, end; i < n; i = end) {
            char c = text.charAt(i);
            if (inTag) {
                if (Character.isWhitespace(c)) {
                    end = i + 1;
                    while (end < n && Character.isWhitespace(text.charAt(end))) {
                        end++;
                    }
                } else if (c == '>' || isCloser(text, i)) {
                    end = c == '>' ? i + 1 : i + 2;
                    inTag = false;
                } else if (c == '"' || c == '\'') {
                    // A quoted value runs to the next matching quote, so a > or white space inside
                    // it stays in the value; with no closing quote the rest of the text becomes
                    // one token and the tag never closes.
                    int quote = text.indexOf(c, i + 1);
                    end = quote < 0 ? n : quote + 1;
                } else if (c == '=') {
                    end = i + 1;
                } else {
                    end = i + 1;
                    // A name runs until white space, >, =, a quote or a closer, so attr=value
                    // without spaces still splits into attr, = and value.
                    while (end < n && !isNameEnd(text, end)) {
                        end++;
                    }
                }
            } else if (text.startsWith(COMMENT_START, i)) {
                end = endOf(text, "-->", i + COMMENT_START.length());
            } else if (text.startsWith(CDATA_START, i)) {
                end = endOf(text, "]]>", i + CDATA_START.length());
            } else if (isTagStart(text, i)) {
                // isTagStart already made sure a character exists at i + 1, and the two-character
                // openers </, <? and <! are kept whole.
                char next = text.charAt(i + 1);
                end = next == '/' || next == '?' || next == '!' ? i + 2 : i + 1;
                inTag = true;
            } else {
                end = i + 1;
                // Text stops only at a real tag start, so a < followed by a space or a digit, as
                // in 1 < 2, stays inside the text run.
                while (end < n && !isTagStart(text, end)) {
                    end++;
                }
            }
            tokens.add(Token.of(text.substring(i, end)));
        }
        return tokens;
    }

    /**
     * Splits the text into whole tags, comments, CDATA sections and text runs.
     */
    public List<String> split(String text) {
        // Example: x<b>y</b> gives the items x, <b>, y and </b>; a tag is collected from its
        // opener token up to its closer token, and each token outside a tag is its own item.
        List<String> items = new ArrayList<>();
        StringBuilder tag = null;
        for (Token token : tokenize(text)) {
            String value = token.getValue();
            if (tag != null) {
                tag.append(value);
                if (isTagEnd(value)) {
                    items.add(tag.toString());
                    tag = null;
                }
            } else if (isTagOpen(value)) {
                tag = new StringBuilder(value);
            } else {
                items.add(value);
            }
        }
        // A tag still open when the tokens run out, as after an unclosed quote, is emitted as it
        // stands so no input is dropped.
        if (tag != null) {
            items.add(tag.toString());
        }
        return items;
    }

    /**
     * Works from the prefix and suffix only: comments and CDATA start with <! and count as OTHER,
     * while a lone < or an empty string is TEXT.
     */
    static Kind kindOf(String item) {
        if (!isTagStart(item, 0)) {
            return Kind.TEXT;
        }
        if (item.startsWith("</")) {
            return Kind.END_TAG;
        }
        if (item.startsWith("<?") || item.startsWith("<!")) {
            return Kind.OTHER;
        }
        return item.endsWith("/>") ? Kind.EMPTY_TAG : Kind.START_TAG;
    }

    /** @return whether the item of {@link #split(String)} is markup rather than text */
    public static boolean isMarkup(String item) {
        return kindOf(item) != Kind.TEXT;
    }

    /** @return +1 for a start tag, -1 for an end tag, else 0 */
    public static int depthChange(String item) {
        Kind kind = kindOf(item);
        // For <a><b/></a> the items give +1, 0 and -1, so a running sum returns to zero at the end
        // of balanced markup.
        return kind == Kind.START_TAG ? 1 : kind == Kind.END_TAG ? -1 : 0;
    }

    static boolean isTagOpen(String token) {
        return token.equals("<") || token.equals("</") || token.equals("<?") || token.equals("<!");
    }

    static boolean isTagEnd(String token) {
        return token.equals(">") || token.equals("/>") || token.equals("?>");
    }

    private static boolean isTagStart(String text, int i) {
        // A < at the very end, or one followed by anything but a name start, /, ? or !, is not a
        // tag start.
        if (i + 1 >= text.length() || text.charAt(i) != '<') {
            return false;
        }
        char next = text.charAt(i + 1);
        return Character.isLetter(next) || next == '_' || next == ':' || next == '/' || next == '?' || next == '!';
    }

    private static boolean isCloser(String text, int i) {
        char c = text.charAt(i);
        return (c == '/' || c == '?') && i + 1 < text.length() && text.charAt(i + 1) == '>';
    }

    private static boolean isNameEnd(String text, int i) {
        char c = text.charAt(i);
        return Character.isWhitespace(c) || c == '>' || c == '=' || c == '"' || c == '\'' || isCloser(text, i);
    }

    /**
     * The search starts after the opener, so in <!--> the opener's own dashes cannot count as the
     * closing -->.
     */
    private static int endOf(String text, String terminator, int from) {
        int found = text.indexOf(terminator, from);
        return found < 0 ? text.length() : found + terminator.length();
    }
}
