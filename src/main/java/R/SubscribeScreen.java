/*
 * Lets the user paste or download a JSON subscription describing a music collection, checks it,
 * writes it to a local file and adds its title to the app's stored folder list. The constructor
 * builds a stage with a text area, a message label and three buttons. The two save buttons disable
 * each other while a save runs and re-enable once a success or error message is shown. Saving from
 * text calls trySubscribe directly on the render thread. Saving from a URL fetches the body over
 * HTTP and posts widget updates back with postRunnable. render throttles gamepad input with
 * updateTimer, moves focus, then fades the message bar and draws the stage.
 */
package R;

import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Json;

import app.services.FadingLabel;
import app.services.GamepadUtils;

import app.navigation.FocusNavigator;
import app.navigation.PlainListNavigator;

import app.errors.ValueHolder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.neris.musicplayer.model.MusicCollection;
import com.neris.musicplayer.model.MusicInfo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;

import core.AppContext;
import core.StringBundle;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.utils.viewport.FitViewport;

import timing.TimedValue;

import app.collections.ButtonList;
import app.encoding.ResourceNameResolver;
import app.keyboard.KeyNavigator;
import app.log.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SubscribeScreen implements Screen {

    TextButton returnButton = null;
    /**
     * True when the constructor received non-null text; it decides whether the text area starts
     * with that text or with the bundled demo file.
     */
    boolean hasInput = false;
    /**
     * Out-parameter shared by both save buttons: trySubscribe clears it to null at the start of
     * each attempt and sets a localized message on failure, so handlers read it right after the
     * call.
     */
    ValueHolder<String> saveError = null;
    /**
     * Seconds render waits after a gamepad action before it accepts another.
     */
    private final float resetInterval = 0.4f;
    /**
     * Counts down by the frame delta, and gamepad input is read only while it is at or below zero;
     * starting at 1 means roughly the first second ignores the gamepad.
     */
    private float updateTimer = 1;
    private TimedValue clock = new TimedValue(1);
    private boolean debugEnabled = false;
    private HashMap<String, HashMap<String, String>> playlistEntries = new HashMap<String, HashMap<String, String>>();
    private HashMap<String, ArrayList<Float>> timestampsByName = new HashMap<String, ArrayList<Float>>();
    @Deprecated
    private ButtonList<Label> labelCache = new ButtonList<Label>();
    private ScrollPane scrollPane = null;
    private ScrollPane secondaryScrollPane = null;
    MusicInfo selectedInfo = null;
    MusicInfo pendingInfo = null;
    int selectedIndex = -1;
    float scrollOffset = 0.0f;
    private final boolean closed = false;
    final AppContext game;
    private String initialInput;

    private Color errorColor;
    private Color successColor;

    KeyNavigator keyNavigator;

    private final Stage stage;
    private final Skin skin;

    AssetManager resources;
    private StringBundle strings;
    private final Table rootTable;
    private FocusNavigator focusNavigator;
    private PlainListNavigator listNavigator;
    String playLabel;
    String playingLabel;
    String updateLabel;
    String playFailedLabel;

    TextArea textArea;
    FadingLabel messageBar;

    public SubscribeScreen(AppContext game, String initialInput) {
        this.game = game;
        hasInput = initialInput != null;
        this.initialInput=initialInput;
        errorColor = Color.RED;
        successColor = Color.SKY;
        keyNavigator = GamepadUtils.createGamepadAdapter();
        // Fixed virtual size of 1800 by 1000; the text area width of 1440 and the row count below
        // are sized against it.
        stage = new Stage(new FitViewport(1800, 1000));
        stage.setDebugAll(this.debugEnabled);
        // The stage takes over all input from the previous input processor.
        Gdx.input.setInputProcessor(stage);
        BitmapFont font = game.getFont();
        game.currentFont = font;
        this.skin = MainScreen.loadSkin(font);
        resources = new AssetManager();
        // The strings come through this AssetManager, and dispose releases both of them.
        this.strings = new StringBundle(resources);
        rootTable = new Table();
        this.rootTable.setFillParent(true);
        this.focusNavigator = new FocusNavigator();
        this.focusNavigator.setSkin(this.skin);
        this.listNavigator = new PlainListNavigator();
        this.playLabel = this.strings.get("play");
        this.playingLabel = this.strings.get("playing");
        this.updateLabel = this.strings.get("update");
        this.playFailedLabel = this.strings.get("play failed");
        TextButton returnButtonInst = new TextButton(this.strings.get("return to folder"), this.skin);
        returnButtonInst.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                returnToFolder();
            }
        });

        this.textArea = new TextArea("", this.skin);
        // Leaves room under the text area for the message label and buttons; with a line height of
        // 25, 1000 / 25 = 40, minus 5 gives 35 rows.
        final int rows = (int) (1000 / font.getLineHeight()) - 5;
        this.textArea.getStyle().font = font;
        // Keeps characters the font lacks, so that the change listener below can load their glyphs.
        this.textArea.setOnlyFontChars(false);
        this.textArea.setWidth(1440);
        this.textArea.setPrefRows(rows);
        this.textArea.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Each edit may add characters the font lacks, so glyphs are reloaded on every
                // change.
                if (textArea.getText() != null) {
                    refreshFont(textArea.getText());
                }
            }

        });
        final TextButton saveButton = new TextButton(this.strings.get("save subscribe"), this.skin);
        final TextButton saveFromUrlButton = new TextButton(this.strings.get("save subscribe from url"), this.skin);
        final Label label = new Label("", this.skin);
        // Success messages appear in sky blue and errors in red; render calls fadeOut on this
        // every frame.
        this.messageBar = new FadingLabel(label, successColor, errorColor);

        if (!hasInput) {
            // With no initial text, the demo JSON from internal assets is shown as a starting
            // template.
            this.textArea.setText(Gdx.files.internal("SystemLocalData/Txt/demo.json").readString());
        } else {
            this.textArea.setText(initialInput);
        }
        saveError = new ValueHolder<String>();
        saveFromUrlButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks on a disabled button are ignored, so a second request cannot start while
                // one is in flight.
                if (!saveFromUrlButton.isDisabled()) {
                    // Both buttons stay disabled until one of the response callbacks re-enables
                    // them.
                    saveButton.setDisabled(true);
                    saveFromUrlButton.setDisabled(true);
                    if (textArea.getText() == null) {
                        return;
                    }
                    Net.HttpRequest r = new Net.HttpRequest("GET");
                    // The text area content is read as a URL after ResourceNameResolver.resolve.
                    r.setUrl(ResourceNameResolver.resolve(textArea.getText()));
                    // The listener's callbacks do not run on the render thread. Widget changes are
                    // posted back with postRunnable.
                    Gdx.net.sendHttpRequest(r, new Net.HttpResponseListener() {

                        @Override
                        public void failed(Throwable failure) {
                            Gdx.app.postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    messageBar.showError(getStrings(SubscribeScreen.this).get("url error"));
                                    saveButton.setDisabled(false);
                                    saveFromUrlButton.setDisabled(false);
                                }
                            });
                        }

                        @Override
                        public void cancelled() {
                        }

                        @Override
                        public void handleHttpResponse(Net.HttpResponse response) {
                            // Only status 200 counts as success; a 404, for example, produces the
                            // localized prefix followed by 404, which is logged and then shown as
                            // an error.
                            if (200 != response.getStatus().getStatusCode()) {
                                String msg = getStrings(SubscribeScreen.this).get("failed to subscribe from url, status:") + response.getStatus().getStatusCode();
                                CommonUtils.getLogger().error(null, msg);
                                Gdx.app.postRunnable(new Runnable() {

                                    @Override
                                    public void run() {
                                        messageBar.showError(msg);
                                        saveButton.setDisabled(false);
                                        saveFromUrlButton.setDisabled(false);
                                    }
                                });
                                return;
                            }
                            final String body = response.getResultAsString();
                            // saveFromText runs on the network callback thread, so the file and
                            // preference writes happen there and only the widget updates are
                            // posted back.
                            if (saveFromText(SubscribeScreen.this, body, saveError)) {
                                Gdx.app.postRunnable(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The downloaded body replaces the text area content, so
                                        // the user sees exactly what was saved.
                                        textArea.setText(body);
                                        refreshFont(body);
                                        messageBar.showSuccess(getStrings(SubscribeScreen.this).get("save success"));
                                        saveButton.setDisabled(false);
                                        saveFromUrlButton.setDisabled(false);
                                    }

                                });
                            } else {
                                Gdx.app.postRunnable(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Falls back to the generic message when trySubscribe left
                                        // no specific reason.
                                        messageBar.showError(saveError.getValue() == null ? getStrings(SubscribeScreen.this).get("save failed") : saveError.getValue());
                                        saveButton.setDisabled(false);
                                        saveFromUrlButton.setDisabled(false);
                                    }

                                });
                            }
                        }

                    });
                }
            }
        });
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!saveButton.isDisabled()) {
                    saveButton.setDisabled(true);
                    saveFromUrlButton.setDisabled(true);
                    if (textArea.getText() == null) {
                        return;
                    }
                    // Unlike the URL path, this save runs synchronously, so both buttons are
                    // re-enabled within the same click.
                    if (saveFromText(SubscribeScreen.this, textArea.getText(), saveError)) {
                        refreshFont(textArea.getText());
                        messageBar.showSuccess(getStrings(SubscribeScreen.this).get("save success"));
                        saveButton.setDisabled(false);
                        saveFromUrlButton.setDisabled(false);
                    } else {
                        messageBar.showError(saveError.getValue() == null ? getStrings(SubscribeScreen.this).get("save failed") : saveError.getValue());
                        saveButton.setDisabled(false);
                        saveFromUrlButton.setDisabled(false);
                    }
                }
            }
        });
        // Vertical layout: the text area, then the message label, then a row of the three buttons.
        this.rootTable.add(this.textArea).width(1440);
        this.rootTable.row();
        this.rootTable.add(label).spaceBottom(20);
        this.rootTable.row();
        HorizontalGroup group = new HorizontalGroup();
        group.space(20);
        group.addActor(saveButton);
        group.addActor(saveFromUrlButton);
        group.addActor(returnButtonInst);
        this.rootTable.add(group);
        // Only the return button is registered with the list navigator, so gamepad focus moves
        // among that one actor; the save buttons are reached by pointer.
        this.listNavigator.addActor(returnButtonInst);
        this.focusNavigator.setNavigator(this.listNavigator);
        stage.addActor(rootTable);
    }

    /**
     * Static wrapper that the anonymous listeners call to reach trySubscribe.
     */
    static boolean saveFromText(SubscribeScreen screen, String body, ValueHolder<String> saveError) {
        return screen.trySubscribe(body, saveError);
    }

    /**
     * Converts the actor's bottom-origin Y into a distance from the top of the content and
     * compares it with the scroll position and height of the scrollPane field. For example, with
     * content height 2000 and actor y 1500 the distance is 500; with scrollY 100 that is 400 into
     * the view, which is visible in a 600-high pane, so nothing changes. Otherwise the scroll is
     * set to 500 minus half the scroller's height.
     */
    private void scrollToActor(ScrollPane scroller, Actor actor) {
        float contentHeight = scroller.getActor().getHeight();
        float actorRelativeY = contentHeight - actor.getY();
        float scrolledDistance = actorRelativeY -this.scrollPane.getScrollY();
        // re-center only when the actor is outside the visible part
        if (!(scrolledDistance > 0) || !(scrolledDistance < this.scrollPane.getHeight())) {
            this.scrollPane.setScrollY(actorRelativeY - (scroller.getHeight() / 2.0f));
        }
    }

    /**
     * Scrolls only when the focused actor's class is exactly Label.
     */
    private void scrollToFocused() {
        if (listNavigator.current() != null) {
            if (isLabel((Actor) listNavigator.current())) {
                scrollToActor(scrollPane, (Actor) listNavigator.current());
            }
        }
    }

    /**
     * MainScreen becomes the current screen before this screen's stage, skin and assets are
     * disposed.
     */
    private void returnToFolder() {
        game.setScreen(new MainScreen(this.game));
        dispose();
    }

    /**
     * Compares exact classes, so a subclass of Label returns false.
     */
    private boolean isLabel(Actor actor) {
        Class<? extends Actor> parentType = actor.getClass();
        if (Label.class == parentType) {
            return true;
        }
        return false;
    }

    /**
     * Parses the text, drops unusable songs, rejects a missing title or an empty song list, then
     * writes the raw text to song/subscribe/<title>.json and registers the title in the
     * musicPlayer preferences. It returns true both for a new title and for one already listed,
     * and the file is overwritten in both cases.
     */
    private boolean trySubscribe(String raw, ValueHolder<String> error) {
        error.setValue(null);
        MusicCollection collection = null;
        Json jsonParser = new Json();
        try {
            // requireNonNull turns a null parse result, for example from empty input, into an
            // exception, so it gets the same format error as malformed JSON.
            collection = Objects.requireNonNull(jsonParser.fromJson(MusicCollection.class, raw));
        } catch (Exception e) {
            error.setValue(this.strings.get("subscribe format wrong"));
            return false;
        }
        if(collection.getTitle() == null || "".equals(collection.getTitle())){
            error.setValue(this.strings.get("title can't null"));
            return false;
        }
        if(collection.getSong() != null){
            // Walks backwards so a removal does not shift the indices still to be visited.
            for(int t = collection.getSong().size() - 1; t >= 0; t--){
                MusicInfo info = collection.getSong().get(t);
                if(info == null || info.getUrl() == null){
                    collection.getSong().remove(t);
                }
            }
        }
        // Checked after the removals, so a list that held only entries without a URL counts as
        // having no song.
        if(collection.getSong() == null || collection.getSong().isEmpty()){
            error.setValue(this.strings.get("no song"));
            return false;
        }
        // folder names are stored comma-separated, so commas are not allowed in titles
        collection.setTitle(collection.getTitle().replace(",", "_"));
        // the title names a file inside song/subscribe, so path separators are not allowed either
        collection.setTitle(collection.getTitle().replace("/", "_").replace("\\", "_"));
        // The raw text is written, not the parsed collection, so the stored JSON keeps its
        // original title while the file name uses the replaced one; a title of a/b,c gives
        // song/subscribe/a_b_c.json. An existing file with that name is overwritten.
        Gdx.files.local("song/subscribe/"+collection.getTitle()+".json").writeString(raw, false, CommonUtils.charset);
        Preferences pre = Gdx.app.getPreferences("musicPlayer");
        String folders = pre.getString("folder");
        // An empty or blank folder list is replaced by this title alone.
        if(folders == null || folders.isEmpty() || folders.isBlank()){
        	pre.putString("folder", collection.getTitle());
        	pre.flush();
        	return true;
        }
        // Exact match against each comma-separated entry; a title already present returns true
        // without touching preferences.
        String[] folderArray=folders.split(",");
        for(String folder:folderArray){
            if(folder.equals(collection.getTitle())){
                return true;
            }
        }
        // Appends to the list, so Rock,Jazz plus Pop becomes Rock,Jazz,Pop; flush writes it to
        // storage.
        pre.putString("folder", folders+","+collection.getTitle());
        pre.flush();
        return true;
    }

    /**
     * Accessor for the anonymous listeners; after dispose this returns null.
     */
    static StringBundle getStrings(SubscribeScreen screen) {
        return screen.strings;
    }

    /**
     * Static entry point to leave this screen for the main folder screen.
     */
    static void goBack(SubscribeScreen screen) {
        screen.returnToFolder();
    }

    /**
     * When game.loadGlyphs reports true, the app's updated font is put into the text area style.
     */
    public void refreshFont(String text){
        if(game.loadGlyphs(text)){
            this.textArea.getStyle().font = game.getFont();
            // the shown text was laid out with the old font, which had no glyphs for the new characters
            this.textArea.setStyle(this.textArea.getStyle());
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void pause() {

    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void dispose() {
        stage.dispose();
        skin.dispose();
        // Nulling strings and resources after disposal makes a repeated dispose skip these two.
        if (strings != null) {
            strings.dispose();
            strings = null;
        }
        if (resources != null) {
            resources.dispose();
            resources = null;
        }
    }

    @Override
    public void hide() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void render(float delta) {
        // gamepad navigation, throttled by updateTimer
        if (0 >= updateTimer) {
            if (keyNavigator != null) {
                if (keyNavigator.tryPrevious()) {
                    this.focusNavigator.moveUp();
                    scrollToFocused();
                    updateTimer = resetInterval;
                } else if (keyNavigator.tryNext()) {
                    this.focusNavigator.moveDown();
                    scrollToFocused();
                    updateTimer = resetInterval;
                }
            }
            if (keyNavigator != null) {
                if (keyNavigator.hasPrevious()) {
                    this.focusNavigator.moveLeft();
                    updateTimer = resetInterval;
                } else if (keyNavigator.hasCurrent()) {
                    this.focusNavigator.moveRight();
                    updateTimer = resetInterval;
                } else if (keyNavigator.hasNext()) {
                    this.focusNavigator.click();
                    updateTimer = resetInterval;
                }
            }
        }
        // Counts the throttle down, and a negative leftover is clamped to zero so the next check
        // starts from exactly zero.
        if (updateTimer > 0) {
            updateTimer -= delta;
        } else if (updateTimer < 0) {
            updateTimer = 0;
        }
        if (this.stage == null) {
            return;
        }
        // Called every frame so the message gradually fades after it is shown.
        this.messageBar.fadeOut();
        // Clears to dark blue before the stage updates and draws.
        ScreenUtils.clear(0, 0, 0.2f, 1f);
        stage.act(delta);
        stage.draw();
    }

}
