package platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;

/**
 * The app-wide handles on libGDX's Gdx.*, set by AppContext when the application starts.
 */
public class AppServices {
    public static Application app;
    public static Files files;
    public static Input input;
    public static Net net;
    public static Graphics screen;

    public static void init() {
        app = Gdx.app;
        files = Gdx.files;
        input = Gdx.input;
        net = Gdx.net;
        screen = Gdx.graphics;
    }
}
