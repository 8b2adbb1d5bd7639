/*
 * Screen for one folder. It reads the folder's subscribe JSON into a MusicCollection, lists each
 * song with a play and an update button, and shows lyrics beside the list. A click runs
 * downloadOrPlay and then loadLyric; downloads finish through DownloadCallback and LyricsCallback,
 * whose main-thread tasks call playSong and putLyrics. render polls gamepad navigation, moves the
 * lyric highlight to the playback position and draws the clock. Parsed lyrics are cached by song
 * URL, and dispose nulls stage, which background callbacks check before touching the screen.
 */
package R;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Json;

import core.AppContext;
import app.PlayerHub;
import core.StringBundle;

import com.badlogic.gdx.utils.viewport.FitViewport;

import timing.TimedValue;
import time.TimeText;

import lyrics.LyricLine;
import lyrics.LyricParser;

import app.services.GamepadUtils;

import app.navigation.FocusNavigator;
import app.navigation.PlainListNavigator;

import app.keyboard.KeyNavigator;
import app.collections.ButtonList;
import app.log.CommonUtils;
import app.file.FileNameUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.neris.musicplayer.model.LyricsView;
import com.neris.musicplayer.model.MusicCollection;
import com.neris.musicplayer.model.MusicInfo;
import com.neris.musicplayer.model.MusicInfoModel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.Net;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.audio.Music;

import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PlaylistScreen implements Screen {

	static final String LOG_TAG = "R.c";

	final AppContext game;

	String playText;
	String playingText;
	/**
	 * The play button currently showing the playing caption; playSong resets the previous one to
	 * playText.
	 */
	TextButton playingButton = null;
	String downloadingText;
	String updateText;
	String playFailedText;

	/**
	 * Set by a song click and cleared by render once that song's cached lyrics are shown. While it
	 * is set, the clock is hidden.
	 */
	private boolean switching = false;
	/**
	 * True after clicking a song whose MusicInfo has no lrc; render then draws the no-lyrics hint.
	 */
	private boolean noLyricsHint = false;

	@Deprecated private Vector2 downloadTask = null;

	/**
	 * Parsed lyric lines keyed by song URL, filled by putLyrics and by the constructor when it
	 * adopts a song that is already playing.
	 */
	private HashMap<String, ArrayList<LyricLine>> lyricsCache = new HashMap<String, ArrayList<LyricLine>>();
	@Deprecated private ButtonList<Label> songLabels = new ButtonList<Label>();
	private ScrollPane songScroll = null;
	private ScrollPane lyricsScroll = null;
	LyricsView lyricsView = null;
	private ArrayList<MusicInfo> songs = null;
	private ButtonList<TextButton> songButtons;
	/**
	 * Song last handed to playSong, or adopted from PlayerHub in the constructor.
	 */
	MusicInfoModel currentSong = null;
	/**
	 * Song whose lyrics the lyrics view currently shows; set by showLyrics.
	 */
	MusicInfoModel loadedSong = null;
	/**
	 * Index, into both songs and songButtons, of the song last started; -1 before any song has
	 * started.
	 */
	private int currentIndex = -1;
	public enum RepeatMode {
		ONE, FORWARD, RANDOM
	};
	private RepeatMode repeatMode = RepeatMode.ONE;
	/**
	 * Index of the highlighted lyric line, or -1 for none; render searches only forward from it.
	 */
	int currentLyricLine = -1;
	/**
	 * Playback time in seconds, used for lyric sync and for the clock.
	 */
	float lyricTime = 0;
	TimeText timeLabel = new TimeText(12);
	private final boolean unusedFlag = false;

	/**
	 * Picks the next song when playback completes, according to the repeat mode.
	 */
	private class AutoAdvanceListener implements Music.OnCompletionListener {

		private boolean tooFast = false;
		private boolean completed = false;
		private boolean failedFast = false;
		/**
		 * Creation time. playSong installs a fresh listener for each song, so this is close to the
		 * song's start.
		 */
		long startTime = System.currentTimeMillis();

		/**
		 * A completion within 2000 ms of the listener's creation counts as too fast.
		 */
		private void checkTooFast() {
			if (2000 > System.currentTimeMillis() - startTime) {
				tooFast = true;
			} else {
				tooFast = false;
			}
		}

		@Override
		public void onCompletion(Music music) {
			if (null == stage) {
				return;
			}
			// Only the first completion classifies the run; later completions keep that result.
			if (!completed) {
				checkTooFast();
				if (tooFast) {
					this.failedFast = true;
					CommonUtils.getLogger().info("too fast complete: " + songs.get(currentIndex).getUrl());
				} else {
					this.completed = true;
					CommonUtils.getLogger().info("normal complete: " + songs.get(currentIndex).getUrl());
				}
			}
			// After a too-fast completion with fewer than two songs there is nothing else to try,
			// so playback stops.
			if (this.failedFast && 2 > songs.size()) {
				return;
			}
			int next = 0;
			switch (repeatMode) {
			case RANDOM:
				// a random song other than the current one; a single song is played again
				if (2 > songs.size()) {
					break;
				}
				// Draws from one fewer slot and shifts values at or above currentIndex up by one:
				// with 5 songs and currentIndex 2, the draw 0..3 maps to 0, 1, 3 or 4.
				next = MathUtils.random(0, songs.size() - 2);
				if (next >= currentIndex) {
					next++;
				}
				break;
			case FORWARD:
				// Moves to the next song, wrapping from the last back to 0.
				next = currentIndex + 1;
				if (next >= songs.size()) {
					next = 0;
				}
				break;
			case ONE:
				// A too-fast completion skips ahead instead of replaying, so a song that ends at
				// once is not looped.
				if (this.failedFast) {
					next = currentIndex + 1;
					if (next >= songs.size()) {
						next = 0;
					}
				} else {
					// Replay keeps the same listener and resets the lyric clock and highlight.
					PlayerHub.instance.replay();
					lyricTime = 0;
					currentLyricLine = -1;
					return;
				}
				break;
			}
			// clickSong goes through the play button's listener, so a missing file is downloaded
			// just as for a user click.
			clickSong(next);
		}
	}

	/**
	 * Splits on CRLF when the text contains any, otherwise on LF. The lines are then parsed and
	 * replace any cached entry for the URL.
	 */
	void putLyrics(String url, String songString) {
		String[] lines;
		if (-1 < songString.indexOf("\r\n")) {
			lines = songString.split("\r\n");
		} else {
			lines = songString.split("\n");
		}
		lyricsCache.put(url, LyricParser.parse(Arrays.asList(lines)));
	}

	/**
	 * Called once a file is playing. Installs a new AutoAdvanceListener and marks this row as
	 * playing, restoring the caption of the previously playing button. It also re-enables both
	 * buttons, restarts lyric timing and scrolls the list to the button.
	 */
	void playSong(MusicInfoModel mim, TextButton playButton, TextButton updateButton, int i) {
		PlayerHub.instance.setAdvanceListener(new AutoAdvanceListener());
		currentIndex = i;
		playButton.setText(playingText);
		playButton.setDisabled(false);
		if (null != playingButton && playingButton != playButton) {
			playingButton.setText(playText);
		}
		playingButton = playButton;
		updateButton.setText(updateText);
		updateButton.setDisabled(false);
		lyricTime = 0;
		currentLyricLine = -1;
		currentSong = mim;
		// scrollPosition is created on first use and reused by later scrolls.
		if (null == scrollPosition) {
			scrollPosition = new Vector2();
		}
		GamepadUtils.scrollToActor(songScroll, playButton, scrollPosition);
	}

	/**
	 * Either starts an HTTP download of the song into song/mp3/<folderId>/<decoded name> or plays
	 * the existing file. Both buttons arrive disabled from the click listener. A path that ends
	 * here without a request either re-enables them itself or hands them to playSong.
	 */
	private void downloadOrPlay(final MusicInfo mi, final MusicInfoModel mim, final boolean redownload, final TextButton playButton, final TextButton updateButton, final int i) {
		String decodeFileName = mim.getDecodeFileName();

		// Names with a .. segment are refused, and the row shows the failure text.
		if (!isLocalName(decodeFileName)) {
			playButton.setText(playFailedText);
			playButton.setDisabled(false);
			updateButton.setDisabled(false);
			return;
		}
		String localPath = "song/mp3/" + folderId + "/" + decodeFileName;

		FileHandle targetFile = Gdx.files.local(localPath);
		boolean fileExists = targetFile.exists();
		// A download starts on redownload, a missing file or a model not marked downloaded, unless
		// one is already running for this model. While it runs, a further click falls through and
		// plays the partial file.
		if ((redownload || !fileExists || null == mim.getDownloaded() || false == mim.getDownloaded()) && !mim.isDownloading()) {
			mim.setDownloading(true);
			// Redownloading a completed song first clears its downloaded flag and rewrites the
			// subscribe JSON. An interrupted redownload therefore leaves the song marked not
			// downloaded.
			if (null != mim.getDownloaded() && true == mim.getDownloaded() && redownload) {
				mi.setDownloaded(false);
				mim.setDownloaded(false);
				Gdx.files.local("song/subscribe/" + folderId + ".json").writeString(jsonMapper.toJson(musicCollection, MusicCollection.class), false, CommonUtils.charset);
			}
			String encodeUrl = mim.getEncodeUrl();
			playButton.setText(downloadingText);
			Net.HttpRequest request = new Net.HttpRequest("GET");
			request.setUrl(encodeUrl);
			Gdx.net.sendHttpRequest(request, new DownloadCallback(this, playButton, updateButton, fileExists, targetFile, redownload, mim, i, mi));
			return;
		}
		// The third argument is true only when the model is marked downloaded.
		if (PlayerHub.instance.playFile(targetFile, mim, null == mim.getDownloaded() || false == mim.getDownloaded() ? false : true)) {
			playSong(mim, playButton, updateButton, i);
		} else {
			playButton.setText(playFailedText);
			playButton.setDisabled(false);
			updateButton.setDisabled(false);
		}
	}

	/**
	 * Songs without an lrc value get no lyrics. Unless redownload is set, an existing local lyrics
	 * file is reused, and it is parsed only if its URL is not cached yet. Otherwise the file is
	 * fetched through LyricsCallback.
	 */
	private void loadLyric(final MusicInfoModel mim, final boolean redownload) {
		if (null != mim.getLrc() && !"".equals(mim.getLrc())) {
			Net.HttpRequest request = new Net.HttpRequest("GET");
			String decodeLrcName = mim.getDecodeLrcName();
			if (!isLocalName(decodeLrcName)) {
				CommonUtils.getLogger().info("lrc name rejected: " + decodeLrcName);
				return;
			}
			String lrcPath = "song/mp3/" + folderId + "/" + decodeLrcName;
			FileHandle lrcFile = Gdx.files.local(lrcPath);
			if (!redownload && lrcFile.exists()) {
				String lyrics = lrcFile.readString(CommonUtils.charset);
				if ((!game.fontLoaded && game.canRender(lyrics))) {
					lyricsView.setFont(game.createFont());
				}
				if (!lyricsCache.containsKey(mim.getUrl())) {
					this.putLyrics(mim.getUrl(), lyrics);
				}
				return;
			}
			request.setUrl(mim.getEncodeLrc());
			try {
				// Errors thrown while sending the request are logged and not passed on.
				Gdx.net.sendHttpRequest(request, new LyricsCallback(this, lrcFile, lrcPath, mim));
			} catch (Throwable t) {
				CommonUtils.getLogger().warn(t, LOG_TAG);
			}
		}
	}

	/**
	 * Turns the actor's y into a distance from the top of the scroll content. Unless that offset
	 * from the current scroll lies within the pane height, it scrolls so the actor sits near the
	 * middle.
	 */
	@Deprecated private void alignScroll(ScrollPane scrollPane, Actor actor) {
		float acy = actor.getY();

		Actor scrollPaneActor = scrollPane.getActor();
		float activeHeight = scrollPaneActor.getHeight();

		float y = activeHeight - acy;

		float i = y - songScroll.getScrollY();
		float j = y - songScroll.getScrollY();
		if (i > 0 && j < songScroll.getHeight()) {
			// already visible
		} else {
			songScroll.setScrollY(y - scrollPane.getHeight() / 2);
		}
	}

	/**
	 * Only labels, matched by exact class, are scrolled to; the return button at the end of the
	 * navigator is not.
	 */
	private void scrollToCurrentLabel() {
		if (null != this.listNavigator.current() && isLabel((Actor) this.listNavigator.current())) {
			alignScroll(songScroll, (Actor) this.listNavigator.current());
		}
	}

	/**
	 * Builds the whole UI on a 1800 by 1000 FitViewport and makes the stage the input processor.
	 * The folder's subscribe JSON must be readable, since it is parsed before any song row exists.
	 */
	public PlaylistScreen(AppContext context, String folderId) {
		game = context;
		this.folderId = folderId;
		keyNavigator = GamepadUtils.createGamepadAdapter();
		stage = new Stage(new FitViewport(1800, 1000));
		stage.setDebugAll(this.debugDraw);
		Gdx.input.setInputProcessor(stage);
		if (!context.fontLoaded) {
			// The shared font is created once and then used by the skin and the lyrics view.
			context.font = context.createFont();
		}
		skin = MainScreen.loadSkin(context.font);
		resources = new AssetManager();
		strings = new StringBundle(resources);

		final Table mainTable = new Table();

		mainTable.setFillParent(true);
		mainTable.pad(20);

		rootTable = new Table();

		rootTable.setWidth(900);

		jsonMapper = new Json();
		FileHandle subscribeFile = Gdx.files.local("song/subscribe/" + folderId + ".json");
		String fileText = subscribeFile.readString(CommonUtils.charset);
		musicCollection = jsonMapper.fromJson(MusicCollection.class, fileText);

		this.focusNavigator = new FocusNavigator();
		this.focusNavigator.setSkin(skin);
		this.listNavigator = new PlainListNavigator();

		playText = strings.get("play");
		playingText = strings.get("playing");
		downloadingText = strings.get("downloading");
		updateText = strings.get("update");
		playFailedText = strings.get("play failed");

		// An empty folder shows a placeholder and leaves songs and songButtons null; the
		// completion listener below checks for this.
		if (musicCollection.getSong().isEmpty()) {
			rootTable.add(new Label("no song", skin)).spaceBottom(20).spaceRight(10).row();
		} else {

			songs = musicCollection.getSong();

			{
			this.songButtons = new ButtonList<TextButton>();
			int i = 0;
			for (MusicInfo mi : musicCollection.getSong()) {
				final MusicInfoModel mim = new MusicInfoModel(mi);
				// Rows follow getSong() order, so songIndex indexes both songs and songButtons.
				final int songIndex = i++;
				String fileName = CommonUtils.urlDecode(FileNameUtils.getFileName(mi.getUrl()));

				final Label label = new Label(fileName, skin);

				TextButton playButton = new TextButton(playText, skin);
				this.songButtons.add(playButton);

				final TextButton updateButton = new TextButton(updateText, skin);
				// The disabled check drops repeated clicks. Both buttons stay disabled until a
				// task or playSong re-enables them.
				ClickListener playListener = new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						if (playButton.isDisabled()) {
							return;
						}
						playButton.setDisabled(true);
						updateButton.setDisabled(true);

						switching = true;
						// Only the play click updates the no-lyrics hint, which a null lrc turns
						// on.
						if (null == mi.getLrc()) {
							noLyricsHint = true;
						} else {
							noLyricsHint = false;
						}
						downloadOrPlay(mi, mim, false, playButton, updateButton, songIndex);
						loadLyric(mim, false);
					}
				};
				// The update click forces a fresh download of both the song and its lyrics.
				ClickListener updateListener = new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						if (updateButton.isDisabled()) {
							return;
						}
						updateButton.setDisabled(true);
						playButton.setDisabled(true);
						switching = true;
						downloadOrPlay(mi, mim, true, playButton, updateButton, songIndex);
						loadLyric(mim, true);
					}
				};

				playButton.addListener(playListener);

				updateButton.addListener(updateListener);

				rootTable.add(label).minWidth(Value.zero).spaceBottom(20).spaceRight(10);
				rootTable.add(playButton).spaceBottom(20).spaceRight(10);
				rootTable.add(updateButton).spaceBottom(20);
				// Navigator order is every song label, followed by the return button added below.
				this.listNavigator.addActor(label);
				rootTable.row();
				this.songLabels.add(label);
			}
			}
		}

		TextButton returnToFolder = new TextButton(strings.get("return to folder"), skin);
		returnToFolder.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				goBack();
			}
		});

		final TextButton repeatModeButton = new TextButton(strings.get("replay one"), skin);
		ClickListener clickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Each click moves ONE to FORWARD, FORWARD to RANDOM and RANDOM back to ONE,
				// updating the caption.
				switch (repeatMode) {
				case ONE:
					repeatMode = RepeatMode.FORWARD;
					repeatModeButton.setText(strings.get("forward play"));
					break;
				case FORWARD:
					repeatMode = RepeatMode.RANDOM;
					repeatModeButton.setText(strings.get("random play"));
					break;
				case RANDOM:
					repeatMode = RepeatMode.ONE;
					repeatModeButton.setText(strings.get("replay one"));
					break;
				}
			}
		};
		repeatModeButton.addListener(clickListener);

		songScroll = new ScrollPane(rootTable);

		songScroll.setScrollingDisabled(true, false);
		songScroll.setWidth(900);

		lyricsView = new LyricsView(strings);
		lyricsView.setFont(context.font);
		lyricsView.setSize(900, 1000);
		lyricsScroll = new ScrollPane(lyricsView);
		lyricsScroll.setWidth(900);

		Table playTable = new Table();
		playTable.padRight(20);
		playTable.setSize(900, 1000);

		playTable.add(songScroll).spaceBottom(20);
		playTable.row();
		HorizontalGroup buttonGroup = new HorizontalGroup();
		buttonGroup.space(20);
		buttonGroup.addActor(repeatModeButton);
		buttonGroup.addActor(returnToFolder);
		playTable.add(buttonGroup);

		this.listNavigator.addActor(returnToFolder);

		this.focusNavigator.setNavigator(this.listNavigator);

		Table lyricsTable = new Table();
		lyricsTable.add(lyricsScroll);

		mainTable.add(playTable).width(900);
		mainTable.add(lyricsTable).width(900);

		stage.addActor(mainTable);

		// If a song is already playing on entry, its song and lyrics are adopted and cached so
		// that render keeps the highlight in sync. When it completes, the first song of this
		// folder starts.
		if (null != PlayerHub.instance.currentPlayer() && PlayerHub.instance.currentPlayer().isPlaying()
				&& null != PlayerHub.instance.currentLyrics() && PlayerHub.instance.hasLoadedSong()) {
			showLyrics(PlayerHub.instance.currentSong(), PlayerHub.instance.currentLyrics());
			currentSong = PlayerHub.instance.currentSong();
			loadedSong = PlayerHub.instance.loadedSong();
			lyricsCache.put(PlayerHub.instance.currentSong().getUrl(), PlayerHub.instance.currentLyrics());
			PlayerHub.instance.currentPlayer().setOnCompletionListener(new Music.OnCompletionListener() {
				@Override
				public void onCompletion(Music music) {
					// An empty folder has no song to continue with.
					if (null == stage || null == songButtons) {
						return;
					}
					clickSong(0);
				}
			});
		}
	}

	/**
	 * Simulates a full click (touch down, touch up, change) on a song's play button.
	 */
	protected void clickSong(int modelIndex) {
		// modelIndex must index songButtons, which follows the song order. touchDown is fired
		// before touchUp to match a real press and release.
		Actor actor = this.songButtons.get(modelIndex);
		InputEvent mouseDown = new InputEvent();
		mouseDown.setTarget(actor);
		mouseDown.setStage(actor.getStage());
		mouseDown.setType(InputEvent.Type.touchDown);
		mouseDown.setListenerActor(actor);
		GamepadUtils.fireEvent(actor, mouseDown);

		InputEvent mouseUp = new InputEvent();
		mouseUp.setTarget(actor);
		mouseUp.setStage(actor.getStage());
		mouseUp.setType(InputEvent.Type.touchUp);
		mouseUp.setListenerActor(actor);
		GamepadUtils.fireEvent(actor, mouseUp);

		ChangeListener.ChangeEvent changeEvent = new ChangeListener.ChangeEvent();
		changeEvent.setTarget(actor);
		changeEvent.setStage(actor.getStage());
		GamepadUtils.fireEvent(actor, changeEvent);
	}

	/**
	 * The new screen is set before this one is disposed. Disposal nulls stage, which stops
	 * background callbacks from touching the old UI.
	 */
	private void goBack() {
		game.setScreen(new MainScreen(game));
		dispose();
	}

	/**
	 * Null after dispose; render, the tasks and the callbacks check it before touching the UI.
	 */
	Stage stage;
	final private Skin skin;
	AssetManager resources;
	private StringBundle strings;
	private Table rootTable;
	Json jsonMapper;
	MusicCollection musicCollection;
	private FocusNavigator focusNavigator;
	private PlainListNavigator listNavigator;
	private boolean debugDraw = false;
	/**
	 * Folder id used in the song, lyrics and subscribe JSON paths.
	 */
	String folderId;
	KeyNavigator keyNavigator;
	/**
	 * Seconds between repeated gamepad moves while input is held.
	 */
	private final float resetInterval = 0.4f;
	/**
	 * Countdown in seconds; input is read only once it has reached 0.
	 */
	private float scrollTimer = 1.0f;
	private TimedValue clock = new TimedValue(1);

	@Override
	public void show() {
	}

	/**
	 * Checks only the first three bytes of the array for the UTF-8 byte order mark EF BB BF.
	 */
	boolean hasUtf8Bom(byte[] bytes) {
		return 2 < bytes.length && (byte) 0xef == bytes[0] && (byte) 0xbb == bytes[1] && (byte) 0xbf == bytes[2];
	}

	/**
	 * Splits on / and \ and rejects any segment equal to "..". For example, a/../b fails while
	 * a..b passes; null is accepted.
	 */
	private static boolean isLocalName(String name) {
		if (null == name) {
			return true;
		}
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Exact class match, so subclasses of Label do not count.
	 */
	private boolean isLabel(Actor a) {
		if (Label.class == a.getClass()) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the cached lyrics for the song and makes them PlayerHub's current lyrics and song. A
	 * missing or empty entry does nothing.
	 */
	private void restoreLyrics(MusicInfoModel mim) {
		ArrayList<LyricLine> lyrics = lyricsCache.get(mim.getUrl());
		if (null == lyrics || lyrics.isEmpty()) {
			return;
		}
		this.showLyrics(mim, lyrics);
		PlayerHub.instance.setLyrics(lyrics);
		PlayerHub.instance.setCurrentSong(mim);
	}

	/**
	 * Rebuilds the lyrics view line by line and keeps it at least 1000 high so it fills the pane.
	 * loadedSong changes only when there are lines to show.
	 */
	private void showLyrics(MusicInfoModel mim, ArrayList<LyricLine> lyrics) {
		if (null == lyrics || lyrics.isEmpty()) {
			return;
		}
		lyricsView.clearLines();
		for (LyricLine lyricLine : lyrics) {
			lyricsView.addLine(lyricLine.text());
		}
		lyricsView.finish();
		lyricsView.setHeight(Math.max(1000, lyricsView.getHeight()));
		lyricsScroll.layout();
		loadedSong = mim;
	}

	@Override
	public void pause() {
		PlayerHub.instance.setPlaying(false);
	}

	@Override
	public void resume() {
		PlayerHub.instance.resumeAudio();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
	}

	@Override
	public void render(float delta) {
		if (null == this.stage) {
			return;
		}
		// Gamepad moves are taken only after the timer has run out. Each move resets it to
		// resetInterval, so held input repeats every 0.4 s. The vertical and horizontal checks are
		// independent, so one frame can do one of each.
		if (0 >= this.scrollTimer) {

			if (null != this.keyNavigator && this.keyNavigator.tryPrevious()) {
				this.focusNavigator.moveUp();
				scrollToCurrentLabel();
				this.scrollTimer = this.resetInterval;
			} else if (null != this.keyNavigator && this.keyNavigator.tryNext()) {
				this.focusNavigator.moveDown();
				scrollToCurrentLabel();
				this.scrollTimer = this.resetInterval;
			}
			if (null != this.keyNavigator && this.keyNavigator.hasPrevious()) {
				this.focusNavigator.moveLeft();
				this.scrollTimer = this.resetInterval;
			} else if (null != this.keyNavigator && this.keyNavigator.hasCurrent()) {
				this.focusNavigator.moveRight();
				this.scrollTimer = this.resetInterval;
			} else if (null != this.keyNavigator && this.keyNavigator.hasNext()) {
				this.focusNavigator.click();
				this.scrollTimer = this.resetInterval;
			}
		}
		// Counts down by frame time and clamps negative values to 0.
		if (0 < this.scrollTimer) {
			this.scrollTimer -= delta;
		} else if (0 > this.scrollTimer) {
			this.scrollTimer = 0;
		}
		// Checked again because focusNavigator.click() may press the return button, whose goBack
		// disposes this screen.
		if (null == this.stage) {
			return;
		}
		if (null != currentSong) {
			// After a click, the clicked song's cached lyrics replace the shown ones as soon as
			// they are available.
			if (switching && currentSong != loadedSong && lyricsCache.containsKey(currentSong.getUrl())) {
				this.restoreLyrics(currentSong);
				switching = false;
			}
			// Frame time keeps the clock moving, but a positive player position overrides it.
			lyricTime += delta;
			if (lyricsCache.containsKey(currentSong.getUrl())) {
				ArrayList<LyricLine> lyrics = lyricsCache.get(currentSong.getUrl());
				if (null != PlayerHub.instance.currentPlayer()) {
					float streamSeconds = PlayerHub.instance.currentPlayer().getPosition();
					if (0 < streamSeconds) {
						lyricTime = streamSeconds;
					}
				}
				// find the line whose time span contains the current position
				for (int i = currentLyricLine + 1, len = lyrics.size(); i < len; i++) {
					int j = i + 1;
					if (j >= lyrics.size() || lyricTime < lyrics.get(j).time()) {
						if (lyricTime >= lyrics.get(i).time() || 0 == i) {
							currentLyricLine = i;
							float visibleLines = 1000f / (this.lyricsView.lineHeight() * 2);
							lyricsScroll.setScrollY(this.lyricsView.lineHeight() * (currentLyricLine - visibleLines));
							this.lyricsView.highlightLine(currentLyricLine);
							break;
						}
					}
				}
			}
		}

		ScreenUtils.clear(0, 0, 0.2f, 1);
		stage.act(delta);
		stage.draw();
		stage.getBatch().begin();
		// The clock is drawn only when no switch is pending and the shown lyrics belong to the
		// current song.
		if (!switching && currentSong == loadedSong) {
			timeLabel.setMillis((long)(lyricTime * 1000));
			game.font.setColor(Color.WHITE);
			game.font.draw(stage.getBatch(), timeLabel.toString(), 1600, 950);
		}
		if (noLyricsHint) {
			game.font.draw(stage.getBatch(), strings.get("No lyrics"), 1350, 500);
		}
		stage.getBatch().end();
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		// A null stage is what background callbacks and tasks test to see that the screen is gone.
		if (null != stage) {
			stage.dispose();
			stage = null;
		}
		if (null != skin) {
			skin.dispose();
		}
		if (null != strings) {
			strings.dispose();
			strings = null;
		}
		if (null != resources) {
			resources.dispose();
			resources = null;
		}
		if (null != jsonMapper) {
			jsonMapper = null;
		}
	}

	/**
	 * Scroll state kept by playSong across calls.
	 */
	private Vector2 scrollPosition = null;
}
