package unnamed;

import java.util.ArrayList;

/**
 * Lays out the helper widgets according to chainStyle: 0 creates constraints for the first helper
 * only, 1 creates them for every helper, and 2 chains the grid cells in both directions. Any other
 * style adds no constraints.
 */
public final class ConstraintFlow extends GuidelineWidget {
  /**
   * Performs inter widget measures.
   */
  public Measurer measurer;

  public ArrayList helperWidgets;

  public int paddingLeft;
  public int paddingRight;
  public int paddingTop;
  public int paddingBottom;

  public int verticalChainStyle;
  public int horizontalChainStyle;

  public float verticalBias;
  public float horizontalBias;

  public float horizontalGap;
  public int horizontalMiddleMargin;
  public float verticalGap;
  public int verticalMiddleMargin;

  public float horizontalWeight;

  public float verticalWeight;

  public int gridRows;

  public int verticalFirstMargin;

  /**
   * Size of the first margin in vertical orientation
   */
  public int verticalFirstMargin2;

  /**
   * Size of the last margin in vertical orientation
   */
  public int verticalLastMargin;

  /**
   * Size of the first margin in horizontal orientation
   */
  public int horizontalFirstMargin;

  /**
   * Size of the last margin in horizontal orientation
   */
  public int horizontalLastMargin;

  public int chainStyle;

  public int wrapStyle;

  /**
   * orientation in which the widgets are placed on the grid
   */
  public int chainOrientation;

  public int firstRowCount;

  public int firstColumnCount;

  public int wrapWidth;
  public int wrapHeight;

  /**
   * Dimension of the chain (columns / rows)
   */
  public int[] chainDimensions;

  /**
   * The chain widgets
   */
  public Widget[] horizontalChainWidgets;
  public Widget[] verticalChainWidgets;

  public Widget[] gridWidgets;

  public int chainWidgetCount;

  public boolean dirty;

  /**
   * The measure state passed to the measurer.
   */
  public Measure measureState;

  /**
   * Returns the height (based on the measure result) taking into account the vertical
   * dimension behaviour.
   *
   * @param w       widget to calculate the size for
   * @param optimis the available size used for percent dimensions
   * @return the resolved size
   */
  public int resolveWidth(Widget w, int optimis) {
    // Resolves the vertical size. It reads getHeight and behaviour index 1, and returns 0 for a
    // null widget.
    if (w == null) return 0;

    int measuredWidth;
    int dimensionWidth = w.getHeight();
    int behaviorWidth = w.mDimensionBehaviors[1];
    // Only behaviour 3 is resolved through the match-default rule. Every other behaviour returns
    // the current height unchanged.
    if (behaviorWidth == 3) {
      switch (w.mMatchDefaultHeight) {
        case 0:
          measuredWidth = 0;
          break;
        case 2:
          // Percent mode truncates toward zero. For example, mPercentHeight 0.5 with optimis 401
          // gives 200. The widget is remeasured only when this differs from its current height.
          measuredWidth = (int) (w.mPercentHeight * optimis);
          if (measuredWidth != dimensionWidth) {
            w.mMeasureRequested = true;
            measureChild(w.mDimensionBehaviors[0], w.getWidth(),
                    1, measuredWidth, w);
          }
          break;
        case 1:
          measuredWidth = dimensionWidth;
          break;
        case 3:
          // Ratio mode adds 0.5 before truncating, so non-negative results round to nearest. For
          // example, width 101 with ratio 1.5 gives 151.5 + 0.5, which becomes 152.
          measuredWidth = (int) (w.getWidth() * w.mDimensionRatio + 0.5f);
          break;
        default:
          measuredWidth = dimensionWidth;
          break;
      }
    } else {
      measuredWidth = dimensionWidth;
    }
    return measuredWidth;
  }

  /**
   * Returns the width (based on the measure result) taking into account the horizontal
   * dimension behaviour.
   *
   * @param w       widget to calculate the size for
   * @param optimis the available size used for percent dimensions
   * @return the resolved size
   */
  public int resolveHeight(Widget w, int optimis) {
    // Mirror of resolveWidth for the horizontal size. It reads getWidth and behaviour index 0, and
    // returns 0 for a null widget.
    if (w == null) return 0;

    int measuredHeight;
    int dimensionHeight = w.getWidth();
    int behaviorHeight = w.mDimensionBehaviors[0];
    if (behaviorHeight == 3) {
      switch (w.mMatchDefaultWidth) {
        case 0:
          measuredHeight = 0;
          break;
        case 2:
          measuredHeight = (int) (w.mPercentWidth * optimis);
          if (measuredHeight != dimensionHeight) {
            w.mMeasureRequested = true;
            measureChild(1, measuredHeight,
                    w.mDimensionBehaviors[1], w.getHeight(), w);
          }
          break;
        case 1:
          measuredHeight = dimensionHeight;
          break;
        case 3:
          // Example: height 100 with ratio 0.333 gives 33.3 + 0.5, which becomes 33.
          measuredHeight = (int) (w.getHeight() * w.mDimensionRatio + 0.5f);
          break;
        default:
          measuredHeight = dimensionHeight;
          break;
      }
    } else {
      measuredHeight = dimensionHeight;
    }
    return measuredHeight;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void invalidateChildren() {
    // Only the first mWidgetsCount slots are visited. Null slots are skipped.
    for (int i = 0; i < this.mWidgetsCount; i++) {
      Widget child = this.mWidgets[i];
      if (child != null) {
        child.mInvalidated = true;
      }
    }
  }

  /**
   * Requests a measure of a widget from the measurer and applies the result to the widget.
   *
   * @param widthSpec  int, dimension behaviour for the width
   * @param widthPad   int, the width to measure with
   * @param heightSpec int, dimension behaviour for the height
   * @param heightPad  int, the height to measure with
   * @param widget     widget that is measured
   */
  public void measureChild(int widthSpec, int widthPad, int heightSpec, int heightPad,
                           Widget widget) {
    Measurer m;
    // Take the measurer from the parent container if none is set yet.
    while (true) {
      m = this.measurer;
      if (m != null) break;
      Widget parent = this.mParent;
      if (parent == null) break;
      this.measurer = ((WidgetContainer) parent).mMeasurer;
    }
    // measureState is one shared object that every call overwrites. Its results are copied onto
    // the widget straight after measure returns.
    this.measureState.horizontalBehavior = widthSpec;
    this.measureState.verticalBehavior = heightSpec;
    this.measureState.horizontalDimension = widthPad;
    this.measureState.verticalDimension = heightPad;

    m.measure(widget, this.measureState);
    widget.setWidth(this.measureState.measuredWidth);
    widget.setHeight(this.measureState.measuredHeight);
    widget.mHasBaseline = this.measureState.measuredHasBaseline;
    widget.setBaselineDistance(this.measureState.measuredBaseline);
  }

  /**
   * Apply constraints to all the widgets, depending on the chain style.
   *
   * @param dimensionConstraints system the constraints are added to
   * @param isRtl                flag passed on to the superclass
   */
  @Override
  public void applyChains(LayoutSystem dimensionConstraints, boolean isRtl) {
    ArrayList<HelperWidget> chainHelpers = this.helperWidgets;
    super.applyChains(dimensionConstraints, isRtl);
    // The RTL direction comes from the parent container, not from isRtl. isRtl only reaches the
    // superclass.
    boolean rtl = this.mParent != null && ((WidgetContainer) this.mParent).mIsRtl;
    switch (chainStyle) {
      case 0:
        // In style 0 the single helper created is also flagged as the last one.
        if (chainHelpers.size() > 0) {
          HelperWidget helper = chainHelpers.get(0);
          helper.createConstraints(0, rtl, true);
        }
        break;
      case 1:
        int widgetCount = chainHelpers.size();
        for (int i = 0; i < widgetCount; i++) {
          HelperWidget helper = chainHelpers.get(i);
          // Only the final helper gets the last flag.
          helper.createConstraints(i, rtl, (i == widgetCount - 1));
        }
        break;
      case 2:
        // Note: if the chainDimensions or if the widgets arrays are set to null, we won't add any
        // constraints.
        if ((chainDimensions != null) &&
                (horizontalChainWidgets != null) &&
                (verticalChainWidgets != null)) {
          // gridWidgets must be non-null and hold at least chainWidgetCount entries, because it is
          // not checked here.
          for (int i = 0; i < chainWidgetCount; i++) {
            gridWidgets[i].resetAnchors();
          }

          int params_dx = chainDimensions[0];
          int params_dy = chainDimensions[1];

          float biasX = horizontalBias;

          float biasY = verticalBias;

          // HORIZONTAL

          Widget previous = null;
          for (int i = 0; i < params_dx; i++) {
            int x = i;
            float bias = biasX;
            if (rtl) {
              // In RTL the columns are walked right to left and the bias is mirrored; for example,
              // 0.3 becomes 0.7. Position 0 is still the one attached to this widget's left edge.
              x = params_dx - i - 1;
              bias = 1 - biasX;
            }
            Widget horizontalWidget = horizontalChainWidgets[x];
            if (horizontalWidget == null) {
              continue;
            }
            // Gone widgets (visibility 8) never become previous, so the next visible widget links
            // to the last visible one.
            if (horizontalWidget.mVisibility != 8) {
              if (i == 0) {
                horizontalWidget.connect(horizontalWidget.mLeft, mLeft, horizontalFirstMargin);
                horizontalWidget.mHorizontalChainStyle = horizontalChainStyle;
                horizontalWidget.mHorizontalBias = bias;
              }
              if (i == params_dx - 1) {
                horizontalWidget.connect(horizontalWidget.mRight, mRight, horizontalLastMargin);
              }
              if (i > 0) {
                if (previous != null) {
                  Anchor constraintAnchor = previous.mRight;
                  horizontalWidget.connect(horizontalWidget.mLeft,
                          constraintAnchor, horizontalMiddleMargin);
                  // Neighbours are linked both ways, which is what makes them a chain rather than
                  // a plain sequence.
                  previous.connect(previous.mRight,
                          horizontalWidget.mLeft, 0);
                }
              }
              previous = horizontalWidget;
            }
          }

          // VERTICAL

          for (int j = 0; j < params_dy; j++) {
            Widget verticalWidget = verticalChainWidgets[j];
            if (verticalWidget == null) {
              continue;
            }
            if (verticalWidget.mVisibility != 8) {
              if (j == 0) {
                verticalWidget.connect(verticalWidget.mTop, mTop, verticalFirstMargin2);
                verticalWidget.mVerticalChainStyle = verticalChainStyle;
                verticalWidget.mVerticalBias = biasY;
              }
              if (j == params_dy - 1) {
                verticalWidget.connect(verticalWidget.mBottom, mBottom, verticalLastMargin);
              }
              if (j > 0) {
                if (previous != null) {
                  Anchor constraintAnchor = previous.mBottom;
                  verticalWidget.connect(verticalWidget.mTop, constraintAnchor, verticalMiddleMargin);
                  previous.connect(previous.mBottom, verticalWidget.mTop, 0);
                }
              }
              previous = verticalWidget;
            }
          }

          // CONNECTIONS

          for (int i = 0; i < params_dx; i++) {
            for (int k = 0; k < params_dy; k++) {
              // Cells are row-major by default: with 3 columns, column 1 and row 2 give index 7.
              // chainOrientation 1 switches to column-major, where column 1 and row 2 with 4 rows
              // give index 6.
              int index = k * params_dx + i;
              if (chainOrientation == 1) {
                index = i * params_dy + k;
              }
              // Indices past the end of gridWidgets are skipped, so the last row or column may be
              // partial.
              if (index >= gridWidgets.length) {
                continue;
              }
              Widget widget = gridWidgets[index];
              if (widget == null) {
                continue;
              }
              if (widget.mVisibility != 8) {
                Widget horizontalWidget = horizontalChainWidgets[i];
                Widget verticalWidget = verticalChainWidgets[k];
                // A cell that is itself the chain widget is not connected to itself.
                if (widget != horizontalWidget) {
                  widget.connect(widget.mLeft, horizontalWidget.mLeft, 0);
                  widget.connect(widget.mRight, horizontalWidget.mRight, 0);
                }
                if (widget != verticalWidget) {
                  widget.connect(widget.mTop, verticalWidget.mTop, 0);
                  widget.connect(widget.mBottom, verticalWidget.mBottom, 0);
                }
              }
            }
          }
        }
        break;
      default:
        break;
    }
    // The dirty flag is cleared for every chain style, including styles that added no constraints.
    this.dirty = false;
  }

}
