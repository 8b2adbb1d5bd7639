package core;

import app.services.Translator;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * The UI strings of i18n/strings.properties, loaded through a screen's AssetManager.
 */
public class StringBundle implements Translator {
    static final String FILE = "i18n/strings";

    private final AssetManager loader;
    private final I18NBundle bundle;

    public StringBundle(AssetManager loader) {
        this.loader = loader;
        loader.load(FILE, I18NBundle.class);
        loader.finishLoading();
        bundle = loader.get(FILE, I18NBundle.class);
    }

    public String get(String key) {
        return bundle.get(key);
    }

    @Override
    public String translate(String key) {
        return get(key);
    }

    public void dispose() {
        loader.unload(FILE);
    }
}
