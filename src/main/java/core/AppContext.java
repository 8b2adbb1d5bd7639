package core;

import R.MainScreen;

import app.services.FileDownloader;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

/**
 * The player's libGDX Game: makes the font from a TrueType collection with CJK glyphs and shows
 * the main screen.
 */
public class AppContext extends Game {
    static final String FONT_FILE = "fonts/wqy-microhei.ttc";
    static final int FONT_SIZE = 32;

    public BitmapFont font;
    public BitmapFont currentFont;
    /**
     * True when the font was made with the character list of song/font_cn.txt, so texts need no
     * glyphs added for them.
     */
    public boolean fontLoaded = false;
    /** The characters that createFont puts in a font. */
    private final StringBuilder characters = new StringBuilder(FreeTypeFontGenerator.DEFAULT_CHARS);
    private FileDownloader downloader;

    @Override
    public void create() {
        MainScreen.fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal(FONT_FILE));
        fontLoaded = canRender(MainScreen.readFontText());
        // the main screen's folder buttons show the subscribed titles
        canRender(Gdx.app.getPreferences("musicPlayer").getString("folder"));
        // the on-screen keyboard's labels
        canRender("↑←隐藏空格确定");
        font = createFont();
        setScreen(new MainScreen(this));
    }

    public BitmapFont getFont() {
        return font;
    }

    public BitmapFont createFont() {
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = FONT_SIZE;
        parameter.characters = characters.toString();
        BitmapFont created = MainScreen.fontGenerator.generateFont(parameter);
        // The screens' skins hold the font and dispose it with them; its pages stay for the run.
        created.setOwnsTexture(false);
        return created;
    }

    /**
     * Adds the characters of text that the font file has and the fonts made so far lack to those that
     * createFont puts in; true when there were any, so that a new font renders more of text.
     */
    public boolean canRender(String text) {
        boolean added = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (characters.indexOf(String.valueOf(c)) < 0 && MainScreen.fontGenerator.hasGlyph(c)) {
                characters.append(c);
                added = true;
            }
        }
        return added;
    }

    /**
     * Makes the font hold the characters of text; true when a new font was made for them.
     */
    public boolean loadGlyphs(String text) {
        if (!canRender(text)) {
            return false;
        }
        font = createFont();
        return true;
    }

    public FileDownloader getDownloader() {
        return downloader;
    }

    public void setDownloader(FileDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void dispose() {
        super.dispose();
        MainScreen.fontGenerator.dispose();
    }
}
