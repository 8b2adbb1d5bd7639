package testsupport;

import R.MainScreen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import core.AppContext;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the program once per test JVM, as DesktopLauncher does but on libGDX's headless backend
 * with a GL20 whose shaders compile, and runs test steps on its render thread. As the
 * gdx-controllers manager it hands the program the test's controllers.
 */
public final class HeadlessGame implements ControllerManager {
    static final String PREFERENCES = ".musicplayer-test-prefs";
    public static final Array<Controller> controllers = new Array<Controller>();
    private static AppContext game;

    public static synchronized AppContext start() throws Exception {
        if (game == null) {
            File preferences = new File(System.getProperty("user.home"), PREFERENCES + "/musicPlayer");
            preferences.delete();
            Controllers.preferredManager = HeadlessGame.class.getName();
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                    // compile and link status are 1, every count 0
                    ((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                }
                Class<?> type = method.getReturnType();
                return type == int.class ? (name.equals("glGetError") ? 0 : 1) : type == boolean.class ? false : type == String.class ? "" : null;
            });
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.preferencesDirectory = PREFERENCES;
            game = new AppContext();
            new HeadlessApplication(game, config);
            Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] {Audio.class}, (proxy, method, args) -> method.getName().equals("newMusic") ? music((FileHandle) args[0]) : null);
            await(() -> game.getScreen() instanceof MainScreen);
        }
        return game;
    }

    /** The file of the last song made, and the listener that the program set on it. */
    public static FileHandle musicFile;
    public static Music.OnCompletionListener completion;

    /** A Music that keeps whether it plays and its completion listener. */
    private static Music music(FileHandle file) {
        musicFile = file;
        completion = null;
        boolean[] playing = {false};
        return (Music) Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[] {Music.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "play":
                    playing[0] = true;
                    return null;
                case "pause":
                case "stop":
                    playing[0] = false;
                    return null;
                case "isPlaying":
                    return playing[0];
                case "getPosition":
                    return 0f;
                case "setOnCompletionListener":
                    completion = (Music.OnCompletionListener) args[0];
                    return null;
                default:
                    return null;
            }
        });
    }

    /** Runs step on the render thread and hands back its result. */
    public static <T> T run(Callable<T> step) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<T>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(step.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    /** Waits, up to 20 s, until condition holds on the render thread. */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!run(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static Screen screen() throws Exception {
        return run(game::getScreen);
    }

    /** The stage of a screen, which the screens keep in a field. */
    public static Stage stage(Object screen) throws Exception {
        for (Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() == Stage.class) {
                field.setAccessible(true);
                return (Stage) field.get(screen);
            }
        }
        throw new AssertionError("no stage");
    }

    /** The first actor of type in the screen's stage whose text is text. */
    public static <T extends Actor> T find(Object screen, Class<T> type, String text) throws Exception {
        return find(stage(screen).getRoot(), type, text);
    }

    public static <T extends Actor> T find(Group group, Class<T> type, String text) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor) && (text == null || text.equals(textOf(actor)))) {
                return type.cast(actor);
            }
            if (actor instanceof Group) {
                T found = find((Group) actor, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String textOf(Actor actor) {
        if (actor instanceof TextButton) {
            return ((TextButton) actor).getText().toString();
        }
        if (actor instanceof com.badlogic.gdx.scenes.scene2d.ui.Label) {
            return ((com.badlogic.gdx.scenes.scene2d.ui.Label) actor).getText().toString();
        }
        return null;
    }

    /** A click as a pointer makes it: touch down and up on the actor. */
    public static void click(Actor actor) {
        for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            actor.fire(event);
        }
    }

    /** Clicks the button with text on the current screen, on the render thread. */
    public static void clickButton(String text) throws Exception {
        run(() -> {
            click(find(game.getScreen(), TextButton.class, text));
            return null;
        });
    }

    /**
     * The running application as the program sees it through Gdx.app, but of type Desktop and
     * with exit counted, not done.
     */
    public static Application desktop(int[] exits) {
        Application real = Gdx.app;
        return (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getType":
                    return Application.ApplicationType.Desktop;
                case "exit":
                    exits[0]++;
                    return null;
                default:
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
            }
        });
    }

    /** libGDX's Net with the host of every URL replaced by this machine's server at port. */
    public static Net localNet(int port) {
        Net real = Gdx.net;
        return (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendHttpRequest")) {
                Net.HttpRequest request = (Net.HttpRequest) args[0];
                request.setUrl(request.getUrl().replaceFirst("^https?://[^/]+", "http://127.0.0.1:" + port));
            }
            try {
                return method.invoke(real, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    @Override
    public Array<Controller> getControllers() {
        return controllers;
    }

    @Override
    public Controller getCurrentController() {
        return controllers.isEmpty() ? null : controllers.first();
    }

    @Override
    public void addListener(ControllerListener listener) {
    }

    @Override
    public void removeListener(ControllerListener listener) {
    }

    @Override
    public Array<ControllerListener> getListeners() {
        return new Array<ControllerListener>();
    }

    @Override
    public void clearListeners() {
    }
}
