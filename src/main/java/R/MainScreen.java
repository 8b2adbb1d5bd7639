/*
 * Builds the launcher menu of a libGDX music player. It shows a scrollable column of buttons for
 * folders saved in the "musicPlayer" preferences, plus subscribe and exit buttons, on a stage with
 * a fixed 1800x1000 virtual size. The constructor also makes the stage the input processor and
 * registers a StringBundle as the translator. On Android or desktop it fetches the remote version
 * string and offers an update dialog when CommonUtils.compareVersion returns a positive value.
 * Accepting starts a FileDownloader held on the shared AppContext; render then polls its progress
 * each frame, shows a progress bar, and hands off to an APK install or an updater script at 100.
 * Leaving for another screen disposes this one right after setScreen.
 */
package R;

import com.badlogic.gdx.utils.ScreenUtils;

import com.badlogic.gdx.utils.viewport.FitViewport;

import core.AndroidContext;
import core.AppContext;
import core.StringBundle;

import app.errors.ValueCallback;
import app.log.CommonUtils;
import app.services.ConfirmDialog;
import app.services.FileDownloader;
import app.services.GamepadUtils;
import app.services.ServiceLocator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.Application.ApplicationType;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;

public class MainScreen implements Screen {
    final AppContext game;
    @Deprecated
    public static com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator fontGenerator;

    /**
     * Local version string; it is compared against the fetched one and drawn in the corner on
     * every frame.
     */
    private String version = "1.0.4";
    private Stage stage;
    private Skin skin;
    private Table table;
    /**
     * Created lazily in render the first time a download is seen running, so it stays null when no
     * download happens.
     */
    private ProgressBar progressBar = null;
    private AssetManager loader;
    private boolean debugAll = false;
    private final boolean debug = false;

    public MainScreen(AppContext game) {
        this.game = game;
        // FitViewport keeps the 1800x1000 coordinate space that the hard-coded positions in render
        // rely on (progress bar at 1350,250; version text at 1500,40), letterboxing on other
        // aspect ratios.
        stage = new Stage(new FitViewport(1800.0F, 1000.0F));
        Gdx.input.setInputProcessor(stage);
        // loadSkin must run first, because the style factories below read the "white" drawable and
        // the "default" font from this skin.
        skin = loadSkin(game.font);
        // Registering the game font as "default" before the style calls matters, because each
        // factory reads skin.getFont("default").
        skin.add("default", game.font);
        skin.add("default", createTextButtonStyle(skin));
        skin.add("default", createLabelStyle(skin));
        skin.add("default", createTextFieldStyle(skin));
        skin.add("default", createWindowStyle(skin));
        skin.add("default", createCheckBoxStyle(skin));
        skin.add("default-horizontal", createSliderStyle(skin));

        table = new Table();
        table.setFillParent(true);
        table.pad(20);

        var contentTable = new Table();
        // The preference holds folders as one comma-separated string, so "music,podcasts" gives
        // two buttons; an empty or blank value leaves folders null and adds no buttons.
        String folderString = Gdx.app
            .getPreferences("musicPlayer")
            .getString("folder");
        String[] folders = null;
        if (folderString != null && !folderString.isEmpty() && !folderString.isBlank()) {
            folders = folderString.split(",");
        }
        if (folders != null) {
            for (String folder : folders) {
                TextButton folderButton = new TextButton(folder, skin);
                folderButton.addListener(
                    new ClickListener() {
                        @Override
                        public void clicked(
                            InputEvent event,
                            float x,
                            float y
                        ) {
                            // folder is captured per loop iteration, so each button opens its own
                            // folder.
                            showFolder(folder);
                        }
                    }
                );
                contentTable.add(folderButton).spaceBottom(20);
                contentTable.row();
            }
        }

        var sp = new ScrollPane(contentTable);

        // This AssetManager backs the StringBundle and is released in dispose.
        loader = new AssetManager();
        var bundle = new StringBundle(loader);
        // Button labels below are looked up through this bundle, and it is also published through
        // ServiceLocator.
        ServiceLocator.setTranslator(bundle);
        TextButton subscribe = new TextButton(bundle.get("subscribe music"), skin);
        subscribe.addListener(new ClickListener() {
            @Override
            public void clicked(
                InputEvent event,
                float x,
                float y
            ) {
                openSubscribe();
            }
        });

        TextButton exitButton = new TextButton(bundle.get("exit"), skin);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(
                InputEvent event,
                float x,
                float y
            ) {
                exitApp();
            }
        });

        table.add(sp).spaceBottom(20);
        table.row();
        table.add(subscribe).spaceBottom(20);
        table.row();
        table.add(exitButton).spaceBottom(20);
        table.row();
        stage.addActor(table);
        stage.setDebugAll(debugAll);

        // Checks only when the shared context has no downloader yet, so returning to this screen
        // mid-download does not prompt again; other platform types skip the check.
        if (
            game.getDownloader() == null &&
            (ApplicationType.Android == Gdx.app.getType() ||
            ApplicationType.Desktop ==
                Gdx.app.getType())
        ) {
            checkVersion(version -> {
                // A null result from the fetch ends the check silently.
                if (version == null) return;

                if (CommonUtils.compareVersion(version, this.version) > 0) {
                    var newDialog = new ConfirmDialog(CommonUtils.format2(bundle.get("found new version {0}, update now?"), version), o -> {
                        download(true);
                    }, skin);
                    newDialog.show(stage);
                    // Moves the dialog after show so it sits toward the lower right: x is 7/8 of
                    // the free width and y is 1/8 of the free height. A 600x300 dialog on the
                    // 1800x1000 stage lands at x = 1200*7/8 = 1050 and y = 700/8 = 87.5.
                    newDialog.setPosition((stage.getWidth() - newDialog.getWidth()) * 7/8, (stage.getHeight() - newDialog.getHeight())/8);
                }

            });
        }
    }

    /**
     * Creates at most one downloader per AppContext; once it is set, later calls here return
     * immediately. Android downloads an APK to external storage and desktop downloads a jar to
     * local storage. Other platform types create the downloader but start nothing. installApk is
     * forwarded to FileDownloader unchanged.
     */
    private void download(boolean installApk) {
        //#region download
        if (game.getDownloader() != null) return;
        game.setDownloader(new FileDownloader());

        switch (Gdx.app.getType()) {
            case Android -> {
                game.getDownloader()
                    .download(
                        "https://downloads.example/musicPlayerAndroid/musicPlayer.apk",
                        Gdx.files.external(
                            "sgMusicPlayer/musicPlayer.apk"
                        ),
                        installApk
                    );
            }
            case Desktop -> {
                game.getDownloader()
                    .download(
                        "https://downloads.example/musicPlayerPC/lib/MusicPlayer-fusion.jar",
                        Gdx.files.local(
                            "MusicPlayer-fusion.jar"
                        ),
                        installApk
                    );
            }
        }

        //#endregion
    }

    /**
     * Disposes the stage, skin and asset manager before asking libGDX to exit.
     */
    private void exitApp() {
        dispose();
        Gdx.app.exit();
    }

    /**
     * Builds a text button style from tinted copies of the skin's "white" drawable. Up and down
     * share dark gray, so a press shows no colour change; checked turns blue and hover turns light
     * gray.
     */
    public static TextButton.TextButtonStyle createTextButtonStyle(Skin skin) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        Drawable upDrawable = skin.newDrawable("white", Color.DARK_GRAY);
        Drawable downDrawable = skin.newDrawable("white", Color.DARK_GRAY);
        Drawable checkedDrawable = skin.newDrawable("white", Color.BLUE);
        Drawable overDrawable = skin.newDrawable("white", Color.LIGHT_GRAY);

        style.up = upDrawable;
        style.down = downDrawable;
        style.checked = checkedDrawable;
        style.over = overDrawable;
        style.font = skin.getFont("default");
        return style;
    }

    /**
     * Both box images have a 10x10 minimum size: light gray when on, dark gray when off.
     */
    public static CheckBox.CheckBoxStyle createCheckBoxStyle(Skin skin) {
        CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle();
        style.font = skin.getFont("default");
        style.fontColor = Color.WHITE;
        Drawable checkboxDrawable = skin.newDrawable("white", Color.LIGHT_GRAY);
        checkboxDrawable.setMinWidth(10);
        checkboxDrawable.setMinHeight(10);
        style.checkboxOn = checkboxDrawable;
        Drawable checkboxDrawable2 = skin.newDrawable("white", Color.DARK_GRAY);
        checkboxDrawable2.setMinWidth(10);
        checkboxDrawable2.setMinHeight(10);
        style.checkboxOff = checkboxDrawable2;

        return style;
    }

    public static Label.LabelStyle createLabelStyle(Skin skin) {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = skin.getFont("default");
        return style;
    }

    /**
     * Passes the version URL for the current platform to GamepadUtils.fetchText together with
     * callback; for other platform types the callback is never called.
     */
    public static void checkVersion(ValueCallback<String> callback) {
        switch (Gdx.app.getType()) {
            case Android:
                GamepadUtils.fetchText("https://downloads.example/musicPlayerAndroid/version", callback);
                break;
            case Desktop:
                GamepadUtils.fetchText("https://downloads.example/musicPlayerPC/version", callback);
                break;
            default:break;
        }
    }

    /**
     * Loads the bundled uiskin JSON and atlas, then swaps the given font into the default text
     * button, label and select box styles. Skin.get throws if the JSON lacks any of these default
     * styles.
     */
    public static Skin loadSkin(BitmapFont font) {
        Skin skin = new Skin(
            Gdx.files.internal("skin/uiskin.json"),
            new TextureAtlas("skin/uiskin.atlas")
        );

        TextButton.TextButtonStyle textButtonStyle = skin.get(TextButton.TextButtonStyle.class);
        textButtonStyle.font = font;

        Label.LabelStyle labelStyle = skin.get(Label.LabelStyle.class);
        labelStyle.font = font;

        SelectBox.SelectBoxStyle selectBoxStyle = skin.get(SelectBox.SelectBoxStyle.class);
        selectBoxStyle.font = font;
        return skin;
    }

    /**
     * The yellow track is at least 3 units tall and the red knob at least 6 wide by 14 tall, so
     * the knob stands out above the track.
     */
    public static Slider.SliderStyle createSliderStyle(Skin skin) {
        Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
        Drawable backgroundDrawable = skin.newDrawable(
            "white",
            Color.YELLOW
        );
        backgroundDrawable.setMinHeight(3);
        sliderStyle.background = backgroundDrawable;
        Drawable knobDrawable = skin.newDrawable("white", Color.RED);
        knobDrawable.setMinHeight(14);
        knobDrawable.setMinWidth(6);
        sliderStyle.knob = knobDrawable;
        return sliderStyle;
    }

    /**
     * Black text on a yellow background, with the skin's default font.
     */
    public static TextField.TextFieldStyle createTextFieldStyle(Skin skin) {
        TextField.TextFieldStyle textFieldStyle =
            new TextField.TextFieldStyle();
        textFieldStyle.font = skin.getFont("default");
        textFieldStyle.fontColor = Color.BLACK;

        Drawable background = skin.newDrawable("white", Color.YELLOW);
        textFieldStyle.background = background;
        return textFieldStyle;
    }

    /**
     * Gray window background, with titles in the skin's default font.
     */
    public static Window.WindowStyle createWindowStyle(Skin skin) {
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = skin.getFont("default");
        windowStyle.background = skin.newDrawable("white", Color.GRAY);
        return windowStyle;
    }

    /**
     * setScreen runs before dispose, so the new screen is already current when this stage and skin
     * are released; render checks for the null stage afterward.
     */
    private void showFolder(String folder) {
        game.setScreen(
            new PlaylistScreen(game, folder)
        );
        dispose();
    }

    /**
     * Same hand-off as showFolder; SubscribeScreen receives null as its second argument.
     */
    private void openSubscribe() {
        this.game.setScreen(new SubscribeScreen(this.game, null));
        this.dispose();
    }

    /**
     * Reads song/font_cn.txt from external storage using CommonUtils.charset, and returns an empty
     * string when the file is absent.
     */
    public static String readFontText() {
        FileHandle fileCn = Gdx.files.external(
            "song/font_cn.txt"
        );
        if (fileCn.exists()) {
            return fileCn.readString(CommonUtils.charset);
        }
        return "";
    }

    @Override
    public void show() {}

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height);
    }

    /**
     * Nulls stage and skin after disposing them, so a second call skips both.
     */
    @Override
    public void dispose() {
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
        if (skin != null) {
            skin.dispose();
            skin = null;
        }
        loader.dispose();
    }

    @Override
    public void hide() {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void render(float delta) {
        // Polls the shared downloader before drawing on every frame, so progress keeps updating
        // while the menu is visible.
        if (game.getDownloader() != null && game.getDownloader().downloading) {
            if (progressBar == null) {
                // A range of 0 to 100 in steps of 1 matches the percentage read from
                // downloader.progress.
                progressBar = new ProgressBar(0, 100, 1, false, skin);
                progressBar.setX(1350);
                progressBar.setY(250);
                stage.addActor(progressBar);
            }

            // At 100 or more the download is treated as done. Android installs the saved APK and
            // clears downloading so this branch does not repeat; desktop launches updater.bat
            // through cmd and exits. On any other context this branch runs again next frame.
            if (100 <= game.getDownloader().progress) {
                if (game instanceof AndroidContext) {
                    ((AndroidContext) game).installApk(
                            "sgMusicPlayer/musicPlayer.apk"
                        );
                    game.getDownloader().downloading = false;
                }else if (ApplicationType.Desktop == Gdx.app.getType()) {
                    try {
                        new ProcessBuilder("cmd", "/c", "start", "updater.bat").start();
                    }catch (IOException e) {
                        // A failure to launch the script is rethrown unchecked, ending the frame
                        // with an exception.
                        throw new RuntimeException(e);
                    }
                    Gdx.app.exit();
                }
            } else {
                progressBar.setValue(game.getDownloader().progress);
            }
        }

        // After dispose the stage is null, so drawing is skipped.
        if (stage == null) {
            return;
        }

        // Clears to dark blue before the stage draws.
        ScreenUtils.clear(0, 0, 0.2f, 1);
        stage.act(delta);
        stage.draw();

        // The version text is drawn with the game font in a separate batch pass after the stage,
        // so it appears on top of every actor.
        var batch = stage.getBatch();
        batch.begin();
        game.font.setColor(Color.WHITE);
        game.font.draw(batch, "version:"+version, 1500.0F, 40.0F);
        batch.end();
    }
}
