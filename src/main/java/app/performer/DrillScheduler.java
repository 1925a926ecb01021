package app.performer;

import app.anim.MoveCameraEvent;
import app.anim.MovePropEvent;
import app.anim.MoveSpotlightEvent;
import app.core.Vec2;
import app.data.Drawable;
import app.data.DrillDocument;
import app.data.ImageShape;
import app.data.Marker;
import app.data.Page;
import app.data.PoseState;

/**
 * Walks a drill's pages and puts its events on the view's timeline. Performers start at their
 * first-page spots; between two pages each one moves count by count in a straight line, one
 * count per beat of the drill's tempo, and the page's time comes from the drill's sync samples
 * (or its interval when there are none). The spotlight follows the featured performer and each
 * page's camera state moves the Sky camera. Image shapes of the first page become props, and the
 * same shapes on later pages move them.
 */
class DrillScheduler {

    private final GameContext view;

    DrillScheduler(GameContext view) {
        this.view = view;
    }

    /**
     * The performance of a performer on a page, or the drill's default one.
     */
    private static PoseState poseOf(DrillDocument drill, app.data.Performer p) {
        PoseState pose = p.getPerformance();
        return pose != null ? pose : drill.getViewSettings();
    }

    /**
     * Moves each image shape's prop to the shape's place on the page; on the first page the props
     * are made, image shapes and line markers alike.
     */
    private void placeProps(Page page, float t, float duration, boolean first) {
        PanelList props = view.getProps();
        for (Drawable n : page.getAnnotations()) {
            if (n instanceof ImageShape) {
                ImageShape shape = (ImageShape) n;
                Prop prop = first ? props.addNode(shape, false) : props.findById(shape.id);
                if (prop != null)
                    view.addEvent(t, new MovePropEvent(view, prop, shape.ends[0].midpoint(shape.ends[1]),
                            shape.rotation, duration));
            } else if (first && n instanceof Marker) {
                props.addSpatial((Marker) n, false);
            }
        }
    }

    /** @return the drill's length in seconds: when its last page is reached */
    float build(DrillDocument drill, short featuredId) {
        SpotList spots = view.getSpots();
        Page first = drill.getPage(0);
        for (int j = 0; j < first.size(); j++) {
            app.data.Performer d = first.jointAt(j);
            PoseState pose = poseOf(drill, d);
            Performer p = spots.findById(d.getPerformerId());
            if (p == null)
                p = spots.createSpot(d.getPerformerId(), pose, d.position, true, false);
            p.moveTo(pose, d.position);
            view.updatePerformerPosition(p, d.position.x, d.position.y, false);
            p.addStanceEvents(0, pose);
            p.addStepEvents(0, pose);
        }
        Performer featured = spots.findById(featuredId);
        if (featured == null && spots.size() > 0) featured = (Performer) spots.elementAt(0);
        view.setFeatured(featured);
        view.layoutViews();
        for (int j = 0; j < first.size(); j++) {
            app.data.Performer d = first.jointAt(j);
            spots.findById(d.getPerformerId())
                    .setDefinition(drill.getCast(d.getPerformerId()), d.getSymbol(), false);
        }
        view.refreshView();
        if (featured != null)
            view.addEvent(0, new MoveSpotlightEvent(view,
                    view.toWorld(first.findById(featured.getId()).position, view.getSpotlight()), 0));
        if (first.getExtras() != null) view.addEvent(0, new MoveCameraEvent(view, first.getExtras()));
        placeProps(first, 0, 0, true);

        float[] durations = drill.getSync().resample();
        float beat = 60f / Math.max(1, drill.fixedTempo);
        float t = 0;
        int count = 0;
        for (int i = 1; i < drill.getPageCount(); i++) {
            Page from = drill.getPage(i - 1);
            Page to = drill.getPage(i);
            float duration = (i < durations.length && durations[i] > 0) ? durations[i] / 1000f
                    : drill.interval;
            int counts = Math.max(1, Math.round(duration / beat));
            float step = duration / counts;
            if (to.getExtras() != null) view.addEvent(t, new MoveCameraEvent(view, to.getExtras()));
            placeProps(to, t, duration, false);
            for (int j = 0; j < to.size(); j++) {
                app.data.Performer d = to.jointAt(j);
                app.data.Performer before = from.findById(d.getPerformerId());
                Performer p = spots.findById(d.getPerformerId());
                if (before == null || p == null) continue;
                PoseState oldPose = poseOf(drill, before);
                PoseState pose = poseOf(drill, d);
                p.addStanceEvents(t, pose);
                p.addStepEvents(t, pose);
                p.addStepRepeats(t, pose, step);
                for (int c = 0; c < counts; c++) {
                    Vec2 spot = before.position.interpolate(d.position, (c + 1) / (float) counts);
                    p.updateMovement(t + c * step, oldPose, pose, spot, count + c, step);
                    if (p == featured)
                        view.addEvent(t + c * step, new MoveSpotlightEvent(view,
                                view.toWorld(spot, view.getSpotlight()), step));
                }
            }
            t += duration;
            count += counts;
        }
        return t;
    }
}
