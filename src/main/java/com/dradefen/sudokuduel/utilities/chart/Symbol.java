/*
 * Draws a small marker centered on a pixel position, using the canvas and paint the caller hands
 * in. draw dispatches on the symbol type. Circles and squares get a white-to-color diagonal
 * gradient fill and a 2 px outline; hats are two 2 px strokes forming a chevron. Each drawing
 * method leaves the shared paint changed (color, stroke width and, for filled shapes, style
 * STROKE), so callers set what they need afterwards.
 */
package com.dradefen.sudokuduel.utilities.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class Symbol {
    public enum eSymbolType {
        Circle,
        Square,
        HatUp,
        HatDown
    }

    private Canvas m_canvas;
    private Paint m_paint;
    private eSymbolType m_symbolType;
    private int m_color;
    public Symbol(Canvas canvas, Paint paint, eSymbolType symbolType, int color) {
        m_canvas = canvas;
        m_paint = paint;
        m_symbolType = symbolType;
        m_color = color;
    }

    public void draw(float x, float y) {
        switch (m_symbolType){
            case Circle:
                drawCircle(x, y);
                break;
            case Square:
                drawRect(x, y);
                break;
            case HatUp:
                drawHatUp(x, y);
                break;
            case HatDown:
                drawHatDown(x, y);
                break;
            default:
                break;
        }

    }

    private void drawCircle(float x, float y) {
        m_paint.setStyle(Paint.Style.FILL);
        float radius = 5;
        // The gradient runs from the marker's top-left to just past its center and mirrors beyond,
        // which lightens the upper left. The shader is cleared before the outline so the outline
        // comes out in plain color.
        m_paint.setShader(new LinearGradient(x - radius, y - radius, x + 2, y + 2, Color.WHITE,
                m_color, Shader.TileMode.MIRROR));

        m_canvas.drawCircle(x, y, radius, m_paint);
        m_paint.setShader(null);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setColor(m_color);
        m_paint.setStrokeWidth(2);
        m_canvas.drawCircle(x, y, radius, m_paint);
    }

    private void drawRect(float x, float y) {
        m_paint.setStyle(Paint.Style.FILL);
        float size = 5;

        m_paint.setShader(new LinearGradient(x - size, y - size, x + 2, y + 2, Color.WHITE,
                m_color, Shader.TileMode.MIRROR));

        // The square is 8 px across (center plus or minus 4), slightly inside the 5 px gradient
        // corner.
        m_canvas.drawRect(x - 4, y - 4, x + 4, y + 4, m_paint);
        m_paint.setShader(null);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setColor(m_color);
        m_paint.setStrokeWidth(2);
        m_canvas.drawRect(x - 4, y - 4, x + 4, y + 4, m_paint);
    }

    private void drawHatUp(float x, float y){
        m_paint.setColor(m_color);
        m_paint.setStrokeWidth(2);
        // drawLines reads each four values as one segment, so the apex (x, y) appears twice: left
        // foot to apex, then apex to right foot. The feet sit 4 px lower on screen, so the chevron
        // points up.
        float[] points = new float[]{
                x - 4,
                y + 4,
                x,
                y,
                x,
                y,
                x + 4,
                y + 4
        };

        m_canvas.drawLines(points, m_paint);
    }

    private void drawHatDown(float x, float y) {
        m_paint.setColor(m_color);
        m_paint.setStrokeWidth(2);
        // Mirror of drawHatUp: the feet sit 4 px higher, so the chevron points down.
        float[] points = new float[]{
                x - 4,
                y - 4,
                x,
                y,
                x,
                y,
                x + 4,
                y - 4
        };

        m_canvas.drawLines(points, m_paint);
    }





}
