package platform;

import com.badlogic.gdx.Screen;

/**
 * A screen of the player, shown through AppContext, the libGDX Game.
 */
public interface GameScreen extends Screen {
}
