/*
 * Builds the outline Path of a shape inside a rectangle from four corner treatments joined by
 * straight edges. It can also store per-corner and per-edge shadow operations in a listener's
 * drawable. The first pass sizes each corner, computes a transform placing it at its rectangle
 * corner, and computes an edge transform starting where that corner ends. The second pass walks
 * the corners clockwise, appending each corner and then the edge to the next corner. Edges that
 * overlap a neighbouring corner go into a separate path that is unioned in at the end. The scratch
 * paths, matrices and arrays are fields reused on every call, so one instance serves one build at
 * a time.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public final class ShapePathBuilder {

    /**
     * Index 0 is top-right, 1 bottom-right, 2 bottom-left and 3 top-left, matching the selection
     * in buildShapePath.
     */
    public final OutlinePath[] cornerTreatments = new OutlinePath[4];

    public final Matrix[] cornerTransforms = new Matrix[4];

    public final Matrix[] edgeTransforms = new Matrix[4];

    public final PointF tempPoint = new PointF();

    public final Path edgePath = new Path();

    public final Path cornerPath = new Path();

    public final OutlinePath edgeTreatment = new OutlinePath();

    public final float[] tempPoints = new float[2];

    public final float[] tempEdgePoints = new float[2];

    public final Path edgeInnerPath = new Path();

    public final Path boundsPath = new Path();

    public final boolean overlapClipEnabled = true;

    public ShapePathBuilder() {
        for (int i = 0; i < 4; ++i) {
            cornerTreatments[i] = new OutlinePath();
            cornerTransforms[i] = new Matrix();
            edgeTransforms[i] = new Matrix();
        }
    }

    /**
     * path is rewound and filled in place. cornerRadii, when non-null, must hold four values in
     * the same corner order.
     */
    public final void buildShapePath(ShapeSpec shp, float[] cornerRadii, float interpolation, RectF bounds, ShapePathListener shadowRenderer, Path path) {
        path.rewind();
        edgePath.rewind();
        cornerPath.rewind();
        // cornerPath holds the bounds rectangle and is the subtrahend when an overlapping edge is
        // clipped.
        cornerPath.addRect(bounds, Path.Direction.CW);

        for (int i = 0; i < 4; ++i) {
            // Explicit radii, when given, replace the shape's own corner sizes.
            final CornerSizeSource corner = (cornerRadii == null) ?
                    (i == 1 ? shp.bottomRightSize : i == 2 ? shp.bottomLeftSize : i == 3 ? shp.topLeftSize : shp.topRightSize) :
                    new FixedCornerSize(cornerRadii[i]);
            final CornerShape ect = (i == 1 ? shp.bottomRightCorner : i == 2 ? shp.bottomLeftCorner : i == 3 ? shp.topLeftCorner : shp.topRightCorner);
            final OutlinePath cornerTreatment = cornerTreatments[i];
            ect.buildCornerPath(cornerTreatment, interpolation, corner.getSize(bounds));

            // Rotation per corner: i=0 gives 90°, 1 gives 180°, 2 gives 270° and 3 gives 0°,
            // turning the treatment's local frame so it follows the rectangle's sides.
            final float edgeAngle = (i + 1) % 4 * 90f;
            cornerTransforms[i].reset();

            if (i == 1) {
                tempPoint.set(bounds.right, bounds.bottom);
            } else if (i == 2) {
                tempPoint.set(bounds.left, bounds.bottom);
            } else if (i == 3) {
                tempPoint.set(bounds.left, bounds.top);
            } else {
                tempPoint.set(bounds.right, bounds.top);
            }

            // setTranslate followed by preRotate means points are rotated first and then moved to
            // the corner point.
            cornerTransforms[i].setTranslate(tempPoint.x, tempPoint.y);
            cornerTransforms[i].preRotate(edgeAngle);

            final OutlinePath treatment = cornerTreatments[i];
            tempPoints[0] = treatment.endX;
            tempPoints[1] = treatment.endY;

            // The corner's mapped end point becomes the origin of this side's edge transform.
            cornerTransforms[i].mapPoints(tempPoints);

            edgeTransforms[i].reset();
            edgeTransforms[i].setTranslate(tempPoints[0], tempPoints[1]);
            edgeTransforms[i].preRotate(edgeAngle);
        }

        for (int i = 0; i < 4; ++i) {
            final OutlinePath treatment1 = cornerTreatments[i];
            tempPoints[0] = 0f;
            tempPoints[1] = treatment1.startY;
            cornerTransforms[i].mapPoints(tempPoints);

            // The first corner's start opens the contour; later starts are joined by a line from
            // the previous edge's end.
            if (i == 0) {
                path.moveTo(tempPoints[0], tempPoints[1]);
            } else {
                path.lineTo(tempPoints[0], tempPoints[1]);
            }

            cornerTreatments[i].applyToPath(cornerTransforms[i], path);
            if (shadowRenderer != null) {
                // Corner shadows
                final OutlinePath treatment = cornerTreatments[i];
                final Matrix transform = cornerTransforms[i];
                final ShadowedShapeDrawable el = shadowRenderer.drawable;
                // Slots 0–3 of shadowOpFlags belong to corners and 4–7 to edges, as the i + 4
                // below shows.
                el.shadowOpFlags.set(i, false);
                final ShadowOperation[] cs = el.cornerShadowOperations;
                treatment.addConnectingShadow(treatment.currentShadowAngle);
                cs[i] = new PathShadowOperation(new ArrayList(treatment.shadowOperations), new Matrix(transform)); // transform is reused, so it is copied
            }

            // Length of the edge from the end of this corner to the start of the next one.
            final int nextCornerIndex = (i + 1) % 4;
            tempPoints[0] = cornerTreatments[i].endX;
            tempPoints[1] = cornerTreatments[i].endY;
            cornerTransforms[i].mapPoints(tempPoints);
            tempEdgePoints[0] = 0f;
            tempEdgePoints[1] = cornerTreatments[nextCornerIndex].startY;
            cornerTransforms[nextCornerIndex].mapPoints(tempEdgePoints);

            // The 0.001 trim is floored at zero: mapped points 80 apart give 79.999, and touching
            // corners give 0.
            final float edgeLength = Math.max((float) Math.hypot(tempPoints[0] - tempEdgePoints[0], tempPoints[1] - tempEdgePoints[1]) - 0.001f, 0f);

            tempPoints[0] = cornerTreatments[i].endX;
            tempPoints[1] = cornerTreatments[i].endY;
            cornerTransforms[i].mapPoints(tempPoints);

            if (i == 1 || i == 3) {
                Math.abs(bounds.centerX() - tempPoints[0]);
            } else {
                Math.abs(bounds.centerY() - tempPoints[1]);
            }

            // The edge is a straight line from its local origin, which edgeTransforms[i] places at
            // the corner's end and rotates onto the side.
            edgeTreatment.reset(0f, 270f, 0f);
            edgeTreatment.lineTo(edgeLength, 0f);
            edgeInnerPath.reset();
            edgeTreatment.applyToPath(edgeTransforms[i], edgeInnerPath);
            // Copies are passed because intersectsBounds intersects its argument in place, which
            // would otherwise overwrite edgeInnerPath.
            if (overlapClipEnabled && (intersectsBounds(new Path(edgeInnerPath), i) || intersectsBounds(new Path(edgeInnerPath), nextCornerIndex))) {
                edgeInnerPath.op(edgeInnerPath, cornerPath, Path.Op.DIFFERENCE);
                tempPoints[0] = 0f;
                tempPoints[1] = edgeTreatment.startY;
                edgeTransforms[i].mapPoints(tempPoints);
                edgePath.moveTo(tempPoints[0], tempPoints[1]);
                edgeTreatment.applyToPath(edgeTransforms[i], edgePath);

            } else {
                // Edges that do not overlap extend the main contour directly.
                edgeTreatment.applyToPath(edgeTransforms[i], path);
            }

            if (shadowRenderer != null) {
                // Edge shadows
                final Matrix transform = edgeTransforms[i];
                final ShadowedShapeDrawable er = shadowRenderer.drawable;
                er.shadowOpFlags.set(i + 4, false);
                final ShadowOperation[] es = er.edgeShadowOperations;
                edgeTreatment.addConnectingShadow(edgeTreatment.currentShadowAngle);
                es[i] = new PathShadowOperation(new ArrayList(edgeTreatment.shadowOperations), new Matrix(transform)); // transform is reused, so it is copied
            }
        }

        path.close();
        edgePath.close();
        // edgePath is merged only when some edge overlapped, so no boolean op runs otherwise.
        if (!edgePath.isEmpty()) {
            path.op(edgePath, Path.Op.UNION);
        }
    }

    /**
     * Traces corner i into boundsPath, intersects path with it in place, and returns true when the
     * result's bounding box has positive width and height.
     */
    public final boolean intersectsBounds(Path path, int i) {
        boundsPath.reset();
        cornerTreatments[i].applyToPath(cornerTransforms[i], boundsPath);

        final RectF rect = new RectF();
        path.computeBounds(rect, true);
        boundsPath.computeBounds(rect, true);

        path.op(boundsPath, Path.Op.INTERSECT);
        path.computeBounds(rect, true);
        return !rect.isEmpty() || (rect.width() > 1f && rect.height() > 1f);
    }
}
