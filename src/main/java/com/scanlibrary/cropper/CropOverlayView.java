/*
 * Draws a four-corner crop frame over a bitmap and cuts that quadrilateral out of it.
 * resetCropPoints fits the bitmap inside the view, stores that rectangle in the bounds fields and
 * puts the corners on its edges. A press selects the nearest corner, and each move drags that
 * corner by the finger's change in position, clamped to the bounds. onDraw dims everything outside
 * the frame and draws the corners and edges. cropBitmap maps the corners from view to bitmap
 * pixels with the scale resetCropPoints used, masks and crops the region, and can warp it to a
 * rectangle before passing it to the callback.
 */
package com.scanlibrary.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.imagepick.crop.CropListener;
import app.imagepick.crop.CropHandle;

public class CropOverlayView extends View {
    /**
     * The corner chosen on the last press; moveHandle moves only this one.
     */
    public CropHandle activeHandle;
    public Bitmap bitmap;
    /**
     * The four bounds fields hold the rectangle, in view pixels, where the fitted bitmap is drawn;
     * every corner is clamped to stay inside it.
     */
    public int boundsBottom;
    public int boundsLeft;
    public int boundsRight;
    public int boundsTop;
    /**
     * Corners are in view coordinates, not bitmap pixels, and stay null until resetCropPoints runs
     * with a bitmap set.
     */
    public Point bottomLeft;
    public Point bottomRight;
    public int cornerOffset = 100;
    public int handleRadius = 30;
    /**
     * lastWidth and lastHeight are the view size the corners were last fitted to; onDraw compares
     * the current size against them.
     */
    public int lastHeight = 0;
    /**
     * Finger position from the previous event, so each move applies only the change since then.
     */
    public float lastTouchX;
    public float lastTouchY;
    public int lastWidth = 0;
    /**
     * Number of grid cells per side given to drawBitmapMesh in the warp step.
     */
    public int meshHeight = 40;
    public int meshWidth = 40;
    public Point topLeft;
    public Point topRight;

    /**
     * Cuts the quadrilateral out of the bitmap and returns it through the callback; warp adds
     * a warp step. Nothing is called back when no corners or bitmap are set.
     */
    public void cropBitmap(CropListener callback, boolean warp) {
        if (this.topLeft != null) {
            if (this.bitmap != null) {
                Bitmap mask;
                Rect boundingRect;
                try {
                    // This is the scale resetCropPoints fitted with, so subtracting the bounds
                    // origin and multiplying by it gives bitmap pixels. Example: a 2000x1000
                    // bitmap in a 1000x1000 view gives ratio 2 and boundsTop 250, so a corner at
                    // view (100, 300) maps to (200, 100).
                    float ratio = Math.max(((float) this.bitmap.getWidth()) / ((float) getWidth()), ((float) this.bitmap.getHeight()) / ((float) getHeight()));
                    Point topLeft = new Point((int) (((float) (this.topLeft.x - this.boundsLeft)) * ratio), (int) (((float) (this.topLeft.y - this.boundsTop)) * ratio));
                    Point topRight = new Point((int) (((float) (this.topRight.x - this.boundsLeft)) * ratio), (int) (((float) (this.topRight.y - this.boundsTop)) * ratio));
                    Point bottomLeft = new Point((int) (((float) (this.bottomLeft.x - this.boundsLeft)) * ratio), (int) (((float) (this.bottomLeft.y - this.boundsTop)) * ratio));
                    Point bottomRight = new Point((int) (((float) (this.bottomRight.x - this.boundsLeft)) * ratio), (int) (((float) (this.bottomRight.y - this.boundsTop)) * ratio));
                    // The mask starts fully transparent. Filling the path with the default opaque
                    // paint and then drawing the bitmap with SRC_IN keeps bitmap pixels only
                    // inside the quadrilateral.
                    mask = Bitmap.createBitmap(this.bitmap.getWidth() + 1, this.bitmap.getHeight() + 1, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mask);
                    Paint paint = new Paint();
                    Path path = new Path();
                    path.moveTo((float) topLeft.x, (float) topLeft.y);
                    path.lineTo((float) topRight.x, (float) topRight.y);
                    path.lineTo((float) bottomRight.x, (float) bottomRight.y);
                    path.lineTo((float) bottomLeft.x, (float) bottomLeft.y);
                    path.close();
                    canvas.drawPath(path, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, paint);
                    // The left edge comes from the two left corners, the top from the two top
                    // corners, and the right and bottom likewise; the box is then clipped to the
                    // bitmap's area.
                    boundingRect = new Rect(Math.min(topLeft.x, bottomLeft.x), Math.min(topLeft.y, topRight.y), Math.max(bottomRight.x, topRight.x), Math.max(bottomRight.y, bottomLeft.y));
                    boundingRect.intersect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                    // An empty box falls through to the null callback below.
                    if (boundingRect.width() > 0) {
                        if (boundingRect.height() > 0) {
                            Bitmap cropped = Bitmap.createBitmap(mask, boundingRect.left, boundingRect.top, boundingRect.width(), boundingRect.height());
                            // Without warp, the masked box is returned as it is, and pixels
                            // outside the frame stay transparent.
                            if (!warp) {
                                try {
                                    callback.onImageCropped(cropped);
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                            // Warp the selected quadrilateral onto the full rectangle
                            Bitmap output;
                            try {
                                Point mappedTopLeft = new Point();
                                Point mappedTopRight = new Point();
                                Point mappedBottomRight = new Point();
                                Point mappedBottomLeft = new Point();
                                // These give each corner's position inside the cropped box. The
                                // box's left edge is the smaller of topLeft.x and bottomLeft.x, so
                                // topLeft sits at their difference or at 0, and the other corners
                                // follow the same pattern. Example: corners TL (10,0), TR (90,5),
                                // BR (100,100) and BL (0,100) give a 100x100 box and mapped points
                                // (10,0), (90,5), (100,100) and (0,100).
                                mappedTopLeft.x = topLeft.x > bottomLeft.x ? topLeft.x - bottomLeft.x : 0;
                                mappedTopLeft.y = topLeft.y > topRight.y ? topLeft.y - topRight.y : 0;
                                mappedTopRight.x = topRight.x > bottomRight.x ? boundingRect.width() : boundingRect.width() - Math.abs(bottomRight.x - topRight.x);
                                mappedTopRight.y = topLeft.y > topRight.y ? 0 : Math.abs(topLeft.y - topRight.y);
                                mappedBottomLeft.x = topLeft.x > bottomLeft.x ? 0 : Math.abs(topLeft.x - bottomLeft.x);
                                mappedBottomLeft.y = bottomLeft.y > bottomRight.y ? boundingRect.height() : boundingRect.height() - Math.abs(bottomRight.y - bottomLeft.y);
                                mappedBottomRight.x = topRight.x > bottomRight.x ? boundingRect.width() - Math.abs(bottomRight.x - topRight.x) : boundingRect.width();
                                mappedBottomRight.y = bottomLeft.y > bottomRight.y ? boundingRect.height() - Math.abs(bottomRight.y - bottomLeft.y) : boundingRect.height();
                                float fWidth = (float) cropped.getWidth();
                                float fHeight = (float) cropped.getHeight();
                                Matrix matrix = new Matrix();
                                // Given four point pairs, setPolyToPoly builds a perspective
                                // transform that sends the mapped corners to the corners of the
                                // output, which has the same size as the cropped box.
                                matrix.setPolyToPoly(new float[]{mappedTopLeft.x, mappedTopLeft.y, mappedTopRight.x, mappedTopRight.y, mappedBottomRight.x, mappedBottomRight.y, mappedBottomLeft.x, mappedBottomLeft.y}, 0, new float[]{0.0f, 0.0f, fWidth, 0.0f, fWidth, fHeight, 0.0f, fHeight}, 0, 4);
                                output = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas outputCanvas = new Canvas(output);
                                // All later drawing on the output goes through this transform,
                                // which stretches the frame's quadrilateral to fill the rectangle.
                                outputCanvas.concat(matrix);
                                int meshWidth = this.meshWidth;
                                int meshHeight = this.meshHeight;
                                int width = cropped.getWidth();
                                int height = cropped.getHeight();
                                // The grid has (meshWidth+1) x (meshHeight+1) vertices, each with
                                // an x and a y; for 40x40 that is 1681 vertices and 3362 floats.
                                float[] verts = new float[(((this.meshWidth + 1) * (this.meshHeight + 1)) * 2)];
                                float xDelta = ((float) width) / ((float) this.meshWidth);
                                float yDelta = ((float) height) / ((float) this.meshHeight);
                                // The vertices lie on an even grid over the bitmap's own size, so
                                // the mesh adds no distortion of its own; the bending comes from
                                // the canvas matrix.
                                for (int y = 0; y <= this.meshHeight; y++) {
                                    for (int x = 0; x <= this.meshWidth; x++) {
                                        // Each row holds meshWidth+1 x,y pairs.
                                        int i = (x * 2) + ((2 * (this.meshWidth + 1)) * y);
                                        // Example with meshWidth 40: vertex x=3, y=2 lands at i =
                                        // 6 + 82*2 = 170, with its y at 171.
                                        verts[i] = ((float) x) * xDelta;
                                        verts[i + 1] = ((float) y) * yDelta;
                                    }
                                }
                                outputCanvas.drawBitmapMesh(cropped, meshWidth, meshHeight, verts, 0, null, 0, null);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                callback.onImageCropped(null);
                                return;
                            }
                            try {
                                callback.onImageCropped(output);
                                return;
                            } catch (Exception e3) {
                                e3.printStackTrace();
                                return;
                            }
                        }
                    }
                    // Reached when the clipped box has no width or no height.
                    callback.onImageCropped(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure in the steps above reports null to the callback.
                    callback.onImageCropped(null);
                }
            }
        }
    }

    /**
     * Each new bitmap discards the previous corner positions. Before layout the view size is 0, so
     * corners placed at that point are redone by onSizeChanged once the view has a size.
     */
    public void setBitmap(Bitmap bmp) {
        this.bitmap = bmp;
        resetCropPoints();
        invalidate();
    }

    // Fits the bitmap inside the view and puts the corners on its edges
    public final void resetCropPoints() {
        if (this.bitmap != null) {
            float wRatio = ((float) this.bitmap.getWidth()) / ((float) getWidth());
            float hRatio = ((float) this.bitmap.getHeight()) / ((float) getHeight());
            // The larger of the two bitmap-to-view ratios sets the scale, and the other axis is
            // centred. Example: a 2000x1000 bitmap in a 1000x1000 view gives ratios 2 and 1, so
            // the else branch makes the height 500 and the bounds (0, 250, 1000, 750); a 1000x2000
            // bitmap gives (250, 0, 750, 1000).
            float maxScale = Math.max(wRatio, hRatio);
            int newLeft = 0;
            int newTop = 0;
            int newRight = getWidth();
            int newBottom = getHeight();
            // When both ratios are equal, this branch runs and the bitmap fills the full width.
            if (maxScale == hRatio) {
                int scaledWidth = (int) (((float) this.bitmap.getWidth()) / maxScale);
                newLeft = (getWidth() - scaledWidth) / 2;
                newRight = newLeft + scaledWidth;
            } else {
                int scaledHeight = (int) (((float) this.bitmap.getHeight()) / maxScale);
                newTop = (getHeight() - scaledHeight) / 2;
                newBottom = newTop + scaledHeight;
            }
            this.boundsLeft = newLeft;
            this.boundsTop = newTop;
            this.boundsRight = newRight;
            this.boundsBottom = newBottom;
            this.cornerOffset = ((newRight - newLeft) < this.cornerOffset || (newBottom - newTop) < this.cornerOffset) ? 0 : 30;
            this.cornerOffset = 0;
            // With cornerOffset at 0 here, the corners sit exactly on the corners of the fitted
            // rectangle.
            this.topLeft = new Point(newLeft + this.cornerOffset, newTop + this.cornerOffset);
            this.topRight = new Point(newRight - this.cornerOffset, newTop + this.cornerOffset);
            this.bottomLeft = new Point(newLeft + this.cornerOffset, newBottom - this.cornerOffset);
            this.bottomRight = new Point(newRight - this.cornerOffset, newBottom - this.cornerOffset);
        }
    }

    /**
     * Starts with TOP_LEFT and switches only when another corner is strictly closer. On a tie, the
     * earlier corner in the order top-left, top-right, bottom-left, bottom-right wins. The press
     * position is stored as the starting point for moveHandle's deltas.
     */
    public final void selectNearestHandle(MotionEvent event) {
        try {
            this.lastTouchX = event.getX();
            this.lastTouchY = event.getY();
            Point eventPoint = new Point((int) event.getX(), (int) event.getY());
            try {
                this.activeHandle = CropHandle.TOP_LEFT;
                int lowest = distance(eventPoint, this.topLeft);
                if (((double) lowest) > distance(eventPoint, this.topRight)) {
                    lowest = distance(eventPoint, this.topRight);
                    this.activeHandle = CropHandle.TOP_RIGHT;
                }
                if (((double) lowest) > distance(eventPoint, this.bottomLeft)) {
                    lowest = distance(eventPoint, this.bottomLeft);
                    this.activeHandle = CropHandle.BOTTOM_LEFT;
                }
                if (((double) lowest) > distance(eventPoint, this.bottomRight)) {
                    this.activeHandle = CropHandle.BOTTOM_RIGHT;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Euclidean distance truncated to int: from (0,0), the point (3,4) gives 5 and (1,1) gives 1.
     * A null second point yields 0, so it counts as nearest.
     */
    public final int distance(Point point1, Point point2) {
        int d = 0;
        if (point2 != null) {
            try {
                d = (int) Math.sqrt(Math.pow((double) (point1.x - point2.x), 2.0d) + Math.pow((double) (point1.y - point2.y), 2.0d));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return d;
    }

    public final void moveHandle(MotionEvent event) {
        try {
            // Deltas are truncated to whole pixels before they are added to the corner.
            int dx = (int) (event.getX() - this.lastTouchX);
            int dy = (int) (event.getY() - this.lastTouchY);
            // With a null activeHandle this switch throws into the catch, so a move with no prior
            // press changes nothing.
            switch (this.activeHandle) {
                case TOP_LEFT:
                    moveTopLeft(dx, dy);
                    invalidate();
                    break;
                case TOP_RIGHT:
                    moveTopRight(dx, dy);
                    invalidate();
                    break;
                case BOTTOM_LEFT:
                    int newY;
                    int newX = this.bottomLeft.x + dx;
                    if (newX < this.boundsLeft) {
                        newX = this.boundsLeft;
                    }
                    if (newX > this.boundsRight) {
                        newX = this.boundsRight;
                    }
                    int i = this.bottomLeft.y + dy;
                    if (i > this.boundsBottom) {
                        newY = this.boundsBottom;
                    } else {
                        newY = i;
                    }
                    if (newY < this.boundsTop) {
                        newY = this.boundsTop;
                    }
                    this.bottomLeft.set(newX, newY);
                    invalidate();
                    break;
                case BOTTOM_RIGHT:
                    // Each coordinate is clamped into the bounds. Example: bottom-right at (980,
                    // 740), with bounds right 1000 and bottom 750, dx 40 and dy 20 give (1000,
                    // 750).
                    int newX2 = this.bottomRight.x + dx;
                    if (newX2 > this.boundsRight) {
                        newX2 = this.boundsRight;
                    }
                    if (newX2 < this.boundsLeft) {
                        newX2 = this.boundsLeft;
                    }
                    int newY2 = this.bottomRight.y + dy;
                    if (newY2 > this.boundsBottom) {
                        newY2 = this.boundsBottom;
                    }
                    if (newY2 < this.boundsTop) {
                        newY2 = this.boundsTop;
                    }
                    this.bottomRight.set(newX2, newY2);
                    invalidate();
                    break;
            }
            // The stored position advances even when the corner hit a bound, so moving back takes
            // the corner inward at once rather than first undoing the overshoot.
            this.lastTouchX = event.getX();
            this.lastTouchY = event.getY();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The same clamping as for the bottom corners, applied to topRight in place.
     */
    public final void moveTopRight(int dx, int dy) {
        int newY;
        try {
            int newX = this.topRight.x + dx;
            if (newX > this.boundsRight) {
                newX = this.boundsRight;
            }
            if (newX < this.boundsLeft) {
                newX = this.boundsLeft;
            }
            int i = this.topRight.y + dy;
            if (i < this.boundsTop) {
                i = this.boundsTop;
            }
            if (i > this.boundsBottom) {
                newY = this.boundsBottom;
            } else {
                newY = i;
            }
            this.topRight.set(newX, newY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void moveTopLeft(int dx, int dy) {
        int newY;
        try {
            int newX = this.topLeft.x + dx;
            if (newX < this.boundsLeft) {
                newX = this.boundsLeft;
            }
            if (newX > this.boundsRight) {
                newX = this.boundsRight;
            }
            int i = this.topLeft.y + dy;
            if (i < this.boundsTop) {
                i = this.boundsTop;
            }
            if (i > this.boundsBottom) {
                newY = this.boundsBottom;
            } else {
                newY = i;
            }
            this.topLeft.set(newX, newY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Fits the corners to the new size at once, not only when the view is next drawn
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Storing the new size keeps onDraw's size check from resetting the corners a second time.
        this.lastWidth = w;
        this.lastHeight = h;
        resetCropPoints();
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A size change seen here also resets the corners, discarding any the user has dragged.
        if (!(getWidth() == this.lastWidth && getHeight() == this.lastHeight)) {
            this.lastWidth = getWidth();
            this.lastHeight = getHeight();
            resetCropPoints();
        }
        Path pathCenter = new Path();
        // The corners are set whenever a bitmap is, because setBitmap resets them; these bitmap
        // checks keep null corners from being drawn.
        if (this.bitmap != null) {
            pathCenter.moveTo((float) this.topLeft.x, (float) this.topLeft.y);
            pathCenter.lineTo((float) this.topRight.x, (float) this.topRight.y);
            pathCenter.lineTo((float) this.bottomRight.x, (float) this.bottomRight.y);
            pathCenter.lineTo((float) this.bottomLeft.x, (float) this.bottomLeft.y);
            pathCenter.close();
            canvas.save();
            // DIFFERENCE clipping excludes the frame, so drawColor dims only the area outside it;
            // restore drops the clip before the handles and edges are drawn.
            canvas.clipPath(pathCenter, Region.Op.DIFFERENCE);
            canvas.drawColor(Color.parseColor("#66000000"));
            canvas.restore();
        }
        Paint dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
        if (this.bitmap != null) {
            canvas.drawCircle((float) this.topLeft.x, (float) this.topLeft.y, (float) this.handleRadius, dotPaint);
            canvas.drawCircle((float) this.topRight.x, (float) this.topRight.y, (float) this.handleRadius, dotPaint);
            canvas.drawCircle((float) this.bottomLeft.x, (float) this.bottomLeft.y, (float) this.handleRadius, dotPaint);
            canvas.drawCircle((float) this.bottomRight.x, (float) this.bottomRight.y, (float) this.handleRadius, dotPaint);
        }
        Paint linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3.0f);
        linePaint.setAntiAlias(true);
        if (this.bitmap != null) {
            canvas.drawLine((float) this.topLeft.x, (float) this.topLeft.y, (float) this.topRight.x, (float) this.topRight.y, linePaint);
            canvas.drawLine((float) this.topLeft.x, (float) this.topLeft.y, (float) this.bottomLeft.x, (float) this.bottomLeft.y, linePaint);
            canvas.drawLine((float) this.bottomRight.x, (float) this.bottomRight.y, (float) this.topRight.x, (float) this.topRight.y, linePaint);
            canvas.drawLine((float) this.bottomRight.x, (float) this.bottomRight.y, (float) this.bottomLeft.x, (float) this.bottomLeft.y, linePaint);
        }
    }

    /**
     * Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view. During
     * ACTION_MOVE the parent is asked not to intercept, so a scrolling container does not take
     * over the drag. ACTION_UP and all other actions return false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    selectNearestHandle(event);
                    return true;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    moveHandle(event);
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
