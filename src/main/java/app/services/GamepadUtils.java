/*
 * Static helpers for gamepad-driven UI. They scroll a pane to a focused actor, send an event
 * straight to an actor's listeners, draw filled-circle textures, pick a controller, fetch text
 * over HTTP and wrap a controller as a KeyNavigator. createGamepadAdapter relies on
 * findPreferredController for its choice.
 */
package app.services;

import app.errors.ValueCallback;
import app.errors.ValueHolder;
import app.keyboard.KeyNavigator;
import app.log.CommonUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.sellgirl.sgGameHelper.gamepad.ControllerGamepad;

public class GamepadUtils {
    /**
     * Converts the actor's position into scroll pane coordinates. If the actor is not fully
     * visible, it shifts the scroll so the actor's centre meets the pane's centre. Example: pane
     * height 400 and an actor of height 40 at y=-100 give 200-(20-100)=280, which is added to
     * scrollY.
     */
    public static void scrollToActor(ScrollPane scrollPane, Actor actor, Vector2 tmp) {
        // tmp lets callers reuse a vector; null allocates a new one.
        Vector2 tmpHolder = tmp == null ? new Vector2() : tmp;
        Vector2 actorPositionInScrollpane = actor.getParent().localToAscendantCoordinates(
                scrollPane,
                tmpHolder.set(actor.getX(), actor.getY())
        );
        float scrollpaneHalfHeight = scrollPane.getHeight() / 2;
        // Both bounds are strict, so an actor touching the pane's top or bottom edge still
        // triggers a scroll.
        boolean isActorFullyVisible = actorPositionInScrollpane.y > 0
                && (actor.getHeight() + actorPositionInScrollpane.y) < scrollPane.getHeight();
        float desiredScroll = scrollpaneHalfHeight - (actor.getHeight() / 2 + actorPositionInScrollpane.y);

        if (isActorFullyVisible) {
            return;
        }

        scrollPane.setScrollY(scrollPane.getScrollY() + desiredScroll);
    }

    /**
     * Calls the actor's own listeners directly, newest first, without stage propagation. Once the
     * event is cancelled, handled or stopped, the remaining listeners are skipped. A capture event
     * reaches none of them.
     */
    public static void fireEvent(Actor actor, Event event) {
        int idx = actor.getListeners().size;

        while (true) {
            --idx;
            if (idx < 0) {
                return;
            }

            EventListener listener = actor.getListeners().get(idx);
            if (event.isCancelled() || event.isCapture() || event.isHandled() || event.isStopped()) {
                continue;
            }

            listener.handle(event);
        }
    }

    public static Texture createColorRegion(int size, Color color) {
        // size is the circle radius. The square side 2*size+2 fits a circle centred at
        // (size,size); size 8 gives an 18x18 pixmap.
        Pixmap pixmap = new Pixmap(size * 2 + 2, size * 2 + 2, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fillCircle(size, size, size);
        Texture texture = new Texture(pixmap);
        // The texture keeps its own copy of the pixels, so the pixmap can be freed here. The
        // caller owns the returned texture.
        pixmap.dispose();
        return texture;
    }

    /**
     * Prefers the first controller named "XInput Controller", then the first not named "SONY TV
     * VRC 001", then the first of any name. Returns null when none is connected. Enumeration
     * errors are logged, and the choice is made from the controllers seen so far.
     */
    public static Controller findPreferredController() {
        Controller xbox = null;
        Controller fallback = null;
        Controller def = null;

        try {
            for (Controller controller : Controllers.getControllers()) {
                if (xbox == null && "XInput Controller".equals(controller.getName())) {
                    xbox = controller;
                }

                if (fallback == null && !"SONY TV VRC 001".equals(controller.getName())) {
                    fallback = controller;
                }

                if (def == null) {
                    def = controller;
                }
            }
        } catch (Throwable t) {
            CommonUtils.getLogger().warn(t, null);
        }

        return xbox != null ? xbox : (fallback != null ? fallback : def);
    }

    /**
     * Sends an asynchronous GET. The callback runs only on a 200 response, with the body as text.
     * On failure, another status or cancellation it is not called. Exceptions from reading the
     * body or from the callback are logged.
     */
    public static void fetchText(String url, ValueCallback<String> callback) {
        ValueHolder<String> text = new ValueHolder<>();
        Net.HttpRequest httpGet = new Net.HttpRequest("GET");
        httpGet.setUrl(url);
        httpGet.setHeader("Content-Type", "text/plain");
        httpGet.setContent(null);

        ValueHolder<Boolean> requestFinished = new ValueHolder<>(false);
        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
            @Override
            public void failed(Throwable throwable) {
                requestFinished.setValue(true);
            }

            @Override
            public void cancelled() {
            }

            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                try {
                    if (200 != httpResponse.getStatus().getStatusCode()) {
                        requestFinished.setValue(true);
                        return;
                    }

                    String responseText = httpResponse.getResultAsString();
                    text.setValue(responseText);
                    callback.onValue(responseText);
                } catch (Exception e) {
                    CommonUtils.getLogger().warn(e, "SGLibGdxHelper");
                }

                requestFinished.setValue(true);
            }
        });
    }

    public static KeyNavigator createGamepadAdapter() {
        Controller preferredController = findPreferredController();
        // Null when no controller is available, so callers must handle a missing gamepad.
        return preferredController != null ? new ControllerGamepad(preferredController) : null;
    }
}
