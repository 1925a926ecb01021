package app.performer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * State moves IDLE, then INITIALIZED (set by ReadyWaiter), then READY via setReady(true), then
 * BUILT via setReady(false). build() itself does not change state.
 */
public class Cinematic {
    public static int IDLE = 0;
    public static int INITIALIZED = 1;
    public static int READY = 2;
    public static int BUILT = 3;
    private int state = IDLE;
    private GameContext renderer;
    private com.jme3.cinematic.Cinematic cinematic;
    private float savedTime = 0.0f;
    private ActionListener listener;

    /**
     * The listener is told only on a real change, with the new state as the event id.
     */
    private void setState(int i) {
        if (this.state == i) {
            return;
        }
        this.state = i;
        this.listener.actionPerformed(new ActionEvent(this, i, ""));
    }

    public Cinematic(GameContext renderer, ActionListener listener) {
        this.cinematic = new com.jme3.cinematic.Cinematic(renderer.scene, 1800.0f);
        this.renderer = renderer;
        this.cinematic.initialize(this.renderer.getStateManager(), this.renderer);
        this.listener = listener;
        // Created last so that listener is already set before the waiter can call setState.
        new ReadyWaiter();
    }

    public void setReady(boolean ready) throws Exception {
        if (ready) {
            if (this.state != INITIALIZED) {
                throw new Exception(
                        "RVCinematic is not initialized.");
            }
            this.setState(READY);
        } else {
            // Reaches BUILT from any state, with no check.
            this.setState(BUILT);
        }
    }

    public void play() throws Exception {
        if (this.state != BUILT) {
            throw new Exception(
                    "RVCinematic is not built.");
        }
        this.renderer.getStateManager().attach(this.cinematic);
        this.cinematic.play();
    }

    public void stop() {
        if (this.state != BUILT) {
            return;
        }
        this.renderer.getStateManager().detach(this.cinematic);
        this.cinematic.stop();
    }

    /**
     * The time reached is kept in savedTime. resume() only plays again: jME's play() carries a
     * paused cinematic on from where it stopped.
     */
    public void pause() {
        if (this.state != BUILT) {
            return;
        }
        this.savedTime = this.cinematic.getTime();
        this.cinematic.pause();
    }

    public void resume() {
        if (this.state != BUILT) {
            return;
        }
        this.cinematic.play();
    }

    /** The time (seconds) the timeline has reached. */
    public float getTime() {
        return this.cinematic.getTime();
    }

    public void build(float yScale, com.jme3.cinematic.events.CinematicEvent cameras) throws Exception {
        if (this.state != READY) {
            throw new Exception(
                    "RVCinematic is not ready to build.");
        }
        this.cinematic.addCinematicEvent(yScale, cameras);
    }

    private class ReadyWaiter {
        private Timer waitTimer;
        private long deadline;
        private long waitingSince = System.currentTimeMillis();

        /**
         * Polls every 1 ms on the Swing event thread. After 1000 ms it gives up and leaves the
         * state IDLE, so setReady(true) then throws. Otherwise it waits for at least one more
         * frame and for isInitialized() to be true.
         */
        public ReadyWaiter() {
            this.waitTimer = new Timer(1, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (System.currentTimeMillis() > waitingSince + 1000L) {
                        System.out.println("Cinematic initialization timed out...");
                        waitTimer.stop();
                        waitTimer = null;
                        return;
                    }
                    if (renderer.getFrameCount() < deadline) {
                        return;
                    }
                    if (!cinematic.isInitialized()) {
                        return;
                    }
                    waitTimer.stop();
                    waitTimer = null;
                    Cinematic.this.setState(INITIALIZED);
                }
            });
            // Set before start() so that the first tick never sees a zero deadline.
            this.deadline = renderer.getFrameCount() + 1L;
            this.waitTimer.setRepeats(true);
            this.waitTimer.start();
        }
    }

}
