/*
 * Console settings as a JAXB bean read and written by field, so a missing XML element keeps the
 * initial value below. Every value except the booleans is text: the line count, the colours and
 * the font are not parsed or checked here, and the setters store whatever they get.
 */
package com.lannevan.core.api.preferences;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** Appearance and behaviour of the SSH console; colours are "r,g,b", the font "name,height,style". */
@XmlAccessorType(XmlAccessType.FIELD)
public class SshConsolePreferences {

    /**
     * A number kept as a string; whoever reads it must parse it and handle text that is not a
     * number.
     */
    private String bufferLineCount = "1000";
    /**
     * Default cursor colour is 0,255,0 in the "r,g,b" form. The background 0,0,0 and the
     * foreground 229,229,229 use the same form.
     */
    private String cursorColor = "0,255,0";
    private String bgColor = "0,0,0";
    private String fgColor = "229,229,229";
    /**
     * The only string with no default: null until set, unlike puttyExePath, which starts empty.
     */
    private String font;
    private boolean cursorBlinking = true;
    private boolean keyboardShortcutsEnabled = true;
    private boolean quickCopyPasteMode;
    private String puttyExePath = "";

    public String getBufferLineCount() {
        return bufferLineCount;
    }

    public void setBufferLineCount(String bufferLineCount) {
        this.bufferLineCount = bufferLineCount;
    }

    public String getCursorColor() {
        return cursorColor;
    }

    public void setCursorColor(String cursorColor) {
        this.cursorColor = cursorColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getFgColor() {
        return fgColor;
    }

    public void setFgColor(String fgColor) {
        this.fgColor = fgColor;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public boolean isCursorBlinking() {
        return cursorBlinking;
    }

    public void setCursorBlinking(boolean cursorBlinking) {
        this.cursorBlinking = cursorBlinking;
    }

    public boolean isKeyboardShortcutsEnabled() {
        return keyboardShortcutsEnabled;
    }

    public void setKeyboardShortcutsEnabled(boolean keyboardShortcutsEnabled) {
        this.keyboardShortcutsEnabled = keyboardShortcutsEnabled;
    }

    public boolean isQuickCopyPasteMode() {
        return quickCopyPasteMode;
    }

    public void setQuickCopyPasteMode(boolean quickCopyPasteMode) {
        this.quickCopyPasteMode = quickCopyPasteMode;
    }

    public String getPuttyExePath() {
        return puttyExePath;
    }

    public void setPuttyExePath(String puttyExePath) {
        this.puttyExePath = puttyExePath;
    }
}
