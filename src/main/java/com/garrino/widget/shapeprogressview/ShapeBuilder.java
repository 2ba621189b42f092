/*
 * Maps ShapeProgressView's themed shape attribute to a ShapeEnum and turns that enum into an
 * Android Shape. fromViewParams reads the integer attribute and defaults to CIRCLE when there are
 * no attributes or the value is absent. Otherwise it maps the value by enum position, and
 * ShapeProgressView then asks the enum for fresh Shape instances.
 */
package com.garrino.widget.shapeprogressview;

import android.content.res.TypedArray;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class ShapeBuilder
{
    /**
     * Default passed to getInt, distinguishing an absent attribute from any valid position.
     */
    private static final int NOT_THEMED = -1;

    public enum ShapeEnum
    {
        CIRCLE, SQUARE;

        /**
         * Maps by declaration order: 0 is CIRCLE and 1 is SQUARE, and anything else throws
         * IllegalArgumentException. Reordering the constants therefore changes what the XML values
         * mean.
         */
        static ShapeEnum fromResValue(int resValue)
        {
            ShapeEnum[] shapes = values();
            if (resValue < 0 || resValue >= shapes.length)
                throw new IllegalArgumentException();
            return shapes[resValue];
        }

        Shape getShape()
        {
            // Builds a new Shape on every call, so callers never share one instance.
            Shape shape;
            switch (this) {
                case SQUARE:
                    shape = new RectShape();
                    break;
                case CIRCLE:
                default:
                    shape = new OvalShape();
                    break;
            }
            return shape;
        }
    }

    public static ShapeEnum fromViewParams(TypedArray viewParams)
    {
        ShapeEnum shape = ShapeEnum.CIRCLE;
        if (viewParams != null) {
            int shapeResValue = viewParams.getInt(R.styleable.ShapeProgressView_shape, NOT_THEMED);
            if (shapeResValue != NOT_THEMED) {
                shape = ShapeEnum.fromResValue(shapeResValue);
            }
        }
        return shape;
    }
}
