/*
 * Positions a guideline widget within the constraint layout's dependency graph.
 * `applyDependencies` connects the guideline's start node to the parent's start or end on one axis
 * and marks the widget's own start and end as nodes that depend on it. `resolve` computes the
 * percentage position once the parent's value is known, and `updateDimension` copies the resolved
 * value into the widget's X or Y.
 */
package unnamed;

public final class ResolutionGuidelineRunnable extends LayoutRun {
    @Override
    public final void resolve(final Dependency dependency) {
        // Runs only once the start node is ready and still unresolved, so a value is never
        // computed twice.
        if (this.start.readyToSolve && !this.start.resolved) {
            final ObserverBase target = (ObserverBase)this.start.targets.get(0);
            // Rounds by adding 0.5 and truncating. For example, a target of 333 at 0.5 gives 166.5
            // + 0.5 = 167.
            this.start.resolve((int)(target.value * ((GuidelineWidget)this.widget).relativePercent + 0.5f));
        }
    }

    @Override
    public void applyDependencies() {
        final GuidelineWidget guidelineWidget = (GuidelineWidget)this.widget;
        final int relativeBegin = guidelineWidget.relativeBegin;
        final int relativeEnd = guidelineWidget.relativeEnd;
        // Orientation 1 uses the parent's horizontal run and sets X; any other value uses the
        // vertical run and sets Y.
        if (guidelineWidget.orientation == 1) {
            if (relativeBegin != -1) {
                this.start.targets.add(this.widget.parent.horizontalRun.start);
                this.widget.parent.horizontalRun.start.dependencies.add(this.start);
                // A fixed offset from the parent's start, used when `relativeBegin` is anything
                // other than -1.
                this.start.margin = relativeBegin;
            }
            else if (relativeEnd != -1) {
                this.start.targets.add(this.widget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependencies.add(this.start);
                // The offset is negated because it is measured back from the parent's end.
                this.start.margin = -relativeEnd;
            }
            else {
                // With neither offset set, resolution is delegated to `resolve`, which applies the
                // percentage to the parent's end value.
                this.start.delegateToWidgetRun = true;
                this.start.targets.add(this.widget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependencies.add(this.start);
            }
            // The guideline's own start and end are made to depend on its start node so they
            // follow its position.
            this.addDependency(this.widget.horizontalRun.start);
            this.addDependency(this.widget.horizontalRun.end);
        }
        else {
            if (relativeBegin != -1) {
                this.start.targets.add(this.widget.parent.verticalRun.start);
                this.widget.parent.verticalRun.start.dependencies.add(this.start);
                this.start.margin = relativeBegin;
            }
            else if (relativeEnd != -1) {
                this.start.targets.add(this.widget.parent.verticalRun.end);
                this.widget.parent.verticalRun.end.dependencies.add(this.start);
                this.start.margin = -relativeEnd;
            }
            else {
                this.start.delegateToWidgetRun = true;
                this.start.targets.add(this.widget.parent.verticalRun.end);
                this.widget.parent.verticalRun.end.dependencies.add(this.start);
            }
            this.addDependency(this.widget.verticalRun.start);
            this.addDependency(this.widget.verticalRun.end);
        }
    }

    @Override
    public void updateDimension() {
        if (((GuidelineWidget)this.widget).orientation == 1) {
            this.widget.X = this.start.value;
        }
        else {
            this.widget.Y = this.start.value;
        }
    }

    @Override
    public void resetResolution() {
        this.start.clear();
    }

    @Override
    public boolean isDependent() {
        // Always false.
        return false;
    }

    /**
     * Links both ways: the node depends on this run's start, and that start is listed as the
     * node's target.
     */
    public final void addDependency(final ObserverBase node) {
        this.start.dependencies.add(node);
        node.targets.add(this.start);
    }

    public ResolutionGuidelineRunnable(final ConstraintWidget constraintWidget) {
        super(constraintWidget);
    }
}
