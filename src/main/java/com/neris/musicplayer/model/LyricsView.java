package com.neris.musicplayer.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Align;

import core.StringBundle;

import java.util.ArrayList;

/**
 * The lyrics pane: one centred line of text per lyric line, top down, the highlighted one in
 * yellow.
 */
public class LyricsView extends Widget {
    private final ArrayList<String> lines = new ArrayList<String>();
    private BitmapFont font;
    private int highlighted = -1;

    /**
     * The pane shows only lyrics text, so it keeps none of the screen's strings.
     */
    public LyricsView(StringBundle strings) {
    }

    public void setFont(BitmapFont font) {
        this.font = font;
    }

    public void clearLines() {
        lines.clear();
        highlighted = -1;
    }

    public void addLine(String text) {
        lines.add(text);
    }

    /**
     * Sizes the view to its lines once they are all added.
     */
    public void finish() {
        setHeight(lines.size() * lineHeight());
        invalidateHierarchy();
    }

    public float lineHeight() {
        return font.getLineHeight();
    }

    public void highlightLine(int index) {
        highlighted = index;
    }

    @Override
    public float getPrefWidth() {
        return getWidth();
    }

    @Override
    public float getPrefHeight() {
        return getHeight();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float top = getY() + getHeight();
        for (int i = 0; i < lines.size(); i++) {
            font.setColor(i == highlighted ? Color.YELLOW : Color.WHITE);
            font.draw(batch, lines.get(i), getX(), top - i * lineHeight(), getWidth(), Align.center, false);
        }
        font.setColor(Color.WHITE);
    }
}
